/*
 * Places children left to right and wraps to a new line when the next child would pass the right
 * padding or the previous child asks for a break. onMeasure computes every child's position and
 * stores it in that child's LayoutParams (lineX, lineY). onLayout only applies those positions, so
 * it relies on a measure pass having run first. The gap after each child is its own extraSpace or
 * else the layout-wide horizontal spacing, and lines are separated by the vertical spacing.
 * drawChild adds red markers for explicit gaps and line breaks.
 */
package com.garlevio.android.voicestorm.customlayouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.R;

public class FlowLayout extends ViewGroup {
    /**
     * Per-child attributes, plus the position that onMeasure computes.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Extra space after the element (at the right of it).
         * Default: -1, meaning it will take the horizontal spacing value.
         * Value: in pixels.
         */
        public int extraSpace;

        /**
         * Whether the next element starts on a new line.
         * Default: false
         */
        public boolean lineBreak;

        /**
         * This is stored by onMeasure() to save some time and work for onLayout() later
         */
        int lineX;
        int lineY;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                // Attribute index 1 is the gap and index 0 the break flag; an unset gap stays -1,
                // meaning the horizontal spacing is used.
                extraSpace = typedArray.getDimensionPixelSize(1, -1);
                lineBreak = typedArray.getBoolean(0, false);
            } finally {
                typedArray.recycle();
            }
        }

        /**
         * Programmatic params have no explicit gap and no forced break.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
            extraSpace = -1;
            lineBreak = false;
        }
    }

    /**
     * Red 2-pixel paint used only for the markers in drawChild.
     */
    private Paint paint;

    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.FlowLayout
        );

        try {
            // Both spacings default to 0 pixels when unset.
            horizontalSpacing = typedArray.getDimensionPixelSize(0, 0);
            verticalSpacing = typedArray.getDimensionPixelSize(1, 0);
        } finally {
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Right edge for wrapping; the line starts at the left padding, so a child is checked
        // against both paddings.
        final int width = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width nothing wraps, and lineBreak flags are ignored too, so all
        // children sit on one line.
        final boolean growHeight = widthMode != MeasureSpec.UNSPECIFIED; // else growWidth

        int desiredWidth = 0;
        int desiredHeight = this.getPaddingTop();

        int lineWidth = this.getPaddingLeft();
        int lineHeight = 0;

        boolean lineBreak = false;
        int extraSpace = 0;

        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);

            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);

            final LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();

            // The previous child's gap is subtracted when a line closes, so a trailing gap doesn't
            // count towards the width.
            final int previousExtraSpace = extraSpace;

            // Define spacing between this child and the next
            extraSpace = horizontalSpacing;
            if (layoutParams.extraSpace >= 0) {
                extraSpace = layoutParams.extraSpace;
            }

            // Determine where this child get placed
            if (growHeight) {
                // E.g. width 300, left padding 10, spacing 8 and three children 120 wide: the
                // first sits at x 10 and the second at 138. The third would end at 386, past 300,
                // so it wraps to x 10, and the first line's width is 266 - 8 = 258.
                if (lineBreak || (lineWidth + child.getMeasuredWidth() > width)) {
                    desiredHeight += lineHeight + verticalSpacing;
                    lineHeight = 0;

                    desiredWidth = Math.max(desiredWidth, lineWidth - previousExtraSpace);
                    lineWidth = this.getPaddingLeft();
                }
            }
            // Positions are relative to this view and already include the padding.
            layoutParams.lineX = lineWidth;
            layoutParams.lineY = desiredHeight;

            // Where does this element starts next
            lineWidth += child.getMeasuredWidth() + extraSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());

            // A child's lineBreak takes effect for the next child, not for itself.
            lineBreak = layoutParams.lineBreak;
        }

        // Closes the last line the same way, drops its trailing gap, adds the right padding and
        // lets resolveSize fit the result to the parent's spec.
        desiredWidth = Math.max(desiredWidth, lineWidth - extraSpace) + this.getPaddingRight();
        desiredHeight = desiredHeight + lineHeight + this.getPaddingBottom();

        this.setMeasuredDimension(
                resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec)
        );
    }


    /**
     * Ignores the given bounds because the stored positions are already relative to this view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            final LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();

            child.layout(
                    layoutParams.lineX,
                    layoutParams.lineY,
                    layoutParams.lineX + child.getMeasuredWidth(),
                    layoutParams.lineY + child.getMeasuredHeight()
            );
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean drawn = super.drawChild(canvas, child, drawingTime);

        final LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();

        // Only explicit gaps above 0 are marked: a bracket 8 pixels tall at each end of a line
        // across the gap at the child's vertical middle. The default -1 and 0 draw nothing.
        if (layoutParams.extraSpace > 0) {
            final float x1 = child.getRight();
            final float y1 = child.getTop() + child.getHeight() / 2.f;
            final float rightX = x1 + layoutParams.extraSpace;

            canvas.drawLine(x1, y1 - 4, x1, y1 + 4, paint);
            canvas.drawLine(x1, y1, rightX, y1, paint);
            canvas.drawLine(rightX, y1 - 4, rightX, y1 + 4, paint);
        }

        // A break is marked with a small hook that goes 6 pixels down from the child's right edge
        // and then 6 to the right.
        if (layoutParams.lineBreak) {
            final float x1 = child.getRight();
            final float y1 = child.getTop() + child.getHeight() / 2f;
            final float y2 = y1 + 6;

            canvas.drawLine(x1, y1, x1, y2, paint);
            canvas.drawLine(x1, y2, x1 + 6, y2, paint);
        }

        return drawn;
    }

    /**
     * Params of any other type fail this check, and ViewGroup then converts them through
     * generateLayoutParams, which the casts in onMeasure and onLayout depend on.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attr) {
        return newLayoutParams(attr);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return newLayoutParamsFrom(layoutParams);
    }

    protected LayoutParams newDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams newLayoutParams(AttributeSet attr) {
        return new LayoutParams(this.getContext(), attr);
    }

    /**
     * Copies only width and height; the result has extraSpace -1 and lineBreak false.
     */
    protected LayoutParams newLayoutParamsFrom(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams.width, layoutParams.height);
    }
}
