/*
 * Static view helpers for sizing views against their parent, touch targets, visibility, dividers
 * and image loading through Picasso. Image requests funnel into loadImage, which picks a URL or a
 * fallback drawable, adds a colored background behind the fallback, resizes to fixed layout sizes,
 * applies transformations and reports the outcome to a weakly held listener. Channel images add a
 * provider badge and also fetch a second badge variant into the cache. Width binding keeps one
 * layout listener per view in a weak map, so binding the same view again replaces its listener.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.picasso.BackgroundColorTransformation;
import com.garlevio.android.voicestorm.picasso.BadgeTransformation;
import com.garlevio.android.voicestorm.picasso.CircleTransformation;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class BindingAdapters
{
    // MISC HELPERS

    private static final Map<View, WeakReference<View.OnLayoutChangeListener>> sWidthListeners = new WeakHashMap<>();

    /**
     * Keeps the view's width at ratio times the parent's inner width by listening to the parent's
     * layouts; the view must already have a ViewGroup parent. Example: a parent 1080 wide with 16
     * padding on each side gives 1048, and a ratio of 0.5 gives 524.
     */
    public static void bindWidthToParent(final View view, final float ratio, final boolean isFixedHeight)
    {
        ViewGroup parent = (ViewGroup)view.getParent();
        WeakReference<View.OnLayoutChangeListener> previousRef = sWidthListeners.get(view);
        View.OnLayoutChangeListener previous = previousRef != null ? previousRef.get() : null;
        // Drops the listener from an earlier bind of this view so only one listener resizes it.
        if (previous != null)
            parent.removeOnLayoutChangeListener(previous);
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View parentView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                int width = right - left - parentView.getPaddingLeft() - parentView.getPaddingRight();
                int toWidth = Math.round(width * ratio);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Writes only when the width differs, since setLayoutParams triggers another
                // layout and this listener would fire again.
                if (layoutParams.width != toWidth)
                {
                    // Without a fixed height, the height scales with the width to keep the aspect
                    // ratio: 400x300 moving to width 524 gives a factor of 1.31 and a height of
                    // 393. A width of 0, or MATCH_PARENT or WRAP_CONTENT (both negative), skips
                    // scaling.
                    if (!isFixedHeight && layoutParams.width > 0)
                    {
                        float scaleFactor = (float)toWidth / layoutParams.width;
                        layoutParams.height = (int)(layoutParams.height * scaleFactor);
                    }
                    layoutParams.width = toWidth;
                    view.setLayoutParams(layoutParams);
                }
            }
        };
        parent.addOnLayoutChangeListener(listener);
        sWidthListeners.put(view, new WeakReference<>(listener));
    }

    /**
     * Grows the view's touchable area by dp on every side, clipped to the parent's bounds, and
     * installs it as the parent's TouchDelegate; nothing happens if the parent is not a View.
     */
    public static void expandTouchArea(View view, float dp)
    {
        ViewParent parent = view.getParent();
        if (parent instanceof View)
        {
            // getLeft, getTop, getRight and getBottom are relative to the parent, so this
            // rectangle is already in parent coordinates.
            Rect r = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            int dpHit = Utilities.dpToPx(view.getContext(), dp);
            // Negative insets push each edge outward by dpHit pixels.
            r.inset(-dpHit, -dpHit);
            View parentView = (View)parent;
            r.left = Math.max(r.left, 0); // use Bounding Rect
            r.top = Math.max(r.top, 0);
            r.right = Math.min(r.right, parentView.getWidth());
            r.bottom = Math.min(r.bottom, parentView.getHeight());
            TouchDelegate touchDelegate = new TouchDelegate(r, view);
            // A View holds a single TouchDelegate, so expanding another child of the same parent
            // replaces this one.
            parentView.setTouchDelegate(touchDelegate);
        }
    }

    /**
     * Makes the view at least dp wide and tall, so it is easy to touch.
     */
    public static void setMinTouchSize(View view, float dp)
    {
        int px = Utilities.dpToPx(view.getContext(), dp);
        view.setMinimumWidth(px);
        view.setMinimumHeight(px);
    }

    /**
     * Gives a label at least the height, in dp, of the touch target it belongs to.
     */
    public static void applyDimension(TextView view, int dp)
    {
        view.setMinHeight(Utilities.dpToPx(view.getContext(), dp));
    }

    /**
     * Sets both layout width and height to size pixels, dropping any fraction: 48.9 becomes 48.
     */
    public static void setImageSize(ImageView view, float size)
    {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = (int)size;
        layoutParams.height = (int)size;
        view.setLayoutParams(layoutParams);
    }

    // PICASSO HELPERS

    public interface OnImageLoadedListener
    {
        /**
         * isSuccess is true from Picasso's onSuccess and false from onError.
         */
        void onImageLoaded(boolean isSuccess);
    }

    /**
     * Matching ignores case: "circle" or "CIRCLE" yields the shared circle transformation; any
     * other value, including null, yields null, which loadImage skips.
     */
    static public Transformation transformationFor(String type)
    {
        Transformation transformation = null;
        if ("circle".equalsIgnoreCase(type))
            transformation = CircleTransformation.getInstance();
        return transformation;
    }

    /**
     * Chooses among the mapped images by the view's current measured width; with no usable image
     * the url stays null and loadImage falls back to the drawable named by fallbackImageId.
     */
    static public void loadMappedImage(ImageView imageView, Map<String, DsApiImageInfo> map, String fallbackImageId, OnImageLoadedListener listener, long currentUserIdForDefaultBackground, Transformation transformation)
    {
        int width = imageView.getWidth();
        DsApiImageInfo selectedImage = DsApiUtilities.selectImageForWidth(map, width);
        String imageUrl = null;
        if (selectedImage != null)
            imageUrl = selectedImage.url;
        @DrawableRes int fallbackImageResId = resolveDrawableId(imageView.getContext(), fallbackImageId);
        loadImage(imageView.getContext(), imageView, imageUrl, fallbackImageResId, listener, currentUserIdForDefaultBackground, transformation);
    }

    /**
     * Same as loadImage, except that the fallback is given as a "type/name" resource path.
     */
    static public void loadImageWithFallback(ImageView imageView, String url, String fallbackImageId, OnImageLoadedListener listener, long currentUserIdForDefaultBackground, Transformation transformation)
    {
        @DrawableRes int fallbackImageResId = resolveDrawableId(imageView.getContext(), fallbackImageId);
        loadImage(imageView.getContext(), imageView, url, fallbackImageResId, listener, currentUserIdForDefaultBackground, transformation);
    }

    /**
     * Loads url into imageView, or only fetches it into Picasso's cache when imageView is null.
     * Source order: a non-empty url; otherwise the fallback drawable if its id is positive;
     * otherwise the method returns and the view is left untouched.
     * currentUserIdForDefaultBackground affects only the fallback: above 0 paints the user's color
     * behind it, exactly 0 paints light gray, and below 0 adds no background.
     */
    static public void loadImage(Context context, ImageView imageView, String url, @DrawableRes int fallbackImageResId, OnImageLoadedListener listener, long currentUserIdForDefaultBackground, Transformation... transformation)
    {
        Picasso picasso = Picasso.with(context);
        RequestCreator requestCreator = null;
        if (!TextUtils.isEmpty(url))
        {
            requestCreator = picasso.load(url);
        }
        else if (fallbackImageResId > 0)
        {
            requestCreator = picasso.load(fallbackImageResId);
            if (0L < currentUserIdForDefaultBackground)
                requestCreator = requestCreator.transform(BackgroundColorTransformation.forColor(ContextCompat.getColor(context, Utilities.getUserColor(currentUserIdForDefaultBackground))));
            else if (0L == currentUserIdForDefaultBackground)
                requestCreator = requestCreator.transform(BackgroundColorTransformation.forColor(Color.LTGRAY));
        }
        else
        {
            return;
        }
        if (imageView != null)
        {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // check size
            if (layoutParams != null &&
                    layoutParams.width > 0 && layoutParams.height > 0)
            {
                requestCreator.resize(layoutParams.width, layoutParams.height).centerCrop();
            }
        }
        // Caller transformations run after any background color, in the given order; null entries
        // are skipped.
        for (Transformation t : transformation)
        {
            if (t != null)
                requestCreator = requestCreator.transform(t);
        }
        Callback callback = null;
        if (listener != null)
        {
            // Held weakly so a pending request does not keep the listener alive.
            final WeakReference<OnImageLoadedListener> weakListener = new WeakReference<>(listener);
            callback = new Callback()
            {
                // onSuccess() and onError() report to the listener.
                @Override
                public void onSuccess()
                {
                    OnImageLoadedListener listener = weakListener.get();
                    if (listener != null)
                        listener.onImageLoaded(true);
                }

                @Override
                public void onError()
                {
                    OnImageLoadedListener listener = weakListener.get();
                    if (listener != null)
                        listener.onImageLoaded(false);
                }
            };
        }
        if (imageView != null)
            requestCreator.into(imageView, callback);
        else
            requestCreator.fetch(callback);
    }

    /**
     * Turns a "type/name" path such as "drawable/ic_user" into a resource id in this app's
     * package, and returns 0 for an empty path or an unknown name. A non-empty path must contain a
     * slash, since the second token is read unchecked.
     */
    @DrawableRes
    static int resolveDrawableId(Context context, String path)
    {
        if (!TextUtils.isEmpty(path))
        {
            String tokens[] = path.split("/");
            Resources resources = context.getResources();
            String resType = tokens[0];
            String drawableName = tokens[1];
            int resId = resources.getIdentifier(drawableName, resType, context.getPackageName());
            if (resId > 0)
                return resId;
        }
        return 0;
    }

    static public void bindChannelImage(ImageView imageView, DsApiUserChannel channel)
    {
        // Uses an encircled badge, the default user icon as placeholder and the current user's
        // color.
        bindChannelImageOptions(imageView, channel, true, R.drawable.ic_user, Utilities.getUserColor(DsApiCurrentUser.getInstance().getUserId()));
    }

    /**
     * imageView is required; a null channel leaves the view unchanged.
     */
    static void bindChannelImageOptions(ImageView imageView, DsApiUserChannel channel, boolean encircled, @DrawableRes int placeholder, @ColorRes int colorResId)
    {
        if (imageView == null)
            throw new IllegalArgumentException("No ImageView");
        if (channel != null)
        {
            Context context = imageView.getContext();
            int width = imageView.getLayoutParams().width;
            int height = imageView.getLayoutParams().height;
            final Rect imageBounds = new Rect(0, 0, width, height);
            String url = null;
            // A channel that needs reauthorization shows the error icon with the provider badge
            // instead of the profile picture, set synchronously with no network load.
            if (channel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired)
            {
                BadgeTransformation badgeTransformation = BadgeTransformation.forProvider(channel.provider, false);
                Drawable errorBadgeDrawable = ContextCompat.getDrawable(context, R.drawable.channel_error);
                if (errorBadgeDrawable != null)
                {
                    // Renders the drawable at its intrinsic size into a bitmap so the bitmap-based
                    // badge transformation can be applied to it.
                    Bitmap errorIconBitmap = Bitmap.createBitmap(errorBadgeDrawable.getIntrinsicWidth(), errorBadgeDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(errorIconBitmap);
                    errorBadgeDrawable.setBounds(0, 0, errorBadgeDrawable.getIntrinsicWidth(), errorBadgeDrawable.getIntrinsicHeight());
                    errorBadgeDrawable.draw(canvas);
                    imageView.setImageBitmap(badgeTransformation.transform(Bitmap.createBitmap(errorIconBitmap)));
                }
            }
            else
            {
                DsApiImageInfo selectedImage = DsApiUtilities.selectImageForWidth(channel.profilePictureImages, imageView.getWidth());
                if (selectedImage != null)
                    url = selectedImage.url;
                // Round main profile picture, and apply small badge
                long currentUserIdForDefaultBackground = DsApiCurrentUser.getInstance().getUserId();
                BadgeTransformation badgeTransformation = BadgeTransformation.forProvider(channel.provider, encircled);
                // The profile picture is cropped to a circle and then badged; without a url the
                // placeholder is shown on the user-color background.
                loadImage(context, imageView, url, placeholder, null, currentUserIdForDefaultBackground, CircleTransformation.getInstance(), badgeTransformation);
                // Also load picture for notification
                BadgeTransformation badgeTransformationForNotification = BadgeTransformation.forProvider(channel.provider, !encircled);
                // A null view makes loadImage only fetch, which puts the opposite badge style into
                // the cache.
                loadImage(context, null, url, placeholder, null, currentUserIdForDefaultBackground, CircleTransformation.getInstance(), badgeTransformationForNotification);
            }
        }
    }

    // DATA BINDING HELPERS

    public static void setVisible(View view, boolean visible)
    {
        // GONE frees the layout space, while setInvisible keeps it.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setInvisible(View view, boolean invisible)
    {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setTextOrGone(TextView view, CharSequence text)
    {
        // The view is visible only for non-null, non-empty text.
        setVisible(view, !TextUtils.isEmpty(text));
    }

    public static void setEditorActionListener(TextView view, TextView.OnEditorActionListener l)
    {
        // A null listener leaves any existing one in place.
        if (l != null)
            view.setOnEditorActionListener(l);
    }

    public static void setImageTint(ImageView view, int colorFilter)
    {
        ViewUtils.tintImageView(view, colorFilter);
    }

    public static void setDividerEnabled(RecyclerView view, boolean divider)
    {
        int height = 1;
        // true adds a divider decoration of height 1 in the app_fg_minor color; false adds nothing
        // and removes nothing.
        if (divider)
            addDivider(view, height, R.color.app_fg_minor);
    }

    private static void addDivider(RecyclerView view, int height, @ColorRes int colorRes)
    {
        // Resolves the resource to a color int before handing it to the decoration.
        int color = ContextCompat.getColor(view.getContext(), colorRes);
        view.addItemDecoration(new ItemDividerDecoration(height, color));
    }
}
