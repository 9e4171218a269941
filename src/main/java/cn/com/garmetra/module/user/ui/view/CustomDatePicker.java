package cn.com.garmetra.module.user.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.com.garmetra.module.user.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择弹框: year, month and day wheels (plus hour and minute when setShowTime(true)) limited
 * to the range given at construction. Confirming hands the picked value to the listener as
 * "yyyy-MM-dd HH:mm"; cancelling hands nothing.
 */
public class CustomDatePicker {
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    private final Context context;
    private final OnDateSelectedListener listener;
    private final Calendar startCalendar;
    private final Calendar endCalendar;
    private final Calendar selectedCalendar;

    private boolean showTime = true;
    private boolean loop = true;

    private AlertDialog dialog;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public interface OnDateSelectedListener {
        void onDateSelected(String dateTime);
    }

    /**
     * @param startDate 可选的最早时间, "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"
     * @param endDate   可选的最晚时间, same formats; an end before the start is moved to the start
     */
    public CustomDatePicker(Context context, OnDateSelectedListener listener, String startDate, String endDate) {
        this.context = context;
        this.listener = listener;
        startCalendar = parse(startDate, null);
        endCalendar = parse(endDate, null);
        if (endCalendar.before(startCalendar)) {
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        }
        selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
    }

    /**
     * Whether the hour and minute wheels are shown. Hidden wheels keep the time of the value the
     * picker was opened with.
     */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Whether the wheels wrap around from their last value to the first.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Opens the picker at the given time. A null, empty or unreadable time opens it at the end of
     * the range; a time outside the range is moved to the nearest end.
     */
    public void show(String time) {
        Calendar initial = parse(time, endCalendar);
        if (initial.before(startCalendar)) {
            initial.setTimeInMillis(startCalendar.getTimeInMillis());
        } else if (initial.after(endCalendar)) {
            initial.setTimeInMillis(endCalendar.getTimeInMillis());
        }
        selectedCalendar.setTimeInMillis(initial.getTimeInMillis());

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setView(createContentView())
                .setNegativeButton(R.string.user_cancel, null)
                .setPositiveButton(R.string.user_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onDateSelected(new SimpleDateFormat(FORMAT_DATE_TIME, Locale.CHINA)
                                    .format(selectedCalendar.getTime()));
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Closes the dialog if it is showing; the owner calls this when it is destroyed.
     */
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private LinearLayout createContentView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        yearPicker = addPicker(layout);
        monthPicker = addPicker(layout);
        dayPicker = addPicker(layout);
        hourPicker = addPicker(layout);
        minutePicker = addPicker(layout);
        if (!showTime) {
            hourPicker.setVisibility(android.view.View.GONE);
            minutePicker.setVisibility(android.view.View.GONE);
        }

        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readPickers();
                updatePickers();
            }
        };
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);
        dayPicker.setOnValueChangedListener(changeListener);
        hourPicker.setOnValueChangedListener(changeListener);
        minutePicker.setOnValueChangedListener(changeListener);

        updatePickers();
        return layout;
    }

    private NumberPicker addPicker(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        parent.addView(picker, params);
        return picker;
    }

    /**
     * Copies the wheel values into selectedCalendar. A day past the end of the new month is cut to
     * the month's last day (31 March → 30 April), and the result is kept inside the range.
     */
    private void readPickers() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue() - 1;
        Calendar probe = Calendar.getInstance();
        probe.clear();
        probe.set(year, month, 1);
        int day = Math.min(dayPicker.getValue(), probe.getActualMaximum(Calendar.DAY_OF_MONTH));
        int hour = showTime ? hourPicker.getValue() : selectedCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = showTime ? minutePicker.getValue() : selectedCalendar.get(Calendar.MINUTE);
        selectedCalendar.clear();
        selectedCalendar.set(year, month, day, hour, minute, 0);
        if (selectedCalendar.before(startCalendar)) {
            selectedCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        } else if (selectedCalendar.after(endCalendar)) {
            selectedCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
        }
    }

    /**
     * Sets each wheel's bounds from the range and the wheels above it, then shows selectedCalendar.
     */
    private void updatePickers() {
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH) + 1;
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = selectedCalendar.get(Calendar.HOUR_OF_DAY);

        boolean atStartYear = year == startCalendar.get(Calendar.YEAR);
        boolean atEndYear = year == endCalendar.get(Calendar.YEAR);
        boolean atStartMonth = atStartYear && month == startCalendar.get(Calendar.MONTH) + 1;
        boolean atEndMonth = atEndYear && month == endCalendar.get(Calendar.MONTH) + 1;
        boolean atStartDay = atStartMonth && day == startCalendar.get(Calendar.DAY_OF_MONTH);
        boolean atEndDay = atEndMonth && day == endCalendar.get(Calendar.DAY_OF_MONTH);
        boolean atStartHour = atStartDay && hour == startCalendar.get(Calendar.HOUR_OF_DAY);
        boolean atEndHour = atEndDay && hour == endCalendar.get(Calendar.HOUR_OF_DAY);

        setRange(yearPicker, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR), year);
        setRange(monthPicker, atStartYear ? startCalendar.get(Calendar.MONTH) + 1 : 1,
                atEndYear ? endCalendar.get(Calendar.MONTH) + 1 : 12, month);
        setRange(dayPicker, atStartMonth ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                atEndMonth ? endCalendar.get(Calendar.DAY_OF_MONTH) : selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), day);
        setRange(hourPicker, atStartDay ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                atEndDay ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23, hour);
        setRange(minutePicker, atStartHour ? startCalendar.get(Calendar.MINUTE) : 0,
                atEndHour ? endCalendar.get(Calendar.MINUTE) : 59, selectedCalendar.get(Calendar.MINUTE));
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // Shrinking the range first keeps the current value inside the old bounds on every step.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Setting the bounds resets wrapping, so the loop setting is applied afterwards.
        picker.setWrapSelectorWheel(loop);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm" or "yyyy-MM-dd". An unreadable value gives a copy of fallback, or
     * the current time when fallback is null.
     */
    private static Calendar parse(String time, Calendar fallback) {
        Calendar calendar = Calendar.getInstance();
        if (fallback != null) {
            calendar.setTimeInMillis(fallback.getTimeInMillis());
        }
        if (TextUtils.isEmpty(time)) {
            return calendar;
        }
        Date date = null;
        try {
            date = new SimpleDateFormat(FORMAT_DATE_TIME, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            try {
                date = new SimpleDateFormat(FORMAT_DATE, Locale.CHINA).parse(time);
            } catch (ParseException ignored) {
                // falls back below
            }
        }
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
