/*
 * Adds solid dividers of one height and color between RecyclerView items. getItemOffsets reserves
 * dividerHeight below every item and above adapter position 0. onDrawOver then paints rectangles
 * into those gaps over the children, using the same height so the drawing fills the reserved
 * space. The nested subclass keeps the dividers but replaces the first item's top offset with its
 * own margin.
 */
package com.garlevio.android.voicestorm;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    @ColorInt private int dividerColor;

    public ItemDividerDecoration(int dividerHeight, @ColorInt int dividerColor) {
        this.dividerHeight = dividerHeight;
        this.dividerColor = dividerColor;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reset first because the Rect may still hold values from an earlier call.
        outRect.setEmpty();
        final int position = parent.getChildViewHolder(view).getAdapterPosition();
        // Always add dividers above the first item.
        if (position == 0) {
            outRect.top = dividerHeight;
        }
        if (position < parent.getAdapter().getItemCount()) {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dividerColor);
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // First means the first attached child, not adapter position 0, so after scrolling a
            // divider is also painted above whichever child is on top.
            boolean first = i == 0;
            if (first) {
                int top = child.getTop() + params.topMargin;
                // Drawn upward from the child's top edge: with top 40 and height 2 the rectangle
                // spans y 38 to 40.
                int bottom = top - dividerHeight;
                canvas.drawRect(left, bottom, right, top, paint);
            }
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    public static class WithTopMarginForFirstItem extends ItemDividerDecoration {

        int topMargin;

        public WithTopMarginForFirstItem(int topMargin, int dividerHeight, @ColorInt int dividerColor) {
            super(dividerHeight, dividerColor);
            this.topMargin = topMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == 0) {
                // Replaces the top offset set by the superclass, so the first item gets topMargin
                // above it instead of dividerHeight; onDrawOver still paints a divider just above
                // that child.
                outRect.top = topMargin;
            }
        }
    }
}
