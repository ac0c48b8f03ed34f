/*
 * Dialog that lets the user pick the day part of a scheduled date from a calendar starting at the
 * current time. The date is read from saved state or from arguments through
 * ScheduledOptionsDialogFragment helpers. On OK, the chosen year, month and day are merged into
 * the existing date, keeping its time of day. The result is written back into the fragment's
 * arguments before the parent's click handling runs.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.CalendarView;
import android.widget.DatePicker;

import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.sage.voices.R;

import java.util.Calendar;
import java.util.Date;

public class ScheduledDateDialogFragment extends GenericDialogFragment implements DialogInterface.OnClickListener {

    public static final String FRAGMENT_TAG = ScheduledDateDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";
    private Date date;
    private DatePicker datePicker;

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Saved state is preferred when it holds the date key, so a selection made before
        // recreation wins over the original arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(ScheduledOptionsDialogFragment.dateKey)) {
            date = ScheduledOptionsDialogFragment.putArguments(savedInstanceState);
        } else {
            date = ScheduledOptionsDialogFragment.putArguments(getArguments());
        }

        final Calendar calendar = DateTimeUtils.getCalendar();
        calendar.setTime(date);

        datePicker = new DatePicker(getActivity());
        // A fixed id lets the platform save and restore the picker's own state along with the
        // dialog.
        datePicker.setId(1);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        // Below API 11 the default picker is used as it is.
        if (11 <= Build.VERSION.SDK_INT)
            configureDatePicker(datePicker);

        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setView(datePicker)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .setCancelable(true)
                .show();
    }

    @TargetApi(11)
    private static void configureDatePicker(DatePicker datePicker) {
        long dateMillis = 0;
        int firstDayOfWeek = 0;
        CalendarView calendarView = null;
        if (Build.VERSION.SDK_INT < 21) {
            calendarView = datePicker.getCalendarView();
            if (calendarView != null) {
                dateMillis = calendarView.getDate();
                firstDayOfWeek = calendarView.getFirstDayOfWeek();
            }
        } else {
            firstDayOfWeek = 0;
        }
        datePicker.setSpinnersShown(false);
        datePicker.setCalendarViewShown(true);
        // Past days cannot be picked; the one-second margin keeps the current moment itself in
        // range.
        datePicker.setMinDate(System.currentTimeMillis() - 1000); // Minus 1 second
        // Before API 21 the calendar view is moved 40 days ahead, which is 24*60*60*1000*40 =
        // 3,456,000,000 ms, beyond int range and hence the long literal. Its first weekday is also
        // shifted by one, and then both are restored so the view redraws after the min date
        // change.
        if (Build.VERSION.SDK_INT < 21 && calendarView != null) {
            // Move away and back to refresh the calendar view
            calendarView.setDate(dateMillis + (24L * 60 * 60 * 1000 * 40), false, true);
            calendarView.setFirstDayOfWeek((firstDayOfWeek + 1) % 7);
            calendarView.setDate(dateMillis, false, true);
            calendarView.setFirstDayOfWeek(firstDayOfWeek);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only OK stores the picked date; cancel leaves the arguments unchanged before the
                // parent handler and dismiss run.
                getArguments().putAll(putArguments(getArguments()));
                break;
        }

        super.onClick(dialogInterface, i);
        dismiss();
    }

    /**
     * Starts from the date already in the bundle and replaces only the year, month and day, so the
     * time of day survives: 10:30 on the old date becomes 10:30 on the picked day.
     */
    private Bundle putArguments(Bundle bundle) {
        final Calendar calendar = DateTimeUtils.getCalendar();
        calendar.setTime(ScheduledOptionsDialogFragment.putArguments(bundle));
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return ScheduledOptionsDialogFragment.putScheduledDate(calendar.getTime(), bundle);
    }

}
