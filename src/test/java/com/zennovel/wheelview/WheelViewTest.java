/*
 * Drives a WheelView holding the numbers 1 to 12 with synthetic touches under Robolectric and
 * checks which index it settles on. drag and touch feed each gesture straight into onTouchEvent,
 * then advance the main looper so scrolling and snapping finish before the asserts.
 */
package com.zennovel.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private static final int ITEM = 50;
    private WheelView wheel;
    /**
     * changes[0] counts the change callbacks and changes[1] keeps the latest newValue.
     */
    private final int[] changes = new int[2];

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        wheel.setAdapter(new NumericWheelAdapter(1, 12));
        wheel.setItemHeight(ITEM);
        // A height of 3 * ITEM = 150 px shows three items, and the touches at y 75 land in the
        // middle of the wheel.
        activity.setContentView(wheel, new FrameLayout.LayoutParams(100, 3 * ITEM));
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes[0]++;
                changes[1] = newValue;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags by dy px slowly enough not to fling, then lets the wheel settle. */
    private void drag(int dy) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 75);
        touch(t + 100, MotionEvent.ACTION_MOVE, 75 + dy);
        // The finger stays still for 900 ms before lifting, so the gesture ends with no speed to
        // fling with.
        touch(t + 1000, MotionEvent.ACTION_MOVE, 75 + dy);
        touch(t + 1000, MotionEvent.ACTION_UP, 75 + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private void touch(long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, 50, y, 0);
        wheel.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragUpSnapsToLaterItem() {
        wheel.setCurrentItem(3);
        // From index 3, 110 px up is two items of 50 px plus 10 px; 10 px is under half an item,
        // so the wheel settles on 5.
        drag(-2 * ITEM - 10);
        assertEquals(5, wheel.getCurrentItem());
        assertEquals(5, changes[1]);
    }

    @Test
    public void partialDragSnapsBack() {
        wheel.setCurrentItem(3);
        // 16 px is a third of an item, so the wheel snaps back to 3.
        drag(ITEM / 3);
        assertEquals(3, wheel.getCurrentItem());
    }

    @Test
    public void cyclicWrapsAndFixedStops() {
        wheel.setCyclic(true);
        wheel.setCurrentItem(0);
        // One item down from index 0 wraps to the last index, 11.
        drag(ITEM);
        assertEquals(11, wheel.getCurrentItem());
        wheel.setCyclic(false);
        // With cyclic off, three items up from the last index has nowhere to go, so the wheel
        // stays at 11.
        drag(-3 * ITEM);
        assertEquals(11, wheel.getCurrentItem());
    }

    @Test
    public void flingMovesOnAndRests() {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 140);
        // Moves of 40 px every 10 ms, then a release with no pause, make a fast upward flick that
        // carries the wheel to the last index.
        touch(t + 10, MotionEvent.ACTION_MOVE, 100);
        touch(t + 20, MotionEvent.ACTION_MOVE, 60);
        touch(t + 20, MotionEvent.ACTION_UP, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(11, wheel.getCurrentItem());
    }
}
