/*
 * Settings for one reminder alarm: an id, an hour, a minute, an on/off flag, days ahead and a
 * message. It is serialized to and from a JSON string under the keys id, hour, minute, isOpen,
 * ahead_days and msg. Settings holds two of these and stores their JSON strings inside its own
 * settings object.
 */
package mobi.evmeria.getbaby.obj;

import org.json.JSONException;
import org.json.JSONObject;

public class Reminder {
    private int id;
    private int hour;
    private int minute;
    private boolean open;
    private int aheadDays;//提前天数
    private String msg = "";//提醒信息

    /**
     * New reminders are on at 08:00. aheadDays stays 0 unless the two-argument form sets it.
     */
    public Reminder(int id) {
        setId(id);
        setHour(8);
        setMinute(0);
        setOpen(true);
    }


    public Reminder(int id, int aheadDays) {
        this(id);
        setAheadDays(aheadDays);
    }

    /**
     * Null or empty input leaves every field unchanged. Otherwise missing keys fall back to
     * defaults unlike the constructor's: hour 0, open false and ahead_days 1. A parse error is
     * printed and throws before any setter runs, so the fields stay as they were.
     */
    public void fromJson(String json) {
        if (json != null && !json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setId(jsonObject.optInt("id", 0));
                setHour(jsonObject.optInt("hour", 0));
                setMinute(jsonObject.optInt("minute", 0));
                setOpen(jsonObject.optBoolean("isOpen", false));
                setAheadDays(jsonObject.optInt("ahead_days", 1));
                setMsg(jsonObject.optString("msg", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a string, not a JSONObject; if a put fails, the partly built object is still
     * serialized.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", getId());
            jsonObject.put("hour", getHour());
            jsonObject.put("minute", getMinute());
            jsonObject.put("isOpen", isOpen());
            jsonObject.put("ahead_days", getAheadDays());
            jsonObject.put("msg", getMsg());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getAheadDays() {
        return aheadDays;
    }

    public void setAheadDays(int aheadDays) {
        this.aheadDays = aheadDays;
    }

    public String getMsg() {
        // A null msg comes back as the text "null", which resolveMessage treats as blank.
        return msg + "";
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
