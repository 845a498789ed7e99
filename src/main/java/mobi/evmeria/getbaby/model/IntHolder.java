/*
 * Wraps one mutable int in a public field that can be shared and changed by reference.
 */
package mobi.evmeria.getbaby.model;

public class IntHolder {
    public int value;
    public IntHolder(int value) {
        this.value = value;
    }
}
