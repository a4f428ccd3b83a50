/*
 * Draws a vertical picker that shows the adapter's item at the centre, with its neighbours above
 * and below, and lets the user drag or fling it. The state is current, the item index, and offset,
 * the pixel shift from rest. A drag moves offset through scrollItems, which turns every whole row
 * passed into a change of current and tells the listeners. On release a Scroller either flings or
 * snaps back, driven by the animation Runnable, which reposts itself every frame and ends with a
 * snap so the wheel rests with offset 0. onMeasure sizes the view from the longest item and the
 * label, and onDraw draws rows around the centre.
 */
package com.zennovel.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing an adapter's items around the current one. It scrolls by drag and
 * fling and always comes to rest on an item.
 */
public class WheelView extends View {

    /** Rows shown when the height is not fixed by the layout. */
    private static final int VISIBLE_ITEMS = 3;
    /**
     * Snap-back length in ms.
     */
    private static final int SNAP_DURATION = 200;
    /**
     * About one frame at 60 fps between animation steps.
     */
    private static final int FRAME_DELAY = 16;

    /** Text size in px; read at every draw. */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    /**
     * Index of the centred item; kept within the adapter's range by setAdapter, setCurrentItem and
     * scrollItems.
     */
    private int current;
    /**
     * When true the items wrap, so after the last comes the first again.
     */
    private boolean cyclic;
    private String label = "";
    private int itemHeight;
    private Drawable centerDrawable;
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixel shift of the items from their resting place; positive moves them down. */
    private int offset;
    private float lastTouchY;
    /**
     * The scroller's Y at the last step, so each step applies only the movement since then;
     * startScroll resets it to 0.
     */
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int minFlingVelocity;

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                // The scroller reports positions, but scrollItems takes deltas, hence the
                // difference from the previous Y.
                scrollItems(y - lastScrollerY);
                lastScrollerY = y;
            }
            // A fling ends wherever its deceleration stops, usually between rows, so it is
            // followed by a snap of -offset; a finished snap leaves offset 0 and the chain stops.
            if (!scroller.isFinished())
                postDelayed(this, FRAME_DELAY);
            else if (offset != 0)
                startScroll(false, -offset);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // 16 dp text and 40 dp rows: at density 2 that is 32 px text in 80 px rows.
        TEXT_SIZE = Math.round(16 * density);
        itemHeight = Math.round(40 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /** Sets the items; the current item is clamped to the new count. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The clamp uses max(count - 1, 0), so an empty adapter sets index 0 rather than -1;
        // listeners hear of the change if current moves.
        setCurrent(Math.min(current, Math.max(adapter.getItemsCount() - 1, 0)));
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Text drawn after each item, e.g. "年". */
    public void setLabel(String label) {
        this.label = label != null ? label : "";
        requestLayout();
        invalidate();
    }

    public void setItemHeight(int px) {
        itemHeight = px;
        requestLayout();
        invalidate();
    }

    /** Drawn behind the current item. */
    public void setCenterDrawable(int resId) {
        centerDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    /** Stops any scroll and shows the item at index, clamped to the adapter's range. */
    public void setCurrentItem(int index) {
        // With no items nothing changes, not even a running scroll.
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        // The running scroll is stopped first so a later animation frame cannot move the wheel off
        // the chosen item.
        scroller.forceFinished(true);
        removeCallbacks(animation);
        offset = 0;
        setCurrent(Math.max(0, Math.min(index, adapter.getItemsCount() - 1)));
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private void setCurrent(int index) {
        int old = current;
        current = index;
        if (old != index)
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(listeners))
                listener.onChanged(this, old, index);
    }

    /** Moves the items by dy px; whole items passed change the current item. */
    private void scrollItems(int dy) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0)
            return;
        offset += dy;
        // Rows are counted by rounding: with 40 px rows, offset 0 plus a drag of 25 gives 25/40 =
        // 0.625, so steps 1 and current moves back one item, leaving offset 25 - 40 = -15.
        int steps = Math.round((float) offset / itemHeight);
        int target = current - steps;
        if (cyclic) {
            // Wraps negative values too: target -1 with 10 items gives (-1 % 10 + 10) % 10 = 9.
            target = (target % count + count) % count;
        } else {
            target = Math.max(0, Math.min(target, count - 1));
            // At an end the move is cut and steps is recomputed, so the surplus pixels stay in
            // offset instead of being lost.
            steps = current - target;
        }
        offset -= steps * itemHeight;
        // At the ends of a non-cyclic wheel the items can be pulled half a row at most.
        offset = Math.max(-itemHeight / 2, Math.min(offset, itemHeight / 2));
        setCurrent(target);
        invalidate();
    }

    /** Starts a fling with the given velocity, or a scroll by the given distance. */
    private void startScroll(boolean fling, int value) {
        lastScrollerY = 0;
        if (fling)
            scroller.fling(0, 0, 0, value, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        else
            scroller.startScroll(0, 0, 0, value, SNAP_DURATION);
        // Removing before posting keeps a single animation chain running at a time.
        removeCallbacks(animation);
        postDelayed(animation, FRAME_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null)
            return super.onTouchEvent(event);
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(animation);
                lastTouchY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastTouchY);
                // Only the whole pixels used are added, so fractions carry over: two moves of 0.6
                // px give dy 0, then 1.
                lastTouchY += dy;
                scrollItems(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px per second; positive when the finger moved down, which pulls
                // earlier items into the centre.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A fast release flings, a slow one snaps the part-row back to rest, and a release
                // already at rest does nothing.
                if (Math.abs(velocity) > minFlingVelocity)
                    startScroll(true, velocity);
                else if (offset != 0)
                    startScroll(false, -offset);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(TEXT_SIZE);
        int length = adapter == null ? 0 : adapter.getMaximumLength();
        // The maximum length is taken in widths of "0", which fits digits; then the label width,
        // plus one text size of margin and the padding. If "0" is 9 px, length 4, label 16 px and
        // text 32 px: 36 + 16 + 32 = 84 px before padding.
        int width = (int) (paint.measureText("0") * length + paint.measureText(label)) + TEXT_SIZE
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
            centerDrawable.draw(canvas);
        }
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0)
            return;
        paint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this lowers the baseline by half the text's height and centres
        // the glyphs on centerY + offset.
        float baseline = centerY + offset - (metrics.ascent + metrics.descent) / 2;
        // One extra row each way covers rows that are only partly visible while offset is not 0:
        // height 120 with 40 px rows gives centerY 60 and rows 2, so i runs from -2 to 2.
        int rows = centerY / itemHeight + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = current + i;
            if (cyclic)
                index = (index % count + count) % count;
            else if (index < 0 || index >= count)
                continue;
            // The centred item is drawn dark grey and the others lighter.
            paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            canvas.drawText(adapter.getItem(index) + label, getWidth() / 2f, baseline + i * itemHeight, paint);
        }
    }
}
