package com.nordavia.ai.lib_commin_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nordavia.ai.lib_commin_ui.Wheelview.BirthdayPickerView;
import com.nordavia.ai.lib_commin_ui.Wheelview.WheelView;
import com.nordavia.ai.lib_commin_ui.Wheelview.adapter.ArrayWheelAdapter;
import com.nordavia.ai.lib_commin_ui.Wheelview.adapter.NumericWheelAdapter;
import com.nordavia.ai.lib_commin_ui.utils.NoDoubleClickListener;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The UI kit's rules that jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UiKitRulesTest {

    @Test
    public void noDoubleClickListenerIgnoresAQuickSecondClick() {
        Button button = new Button(Robolectric.buildActivity(Activity.class).setup().get());
        int[] clicks = {0};
        button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                clicks[0]++;
            }
        });
        button.performClick();
        button.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        button.performClick();
        assertEquals(1, clicks[0]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        button.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void birthdayWheelsHoldTheYearsMonthsAndDaysOfTheChosenMonth() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        NumericWheelAdapter years = new NumericWheelAdapter(2000, thisYear, "%s年");
        assertEquals(thisYear - 2000 + 1, years.getItemsCount());
        assertEquals("2000年", years.getItem(0));
        assertEquals(thisYear + "年", years.getItem(years.getItemsCount() - 1));
        assertNull(years.getItem(years.getItemsCount()));
        assertEquals(5, years.getMaximumLength());
        ArrayWheelAdapter months = new ArrayWheelAdapter(new String[]{"1月", "2月", "3月", "4月", "5月", "6月",
                "7月", "8月", "9月", "10月", "11月", "12月"});
        assertEquals("10月", months.getItem(9));
        assertEquals(3, months.getMaximumLength());

        BirthdayPickerView picker = new BirthdayPickerView(Robolectric.buildActivity(Activity.class).setup().get());
        Calendar birthday = Calendar.getInstance();
        birthday.set(2020, Calendar.MARCH, 31);
        picker.setBirthDate(birthday.getTime());
        WheelView year = picker.findViewById(R.id.year);
        WheelView month = picker.findViewById(R.id.month);
        WheelView day = picker.findViewById(R.id.day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // February 2020 has 29 days: the 31st becomes the 29th
        month.setCurrentItem(1);
        picker.onScrollingFinished(month);
        assertEquals("2020-02-29", format.format(picker.getSelectedDate()));
        day.setCurrentItem(99);
        assertEquals(28, day.getCurrentItem());
        year.setCurrentItem(21);
        picker.onScrollingFinished(year);
        assertEquals("2021-02-28", format.format(picker.getSelectedDate()));
        year.setCurrentItem(99);
        assertEquals(thisYear - 2000, year.getCurrentItem());
    }

    @Test
    public void noSwipeViewPagerIgnoresSwipesButPagesOnSetCurrentItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoSwipeViewPager noSwipe = pager(new NoSwipeViewPager(activity));
        swipeLeft(noSwipe);
        assertEquals(0, noSwipe.getCurrentItem());
        noSwipe.setCurrentItem(2);
        assertEquals(2, noSwipe.getCurrentItem());
        // the same swipe pages a pager whose swiping is on
        DisableableViewPager swiping = pager(new DisableableViewPager(activity));
        swipeLeft(swiping);
        assertEquals(1, swiping.getCurrentItem());
    }

    private static <T extends ViewPager> T pager(T pager) {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        ((ViewGroup) ((Activity) pager.getContext()).findViewById(android.R.id.content)).addView(pager, 1000, 1000);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 1000);
        return pager;
    }

    private static void swipeLeft(ViewPager pager) {
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 900, 500, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 900 - i * 100, 500, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, 100, 500, 0));
    }
}
