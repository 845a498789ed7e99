/*
 * Serializable value for one day cell: a status code, a date, a day of month and an attached Note.
 */
package mobi.evmeria.getbaby.obj;

import java.io.Serializable;

public class Cell implements Serializable {
    private int status;
    private long date;
    private Note note;
    private int dayOfMonth;

    /**
     * Every new cell gets an empty Note, so getNote returns a Note until setNote is given null.
     */
    public Cell() {
        note = new Note();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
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

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }
}
