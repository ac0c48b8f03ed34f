/*
 * Frame layout whose height is capped at maxHeight, read from the styleable's first attribute or
 * set to 400dp by default. onMeasure measures as usual and, only when the result reaches the cap,
 * measures again with an AT_MOST spec of the cap.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.garlevio.android.voicestorm.R;

public class MaxHeightFrameLayout extends FrameLayout {
    private int maxHeight;

    public MaxHeightFrameLayout(Context context) {
        this(context, null);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout);
        // Example: at a density of 2 the 400dp default becomes 800px.
        setMaxHeight(ta.getDimensionPixelSize(0, toPixels(400)));
        ta.recycle();
    }

    /**
     * Converts dp to pixels using the display metrics, truncating any fraction.
     */
    private int toPixels(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        // Setting the same value triggers no new layout.
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A cap of 0 or less turns the limit off. With an 800px cap, a first result of 1000 is
        // redone as AT_MOST 800, while a result of 600 is kept. The second pass replaces the
        // parent's height spec entirely.
        if (maxHeight > 0 && getMeasuredHeight() >= maxHeight) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
        }
    }
}
