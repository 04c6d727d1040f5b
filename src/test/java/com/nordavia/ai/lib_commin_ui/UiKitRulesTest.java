/*
 * Checks three UI-kit behaviours, each on its own bare activity: NoDoubleClickListener's debounce
 * under a controlled system clock, BirthdayPickerView's clamping of the day when the month or year
 * changes, and LoadingHandler still showing its dialog when asked right after a close. No server
 * or shared state is involved.
 */
package com.nordavia.ai.lib_commin_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.nordavia.ai.lib_commin_ui.Wheelview.BirthdayPickerView;
import com.nordavia.ai.lib_commin_ui.Wheelview.WheelView;
import com.nordavia.ai.lib_commin_ui.loading.LoadingHandler;
import com.nordavia.ai.lib_commin_ui.utils.NoDoubleClickListener;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The UI kit's rules that jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UiKitRulesTest {

    @Test
    public void noDoubleClickListenerIgnoresAQuickSecondClick() {
        Button button = new Button(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the anonymous listener increment the count.
        int[] clicks = {0};
        button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                clicks[0]++;
            }
        });
        button.performClick();
        button.performClick();
        // The clicks at 0 ms, 0 ms and 999 ms count once; the click at 1000 ms counts, so the
        // window is measured from the last accepted click, not from the ignored one at 999 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        button.performClick();
        assertEquals(1, clicks[0]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        button.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void birthdayPickerKeepsTheDayWithinTheChosenMonth() {
        BirthdayPickerView picker = new BirthdayPickerView(Robolectric.buildActivity(Activity.class).setup().get());
        Calendar birthday = Calendar.getInstance();
        // Starting on the 31st makes any shorter month force clamping.
        birthday.set(2020, Calendar.MARCH, 31);
        picker.setBirthDate(birthday.getTime());
        WheelView year = picker.findViewById(R.id.year);
        WheelView month = picker.findViewById(R.id.month);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // February 2020 has 29 days: the 31st becomes the 29th
        month.setCurrentItem(1);
        // The date is read after onScrollingFinished, which the test calls itself as a finished
        // scroll would.
        picker.onScrollingFinished(month);
        assertEquals("2020-02-29", format.format(picker.getSelectedDate()));
        // Item 21 yields 2021 here; in a non-leap year the 29th is clamped again to the 28th.
        year.setCurrentItem(21);
        picker.onScrollingFinished(year);
        assertEquals("2021-02-28", format.format(picker.getSelectedDate()));
    }

    @Test
    public void loadingAskedForRightAfterACloseStillShows() {
        LoadingHandler loading = new LoadingHandler(Robolectric.buildActivity(Activity.class).setup().get());
        // The close comes first so the test catches a show that an earlier close would cancel.
        loading.closeLoading();
        loading.showLoading();
        // Idling runs any posted show or dismiss before the dialog is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
