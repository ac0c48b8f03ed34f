/*
 * Draws one scrim drawable over the strips covered by the system window insets. The insets
 * listener stores the insets, consumes them and enables drawing only when both insets and scrim
 * are present, then draw paints the four edge strips after the children. The drawable's callback
 * follows attachment so its invalidations reach this view.
 */
package com.garlevio.android.voicestorm.customlayouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a scrim drawable over the system window inset areas.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {
  private Drawable scrim;
  private Rect insets;
  private Rect tempRect = new Rect();

  public ScrimInsetsFrameLayout(Context context) {
    this(context, null);
  }

  public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout,
        defStyleAttr, com.sage.voices.R.style.Widget_Design_ScrimInsetsFrameLayout);
    scrim = array.getDrawable(0);
    array.recycle();

    // Drawing stays off until the insets listener finds non-empty insets and a scrim.
    setWillNotDraw(true);

    ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        if (ScrimInsetsFrameLayout.this.insets == null) {
          ScrimInsetsFrameLayout.this.insets = new Rect();
        }
        ScrimInsetsFrameLayout.this.insets.set(insets.getSystemWindowInsetLeft(),
            insets.getSystemWindowInsetTop(),
            insets.getSystemWindowInsetRight(),
            insets.getSystemWindowInsetBottom());
        setWillNotDraw(ScrimInsetsFrameLayout.this.insets.isEmpty() || scrim == null);
        ViewCompat.postInvalidateOnAnimation(ScrimInsetsFrameLayout.this);
        // Consuming them keeps the children from also receiving the system window insets.
        return insets.consumeSystemWindowInsets();
      }
    });
  }

  @Override
  public void draw(@NonNull final Canvas canvas) {
    super.draw(canvas);

    final int width = getWidth();
    final int height = getHeight();
    if ((insets != null) && (scrim != null)) {
      final int sc = canvas.save();
      // Undoing the scroll keeps the strips on the visible edges while the content scrolls.
      canvas.translate(getScrollX(), getScrollY());

      // Top
      tempRect.set(0, 0, width, insets.top);
      scrim.setBounds(tempRect);
      scrim.draw(canvas);

      // Bottom
      tempRect.set(0, height - insets.bottom, width, height);
      scrim.setBounds(tempRect);
      scrim.draw(canvas);

      // Left
      tempRect.set(0, insets.top, insets.left, height - insets.bottom);
      scrim.setBounds(tempRect);
      scrim.draw(canvas);

      // Right
      tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
      scrim.setBounds(tempRect);
      scrim.draw(canvas);

      canvas.restoreToCount(sc);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (scrim != null) {
      // With the callback set the scrim can ask this view to redraw; clearing it on detach drops
      // that reference.
      scrim.setCallback(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (scrim != null) {
      scrim.setCallback(null);
    }
  }
}
