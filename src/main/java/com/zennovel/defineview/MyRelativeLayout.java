/*
 * Relays every size change of the layout to at most one listener, after RelativeLayout has handled
 * the change itself. Setting a new listener replaces the old one, and null stops the reports.
 */
package com.zennovel.defineview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes, e.g. when the soft keyboard resizes the window.
 */
public class MyRelativeLayout extends RelativeLayout {

    public static interface SizeChangeListener {
        void change(int w, int h, int oldw, int oldh);
    }

    private SizeChangeListener sizeChangeListener;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener runs after super, so the layout already holds the new size when it is told;
        // oldw and oldh are 0 on the first layout.
        if (sizeChangeListener != null)
            sizeChangeListener.change(w, h, oldw, oldh);
    }
}
