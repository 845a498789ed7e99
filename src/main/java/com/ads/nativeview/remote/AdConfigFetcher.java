/*
 * Posts device details (SDK level, locale, screen density, app version code) as a form to the
 * given URL on a new thread. On HTTP 200 with a non-empty body, it stores the body and the current
 * time in ConfigCache and persists them. Requests are throttled by the stored time, so nothing is
 * sent until two days have passed since the last saved fetch. Failures are only printed and leave
 * the cache unchanged, so the next call retries.
 */
package com.ads.nativeview.remote;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ads.nativeview.config.ConfigCache;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class AdConfigFetcher {

    private static AdConfigFetcher instance;

    public static AdConfigFetcher getInstance() {
        if (instance == null) {
            instance = new AdConfigFetcher();
        }
        return instance;
    }

    /**
     * Returns at once; any response updates ConfigCache later, on the worker thread. Two calls
     * made before a successful response both start a request, because the timestamp is set only
     * after a success.
     */
    public void fetchConfig(final Context context, final String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // request again only if never fetched or the last fetch is at least two days old
        long lastRequestTime = ConfigCache.getInstance(context).getLastRequestTime();
        // Two days is 172,800,000 ms: a fetch stored 47 hours ago makes the call do nothing, while
        // one 48 hours old or more causes a new post.
        if (lastRequestTime == 0 || (System.currentTimeMillis() - ConfigCache.getInstance(context).getLastRequestTime() >= 2 * DateUtils.DAY_IN_MILLIS)) {
            // Device values are read on the calling thread before the worker starts, then captured
            // by the anonymous Runnable.
            float den = context.getResources().getDisplayMetrics().density;
            int os = Build.VERSION.SDK_INT;// sdk version
            String country = "" + Locale.getDefault().getCountry(); //country
            if (!country.equals("")) {
                country = "_" + country;
            }
            // For language en and country US, lang is en_US; with an empty country it is just en.
            final String lang = Locale.getDefault().getLanguage() + country;
            final int appVersionCode = getVersionCode(context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    OutputStream outputStream = null;
                    InputStreamReader inputStreamReader = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(30000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.setRequestProperty("Charset", "utf-8");

                        outputStream = connection.getOutputStream();

                        // The body then looks like os=28&lang=en_US&den=2.75&app_version=12.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("os=").append(os);
                        buffer.append("&lang=").append(lang);
                        buffer.append("&den=").append(den);
                        buffer.append("&app_version=").append(appVersionCode);
                        Log.e("post_data", buffer.toString());
                        outputStream.write(buffer.toString().getBytes());

                        // getResponseCode completes the request and can block up to the 30-second
                        // timeouts; any status other than 200 leaves the cache untouched.
                        if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                            inputStreamReader = new InputStreamReader(connection.getInputStream());
                            char[] cbuf = new char[1024];
                            int len;
                            StringBuffer result = new StringBuffer();
                            // Reads the body in chunks of up to 1024 chars until read returns -1
                            // at end of stream.
                            while ((len = inputStreamReader.read(cbuf)) != -1) {
                                result.append(cbuf, 0, len);
                            }
                            if (result.length() > 0) {
                                // Both setters run before persist, so the saved JSON carries the
                                // new data and its reception time together.
                                ConfigCache.getInstance(context).setServerData(result.toString());
                                ConfigCache.getInstance(context).setLastRequestTime(System.currentTimeMillis());
                                ConfigCache.getInstance(context).persist(context);
                            }
                        }
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.flush();
                                outputStream.close();
                            }
                            if (inputStreamReader != null) {
                                inputStreamReader.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Falls back to 0 when the package lookup throws, so app_version=0 is sent.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
