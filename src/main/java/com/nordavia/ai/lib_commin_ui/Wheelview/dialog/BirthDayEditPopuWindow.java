/*
 * A popup window form of the same year, month and day picker, bounded by START_YEAR and by the
 * moment the window is built. The constructor clamps the given date to that moment and inflates
 * the layout. It then calls initView, initData and setListener in that order, because the later
 * steps use the views found by initView. Scrolling only updates the index fields and rebuilds the
 * dependent month and day lists. The date reaches the OnDateSetListener only when the confirm view
 * is tapped, after which the window dismisses; the cancel view dismisses without a callback.
 */
package com.nordavia.ai.lib_commin_ui.Wheelview.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nordavia.ai.lib_commin_ui.R;
import com.nordavia.ai.lib_commin_ui.Wheelview.OnDateSetListener;
import com.nordavia.ai.lib_commin_ui.Wheelview.OnWheelScrollListener;
import com.nordavia.ai.lib_commin_ui.Wheelview.WheelView;
import com.nordavia.ai.lib_commin_ui.Wheelview.adapter.ArrayWheelAdapter;
import com.nordavia.ai.lib_commin_ui.Wheelview.adapter.NumericWheelAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class BirthDayEditPopuWindow extends PopupWindow implements OnWheelScrollListener , View.OnClickListener {
    public BirthDayEditPopuWindow(Date date, int w, int h, Context context, OnDateSetListener onDataSetListener) {
        // The w and h passed here are replaced by MATCH_PARENT a few lines below.
        super(w, h);
        this.mContext = context;
        this.onDateSetListener = onDataSetListener;
        mCalendar = Calendar.getInstance();
        currentYear = mCalendar.get(Calendar.YEAR);
        currentMonth = mCalendar.get(Calendar.MONTH);
        currentDay = mCalendar.get(Calendar.DATE);

        // A null date leaves today, and a future date is clamped to the creation moment so the
        // indices fit the limited lists.
        mBirthDay = Calendar.getInstance();
        if (date != null) {
            mBirthDay.setTime(date);
        }
        if (mBirthDay.after(mCalendar)) {
            mBirthDay.setTime(mCalendar.getTime());
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.date_dialog_layout, null);
        this.setContentView(view);// 设置View
        this.setOutsideTouchable(true);// 设置外部可点击
        this.setFocusable(true); // 获取焦点
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置高
        this.setBackgroundDrawable(new BitmapDrawable()); // 设置弹出窗体可点击
        this.setAnimationStyle(R.style.take_photo_anim); // 设置弹出动画

        initView();
        initData();
        setListener();
    }

    private Context mContext;
    private View view;
    private OnDateSetListener onDateSetListener;
    /**
     * 监听控件
     **/
    private AppCompatImageView button_cancel;
    private AppCompatTextView button_set;

    private static final int START_YEAR = 2000;

    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private WheelView dayWheelView;

    /**
     * Creation moment; it sets the limits of the year, month and day lists and caps the date sent
     * on confirm.
     */
    private Calendar mCalendar;

    /**
     * Zero-based positions: the year is START_YEAR + yearIndex, monthIndex is the Calendar.MONTH
     * value, and dayIndex is the day of the month minus one.
     */
    private int yearIndex = 0;
    private int monthIndex = 0;
    private int dayIndex = 0;

    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private Calendar mBirthDay;

    /**
     * 初始化控件
     **/
    private void initView() {
        button_cancel = view.findViewById(R.id.button_cancel);
        button_set = view.findViewById(R.id.tv_sure);
        //年
        yearWheelView = view.findViewById(R.id.year);
        //月
        monthWheelView = view.findViewById(R.id.month);
        //日
        dayWheelView = view.findViewById(R.id.day);

        yearWheelView.setCenterDrawableAlpha(0x01);
        monthWheelView.setCenterDrawableAlpha(0x02);
        dayWheelView.setCenterDrawableAlpha(0x03);

    }

    private void initData() {
        yearWheelView.setAdapter(new NumericWheelAdapter(START_YEAR, currentYear, "%s年"));
        // Index n stands for year START_YEAR + n; the clamp keeps it within the year list.
        yearIndex = Math.max(0, Math.min(mBirthDay.get(Calendar.YEAR) - START_YEAR, currentYear - START_YEAR));
        yearWheelView.setCurrentItem(yearIndex);
        // These are set before updateMonths and updateDays, which clamp them to the lists they
        // build.
        monthIndex = mBirthDay.get(Calendar.MONTH);
        dayIndex = mBirthDay.get(Calendar.DATE) - 1;
        updateMonths();
        updateDays();
    }

    private String[] months = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};

    private void updateMonths() {
        int maxMonth;
        // In the current year only months up to the current one are listed; other years get all
        // twelve labels.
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
        // In the current month the list ends at today. Otherwise, day 1 avoids rolling over from
        // today's date, and getActualMaximum then gives the month's length, for example 30 for
        // April.
        if (year == currentYear && month == currentMonth) {
            maxDay = currentDay;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, 1);
            maxDay = calendar.getActualMaximum(Calendar.DATE);
        }
        dayWheelView.setAdapter(new NumericWheelAdapter(1, maxDay, "%s日"));
        // A day that no longer exists moves to the last one; index 30 becomes 27 in a 28-day
        // February.
        dayIndex = Math.min(dayIndex, maxDay - 1);
        dayWheelView.setCurrentItem(dayIndex);
    }

    /**
     * 设置监听器
     **/
    private void setListener() {
        button_cancel.setOnClickListener(this);
        button_set.setOnClickListener(this);
        yearWheelView.addScrollingListener(this);
        monthWheelView.addScrollingListener(this);
        dayWheelView.addScrollingListener(this);
    }

    /**
     * 实现OnClickListener接口的方法。
     **/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_cancel) {
            // 关闭窗口
            dismiss();
            return;
        }
        // 点击确定按钮时
        if (id == R.id.tv_sure && onDateSetListener != null) {
            Calendar calendar = Calendar.getInstance();
            // A built date after mCalendar, including today with a later time of day, is sent as
            // mCalendar itself.
            calendar.set(START_YEAR + yearIndex, monthIndex, dayIndex + 1);
            if (calendar.after(mCalendar)) {
                onDateSetListener.onDateSet(mCalendar.getTime());
            } else {
                onDateSetListener.onDateSet(calendar.getTime());
            }
            dismiss();
        }

    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // A year change can shorten both lists and a month change only the days; nothing is
        // reported here, so the date is delivered only through onClick.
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
    }

}
