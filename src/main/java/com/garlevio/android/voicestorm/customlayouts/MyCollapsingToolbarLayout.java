/*
 * Replaces the base class's collapsing title with its own drawing of a logo and a title that move
 * and resize between caller-supplied expanded views and the views the Toolbar creates for its logo
 * and title. setTitle and setLogo push the values into the Toolbar and the expanded views, then
 * find and hide the Toolbar's own logo and title views; setExpandedViews hides the expanded views
 * too, so only the custom drawing shows. onLayout records both end rectangles in this layout's
 * coordinates, onOffsetChanged turns the AppBarLayout offset into a collapse fraction and
 * interpolates the current rectangles, and draw paints logo and title there after the children.
 * The layout must be a direct child of an AppBarLayout or onLayout throws.
 */
package com.garlevio.android.voicestorm.customlayouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.utils.BitmapUtils;
import com.sage.voices.R;

/**
 * Collapsing toolbar extension that animates the logo and title between the
 * expanded views and the toolbar.
 */
public class MyCollapsingToolbarLayout extends CollapsingToolbarLayout implements AppBarLayout.OnOffsetChangedListener {

  /**
   * Last title given to setTitle; TitleHelper draws it and getTitle returns it instead of the base
   * class value.
   */
  private CharSequence title;
  /**
   * Logo as passed to setLogo, unscaled; onLayout reads its bounds and LogoHelper draws copies of
   * it.
   */
  private Drawable logo;
  /**
   * Total scroll range of the parent AppBarLayout, refreshed on every layout; it is the
   * denominator of the collapse fraction.
   */
  private int scrolRange;
  /**
   * 0 when fully expanded and 1 when fully collapsed, as computed by calculateCollapseFraction.
   */
  private float collapseFraction;
  private LogoHelper logoHelper;
  private TitleHelper titleHelper;
  /**
   * Toolbar's internal logo view located by findToolbarViews; null until found, and kept invisible
   * because this layout draws the logo itself.
   */
  private ImageView toolbarLogo;
  private TextView toolbarTitle;
  private ImageView expandedLogo;
  private TextView expandedTitle;

  public MyCollapsingToolbarLayout(Context context) {
    this(context, null);
  }

