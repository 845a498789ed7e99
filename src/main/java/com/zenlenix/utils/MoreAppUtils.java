/*
 * Answers lookups against a list of app entries cached as a JSON array string under "moreapp_data"
 * in the baselib preferences. getAppList parses that string into AppInfo objects once and keeps
 * them in the singleton. hasNewerVersion and getRedirectPackage then scan the list for the first
 * entry whose label equals the given one, ignoring case. This code only reads the cached string;
 * once the list is non-empty it is reused and the string is not read again.
 */
package com.zenlenix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zenlenix.moreapp.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppUtils {
    private static MoreAppUtils instance;
    /**
     * An empty list means nothing has been loaded yet, or the cached data held no entries. In both
     * cases getAppList tries to parse again.
     */
    private ArrayList<AppInfo> appList = new ArrayList<>();

    private MoreAppUtils() {
    }

    public static MoreAppUtils getInstance() {
        if (instance == null) {
            instance = new MoreAppUtils();
        }
        return instance;
    }

    /**
     * True when an entry with this label, ignoring case, has a higher version code than this
     * app. Installed 12 and entry 13 gives true. A null context gives false, and label must not
     * be null.
     */
    public boolean hasNewerVersion(Context context, String label){
        if(context != null) {
            appList = getAppList(context);
            if (appList != null && appList.size() != 0) {
                for (int i = 0; i < appList.size(); i++) {
                    if (label.equalsIgnoreCase(appList.get(i).getLabel())) {
                        int currentVersion = getCurrentVersionCode(context);
                        if (currentVersion < appList.get(i).getVersionCode()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts from the market URL for this app's own package and returns it when no entry's label
     * matches. Otherwise it returns the first matching entry's package name. The context and label
     * must not be null, since both are dereferenced.
     */
    public String getRedirectPackage(Context context, String label) {
        String redirectPackage = MarketUtils.getInstance().getMarketUrl(context.getPackageName());
        appList = getAppList(context);
        if (appList != null && appList.size() != 0) {
            for (int i = 0; i < appList.size(); i++) {
                AppInfo appInfo = appList.get(i);
                if (label.equalsIgnoreCase(appInfo.getLabel())) {
                    return appInfo.getPackageName();
                }
            }
        }
        return redirectPackage;
    }

    public ArrayList<AppInfo> getAppList(Context context) {
        // Parsing happens only while the list is empty, so repeated calls cost nothing after one
        // successful load.
        if (appList == null) {
            appList = new ArrayList<AppInfo>();
        }
        if (appList.size() == 0) {
            String data = loadCachedData(context);
            // The strings "", "{}" and "null" in any letter case are treated as no data, and the
            // list stays empty.
            if (data != null && !data.equals("") && !data.equals("{}") && !data.equalsIgnoreCase("null")) {
                try {
                    JSONArray appListArr = new JSONArray(data);
                    // Entries are added as they are parsed. If the third of three elements is not
                    // an object, the first two stay in the list. Because the list is then
                    // non-empty, parsing is not retried.
                    for (int i = 0; i < appListArr.length(); i++) {
                        JSONObject appJson = appListArr.getJSONObject(i);
                        AppInfo tmpAppInfo = new AppInfo();
                        tmpAppInfo.loadFromJson(appJson);
                        appList.add(tmpAppInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return appList;
    }

    private String loadCachedData(Context context) {
        android.content.SharedPreferences pref = AppUtils.getPreferences(context);
        return pref.getString("moreapp_data", "");
    }

    /**
     * Returns 0 when the package lookup fails. hasNewerVersion then treats any entry with a
     * positive version code as newer.
     */
    private int getCurrentVersionCode(Context context) {
        int versionCode = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
