/*
 * Turns millisecond timestamps into display strings chosen by a style index from 0 to 9.
 * formatDate, formatYearMonth and formatMonthDay interpret the same index, and getDateSamples
 * builds one preview string per index, so a position picked in a list of samples can be passed
 * straight back as the index. For several indices, locales whose language is Chinese get "日" after
 * the day number. The singleton holds no state, and an index outside 0–9 falls through the switch
 * to the default computed before it.
 */
package com.zenlenix.utils;

import android.content.Context;

import com.zenlenix.AppResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
    /**
     * Created lazily on first getInstance call without synchronization. Since the object carries
     * no fields, a second instance would behave the same.
     */
    private static DateFormatUtils instance;

    private DateFormatUtils() {
    }

    public static DateFormatUtils getInstance() {
        if (instance == null) {
            instance = new DateFormatUtils();
        }
        return instance;
    }

    //Format Date
    public String formatDate(Context context, Locale locale, long time, int index) {
        SimpleDateFormat mdFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
        Date date = new Date();
        date.setTime(time);
        String dateStr = mdFormat.format(date);
        switch (index) {
            case 0: //follow system
                // Index 0 uses the device's own short date format from
                // android.text.format.DateFormat, so the locale argument has no effect on this
                // case.
                dateStr = android.text.format.DateFormat.getDateFormat(context).format(time);
                break;
            case 1: //yyyy/MM/dd
                dateStr = new SimpleDateFormat("yyyy/MM/dd", locale).format(date);
                break;
            case 2: //MM/dd/yyyy
                dateStr = new SimpleDateFormat("MM/dd/yyyy", locale).format(date);
                break;
            case 3: //dd/MM/yyyy
                dateStr = new SimpleDateFormat("dd/MM/yyyy", locale).format(date);
                break;
            case 4: //yyyy-MM-dd
                dateStr = new SimpleDateFormat("yyyy-MM-dd", locale).format(date);
                break;
            case 5: //yyyy MM dd
                dateStr = new SimpleDateFormat("yyyy MM dd", locale).format(date);
                break;
            case 6: //dd MM yyyy
                dateStr = new SimpleDateFormat("dd MM yyyy", locale).format(date);
                break;
            case 7: //d MMM yyyy
                // getLanguage gives only the language part of the locale, so every Chinese locale,
                // whatever its country, takes the "日" branch.
                if (locale.getLanguage().toLowerCase().equals("zh")) {
                    dateStr = new SimpleDateFormat("d日 MMM, yyyy", locale).format(date);
                } else {
                    dateStr = new SimpleDateFormat("d MMM, yyyy", locale).format(date);
                }
                break;
            case 8: //MMM d, yyyy
                if (locale.getLanguage().toLowerCase().equals("zh")) {
                    dateStr = new SimpleDateFormat("MMM d日, yyyy", locale).format(date);
                } else {
                    dateStr = new SimpleDateFormat("MMM d, yyyy", locale).format(date);
                }
                break;
            case 9: //yyyy MMM d
                if (locale.getLanguage().toLowerCase().equals("zh")) {
                    dateStr = new SimpleDateFormat("yyyy MMM d日", locale).format(date);
                } else {
                    dateStr = new SimpleDateFormat("yyyy MMM d", locale).format(date);
                }
                break;
        }
        return dateStr;
    }

    /**
     * Keeps the year and month from the formatDate style of the same index. Unlike formatDate,
     * index 0 is the fixed yyyy/MM form rather than the system format. Pairs 0/1, 2/3 and 7/8 give
     * identical output, and an index outside 0–9 returns yyyy/MM.
     */
    public String formatYearMonth(Context context, Locale locale, long time, int index) {
        SimpleDateFormat mdFormat = new SimpleDateFormat("yyyy/MM", locale);
        Date date = new Date();
        date.setTime(time);
        String dateStr = mdFormat.format(date);
        switch (index) {
            case 0: //yyyy/MM
                dateStr = new SimpleDateFormat("yyyy/MM", locale).format(date);
                break;
            case 1: //yyyy/MM
                dateStr = new SimpleDateFormat("yyyy/MM", locale).format(date);
                break;
            case 2: //MM/yyyy
                dateStr = new SimpleDateFormat("MM/yyyy", locale).format(date);
                break;
            case 3: //MM/yyyy
                dateStr = new SimpleDateFormat("MM/yyyy", locale).format(date);
                break;
            case 4: //yyyy-MM
                dateStr = new SimpleDateFormat("yyyy-MM", locale).format(date);
                break;
            case 5: //yyyy MM
                dateStr = new SimpleDateFormat("yyyy MM", locale).format(date);
                break;
            case 6: //MM yyyy
                dateStr = new SimpleDateFormat("MM yyyy", locale).format(date);
                break;
            case 7: //MMM, yyyy
                dateStr = new SimpleDateFormat("MMM, yyyy", locale).format(date);
                break;
            case 8: //MMM, yyyy
                dateStr = new SimpleDateFormat("MMM, yyyy", locale).format(date);
                break;
            case 9: //yyyy MMM
                dateStr = new SimpleDateFormat("yyyy MMM", locale).format(date);
                break;
        }
        return dateStr;
    }

    /**
     * Drops the year from the formatDate style of the same index; the case comments name that full
     * style. Index 0 still uses the system date format, so its result includes the year. Indices 8
     * and 9 give the same month-then-day text, and an out-of-range index returns MM/dd.
     */
    public String formatMonthDay(Context context, Locale locale, long time, int index) {
        SimpleDateFormat mdFormat = new SimpleDateFormat("MM/dd", locale);
        Date date = new Date();
        date.setTime(time);
        String dateStr = mdFormat.format(date);
        switch (index) {
            case 0: //follow system
                dateStr = android.text.format.DateFormat.getDateFormat(context).format(time);
                break;
            case 1: //yyyy/MM/dd
                dateStr = new SimpleDateFormat("MM/dd", locale).format(date);
                break;
            case 2: //MM/dd/yyyy
                dateStr = new SimpleDateFormat("MM/dd", locale).format(date);
                break;
            case 3: //dd/MM/yyyy
                dateStr = new SimpleDateFormat("dd/MM", locale).format(date);
                break;
            case 4: //yyyy-MM-dd
                dateStr = new SimpleDateFormat("MM-dd", locale).format(date);
                break;
            case 5: //yyyy MM dd
                dateStr = new SimpleDateFormat("MM dd", locale).format(date);
                break;
            case 6: //dd MM yyyy
                dateStr = new SimpleDateFormat("dd MM", locale).format(date);
                break;
            case 7: //d MMM yyyy
                if (locale.getLanguage().toLowerCase().equals("zh")) {
                    dateStr = new SimpleDateFormat("d日 MMM", locale).format(date);
                } else {
                    dateStr = new SimpleDateFormat("d MMM", locale).format(date);
                }
                break;
            case 8: //MMM d, yyyy
                if (locale.getLanguage().toLowerCase().equals("zh")) {
                    dateStr = new SimpleDateFormat("MMM d日", locale).format(date);
                } else {
                    dateStr = new SimpleDateFormat("MMM d", locale).format(date);
                }
                break;
            case 9: //yyyy MMM d
                if (locale.getLanguage().toLowerCase().equals("zh")) {
                    dateStr = new SimpleDateFormat("MMM d日", locale).format(date);
                } else {
                    dateStr = new SimpleDateFormat("MMM d", locale).format(date);
                }
                break;
        }
        return dateStr;
    }

    //Format Time
    public String formatTime(Context context, Locale locale, int hour, int min) {
        SimpleDateFormat tf = null;
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            tf = new SimpleDateFormat("HH:mm", locale); //24-hour
        } else {
            tf = new SimpleDateFormat("hh:mm aa", locale); //12-hour
        }

        Date date = new Date();
        date.setHours(hour);
        date.setMinutes(min);

        return tf.format(date);
    }

    //dates for show
    public String[] getDateSamples(Context context, Locale locale) {
        String[] dates = new String[10];
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        dates[0] = context.getResources().getString(AppResources.string.default_text); //default
        dates[1] = new SimpleDateFormat("yyyy/MM/dd", locale).format(date); //yyyy/MM/dd
        dates[2] = new SimpleDateFormat("MM/dd/yyyy", locale).format(date); //MM/dd/yyyy
        dates[3] = new SimpleDateFormat("dd/MM/yyyy", locale).format(date); //dd/MM/yyyy
        dates[4] = new SimpleDateFormat("yyyy-MM-dd", locale).format(date); //yyyy-MM-dd
        dates[5] = new SimpleDateFormat("yyyy MM dd", locale).format(date); //yyyy MM dd
        dates[6] = new SimpleDateFormat("dd MM yyyy", locale).format(date); //dd MM yyyy
        // Uses the same Chinese-language test and patterns as formatDate cases 7–9, keeping each
        // preview identical to what that index will later produce.
        if (locale.getLanguage().toLowerCase().equals("zh")) {
            dates[7] = new SimpleDateFormat("d日 MMM, yyyy", locale).format(date); //d MMM, yyyy
            dates[8] = new SimpleDateFormat("MMM d日, yyyy", locale).format(date); //MMM d, yyyy
            dates[9] = new SimpleDateFormat("yyyy MMM d日", locale).format(date); //yyyy MMM d
        } else {
            dates[7] = new SimpleDateFormat("d MMM, yyyy", locale).format(date); //d MMM, yyyy
            dates[8] = new SimpleDateFormat("MMM d, yyyy", locale).format(date); //MMM d, yyyy
            dates[9] = new SimpleDateFormat("yyyy MMM d", locale).format(date); //yyyy MMM d
        }
        return dates;
    }
}
