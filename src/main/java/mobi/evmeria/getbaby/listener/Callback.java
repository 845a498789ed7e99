/*
 * Declares a no-argument action with no result, for a caller to invoke.
 */
package mobi.evmeria.getbaby.listener;

public interface Callback {
    void execute();
}
