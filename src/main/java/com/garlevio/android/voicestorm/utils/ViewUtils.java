/*
 * Collects static helpers for views. They cover visibility checks, copying RelativeLayout rules
 * and sizes, tinting image, menu and toolbar drawables, colour state lists, text appearance and
 * padding, and selectable backgrounds. Several helpers branch on the running API level so that
 * newer platform calls are only reached where they exist. Colours and dimensions come from the app
 * instance or from a passed Context. None of the helpers keep state between calls.
 */
package com.garlevio.android.voicestorm.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.AnyRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.sage.voices.R;

public class ViewUtils {
    /**
     * Listed in the order of RelativeLayout's verb constants, so entry i names the rule with verb
     * value i: LEFT_OF is 0 and ALIGN_PARENT_END is 21, for 22 entries.
     */
    public static final String[] RELATIVE_LAYOUT_RULES = {
            "LEFT_OF", "RIGHT_OF", "ABOVE", "BELOW", "ALIGN_BASELINE",
            "ALIGN_LEFT", "ALIGN_TOP", "ALIGN_RIGHT", "ALIGN_BOTTOM",
            "ALIGN_PARENT_LEFT", "ALIGN_PARENT_TOP",
            "ALIGN_PARENT_RIGHT", "ALIGN_PARENT_BOTTOM",
            "CENTER_IN_PARENT", "CENTER_HORIZONTAL", "CENTER_VERTICAL",
            "START_OF", "END_OF",
            "ALIGN_START", "ALIGN_END",
            "ALIGN_PARENT_START", "ALIGN_PARENT_END"
    };

    /**
     * An empty group returns false. INVISIBLE and GONE children both count as hidden, and the loop
     * stops at the first VISIBLE child.
     */
    public static boolean hasVisibleChild(ViewGroup listTabBar) {
        boolean result = false;
        for (int i = 0; i < listTabBar.getChildCount(); i++) {
            if (View.VISIBLE == listTabBar.getChildAt(i).getVisibility()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * getRules() is indexed by verb, so slot i holds the anchor id or flag for rule i and is
     * copied to the same verb in the destination. Zero slots are copied too, which clears those
     * rules on the destination. Null params on either side leave the destination unchanged.
     */
    public static void copyLayoutRules(RelativeLayout.LayoutParams srcLayout, RelativeLayout.LayoutParams dstLayout) {
        if (null == srcLayout || null == dstLayout)
            return;
        int ruleId = 0;
        for (int verb : srcLayout.getRules()) {
            dstLayout.addRule(ruleId++, verb);
        }
    }

    /**
     * Reads the source's laid-out size, which is 0 by 0 before its first layout. The destination's
     * existing params are edited in place, so they must not be null.
     */
    public static void copySize(@NonNull View srcView, @NonNull View dstView) {
        dstView.getLayoutParams().height = srcView.getHeight();
        dstView.getLayoutParams().width = srcView.getWidth();
    }

    public static void tintImageView(ImageView imageView, @ColorInt int color) {
        final Drawable drawable = imageView.getDrawable();
        // The drawable is wrapped so the tint can be applied to it, and the wrapper is set back on
        // the view so the tinted copy is what gets drawn.
        final Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, color);
        imageView.setImageDrawable(wrapDrawable);
    }

    public static ColorStateList createCheckedColorStateList(Context context, int color) {
        // The first state set that matches wins. A negative attribute means "state absent", so
        // unchecked items get the disabled icon tint and checked items get the given colour.
        return new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{ContextCompat.getColor(context, R.color.icon_tint_disabled), color});
    }

    public static ColorStateList createEnabledColorStateList(Context context, int color) {
        // Works like the checked list, but keys on the enabled state: disabled items get the
        // disabled icon tint.
        return new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                new int[]{ContextCompat.getColor(context, R.color.icon_tint_disabled), color});
    }

