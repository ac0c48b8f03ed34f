/*
 * Image view that paints an extra drawable over its normal content, centred inside the padding and
 * shrunk to fit but never enlarged. setForeground swaps the drawable and moves the drawable
 * callback from the old one to the new. verifyDrawable, jumpDrawablesToCurrentState and
 * drawableStateChanged keep the foreground in step with the view's state and animations. draw()
 * paints the image first, then the foreground on a canvas that is saved and restored around it.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlevio.android.voicestorm.R;

public class ForegroundImageView extends ImageView {
    private Drawable foreground;

    public ForegroundImageView(Context context) {
        this(context, null);
    }

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The foreground is read from index 0 of the styleable; when unset, no foreground is
        // drawn.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ForegroundImageView);
        Drawable drawable = ta.getDrawable(0);
        if (drawable != null) {
            setForeground(drawable);
        }
        ta.recycle();
    }

    public void setForegroundResource(int foregroundId) {
        setForeground(getContext().getResources().getDrawable(foregroundId));
    }

    @Override
    public void setForeground(Drawable drawable) {
        if (foreground != drawable) {
            if (foreground != null) {
                // The old drawable's callback is cleared and its scheduled runnables dropped so it
                // can no longer redraw this view.
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;
            if (drawable != null) {
                foreground.setCallback(this);
                // A stateful drawable gets the current state at once; otherwise it would show its
                // default state until the next state change.
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Accepting the foreground here lets its invalidate and scheduling requests reach this
        // view.
        return super.verifyDrawable(dr) || dr == foreground;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (foreground != null) {
            final int count = canvas.getSaveCount();
            canvas.save();

            int width = foreground.getIntrinsicWidth();
            int height = foreground.getIntrinsicHeight();

            // Bounds stay at the intrinsic size; any shrinking is done by the canvas scale below.
            foreground.setBounds(0, 0, width, height);

            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

            float scale = 1.0F;
            // Scale only when the drawable is not strictly smaller in both directions. For
            // example, 100x50 in an 80x200 area gives min(0.8, 4) = 0.8, so it is drawn at 80x40.
            if (!(availableWidth > width && availableHeight > height)) {
               float min = Math.min((float) availableWidth / (float) width, (float) availableHeight / (float) height);
               scale = min;
               width = (int) (width * min);
               height = (int) (height * min);
            }

            // Continuing the example: offsets are left padding + 0 and top padding + 80, centring
            // the 80x40 result.
            float xOffset = getPaddingLeft() + (availableWidth - width) / 2.0F;
            float yOffset = getPaddingTop() + (availableHeight - height) / 2.0F;
            canvas.translate(xOffset, yOffset);
            canvas.scale(scale, scale);

            foreground.draw(canvas);
            canvas.restoreToCount(count);
        }
    }
}
