/*
 * Mutable description of one notice item: an int id, its text, flags for shown, checked, sound and
 * repeating, and an int icon. Every field can be changed through setters after construction.
 */
package mobi.evmeria.getbaby.obj;

public class Notice {
    private int id;
    private String text;
    private boolean shown;
    private boolean checked;
    private boolean sound;
    private boolean repeating;
    private int icon;

    /**
     * Shown, checked, sound and repeating start false and icon zero; the three-argument form also
     * marks the notice shown.
     */
    public Notice(int id, String text) {
        setId(id);
        setText(text);

    }

    public Notice(int id, String text, boolean checked) {
        // Delegating first sets id and text, then the shown and checked flags are applied on top.
        this(id, text);
        setShown(true);
        setChecked(checked);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        // Appending an empty string turns a null text into the four-character string "null"
        // instead of returning null, so callers never get null back.
        return text + "";
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
