/*
 * Holds the user's settings: password, email, week start, date format, language, cycle and period
 * lengths with their modes, a list of period records and two reminders. toJson wraps the id and a
 * nested settings string, and fromJson reverses this through fromJsonString. That method reads
 * each field back with defaults that match the constructor for cycle and period lengths (28 and
 * 4). Period records travel as a JSON array string inside the settings object, and each reminder
 * as its own JSON string. The reminders are created once in the constructor and only refilled in
 * place, so callers holding them see loaded values.
 */
package mobi.evmeria.getbaby.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    private long id;
    private String password;
    private String email;
    private int dateFormatIndex;
    /**
     * The list is kept in insertion order; getSortedPeriods sorts this same list in place, and
     * periodsToJson removes entries from it.
     */
    private ArrayList<BloodRecord> periods;

    private int cycleLength;
    private int cycleType;
    private int languageIndex;
    private int periodLength;
    private int periodType;

    private Reminder periodReminder;
    private Reminder ovulationReminder;

    private int firstDayOfWeek;

    /**
     * Both reminders start one day ahead. id, firstDayOfWeek and dateFormatIndex stay 0.
     */
    public Settings() {
        password = "";
        email = "";
        periods = new ArrayList<BloodRecord>();

        cycleLength = 28;
        cycleType = 0;
        languageIndex = 0;

        periodLength = 4;
        periodType = 0;

        periodReminder = new Reminder(ReminderUtil.getPeriodRequestCode(), 1);
        ovulationReminder = new Reminder(ReminderUtil.getOvulationRequestCode(), 1);


    }

    /**
     * The settings body is stored as a string under setting, not as a nested object, so fromJson
     * has to parse it a second time.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_id", getId());
            jsonObject.put("setting", toJsonString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * A missing setting key gives an empty string, which fromJsonString ignores, leaving the
     * current values in place.
     */
    public void fromJson(JSONObject jsonObject) {
        setId(jsonObject.optLong("_id", 0));
        fromJsonString(jsonObject.optString("setting", ""));
    }

    /**
     * Writing also prunes period records whose start date is zero from the live list, through
     * periodsToJson. Any failure returns an empty string.
     */
    public String toJsonString() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("password", getPassword());
            jsonObject.put("email", getEmail());
            jsonObject.put("firstDayOfWeek", getFirstDayOfWeek());
            jsonObject.put("dateFormatIndex", getDateFormat());
            jsonObject.put("periodArrayStr", periodsToJson());
            jsonObject.put("cycleLength", getCycleLength());
            jsonObject.put("cycleType", getCycleLengthMode());
            jsonObject.put("languageIndex", getLanguageIndex());
            jsonObject.put("periodLength", getPeriodLength());
            jsonObject.put("periodType", getPeriodLengthMode());
            jsonObject.put("period_reminder", periodReminder.toJson());
            jsonObject.put("ovulation_reminder", ovulationReminder.toJson());
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Null, empty or literal null input changes nothing. Fields are set in order, so a parse error
     * partway through, such as a malformed period array, leaves earlier fields updated and later
     * ones at their old values.
     */
    public void fromJsonString(String settingStr) {
        if (settingStr != null && !settingStr.equals("") && !settingStr.equalsIgnoreCase("null")) {

            try {
                JSONObject jsonObject = new JSONObject(settingStr);
                setPassword(jsonObject.optString("password", ""));
                setEmail(jsonObject.optString("email", ""));
                setFirstDayOfWeek(jsonObject.optInt("firstDayOfWeek", 0));
                setDateFormat(jsonObject.optInt("dateFormatIndex", 0));
                parsePeriods(jsonObject.optString("periodArrayStr", ""));
                setCycleLength(jsonObject.optInt("cycleLength", 28));
                setCycleLengthMode(jsonObject.optInt("cycleType", 0));
                setLanguageIndex(jsonObject.optInt("languageIndex", 0));
                setPeriodLength(jsonObject.optInt("periodLength", 4));
                setPeriodLengthMode(jsonObject.optInt("periodType", 0));
                // Each reminder gets its nested JSON string; a missing key gives an empty string,
                // which leaves that reminder untouched.
                periodReminder.fromJson(jsonObject.optString("period_reminder", ""));
                ovulationReminder.fromJson(jsonObject.optString("ovulation_reminder", ""));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes every record whose startDate is 0 from the shared list, then serializes the rest.
     * After a removal, i is set to -1 so the scan restarts from index 0. For start dates [5, 0,
     * 0], the first 0 is removed at i=1, the scan restarts, and the next 0 is removed, leaving
     * [5].
     */
    private String periodsToJson() {
        for (int i = 0; i < periods.size(); i++) {
            if (i >= 0) {
                if (periods.get(i).getStartDate() == 0) {
                    periods.remove(i);
                    i = -1;
                }
            }
        }

        JSONArray jsonArray = new JSONArray();
        for (int k = 0; k < periods.size(); k++) {
            jsonArray.put(periods.get(k).toJson());
        }

        return jsonArray.toString();
    }

    /**
     * Clears the list first, so any input replaces the records rather than merging with them.
     * Empty, null, literal null and [] leave the list empty. An element that is not an object
     * throws JSONException to the caller, and the list keeps only the records added before it.
     */
    private void parsePeriods(String periodArrayStr) throws JSONException {
        periods.clear();
        if (periodArrayStr != null && !periodArrayStr.equals("") && !periodArrayStr.equalsIgnoreCase("null") && !periodArrayStr.equals("[]")) {
            JSONArray jsonArray = new JSONArray(periodArrayStr);
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject jsonObject = jsonArray.getJSONObject(k);
                BloodRecord bloodRecord = new BloodRecord();
                bloodRecord.fromJson(jsonObject);
                periods.add(bloodRecord);
            }
        }
    }

    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPassword() {
        return password + "";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email + "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getDateFormat() {
        return dateFormatIndex;
    }

    public void setDateFormat(int dateFormatIndex) {
        this.dateFormatIndex = dateFormatIndex;
    }

    /**
     * Sorts the shared list itself by start date, newest first, and returns it; start dates 1, 3,
     * 2 become 3, 2, 1. getPeriods then sees the same order.
     */
    public ArrayList<BloodRecord> getSortedPeriods() {

        if (periods == null) {
            periods = new ArrayList<BloodRecord>();
        }
        if (periods.size() > 1) {
            Collections.sort(periods, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return compareRecords((BloodRecord) o, (BloodRecord) o2);
                }

                public int compareRecords(BloodRecord r1, BloodRecord r2) {
                    return new Long(r2.getStartDate()).compareTo(r1.getStartDate());
                }
            });
        }
        return periods;
    }

    /**
     * Returns the live list, so any additions or removals a caller makes change what toJsonString
     * writes.
     */
    public ArrayList<BloodRecord> getPeriods() {
        if (periods == null) {
            periods = new ArrayList<BloodRecord>();
        }
        return periods;
    }

    public Reminder getPeriodReminder() {
        return periodReminder;
    }

    public Reminder getOvulationReminder() {
        return ovulationReminder;
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    public int getCycleLengthMode() {
        return cycleType;
    }

    public void setCycleLengthMode(int cycleType) {
        this.cycleType = cycleType;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }

    public int getPeriodLengthMode() {
        return periodType;
    }

    public void setPeriodLengthMode(int periodType) {
        this.periodType = periodType;
    }

    public int getPeriodLength() {
        return periodLength;
    }

    public void setPeriodLength(int periodLength) {
        this.periodLength = periodLength;
    }


}
