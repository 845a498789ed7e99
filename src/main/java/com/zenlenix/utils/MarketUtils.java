/*
 * A lazily created singleton that opens store pages. openMarket uses the store app's market scheme
 * when PackageUtils reports that app installed, and the web page otherwise. goMarket first sorts
 * its target into a store-page URL, another web URL or a bare package name. Every launch goes
 * through startView, which adds NEW_TASK and swallows start failures.
 */
package com.zenlenix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's store page: in the store app when it is installed, else on the web.
 */
public class MarketUtils {
    private static MarketUtils instance;

    private MarketUtils() {
    }

    public static MarketUtils getInstance() {
        if (instance == null) {
            instance = new MarketUtils();
        }
        return instance;
    }

    public String getMarketUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public void openMarket(Context context, String packageName) {
        if (PackageUtils.getInstance().isPlayStoreInstalled(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            startView(context, intent);
        } else {
            startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrl(packageName))));
        }
    }

    /**
     * The target is a package name or, from MoreAppUtils.getRedirectPackage, a URL: a store page
     * URL opens like its package, any other URL as it is.
     */
    public void goMarket(Context context, String target) {
        // An empty package yields the page URL's fixed prefix, so a target made of that prefix
        // plus "a.b" is cut back to "a.b" and opened like the package a.b.
        String storePage = getMarketUrl("");
        if (target.startsWith(storePage)) {
            openMarket(context, target.substring(storePage.length()));
        } else if (target.startsWith("http://") || target.startsWith("https://")) {
            // Reached only by web URLs that do not start with the store prefix; those open in
            // whatever app handles them.
            startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } else {
            openMarket(context, target);
        }
    }

    private void startView(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
