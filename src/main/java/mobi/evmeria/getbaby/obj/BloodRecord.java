/*
 * Holds one recorded period as a start date and a count of days, and converts it to and from a
 * JSON object under the keys startDate and bloodDays.
 */
package mobi.evmeria.getbaby.obj;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodRecord {
    private long startDate;
    private int bloodDays;

    public BloodRecord() {

    }

    /**
     * A JSONException is caught and printed, so a failure gives a partly filled object rather than
     * an exception.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startDate", getStartDate());
            jsonObject.put("bloodDays", getBloodDays());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Missing keys read as zero; Settings drops any record whose start date is zero when it writes
     * periods.
     */
    public void fromJson(JSONObject jsonObject) {
        setStartDate(jsonObject.optLong("startDate", 0));
        setBloodDays(jsonObject.optInt("bloodDays", 0));

    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getBloodDays() {
        return bloodDays;
    }

    public void setBloodDays(int bloodDays) {
        this.bloodDays = bloodDays;
    }
}
