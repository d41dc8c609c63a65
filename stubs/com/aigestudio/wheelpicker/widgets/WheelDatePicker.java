// Stand-in (small working replacement) for the WheelDatePicker widget (com.aigestudio.wheelpicker), which no registry serves: year, month and day wheels.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Three wheels: year, month (1 to 12) and day of that month. A turn of any wheel tells the
 * OnDateSelectedListener the date now shown.
 */
public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }

    private final WheelPicker yearWheel;
    private final WheelPicker monthWheel;
    private final WheelPicker dayWheel;
    private OnDateSelectedListener listener;
    private int yearStart = 1900;
    private int yearEnd = Calendar.getInstance().get(Calendar.YEAR);

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the three wheels are added here; the library's picker also shows a label beside
        // each wheel, reachable through its getTextViewYear, getTextViewMonth and getTextViewDay.
        setOrientation(HORIZONTAL);
        yearWheel = new WheelPicker(context);
        monthWheel = new WheelPicker(context);
        dayWheel = new WheelPicker(context);
        for (WheelPicker wheel : new WheelPicker[]{yearWheel, monthWheel, dayWheel}) {
            wheel.setOnItemSelectedListener(this);
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        monthWheel.setData(range(1, 12));
        updateYears();
        updateDays();
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    private void updateYears() {
        int selected = getSelectedYear();
        yearWheel.setData(range(yearStart, Math.max(yearStart, yearEnd)));
        setSelectedYear(selected);
    }

    private void updateDays() {
        int day = getSelectedDay();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getSelectedYear(), getSelectedMonth() - 1, 1);
        dayWheel.setData(range(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        setSelectedDay(day);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setYearStart(int yearStart) {
        this.yearStart = yearStart;
        updateYears();
    }

    public void setYearEnd(int yearEnd) {
        this.yearEnd = yearEnd;
        updateYears();
    }

    public void setSelectedYear(int year) {
        yearWheel.setSelectedItemPosition(year - yearStart);
    }

    /**
     * month runs from 1 (January) to 12.
     */
    public void setSelectedMonth(int month) {
        monthWheel.setSelectedItemPosition(month - 1);
        updateDays();
    }

    public void setSelectedDay(int day) {
        dayWheel.setSelectedItemPosition(day - 1);
    }

    private int getSelectedYear() {
        List data = yearWheel.getData();
        return data.isEmpty() ? yearStart : (Integer) data.get(yearWheel.getCurrentItemPosition());
    }

    private int getSelectedMonth() {
        return monthWheel.getCurrentItemPosition() + 1;
    }

    private int getSelectedDay() {
        return dayWheel.getCurrentItemPosition() + 1;
    }

    public void setItemTextSize(int size) {
        yearWheel.setItemTextSize(size);
        monthWheel.setItemTextSize(size);
        dayWheel.setItemTextSize(size);
    }

    public void setItemSpace(int space) {
        yearWheel.setItemSpace(space);
        monthWheel.setItemSpace(space);
        dayWheel.setItemSpace(space);
    }

    public void setVisibleItemCount(int count) {
        yearWheel.setVisibleItemCount(count);
        monthWheel.setVisibleItemCount(count);
        dayWheel.setVisibleItemCount(count);
    }

    public void setAtmospheric(boolean atmospheric) {
        yearWheel.setAtmospheric(atmospheric);
        monthWheel.setAtmospheric(atmospheric);
        dayWheel.setAtmospheric(atmospheric);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker != dayWheel) {
            updateDays();
        }
        if (listener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(getSelectedYear(), getSelectedMonth() - 1, getSelectedDay());
            listener.onDateSelected(this, calendar.getTime());
        }
    }
}
