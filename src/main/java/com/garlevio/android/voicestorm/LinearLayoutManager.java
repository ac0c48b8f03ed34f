package com.garlevio.android.voicestorm;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

/**
 * LinearLayoutManager that measures its items itself when it is not given an exact size in both directions,
 * so the RecyclerView can wrap its content.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
    static private boolean insetsDirtyAccessEnabled = true;
    static private Field insetsDirtyField = null;
    private final RecyclerView recyclerView;
    private final int[] measuredSize = new int[2];
    /**
     * Item size used before any item is measured, or instead of measuring once set through
     * {@link #setDefaultSize(int)}.
     */
    private int defaultSize = 100;
    private int overScrollMode = View.OVER_SCROLL_ALWAYS;
    private final Rect tempRect = new Rect();
    private boolean sizeOverridden;

    /**
     * @return a measure spec with size 0 and mode UNSPECIFIED
     */
    public static int makeUnspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    public LinearLayoutManager(Context context) {
        super(context);
        recyclerView = null;
    }

    /**
     * @param context      Current context, will be used to access resources.
     * @param orientation  Layout orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        recyclerView = null;
    }

    public LinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    public LinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        this.recyclerView = recyclerView;
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final boolean isVertical;

        boolean willScrollHorizontally = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean willScrollVertically = heightMode != View.MeasureSpec.UNSPECIFIED;

        final boolean widthStrict = widthMode == View.MeasureSpec.EXACTLY;
        final boolean heightStrict = heightMode == View.MeasureSpec.EXACTLY;

        int width = 0;
        int height = 0;

        // Don't crash from UNSPECIFIED + View.MATCH_PARENT
        int unspecifiedSpec = makeUnspecifiedMeasureSpec();

        if (widthStrict && heightStrict) {
            // Both sizes are fixed, so nothing needs to be measured here.
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        isVertical = getOrientation() == VERTICAL;
        applyDefaultSize(widthSize, heightSize, isVertical);

        recycler.clear();

        final int stateItemCount = state.getItemCount();
        final int adapterItemCount = getItemCount();
        for (int i = 0; i < adapterItemCount; i++) {
            if (isVertical) {
                if (!sizeOverridden) {
                    // Only bother measuring if we need to.
                    if (i < stateItemCount) {
                        measureChild(recycler, i, widthSize, unspecifiedSpec, measuredSize);
                    } else {
                        skipPosition(i);
                    }
                }

                height += measuredSize[1];
                if (i == 0) width = measuredSize[0];

                if (willScrollVertically && height >= heightSize) {
                    break;
                }
            } else {  // horizontal
                if (!sizeOverridden) {
                    // Only bother measuring if we need to.
                    if (i < stateItemCount) {
                        measureChild(recycler, i, unspecifiedSpec, heightSize, measuredSize);
                    } else {
                        skipPosition(i);
                    }
                }

                width += measuredSize[0];
                if (i == 0) height = measuredSize[1];

                if (willScrollHorizontally && width >= widthSize) {
                    break;
                }
            }
        }

        // Use the size we measured if one of or both of the layout directions are not strict.
        if (widthStrict) {
            width = widthSize;
        } else {
            width += getPaddingLeft() + getPaddingRight();
            if (widthMode == View.MeasureSpec.AT_MOST) width = Math.min(width, widthSize);
        }

        if (heightStrict) {
            height = heightSize;
        } else {
            height += getPaddingTop() + getPaddingBottom();
            if (heightMode == View.MeasureSpec.AT_MOST) height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);

        if (recyclerView != null && overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
            // Disable over-scrolling when all content fits in the available space.
            boolean contentFits = isVertical && (!willScrollVertically || height < heightSize) ||
                    !isVertical && (!willScrollHorizontally || width < widthSize);
            ViewCompat.setOverScrollMode(recyclerView, contentFits ? View.OVER_SCROLL_NEVER :
                    View.OVER_SCROLL_ALWAYS);
        }
    }

    private void skipPosition(int position) {
    }

    /**
     * @param widthSize  available space in width dir
     * @param heightSize  available space in height dir
     * @param isVertical true if vertical, false if horizontal
     */
    private void applyDefaultSize(int widthSize, int heightSize, boolean isVertical) {
        if (measuredSize[0] == 0 && measuredSize[1] == 0) {
            if (isVertical) {
                measuredSize[0] = widthSize;
                measuredSize[1] = defaultSize;
            } else {
                measuredSize[0] = defaultSize;
                measuredSize[1] = heightSize;
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        if (measuredSize != null && getOrientation() != orientation) {
            // Forget the sizes measured for the previous orientation.
            measuredSize[0] = 0;
            measuredSize[1] = 0;
        }
        super.setOrientation(orientation);
    }

    /**
     * Uses the given item size instead of measuring the items.
     *
     * @param maxSize size in pixels
     */
    public LinearLayoutManager setDefaultSize(int maxSize) {
        sizeOverridden = true;
        if (defaultSize != maxSize) {
            defaultSize = maxSize;
            requestLayout();
        }
        return this;
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSize,
                              int heightSize, int[] measuredSize) {
        View view;
        try {
            view = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        final int horizontalMargin = lp.leftMargin + lp.rightMargin;
        final int verticalMargin = lp.topMargin + lp.bottomMargin;

        markInsetsDirty(lp);
        calculateItemDecorationsForChild(view, tempRect);
        final int decorWidth =
                getRightDecorationWidth(view) + getLeftDecorationWidth(view);
        final int decorHeight =
                getTopDecorationHeight(view) + getBottomDecorationHeight(view);

        int widthSpec = getChildMeasureSpec(widthSize,
                horizontalPadding + horizontalMargin + decorWidth, lp.width,
                canScrollHorizontally());
        int heightSpec = getChildMeasureSpec(heightSize,
                verticalPadding + verticalMargin + decorHeight, lp.height,
                canScrollVertically());
        view.measure(widthSpec, heightSpec);
        measuredSize[0] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        measuredSize[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin + lp.topMargin;
        markInsetsDirty(lp);
        recycler.recycleView(view);
    }

    /**
     * Forces the item decoration insets of the child to be recalculated, through reflection.
     */
    private static void markInsetsDirty(RecyclerView.LayoutParams layoutParams) {
        if (insetsDirtyAccessEnabled) {
            try {
                if (null == insetsDirtyField) {
                    insetsDirtyField = RecyclerView.LayoutParams.class
                            .getDeclaredField("mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }
                insetsDirtyField.set(layoutParams, true);
            } catch (Exception e) {
                disableInsetsReflection();
            }
        }
    }

    private static void disableInsetsReflection() {
        insetsDirtyAccessEnabled = false;
    }


}