    /**
     * A null menu is ignored and items without an icon are skipped. Each remaining icon is
     * replaced by a tinted wrapper.
     */
    public static void tintMenuIcons(Menu menu, int color) {
        if (null != menu) {
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem menuItem = menu.getItem(i);
                final Drawable drawable = menuItem.getIcon();
                if (null != drawable) {
                    final Drawable wrapDrawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(wrapDrawable, color);
                    menuItem.setIcon(wrapDrawable);
                }
            }
        }
    }

    /**
     * Sets the title and subtitle colours, then walks the direct children. ImageButtons, such as
     * the navigation icon, have their drawable tinted, and any TextView child gets the text
     * colour; other children are left as they are.
     */
    public static void tintToolbar(Toolbar toolbar, int textColor) {
        if (null != toolbar) {
            toolbar.setTitleTextColor(textColor);
            toolbar.setSubtitleTextColor(textColor);
            for (int i = 0, count = toolbar.getChildCount(); i < count; i++) {
                final View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton) {
                    final Drawable drawable = ((ImageButton) child).getDrawable();
                    final Drawable wrapDrawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(wrapDrawable, textColor);
                    ((ImageButton) child).setImageDrawable(wrapDrawable);
                } else if (child instanceof TextView) {
                    ((TextView) child).setTextColor(textColor);
                }
            }
        }
    }

    /**
     * Only the add duration (500 ms) and change duration (100 ms) are changed; remove and move
     * keep DefaultItemAnimator's defaults.
     */
    public static RecyclerView.ItemAnimator createItemAnimator() {
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500L);
        itemAnimator.setChangeDuration(100L);
        return itemAnimator;
    }

    public static void showToast(Context context, String toastMessage) {
        Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The single-argument setTextAppearance exists from API 23. Each branch lives in its own
     * method, so the API 23 call is only reached on 23 and above.
     */
    public static void setTextAppearanceCompat(TextView textView, @AnyRes int id) {
        if (Build.VERSION.SDK_INT < 23) {
            setTextAppearanceLegacy(textView, id);
        } else {
            setTextAppearanceModern(textView, id);
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(23)
    private static void setTextAppearanceModern(TextView textView, @AnyRes int id) {
        textView.setTextAppearance(id);
    }

    @SuppressWarnings("deprecation")
    private static void setTextAppearanceLegacy(TextView textView, @AnyRes int id) {
        textView.setTextAppearance(textView.getContext(), id);
    }

    /**
     * On API 19 and above, the current state of the source is captured, so the layout changes made
     * next in this frame are animated. Below 19 the call does nothing and changes apply at once.
     */
    public static void animateLayoutChange(ViewGroup source) {
        if (Build.VERSION.SDK_INT >= 19)
            TransitionManager.beginDelayedTransition(source);
    }

    /**
     * A null or empty text hides the view with GONE, so it takes no space. Any other text makes it
     * visible again before the text is set, and a null view is ignored.
     */
    public static void setTextOrHide(TextView view, CharSequence string) {
        if (null != view) {
            if (TextUtils.isEmpty(string)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(string);
            }
        }
    }

    public static void hideViews(View... views) {
        for (View displayView : views) {
            if (null != displayView)
                displayView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the relative start padding changes: it is left in LTR and right in RTL. Top, end and
     * bottom keep their values, and null views are skipped.
     */
    public static void setStartPadding(int startPadding, View... views) {
        for (View view : views) {
            if (null != view) {
                view.setPaddingRelative(
                        startPadding,
                        view.getPaddingTop(),
                        view.getPaddingEnd(),
                        view.getPaddingBottom());
            }
        }
    }

    public static Drawable createSelectableBackground() {
        // From Lollipop on, this builds a ripple in the primary colour over white content with no
        // mask, so the ripple is bounded by that white layer. Older versions use the states_view
        // drawable resource instead.
        return Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT ? new RippleDrawable(ColorStateList.valueOf(VoiceStormApp.getPrimaryColor()), new ColorDrawable(Color.WHITE), null) : ContextCompat.getDrawable(VoiceStormApp.getInstance(), R.drawable.states_view);
    }

    /**
     * A colour resource of the app is looked up; any other value (such as the community's primary
     * colour) already is a colour.
     */
    @ColorInt
    public static int resolveColor(Context context, int colorRes) {
        // The top byte is compared with 0x7f: an id such as 0x7f060012 shifts down to 0x7f and is
        // looked up, while an opaque colour such as 0xFF336699 shifts down to 0xFF and is returned
        // unchanged.
        return (colorRes >>> 24) == 0x7f ? ContextCompat.getColor(context, colorRes) : colorRes;
    }

    /**
     * Padding around the content of a detail screen: the activity margin, in pixels.
     */
    public static float getContentPadding() {
        return VoiceStormApp.getInstance().getResources().getDimension(R.dimen.activity_vertical_margin);
    }

    /**
     * Padding inside a list item: half the content padding, in pixels.
     */
    public static float getItemPadding() {
        // For example, a margin that resolves to 32 px gives 16 px of item padding.
        return getContentPadding() / 2;
    }

    public static Integer getPrimaryColor(@Nullable View view) {
        // When no primary colour is set and the view is being drawn in a layout editor preview,
        // the colour resource is used so the preview can render. Outside edit mode the result may
        // be null.
        if (null == VoiceStormApp.getPrimaryColor() && null != view && view.isInEditMode())
            return ContextCompat.getColor(view.getContext(), R.color.primary);
        return VoiceStormApp.getPrimaryColor();
    }
}
