/*
 * A three-wheel year, month and day picker that is inflated into this layout and offers years from
 * START_YEAR up to the current year. The three index fields hold the selected positions.
 * updateMonths and updateDays rebuild the month and day lists from those indices, so in the
 * current year the month wheel stops at this month and the day wheel stops at today or at the
 * month's real length. setBirthDate seeds the indices, and each finished scroll updates the
 * matching index and reports the resulting date to the optional OnDateSetListener.
 */
package com.nordavia.ai.lib_commin_ui.Wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nordavia.ai.lib_commin_ui.R;
import com.nordavia.ai.lib_commin_ui.Wheelview.adapter.ArrayWheelAdapter;
import com.nordavia.ai.lib_commin_ui.Wheelview.adapter.NumericWheelAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class BirthdayPickerView extends LinearLayout implements OnWheelScrollListener {
    public BirthdayPickerView(Context context) {
        super(context);
        init(context, null);
    }


    public BirthdayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BirthdayPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Year at wheel index 0; index n stands for year START_YEAR + n, so 2015 sits at index 15.
     */
    private static final int START_YEAR = 2000;

    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private WheelView dayWheelView;

    /**
     * Moment of creation; it fixes the current year, month and day limits and is the upper bound
     * for any returned date.
     */
    private Calendar mCalendar;

    /**
     * Zero-based wheel positions: monthIndex matches Calendar.MONTH, where January is 0, and
     * dayIndex is the day of the month minus one.
     */
    private int yearIndex = 0;
    private int monthIndex = 0;
    private int dayIndex = 0;

    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private Calendar mBirthDay;
    private OnDateSetListener onDateSetListener;

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_birthday_picker, this);

        // Has to run before initView and initData, because initData reads currentYear,
        // currentMonth and currentDay.
        mCalendar = Calendar.getInstance();
        currentYear = mCalendar.get(Calendar.YEAR);
        currentMonth = mCalendar.get(Calendar.MONTH);
        currentDay = mCalendar.get(Calendar.DATE);
        initView();
        // With no birth date set yet, all indices are 0, so the wheels start at January 1 of
        // START_YEAR.
        initData();
    }

    private void initView() {
        yearWheelView = findViewById(R.id.year);
        yearWheelView.setDrawShadow(false);
        yearWheelView.setSelectedTextColor(Color.parseColor("#000000"));
        yearWheelView.setCenterDrawableAlpha(0x01);
        monthWheelView = findViewById(R.id.month);
        monthWheelView.setDrawShadow(false);
        monthWheelView.setCenterDrawableAlpha(0x02);
        monthWheelView.setSelectedTextColor(Color.parseColor("#000000"));
        dayWheelView = findViewById(R.id.day);
        dayWheelView.setDrawShadow(false);
        dayWheelView.setCenterDrawableAlpha(0x03);
        dayWheelView.setSelectedTextColor(Color.parseColor("#000000"));
        // Stops the wheel's parent and its ancestors, such as a scrolling container, from
        // intercepting drags on a wheel; returning false still lets the wheel handle the event
        // itself.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };

        yearWheelView.setOnTouchListener(onTouchListener);
        monthWheelView.setOnTouchListener(onTouchListener);
        dayWheelView.setOnTouchListener(onTouchListener);

        yearWheelView.addScrollingListener(this);
        monthWheelView.addScrollingListener(this);
        dayWheelView.addScrollingListener(this);
    }

    /**
     * A null date means today; a date after the creation moment is clamped to that moment before
     * the wheels are rebuilt.
     */
    public void setBirthDate(Date date) {
        mBirthDay = Calendar.getInstance();
        if (date != null) {
            mBirthDay.setTime(date);
        }
        if (mBirthDay.after(mCalendar)) {
            mBirthDay.setTime(mCalendar.getTime());
        }
        initData();
    }

    private void initData() {
        yearWheelView.setAdapter(new NumericWheelAdapter(START_YEAR, currentYear, "%s年"));
        if (mBirthDay != null) {
            // The upper clamp keeps the index inside the year list, so a year past the current one
            // maps to the last entry.
            yearIndex = Math.min(mBirthDay.get(Calendar.YEAR) - START_YEAR, currentYear - START_YEAR);
        }
        yearWheelView.setCurrentItem(yearIndex);
        if (mBirthDay != null) {
            monthIndex = mBirthDay.get(Calendar.MONTH);
            dayIndex = mBirthDay.get(Calendar.DATE) - 1;
        }
        // Months are rebuilt first because updateDays reads monthIndex after updateMonths may have
        // lowered it.
        updateMonths();
        updateDays();
    }

    private String[] months = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};

    private void updateMonths() {
        int maxMonth;
        // In the current year only months up to now are listed: with currentMonth 4 (May),
        // copyOfRange(0, 5) keeps five labels, and a stored index of 9 drops to 4.
        if (yearIndex + START_YEAR == currentYear) {
            maxMonth = currentMonth;
        } else {
            maxMonth = 11;
        }
        monthWheelView.setAdapter(new ArrayWheelAdapter(Arrays.copyOfRange(months, 0, maxMonth + 1)));
        monthIndex = Math.min(monthIndex, maxMonth);
        monthWheelView.setCurrentItem(monthIndex);
    }

    private void updateDays() {
        int year = yearIndex + START_YEAR;
        int month = monthIndex;
        int maxDay;
        // In the current month the list ends at today. Otherwise, setting day 1 keeps the lenient
        // calendar from rolling into the next month, so getActualMaximum reports that month's
        // length, for example 29 for February 2004.
        if (year == currentYear && month == currentMonth) {
            maxDay = currentDay;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, 1);
            maxDay = calendar.getActualMaximum(Calendar.DATE);
        }
        dayWheelView.setAdapter(new NumericWheelAdapter(1, maxDay, "%s日"));
        // Keeps the previous day where it still exists; day 31 (index 30) becomes index 29 after
        // switching to a 30-day month.
        dayIndex = Math.min(dayIndex, maxDay - 1);
        dayWheelView.setCurrentItem(dayIndex);
    }


    /**
     * Builds the date from the three indices with the time of day of a fresh Calendar. Any result
     * later than the creation moment, including today at a later hour, is replaced by that moment.
     */
    public Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(START_YEAR + yearIndex, monthIndex, dayIndex + 1);
        if (calendar.after(mCalendar)) {
            return mCalendar.getTime();
        }
        return calendar.getTime();
    }

    public void setOnDateSetListener(OnDateSetListener onDataSetListener) {
        this.onDateSetListener = onDataSetListener;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // A year change can shrink both lists, while a month change affects only the days; the
        // listener is notified after every finished scroll, whichever wheel moved.
        int id = wheel.getId();
        if (id == R.id.year) {
            yearIndex = wheel.getCurrentItem();
            updateMonths();
            updateDays();
        } else if (id == R.id.month) {
            monthIndex = wheel.getCurrentItem();
            updateDays();
        } else if (id == R.id.day) {
            dayIndex = wheel.getCurrentItem();
        }
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(getSelectedDate());
        }
    }
}
