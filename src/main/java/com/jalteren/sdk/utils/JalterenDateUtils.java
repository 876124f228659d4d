/*
 * Converts between Date values and timestamp strings. Parsing and the two getStringFromDate
 * methods share one pattern pinned to UTC, so a formatted date parses back to the same instant.
 * getCsTimeFormatFromMs formats epoch milliseconds through Android's DateFormat in the device
 * zone, upper-cases the text, then adds a colon before its last two characters.
 */
package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class JalterenDateUtils {
    private static final String JALTEREN_DEFAULT_TIMEZONE = "UTC";
    private static final String JALTEREN_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String CS_DATE_FORMAT_ANDROID = "yyyy-MM-dd'T'kk:mm:ssz";

    public static Date getDateFromString(final String dateTime) throws ParseException {

        Date date = null;

        // Both null and "" skip parsing and return null instead of throwing.
        if (!TextUtils.isEmpty(dateTime)) {

            // Each call builds its own formatter because SimpleDateFormat is not thread-safe to
            // share.
            final DateFormat sdf = new SimpleDateFormat(JALTEREN_TIME_FORMAT);
            // The date string is interpreted as UTC
            sdf.setTimeZone(TimeZone.getTimeZone(JALTEREN_DEFAULT_TIMEZONE));
            date = sdf.parse(dateTime);
        }
        return date;
    }

    /**
     * Format a date to string based on JALTEREN time format in UTC, as its 'Z' suffix says.
     */
    public static String getStringFromDate(final Date date) {
        return getStringFromDateUtc(date);
    }

    /**
     * Format a date to string based on JALTEREN time format and UTC timezone.
     */
    public static String getStringFromDateUtc(final Date date) {
        // A null date gives a null string rather than an exception.
        if (date == null)
            return null;

        final SimpleDateFormat sdf = new SimpleDateFormat(JALTEREN_TIME_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone(JALTEREN_DEFAULT_TIMEZONE));

        return sdf.format(date);
    }

    public static String getCsTimeFormatFromMs(final long traveltimeExpire) {
        final String expireAt = getTimeFormatFromMs("yyyy-MM-dd'T'kk:mm:ssz", traveltimeExpire);
        // The result needs at least two characters, or substring throws. For example, text ending
        // in "0100" becomes "01:00".
        final int insertPosition = expireAt.length() - 2;
        return expireAt.substring(0, insertPosition) + ":" + expireAt.substring(insertPosition);
    }

    public static String getTimeFormatFromMs(final String format, final long traveltimeExpire) {
        // Upper-casing follows the default locale.
        return android.text.format.DateFormat.format(format, traveltimeExpire).toString().toUpperCase(Locale.getDefault());
    }
}
