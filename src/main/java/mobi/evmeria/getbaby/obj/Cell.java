package mobi.evmeria.getbaby.obj;

import java.io.Serializable;

public class Cell implements Serializable {
    private int day;
    private long date;
    private Note note;
    private int status;

    /**
     * A new cell always holds an empty Note rather than null, so callers can read its note without
     * a null check.
     */
    public Cell() {
        note = new Note();
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public long getTime() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
