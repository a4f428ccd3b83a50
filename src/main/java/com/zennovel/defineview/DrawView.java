/*
 * Draws a filled pie wedge inside a rectangle fixed at construction. The angle starts at 0, so
 * nothing shows until setSweep is called, and each setSweep call redraws the view.
 */
package com.zennovel.defineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A filled pie in a fixed rectangle; with a sweep of 360 it is a round dot (the page dots under
 * the weekly commodity pager).
 */
public class DrawView extends View {

    private final RectF rect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int sweep;

    public DrawView(Context context, int left, int top, int right, int bottom, int color) {
        super(context);
        rect = new RectF(left, top, right, bottom);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Sweep angle in degrees, clockwise from the top. */
    public void setSweep(int sweep) {
        this.sweep = sweep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Start angle -90 is twelve o'clock; useCenter true joins the arc to the centre, so 90
        // gives a quarter pie and 360 a full disc.
        canvas.drawArc(rect, -90, sweep, true, paint);
    }
}