  public MyCollapsingToolbarLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MyCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Turns off the base class's own collapsing title so that only the title drawn by TitleHelper
    // appears.
    super.setTitleEnabled(false);
  }

  @Override
  @Nullable
  public CharSequence getTitle() {
    return title;
  }

  public Drawable getLogo() {
    return logo;
  }

  @Override
  public void setTitle(@Nullable CharSequence title) {
    // With the base title disabled this call draws nothing from the superclass; the value is kept
    // in the field for TitleHelper.
    super.setTitle(title);
    this.title = title;

    if (!TextUtils.isEmpty(title)) {
      Toolbar toolbar = findToolbar(this);
      if (toolbar != null) {
        toolbar.setTitle(title);
      }
      if (expandedTitle != null) {
        expandedTitle.setText(title);
      }

      // Runs after toolbar.setTitle so the Toolbar's title TextView already holds the new text,
      // which findToolbarViews matches against.
      findToolbarViews(toolbar);

      // Made invisible rather than gone so the Toolbar still lays them out and onLayout can read
      // their positions as the collapsed target.
      if (toolbarLogo != null) {
        toolbarLogo.setVisibility(INVISIBLE);
      }
      if (toolbarTitle != null) {
        toolbarTitle.setVisibility(INVISIBLE);
      }
    }
    // Triggers onLayout, which recomputes the helper bounds for the new text.
    requestLayout();
  }

  public void setTitleColor(@ColorInt int color) {
    if (toolbarTitle != null) {
      toolbarTitle.setTextColor(color);
    }

    if (expandedTitle != null) {
      expandedTitle.setTextColor(color);
    }

    Toolbar toolbar = findToolbar(this);
    if (toolbar != null) {
      toolbar.setTitleTextColor(color);
    }
  }

  public void setLogo(Drawable logo) {
    this.logo = logo;

    if (logo != null) {
      Toolbar toolbar = findToolbar(this);
      if (toolbar != null) {
        // The Toolbar gets a scaled copy, while expandedLogo receives the original drawable.
        Drawable drawable = scaleLogo(logo, toolbar);
        toolbar.setLogo(drawable);
      }

      if (expandedLogo != null) {
        expandedLogo.setImageDrawable(logo);
      }

      findToolbarViews(toolbar);

      if (toolbarLogo != null) {
        toolbarLogo.setVisibility(INVISIBLE);
      }
      if (toolbarTitle != null) {
        toolbarTitle.setVisibility(INVISIBLE);
      }
    }

    requestLayout();
  }

  /**
   * Sets the logo height to the toolbar height minus 15, or 215 when that is negative (for example
   * a toolbar of height 0), and keeps the aspect ratio: for a 100 px toolbar and a logo 100 wide
   * and 50 high, height becomes 85 and width 85 / 50 * 100 = 170.
   */
  public Drawable scaleLogo(Drawable logo, Toolbar toolbar) {
    int height = logo.getIntrinsicHeight();
    int width = logo.getIntrinsicWidth();

    height = toolbar.getHeight() - 15; // magic # to fit logo nicely
    if (height < 0) {
      height = 215; // magic #
    }
    width = (int) ((((float) height) / ((float) logo.getIntrinsicHeight())) * ((float) width));

    // These bounds stay on the drawable passed in, and onLayout later reads them from the logo
    // field to fit it into the collapsed rectangle.
    logo.setBounds(0, 0, width, height); // set the new bounds of the icon

    // now scale the bitmap
    Bitmap bitmap = ((BitmapDrawable) logo).getBitmap();
    Bitmap scaleBitmap = BitmapUtils.scaleBitmap(bitmap, height, width);
    return new BitmapDrawable(getResources(), scaleBitmap);
  }

  /**
   * Both views are hidden because the helpers draw their content at the expanded positions; the
   * views still supply the expanded bounds and text style in onLayout.
   */
  public void setExpandedViews(ImageView expandedLogo, TextView expandedTitle) {
    this.expandedLogo = expandedLogo;
    this.expandedTitle = expandedTitle;

    if (expandedLogo != null) {
      expandedLogo.setVisibility(INVISIBLE);
    }
    if (expandedTitle != null) {
      expandedTitle.setVisibility(INVISIBLE);
    }
  }

  /**
   * Returns the first direct child that is a Toolbar, or null; deeper descendants are not
   * searched.
   */
  private Toolbar findToolbar(MyCollapsingToolbarLayout v) {
    final int childCount = v.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = v.getChildAt(i);
      if (child instanceof Toolbar) {
        return (Toolbar) child;
      }
    }
    return null;
  }

  /**
   * Finds the views without ids that the Toolbar creates for its logo and title: the logo is a
   * non-button ImageView at top 0, the title a TextView whose text equals the Toolbar title. Both
   * fields are reset first, so a missing Toolbar or match leaves them null, which skips the
   * matching helper in onLayout.
   */
  private void findToolbarViews(Toolbar toolbar) {
    toolbarLogo = null;
    toolbarTitle = null;
    if (toolbar == null) {
      return;
    }

    final int childCount = toolbar.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = toolbar.getChildAt(i);

      // Excluding ImageButton skips the navigation button, which is also an ImageView.
      if ((toolbar.getLogo() != null)
          && (child instanceof ImageView)
          && !(child instanceof ImageButton)
          && (child.getTop() == 0)
          && (child.getId() <= 0)) {
        toolbarLogo = (ImageView) child;
      } else if ((toolbar.getTitle() != null)
          && (child instanceof TextView)
          && TextUtils.equals(toolbar.getTitle(), ((TextView) child).getText())
          && (child.getId() <= 0)) {
        toolbarTitle = (TextView) child;
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // The base class places the children first, since the bounds below are read from their
    // positions.
    super.onLayout(changed, left, top, right, bottom);

    ViewParent parent = getParent();
    // Scroll range and offset callbacks come only from a direct AppBarLayout parent, so any other
    // parent is rejected at the first layout.
    if (!(parent instanceof AppBarLayout)) {
      throw new NoAppBarLayoutException();
    }

    ((AppBarLayout) parent).addOnOffsetChangedListener(this);
    scrolRange = ((AppBarLayout) parent).getTotalScrollRange();

    // The logo animation is set up only when a logo, an expanded view and the Toolbar's logo view
    // all exist; otherwise logoHelper keeps its earlier bounds or stays null.
    if ((logo != null) && (expandedLogo != null) && (toolbarLogo != null)) {
      if (logoHelper == null) {
        logoHelper = new LogoHelper();
      }
      logoHelper.setExpandedBounds(
          expandedLogo.getLeft(),
          expandedLogo.getTop(),
          expandedLogo.getRight(),
          expandedLogo.getBottom());
      // Converts the expanded rectangle from its view's parent coordinates into this layout's,
      // which draw uses.
      offsetDescendantRectToMyCoords((View) expandedLogo.getParent(), logoHelper.getExpandedBounds());

      logoHelper.setCollapsedBounds(
          toolbarLogo.getLeft(),
          toolbarLogo.getTop(),
          toolbarLogo.getRight(),
          toolbarLogo.getBottom());

      int insetVertical = getResources().getDimensionPixelSize(R.dimen.profile_toolbar_logo_padding);
      // Shrinks the collapsed rectangle by the dimension at both top and bottom, leaving its
      // width.
      logoHelper.getCollapsedBounds().inset(0, insetVertical);

      offsetDescendantRectToMyCoords((View) toolbarLogo.getParent(), logoHelper.getCollapsedBounds());
      // Shifts the collapsed target down by the part of the scroll range not yet scrolled, e.g.
      // range 200 at fraction 0.25 moves it 150 px; at full collapse the shift is 0.
      logoHelper.getCollapsedBounds().offset(0, Math.round(scrolRange * (1 - collapseFraction)));

      Rect logoBounds = logo.getBounds();
      int logoWidth = logoBounds.width();
      int logoHeight = logoBounds.height();
      // Scale factor that fits the logo's bounds inside the collapsed rectangle keeping aspect
      // ratio; a 170 by 85 logo in a 40 by 40 rectangle gives min(40/170, 40/85) ≈ 0.235, about 40
      // by 20.
      float ratio =
          Math.min((float) logoHelper.getCollapsedBounds().width() / logoWidth, (float) logoHelper.getCollapsedBounds().height()
              / logoHeight);

      // Centres the logo rectangle on the origin, scales it, moves its centre to the collapsed
      // rectangle's centre and writes the rounded result back as the collapsed bounds.
      RectF dstRect = new RectF(logoBounds);
      dstRect.offset(-dstRect.centerX(), -dstRect.centerY());
      dstRect.left *= ratio;
      dstRect.top *= ratio;
      dstRect.right *= ratio;
      dstRect.bottom *= ratio;
      dstRect.offset(logoHelper.getCollapsedBounds().centerX(), logoHelper.getCollapsedBounds().centerY());
      dstRect.round(logoHelper.getCollapsedBounds());
    }

    if (!TextUtils.isEmpty(title) && (expandedTitle != null) && (toolbarTitle != null)) {
      if (titleHelper == null) {
        titleHelper = new TitleHelper();
      }
      // Expanded bounds leave out the view's padding, so they cover only its content area.
      titleHelper.setExpandedTextStyle(expandedTitle);
      titleHelper.setExpandedBounds(
          expandedTitle.getLeft() + expandedTitle.getPaddingLeft(),
          expandedTitle.getTop() + expandedTitle.getPaddingTop(),
          expandedTitle.getRight() - expandedTitle.getPaddingRight(),
          expandedTitle.getBottom() - expandedTitle.getPaddingBottom());
      offsetDescendantRectToMyCoords((View) expandedTitle.getParent(), titleHelper.getExpandedBounds());

      titleHelper.setCollapsedTextStyle(toolbarTitle);

      titleHelper.setCollapsedBounds(
          toolbarTitle.getLeft(),
          toolbarTitle.getTop(),
          toolbarTitle.getRight(),
          toolbarTitle.getBottom());

      offsetDescendantRectToMyCoords((View) toolbarTitle.getParent(), titleHelper.getCollapsedBounds());
      // Same shift as for the logo, so both collapsed targets move together.
      titleHelper.getCollapsedBounds().offset(0, Math.round(scrolRange * (1 - collapseFraction)));
    }
  }

  /**
   * Maps the AppBarLayout offset (negative when scrolled) to 0..1: with range 200, offset -50
   * gives 0.25 and -250 gives 1. A range of 0 yields 1 for every offset, so the division is never
   * reached with a zero range.
   */
  public float calculateCollapseFraction(int offset) {
    float fraction;
    offset = Math.abs(offset);
    if (scrolRange <= offset) {
      fraction = 1.0f;
    } else if (offset > 0) {
      fraction = ((float) offset) / scrolRange;
    } else {
      fraction = 0.0f;
    }
    return fraction;
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    // The fraction is kept so the next onLayout can place the collapsed targets with it.
    collapseFraction = calculateCollapseFraction(offset);
    // Helpers exist only after an onLayout found all their views, so before that nothing is
    // interpolated.
    if (logoHelper != null) {
      logoHelper.interpolate(collapseFraction);
    }
    if (titleHelper != null) {
      titleHelper.interpolate(collapseFraction);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // Helpers paint after super.draw so logo and title appear above the children.
    super.draw(canvas);
    if (logoHelper != null) {
      logoHelper.drawLogo(canvas);
    }
    if (titleHelper != null) {
      titleHelper.drawTitle(canvas);
    }
  }

  /**
   * Holds the two end rectangles of one animated element and the rectangle between them for the
   * current fraction, all in this layout's coordinates.
   */
  private abstract class ViewHelper {
    protected Rect collapsedBounds = new Rect();
    protected Rect expandedBounds = new Rect();
    protected RectF currentBounds = new RectF();
    protected Paint paint = new Paint();

    public void setCollapsedBounds(int l, int t, int r, int b) {
      collapsedBounds.set(l, t, r, b);
    }

    public Rect getCollapsedBounds() {
      return collapsedBounds;
    }

    public void setExpandedBounds(int l, int t, int r, int b) {
      expandedBounds.set(l, t, r, b);
    }

    public Rect getExpandedBounds() {
      return expandedBounds;
    }

    /**
     * Interpolates left, top, width and height separately and rebuilds right and bottom from them;
     * expanded left 0 and collapsed left 100 at fraction 0.25 give a left edge of 25. Returns the
     * shared currentBounds, which the next call overwrites.
     */
    public RectF interpolate(float fraction) {
      currentBounds.left = lerpInt(expandedBounds.left, collapsedBounds.left, fraction);
      currentBounds.top = lerpInt(expandedBounds.top, collapsedBounds.top, fraction);
      final float currentWidth =
          lerpInt(expandedBounds.width(), collapsedBounds.width(), fraction);
      final float currentHeight =
          lerpInt(expandedBounds.height(), collapsedBounds.height(), fraction);

      currentBounds.right = currentWidth + currentBounds.left;
      currentBounds.bottom = currentHeight + currentBounds.top;
      return currentBounds;
    }

    @Override
    public String toString() {
      return "ViewHelper{"
          + "collapsed: "
          + collapsedBounds
          + ", expanded: "
          + expandedBounds
          + ", drawRect: "
          + currentBounds
          + "}";
    }
  }

  private class LogoHelper extends ViewHelper {

    public void drawLogo(Canvas canvas) {
      // Draws a fresh drawable from the logo's constant state so setting its bounds leaves the
      // bounds of the logo field, which onLayout reads, untouched.
      Drawable drawable = logo.getConstantState().newDrawable();
      drawable.setBounds(
          (int) currentBounds.left,
          (int) currentBounds.top,
          (int) currentBounds.right,
          (int) currentBounds.bottom);
      drawable.draw(canvas);
    }
  }

  /**
   * Adds a text size and colour that follow the same fraction as the bounds.
   */
  private class TitleHelper extends ViewHelper {
    private TextPaint textPaint = new TextPaint();
    private float collapsedTextSize;
    private float expandedTextSize;
    private float currentTextSize;
    private int collapsedTextColor;
    private int expandedTextColor;
    private int currentTextColor;

    public void setCollapsedTextStyle(TextView textView) {
      collapsedTextSize = textView.getTextSize();
      collapsedTextColor = textView.getCurrentTextColor();
    }

    public void setExpandedTextStyle(TextView textView) {
      expandedTextSize = textView.getTextSize();
      expandedTextColor = textView.getCurrentTextColor();
    }

    @Override
    public RectF interpolate(float fraction) {
      // The base call updates currentBounds before size and colour are blended.
      RectF rect = super.interpolate(fraction);
      currentTextSize = lerp(expandedTextSize, collapsedTextSize, fraction);
      currentTextColor = blendColors(expandedTextColor, collapsedTextColor, fraction);
      return rect;
    }

    public void drawTitle(Canvas canvas) {
      textPaint.setTextSize(currentTextSize);
      textPaint.setColor(currentTextColor);
      CharSequence text =
          TextUtils.ellipsize(
              title, textPaint, (int) currentBounds.width(), TextUtils.TruncateAt.END);
      // Text is first ellipsized at the end to the current width, then drawn on a baseline at the
      // rectangle's bottom minus the paint's descent so descenders stay inside.
      canvas.drawText(
          text, 0, text.length(), currentBounds.left, currentBounds.bottom - textPaint.descent(),
          textPaint);
    }
  }

  /**
   * Blends each ARGB channel linearly and truncates; channel values 255 and 0 at ratio 0.5 give
   * 127.
   */
  private static int blendColors(int color1, int color2, float ratio) {
    final float inverseRatio = 1 - ratio;
    float a = (Color.alpha(color1) * inverseRatio) + (Color.alpha(color2) * ratio);
    float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
    float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
    float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
    return Color.argb((int) a, (int) r, (int) g, (int) b);
  }

  /** Linear interpolation between <code>a</code> and <code>b</code> by <code>t</code> */
  static float lerp(float a, float b, float t) {
    return a + (b - a) * t;
  }

  /** Linear interpolation between <code>a</code> and <code>b</code> by <code>t</code> */
  static float lerpInt(int a, int b, float t) {
    // Same as lerp but with int endpoints promoted to float, so the result keeps fractional
    // pixels.
    return a + (b - a) * t;
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    return super.onSaveInstanceState();
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    super.onRestoreInstanceState(state);
  }

  /**
   * Thrown from onLayout when the parent is not an AppBarLayout.
   */
  public static class NoAppBarLayoutException extends RuntimeException {
    public NoAppBarLayoutException() {
      super(MyCollapsingToolbarLayout.class.getSimpleName() + " should be a direct child of AppBarLayout");
    }
  }
}
