/*
 * Keeps one process-wide copy of server config text and the time it was fetched. Both values are
 * loaded once from the "config" key of the "config_sp" preferences when the first instance is
 * built. The setters change memory only, so persist has to be called for new values to survive a
 * restart. getCardAdOrder parses the stored text as JSON and returns its "cardAdOrder" array
 * re-serialized, or a built-in order when none is usable.
 */
package com.ads.nativeview.config;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCache {

    private static ConfigCache instance;
    private String serverData;
    private long lastRequestTime;

    private ConfigCache(Context context) {
        loadConfig(context);
    }

    public static ConfigCache getInstance(Context context) {
        if (instance == null) {
            // Later contexts are ignored: the preferences are read only once, from the first
            // caller's application context, which is not stored.
            instance = new ConfigCache(context.getApplicationContext());
        }
        return instance;
    }

    public String getCardAdOrder() {
        String order = "[\"aah\",\"aeh\",\"fnh\",\"fnl\",\"aal\",\"ael\"]";
        if (!TextUtils.isEmpty(getServerData())) {
            try {
                JSONObject json = new JSONObject(getServerData());
                // A missing key gives "" from optString, which new JSONArray rejects with
                // JSONException, so the default order is returned; a present but empty array "[]"
                // also keeps the default.
                JSONArray array = new JSONArray(json.optString("cardAdOrder"));
                if (array.length() > 0) {
                    order = array.toString();
                    Logger.d("server card ad order = " + order);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return order;
    }

    private String readConfig(Context context) {
        return context.getSharedPreferences("config_sp", Context.MODE_PRIVATE).getString("config", "");
    }

    private void saveConfig(Context context, String fileContent) {
        context.getSharedPreferences("config_sp", Context.MODE_PRIVATE).edit().putString("config", fileContent).apply();
    }

    private void loadConfig(Context context) {
        String fileContent = readConfig(context);
        // With nothing stored, serverData stays null and lastRequestTime stays 0, which
        // AdConfigFetcher treats as never fetched.
        if (!TextUtils.isEmpty(fileContent)) {
            try {
                JSONObject json = new JSONObject(fileContent);
                setServerData(json.optString("server_data", ""));
                setLastRequestTime(json.optLong("last_request_time", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void persist(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("server_data", getServerData());
            json.put("last_request_time", getLastRequestTime());
            // Saved as {"server_data":...,"last_request_time":...}, the same keys loadConfig reads
            // back; apply writes asynchronously.
            saveConfig(context, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getServerData() {
        return serverData;
    }

    public void setServerData(String serverData) {
        this.serverData = serverData;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }
}
