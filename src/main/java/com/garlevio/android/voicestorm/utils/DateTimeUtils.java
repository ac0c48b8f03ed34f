/*
 * Holds static, shared date and time formatters for several screen groups and formats relative
 * times, schedule labels and durations with them. The formatter fields start null, so setLocale
 * has to run before any format method; it builds every formatter for the locale and then applies
 * the stored time zone. setTimeZone and setUserTimeZone store a zone and push it into every
 * formatter, and a zone stored before setLocale runs is applied when setLocale runs. getCalendar
 * uses the same stored zone, so calendars and formatted text agree.
 */
package com.garlevio.android.voicestorm.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    private static DateFormat dateFormat;

    /**
     * Null until a zone is set; while null, formatters and calendars keep the device default zone.
     */
    private static TimeZone timeZone;

    /**
     * Pinned to GMT in the static block below, so formatTime shows a millisecond count as a clock
     * time past midnight, for example 90000 ms as one minute thirty seconds past twelve in the
     * default locale's time style.
     */
    private static DateFormat gmtTimeFormat = DateFormat.getTimeInstance();
    static {
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
    }

    public static void setLocale(@NonNull Locale locale) {
        Scheduled.dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
        Scheduled.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        Scheduled.weekdayFormat = new SimpleDateFormat("EEE", locale);
        NotificationBroadcast.dateFormat = new SimpleDateFormat("hh:mm a, MMM dd",locale);
        Leaderboards.dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
        Messaging.dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
        Messaging.timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, locale);
        // Traditional Chinese (locale strings containing "Hant") and Japanese use the locale's
        // long date style; every other locale gets an abbreviated month, a two-digit day and a
        // four-digit year.
        if ((locale.getLanguage().startsWith("zh") && locale.toString().contains("Hant")) || locale.getLanguage().startsWith("ja")) {
            DateTimeUtils.dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
        } else {
            DateTimeUtils.dateFormat = new SimpleDateFormat("MMM dd, yyyy",locale);
        }

        // The formatters just built are in the default zone, so the stored zone has to be applied
        // again.
        applyTimeZone(timeZone);
    }

    private static void applyTimeZone(TimeZone timeZone) {
        // A null Scheduled.dateFormat means setLocale has not run yet, and a null zone leaves the
        // formatters unchanged.
        if (Scheduled.dateFormat != null && timeZone != null) {
            Scheduled.dateFormat.setTimeZone(timeZone);
            Scheduled.timeFormat.setTimeZone(timeZone);
            Scheduled.weekdayFormat.setTimeZone(timeZone);
            NotificationBroadcast.dateFormat.setTimeZone(timeZone);
            Leaderboards.dateFormat.setTimeZone(timeZone);
            Messaging.dateFormat.setTimeZone(timeZone);
            Messaging.timeFormat.setTimeZone(timeZone);
            DateTimeUtils.dateFormat.setTimeZone(timeZone);
        }
    }

    public static void setTimeZone(TimeZone timeZone) {
        DateTimeUtils.timeZone = timeZone;
        applyTimeZone(DateTimeUtils.timeZone);
    }

    public static void setUserTimeZone(@NonNull DsApiUser user) {
        // An empty or null zone string keeps the current zone; TimeZone.getTimeZone maps an
        // unknown ID to GMT.
        if (!TextUtils.isEmpty(user.timeZone)) {
            setTimeZone(TimeZone.getTimeZone(user.timeZone));
        }
    }

    @NonNull
    public static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance(LanguageUtils.getOverrideLocale());
        if (timeZone != null) {
            calendar.setTimeZone(timeZone);
        }
        return calendar;
    }

    public static CharSequence getRelativeTime (Context context, long timestamp) {
        // A minimum difference of one second allows the seconds unit, so recent times read as
        // "seconds ago".
        return formatRelativeTime(context, timestamp, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Chooses the largest unit the difference has not yet reached and truncates it, for example a
     * difference of 150000 ms fails the one-minute test, passes the one-hour test and gives 2
     * minutes. A unit is only used if minTimeDiff is below it too. A future time picks the "in
     * ..." plurals; a difference of a day or more returns a formatted date.
     */
    private static CharSequence formatRelativeTime(Context context, long time, long now, long minTimeDiff, int flags) {
        long duration;
        Resources res = context.getResources();
        boolean past = now >= time;
        long diff = Math.abs(now - time);
        String text;
        int resId;
        if (diff < DateUtils.MINUTE_IN_MILLIS && minTimeDiff < DateUtils.MINUTE_IN_MILLIS) {
            duration = diff / DateUtils.SECOND_IN_MILLIS;
            if (past)
                resId = R.plurals.num_seconds_ago;
            else
                resId = R.plurals.in_num_seconds;
        }
        else if (diff < DateUtils.HOUR_IN_MILLIS && minTimeDiff < DateUtils.HOUR_IN_MILLIS) {
            duration = diff / DateUtils.MINUTE_IN_MILLIS;
            if (past)
                resId = R.plurals.num_minutes_ago;
            else
                resId = R.plurals.in_num_minutes;
        }
        else if (diff < DateUtils.DAY_IN_MILLIS && minTimeDiff < DateUtils.DAY_IN_MILLIS) {
            duration = diff / DateUtils.HOUR_IN_MILLIS;
            if (past)
                resId = R.plurals.num_hours_ago;
            else
                resId = R.plurals.in_num_hours;
        }
        else {
            return dateFormat.format(time);
        }
        // The duration both picks the plural form and fills the number in the text.
        text = res.getQuantityString(resId, (int) duration, duration);
        return text;
    }

    public static String formatTime(long time) {
        return gmtTimeFormat.format(new Date(time));
    }

    public static String formatSecondsMillis(long timeMillis) {
        // Splits into whole seconds and a zero-padded millisecond part: 12345 gives "12.345" and 5
        // gives "0.005".
        long sec = timeMillis / 1000L;
        long millis = timeMillis % 1000L;
        return String.format(Locale.US, "%d.%03d", sec, millis);
    }

    public static class Leaderboards {
        private static DateFormat dateFormat;

        public static CharSequence formatDate(Date date) {
            return dateFormat.format(date);
        }
    }

    public static class Scheduled {
        private static DateFormat dateFormat;
        private static DateFormat timeFormat;
        private static DateFormat weekdayFormat;

        /**
         * Today and tomorrow use their own formats; other dates show a weekday name before the
         * cutoff and the long date from then on.
         */
        public static CharSequence getScheduledLabel(@NonNull Context context, @NonNull Date date) {
            int resId;
            CharSequence dayString = null;
            if (DateUtils.isToday(date.getTime())) {
                resId = R.string.scheduled_date_today_format;
            } else if (DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS)) {
                resId = R.string.scheduled_date_tomorrow_format;
            } else {
                resId = R.string.scheduled_date_format;
                // The cutoff is seven days after now with its time-of-day fields cleared; this
                // calendar uses the device default zone and locale, not getCalendar.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.DATE, 7);
                calendar.clear(Calendar.HOUR);
                calendar.clear(Calendar.HOUR_OF_DAY);
                calendar.clear(Calendar.AM_PM);
                calendar.clear(Calendar.MINUTE);
                calendar.clear(Calendar.SECOND);
                calendar.clear(Calendar.MILLISECOND);
                if (date.before(calendar.getTime())) {
                    dayString = weekdayFormat.format(date);
                } else {
                    dayString = formatDate(date);
                }
            }
            // The time goes in as the first format argument and the day text as the second; the
            // day text is null for today and tomorrow.
            return context.getString(resId, formatTime(date), dayString);
        }

        public static CharSequence formatTime(@NonNull Date date) {
            return timeFormat.format(date);
        }

        public static CharSequence formatDate(@NonNull Date date) {
            return Scheduled.dateFormat.format(date);
        }

        public static CharSequence formatWeekday(@NonNull Date date) {
            return weekdayFormat.format(date);
        }
    }

    public static class NotificationBroadcast {
        private static DateFormat dateFormat;

        public static CharSequence formatDate(Date date) {
            // A null date gives an empty string instead of a formatting call.
            return date != null ? dateFormat.format(date) : "";
        }

        public static CharSequence formatDateUtilsDefault(Date date) {
            // Uses the outer class's general date formatter, not the notification pattern.
            return date != null ? DateTimeUtils.dateFormat.format(date) : "";
        }
    }

    public static class Messaging {
        private static DateFormat dateFormat;
        private static DateFormat timeFormat;

        public static CharSequence formatDateTime(Date date) {
            // Date and time are joined with " | " between them.
            return String.format("%s | %s", dateFormat.format(date), timeFormat.format(date));
        }
    }

}
