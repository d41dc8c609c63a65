/*
 * Shows a year/month/day wheel running from 1900 to the year current at construction. Each wheel
 * selection reformats the display text as yyyy年MM月dd日 and stores the date, and onConfirm hands
 * that date to the tracker. setSelectedDate sets the same text and moves the wheels to a given
 * date.
 */
package com.zaltatro.dalvatec.dialog;

import android.util.TypedValue;
import android.content.Context;
import android.view.View;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.DeviceUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;

import java.util.Calendar;
import java.util.Date;

/*
 * 日期选择器
 */
public class DatePickerDialog extends BaseDialog {

    private final WheelDatePicker datePicker;
    /**
     * Null until setSelectedDate or a wheel selection supplies a date; until then onConfirm passes
     * null.
     */
    private Date selectedDate;

    public DatePickerDialog(Context context, EventTracker eventTracker) {
        super(context, R.style.AppDialogTheme);

        setTracker(eventTracker);

        View content = View.inflate(context, R.layout.dialog_wheel_date, null);
        setContentView(content, createLayoutParams());

        datePicker = (WheelDatePicker) content.findViewById(R.id.dialog_wheel);
        datePicker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date) {
                setDisplayText(DateUtils2.formatTime(date.getTime(), "yyyy年MM月dd日"));
                selectedDate = date;
            }
        });
        datePicker.setItemSpace(FormatUtils.dpToPx(13.0F));
        // Text size is 21 sp converted to pixels, while the item space above is 13 dp.
        datePicker.setItemTextSize((int) DeviceUtils.toPixels(TypedValue.COMPLEX_UNIT_SP, 21.0F));
        // The end year is fixed at construction from the device calendar.
        datePicker.setYearEnd(Calendar.getInstance().get(Calendar.YEAR));
        datePicker.setYearStart(1900);
        datePicker.setVisibleItemCount(2);
        datePicker.setAtmospheric(true);
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
        // A null date only clears the field; the text and wheels keep their previous values.
        if (selectedDate != null) {
            setDisplayText(DateUtils2.formatTime(selectedDate.getTime(), "yyyy年MM月dd日"));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);

            datePicker.setSelectedYear(calendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based (March gives 2); the wheel counts months from 1.
            datePicker.setSelectedMonth(calendar.get(Calendar.MONTH) + 1);
            datePicker.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH));
        }
    }


    @Override
    protected void onConfirm() {
        if (tracker != null)
            tracker.onDateSelected(selectedDate);
    }
}
