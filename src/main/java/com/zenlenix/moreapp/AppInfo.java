/*
 * Holds one app entry parsed from a JSON object, as built by MoreAppUtils.getAppList for each
 * element of its cached array. loadFromJson fills the fields, and MoreAppUtils later reads the
 * label, package name and version code to match entries and compare versions. The other fields are
 * only written through their setters.
 */
package com.zenlenix.moreapp;

import org.json.JSONObject;

public class AppInfo {
    private String name = "";
    private String url = "";
    private String packageName = "";
    /**
     * Defaults to 0. MoreAppUtils.hasNewerVersion compares it against the installed app's version
     * code.
     */
    private int versionCode;
    private String detail = "";
    private boolean recommend = false;
    private String label = "";
    private String admobId = "";
    private String facebookBannerId = "";
    private String facebookNativeId0 = "";
    private String facebookNativeId1 = "";

    /**
     * The keys "name", "url", "package" and "version_code" are always written, falling back to ""
     * or 0 when absent. The remaining keys are checked with has() first, so a missing key keeps
     * whatever value the field already holds.
     */
    public void loadFromJson(JSONObject json) {
        setName(json.optString("name", ""));
        setUrl(json.optString("url", ""));
        setPackageName(json.optString("package", ""));
        setVersionCode(json.optInt("version_code", 0));
        // Because of the has() guard, loading a second object into the same instance merges the
        // two. For example, {"label":"a"} followed by {"name":"b"} leaves the label as "a".
        if (json.has("detail")) {
            setDetail(json.optString("detail", ""));
        }
        if (json.has("recommend")) {
            setRecommend(json.optBoolean("recommend", false));
        }
        if (json.has("label")) {
            setLabel(json.optString("label", ""));
        }

        if (json.has("admob_id")) {
            setAdmobId(json.optString("admob_id", ""));
        }

        if (json.has("facebook_banner_id")) {
            setFacebookBannerId(json.optString("facebook_banner_id", ""));
        }

        if (json.has("facebook_native_id_0")) {
            setFacebookNativeId0(json.optString("facebook_native_id_0", ""));
        }

        if (json.has("facebook_native_id_1")) {
            setFacebookNativeId1(json.optString("facebook_native_id_1", ""));
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The string concatenation always yields a String; a field set to null through the setter
     * comes back as "null".
     */
    public String getPackageName() {
        return packageName + "";
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    /**
     * MoreAppUtils matches this value against a lookup label with equalsIgnoreCase, so "PRO" and
     * "pro" select the same entry.
     */
    public String getLabel() {
        return label + "";
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAdmobId(String admobId) {
        this.admobId = admobId;
    }

    public void setFacebookBannerId(String facebookBannerId) {
        this.facebookBannerId = facebookBannerId;
    }

    public void setFacebookNativeId0(String facebookNativeId0) {
        this.facebookNativeId0 = facebookNativeId0;
    }

    public void setFacebookNativeId1(String facebookNativeId1) {
        this.facebookNativeId1 = facebookNativeId1;
    }
}
