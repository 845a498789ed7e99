/*
 * Serializable note with an id, a timestamp, its text and an extra string, converted to and from a
 * JSON object under the keys _id, note_time, note and other.
 */
package mobi.evmeria.getbaby.obj;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Serializable {
    private long id;
    private long noteTime;
    private String note;
    private String other;

    /**
     * noteTime defaults to the moment of construction, and both strings start empty, not null.
     */
    public Note() {
        noteTime = System.currentTimeMillis();
        note = "";
        other = "";
    }


    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_id", getId());
            jsonObject.put("note_time", getNoteTime());
            jsonObject.put("note", getNote());
            jsonObject.put("other", getOther());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * A missing _id reads as 0 and a missing note_time as the current time. other is replaced only
     * when the stored value is non-blank, so a record without it keeps the current value, which is
     * empty for a fresh Note.
     */
    public void fromJson(JSONObject jsonObject) {
        setId(jsonObject.optLong("_id", 0));
        setNoteTime(jsonObject.optLong("note_time", System.currentTimeMillis()));
        setNote(jsonObject.optString("note", ""));
        setOtherIfNotBlank(jsonObject.optString("other", ""));

    }

    /**
     * Skips null, empty and the literal text null in any case, so "NULL" leaves other unchanged;
     * whitespace-only values are still stored.
     */
    public void setOtherIfNotBlank(String other) {
        if (other != null && !other.equals("") && !other.equalsIgnoreCase("null")) {
            setOther(other);
        }
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNoteTime() {
        return noteTime;
    }

    public void setNoteTime(long noteTime) {
        this.noteTime = noteTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
