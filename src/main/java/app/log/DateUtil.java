/*
 * Converts between epoch-millisecond timestamps and date strings at minute or day precision, using
 * the device's default time zone. Failures are logged and return an empty string instead of
 * throwing. The string-to-string methods chain the helpers: they parse with the minute pattern,
 * shift or keep the time, then format again.
 */
package app.log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String TAG = "DateUtil";
    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String MINUTE_PATTERN = "yyyy-MM-dd-HH-mm";

    public static String formatDay(long timestamp) {
        try{
            Date date = new Date(timestamp);
            // A new formatter is built on each call so that the non-thread-safe SimpleDateFormat
            // is never shared.
            return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(date);
        } catch (Exception e) {
            LogUtil.error(TAG, "formatTimeInDate error = " + e.getMessage());
        }
        return "";
    }

    public static String formatMinute(long timestamp) {
        try{
            Date date = new Date(timestamp);
            return new SimpleDateFormat(MINUTE_PATTERN, Locale.US).format(date);
        } catch (Exception e) {
            LogUtil.error(TAG, "formatTimeInMinute error = " + e.getMessage());
        }
        return "";
    }

    public static String getPreviousDayMinute(String currentDate) {
        try {
            long timestamp = parseMinute(currentDate);
            // Subtracting 86,400,000 ms steps back one day, and the product still fits in an int.
            long yesterdayTimestamp = timestamp - 24 * 60 * 60 * 1000; // 1 day = 24 hours
            return formatMinute(yesterdayTimestamp);
        } catch (Exception e) {
            LogUtil.error(TAG, "turnMinuteToDate error = " + e.getMessage());
        }
        return "";
    }

    public static String minuteToDay(String minute) {
        try {
            long time = parseMinute(minute);
            // Formatting with the day pattern drops the hour and minute.
            return formatDay(time);
        } catch (Exception e) {
            LogUtil.error(TAG, "turnMinuteToDate error = " + e.getMessage());
        }
        return "";
    }

    public static long parseMinute(String timestamp) throws ParseException {
        Date date = new SimpleDateFormat(MINUTE_PATTERN, Locale.US).parse(timestamp);
        if(date == null) {
            throw new ParseException("date is null",0);
        }
        return date.getTime();
    }
}
