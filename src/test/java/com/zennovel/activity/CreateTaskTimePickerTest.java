/*
 * Opens the time picker dialog from the warn row, sets its wheels, then checks the notice time the
 * activity keeps in its private mNoticeTime field and the text it shows. Wheel items are
 * zero-based: year item = year − START_YEAR, month and day items are one less than their values,
 * and hour and minute items equal their values. The year is set to next year in openPicker, so
 * every picked time lies in the future.
 */
package com.zennovel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The create-task time picker (time_layout), opened from the warn layout. Assumes a fresh install
 * (mother, not paired); no signed-in user is needed to pick a time.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTaskTimePickerTest {

    /**
     * Must equal the picker's first year; otherwise every year item maps to the wrong year.
     */
    private static final int START_YEAR = 1990;
    private CreateTaskActivity activity;
    private Dialog dialog;
    /**
     * Next year is the one the leap-year check in dayClampsWhenMonthGetsShorter uses.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Before
    public void openPicker() {
        activity = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
        activity.findViewById(R.id.warnlayout).performClick();
        // The picker is the latest dialog shown; it is taken right after the click so that no
        // later dialog replaces it.
        dialog = ShadowDialog.getLatestDialog();
        wheel(R.id.year).setCurrentItem(year - START_YEAR);
    }

    private WheelView wheel(int id) {
        return (WheelView) dialog.findViewById(id);
    }

    /** Confirms the picker; returns the notice time the activity stored. */
    private String confirm() throws Exception {
        dialog.findViewById(R.id.btn_datetime_sure).performClick();
        // Idling runs any work the confirm click posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The field is read by reflection, so renaming it makes this throw NoSuchFieldException.
        Field field = CreateTaskActivity.class.getDeclaredField("mNoticeTime");
        field.setAccessible(true);
        return (String) field.get(activity);
    }

    private String shown() {
        // Items month 5, day 14, hour 9 and minute 5 format as 06, 15, 09 and 05, which gives the
        // expected string below.
        return String.format("%d-%02d-%02d %02d:%02d", wheel(R.id.year).getCurrentItem() + START_YEAR,
                wheel(R.id.month).getCurrentItem() + 1, wheel(R.id.day).getCurrentItem() + 1,
                wheel(R.id.hour).getCurrentItem(), wheel(R.id.mins).getCurrentItem());
    }

    @Test
    public void confirmedTimeIsWhatTheWheelsShow() throws Exception {
        wheel(R.id.month).setCurrentItem(5);
        wheel(R.id.day).setCurrentItem(14);
        wheel(R.id.hour).setCurrentItem(9);
        wheel(R.id.mins).setCurrentItem(5);
        String expected = year + "-06-15 09:05";
        assertEquals(expected, shown());

        String stored = confirm();

        // The stored value adds ":00" seconds, while the warn text view shows the time without
        // them.
        assertEquals(expected + ":00", stored);
        assertEquals(expected, ((TextView) activity.findViewById(R.id.warn_tv)).getText().toString());
    }

    @Test
    public void dayClampsWhenMonthGetsShorter() throws Exception {
        wheel(R.id.month).setCurrentItem(0);
        // Day item 30 is the 31st, which is valid in January.
        wheel(R.id.day).setCurrentItem(30);
        assertEquals(30, wheel(R.id.day).getCurrentItem());

        wheel(R.id.month).setCurrentItem(1);

        int february = new GregorianCalendar().isLeapYear(year) ? 29 : 28;
        // Switching to February clamps the day wheel to its last item: 27 (the 28th), or 28 (the
        // 29th) in a leap year.
        assertEquals(february - 1, wheel(R.id.day).getCurrentItem());
        // substring(0, 10) keeps only the yyyy-MM-dd part.
        assertEquals(String.format("%d-02-%02d", year, february), confirm().substring(0, 10));
    }
}
