/*
 * Dialog for choosing when something is scheduled: a button shows the date and opens
 * ScheduledDateDialogFragment to change it, a TimePicker sets hour and minute, and an optional
 * message and the device time zone are shown. The chosen moment lives in the fragment's arguments
 * Bundle as epoch milliseconds under dateKey, so the date dialog's result, the picker and the
 * final save all read and write that one value. Save merges the picker's time onto the stored date
 * and rejects a moment already past, keeping the dialog open. Otherwise it stores the result and
 * dismisses.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.sage.voices.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduledOptionsDialogFragment extends GenericDialogFragment implements View.OnClickListener, GenericDialogFragment.DialogCallback {
    public final static String FRAGMENT_TAG = ScheduledOptionsDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";
    public final static String dateKey = FRAGMENT_TAG + ".SCHEDULED_DATE";
    public static final String messageKey = FRAGMENT_TAG + ".SCHEDULED_MSG";

    private Button dateButton;
    private TimePicker timePicker;
    /**
     * Date read from the arguments when the dialog is built; it seeds the picker and the time zone
     * label.
     */
    private Date scheduledDate;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments, or no value stored under dateKey, this is the current time, so the
        // dialog opens on now.
        scheduledDate = putArguments(getArguments());
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.scheduled_options, null);

        dateButton = (Button) content.findViewById(R.id.scheduled_options_date);
        dateButton.setText(DateTimeUtils.Scheduled.formatWeekday(scheduledDate) + ", " + DateTimeUtils.Scheduled.formatDate(scheduledDate));
        dateButton.setOnClickListener(this);

        Calendar calendar = DateTimeUtils.getCalendar();
        calendar.setTime(scheduledDate);
        timePicker = (TimePicker) content.findViewById(R.id.scheduled_options_time_picker);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // Follows the device's 12/24-hour setting so the picker matches the system clock format.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

        TextView messageView = (TextView) content.findViewById(R.id.scheduled_options_message);
        // The message row is collapsed with GONE when the argument is absent or empty, so it takes
        // no space.
        if (TextUtils.isEmpty(getArguments().getString(messageKey)) == false) {
            messageView.setText(getArguments().getString(messageKey));
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        TextView timeZoneView = (TextView) content.findViewById(R.id.scheduled_options_timezone);
        timeZoneView.setText(formatTimeZone(calendar.getTimeZone()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // The positive label falls back to the Save string when positiveButtonText is empty; with
        // setCancelable(false) and no cancel on outside touch, only the two buttons close the
        // dialog.
        return setCancelableOnTouchOutside(builder.
                        setView(content).
                        setPositiveButton(TextUtils.isEmpty(positiveButtonText) ? getString(R.string.scheduled_options_save) : positiveButtonText, this).
                        setNegativeButton(R.string.cancel, this).
                        setCancelable(false).
                        create(),
                false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog closes itself after a click on one of its own buttons, so Save is handled
        // here, and a rejected past time leaves the dialog open.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onClick(getDialog(), DialogInterface.BUTTON_POSITIVE));
    }

    private String formatTimeZone(TimeZone timeZone) {
        // Shows the short zone name for the scheduled date's daylight state, then the zone ID,
        // e.g. "PDT (America/Los_Angeles) " for a summer date in that zone; Locale.US keeps the
        // abbreviation in English.
        return timeZone.getDisplayName(timeZone.inDaylightTime(scheduledDate), TimeZone.SHORT, Locale.US) + " (" + timeZone.getID() + ") ";
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The picked time is the stored date with the picker's hour and minute; e.g. 09:00
                // today is rejected when it is already 10:30, and returning here skips the dismiss
                // below.
                if (getPickedMillis(getArguments()) < System.currentTimeMillis()) {
                    showMessageWithDefaults(getActivity(), getString(R.string.scheduled_date_past_date_error), false);
                    return;
                }
                // Writes the merged date back under dateKey so whoever reads the arguments sees
                // the final moment.
                getArguments().putAll(withPickedDateTime(getArguments()));
                // fall-through to dismiss
        }
        // Cancel and any other button reach this point without validation.
        super.onClick(dialog, which);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Seeds the date dialog with the stored date plus the current picker time and registers
        // this fragment, so the chosen date comes back through onDialogButtonPressed.
        final ScheduledDateDialogFragment dialog = new ScheduledDateDialogFragment();
        dialog.setArguments(withPickedDateTime(getArguments()));
        dialog.setDialogCallback(this, this);
        dialog.show(getFragmentManager(), ScheduledDateDialogFragment.FRAGMENT_TAG);

    }

    @Override
    public void onDialogButtonPressed(Bundle data) {
        switch (data.getInt(BUTTON_WHICH_KEY)) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only the positive button carries a new date; its hour and minute are replaced by
                // the picker's again on save.
                Date dialogDate = putArguments(data);
                putScheduledDate(dialogDate, getArguments());
                dateButton.setText(DateTimeUtils.Scheduled.formatWeekday(dialogDate) + ", " + DateTimeUtils.Scheduled.formatDate(dialogDate));
                break;
            default:
        }
    }

    private Bundle withPickedDateTime(Bundle bundle) {
        // Clearing focus first makes the picker apply a value still being typed before hour and
        // minute are read.
        timePicker.clearFocus();
        Calendar calendar = DateTimeUtils.getCalendar();
        calendar.setTime(putArguments(bundle));
        // Only HOUR_OF_DAY and MINUTE change: a stored 09:15:42 with the picker at 14:30 becomes
        // 14:30:42 on the same day, seconds and milliseconds kept.
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        return putScheduledDate(calendar.getTime(), bundle);
    }

    /**
     * Same merge as withPickedDateTime but it only returns milliseconds, so a rejected save leaves
     * the arguments untouched.
     */
    private long getPickedMillis(Bundle bundle) {
        Calendar calendar = DateTimeUtils.getCalendar();
        calendar.setTime(putArguments(bundle));
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        return calendar.getTimeInMillis();
    }

    /**
     * Place date into bundle using dateKey.
     *
     * @param date   value
     * @param bundle to receive value
     * @return bundle
     */
    public static Bundle putScheduledDate(Date date, Bundle bundle) {
        return putDate(date, bundle, dateKey);
    }

    public static Bundle putDate(Date date, Bundle bundle, String key) {
        // A null bundle gets a new one and a null date becomes the current time, so the returned
        // bundle always holds a value under key.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (date == null) {
            date = new Date();
        }
        bundle.putLong(key, date.getTime());
        return bundle;
    }

    /**
     * Get a Date from Bundle using dateKey. Or new Date()
     *
     * @param bundle may be null
     * @return a Date
     */
    public static Date putArguments(Bundle bundle) {
        return getDate(bundle, ScheduledOptionsDialogFragment.dateKey);
    }

    public static Date getDate(Bundle bundle, String key) {
        // Falls back to the current time when the bundle is null or lacks key; a stored 0 is kept
        // as the epoch rather than treated as missing.
        return bundle != null && bundle.containsKey(key)
                ? new Date(bundle.getLong(key))
                : new Date();
    }

    /**
     * Returns the same dialog so the call can wrap a builder chain.
     */
    public static Dialog setCancelableOnTouchOutside(Dialog dialog, boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
