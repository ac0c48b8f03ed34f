/*
 * Binds a post attachment preview from five values: whether the media is a video, a caption, a
 * social-content flag, a summary and image info. Each setter stores its value, sets its own dirty
 * bit and requests a rebind. executeBindings then takes and clears the bits and recomputes only
 * the outputs whose inputs changed, with 0x20 standing for all of them. Caption and summary drive
 * both their text and their views' visibility, the social flag picks the root's background colour,
 * and caption, social flag and image info together decide the two dividers. setTitle, setImageUrl
 * and setSource forward to the matching setters.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.sage.voices.R;

public class BroadcastAttachmentPreviewBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Only the author view is located by id, at slot 6.
     */
    @Nullable
    private static final SparseIntArray viewIdIndexMap;
    /**
     * Taken from slot 6; no expression in this class writes to it, and its tag is not cleared.
     */
    @Nullable
    public final View authorView;
    @NonNull
    public final TextView summaryView;
    @NonNull
    public final View firstDivider;
    @NonNull
    public final View secondDivider;
    @NonNull
    public final MediaView mediaView;
    @NonNull
    public final LinearLayout rootLayout;
    /**
     * The root again, under the name the broadcast report uses for its click target.
     */
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView captionView;
    /**
     * Bits 0x1 video, 0x2 caption, 0x4 socialContent, 0x8 summary, 0x10 imageInfo and 0x20
     * everything; higher bits are set only on executeBindings' local copy.
     */
    private long dirtyFlags = -1;
    @Nullable
    private CharSequence summary;
    @Nullable
    private CharSequence caption;
    @Nullable
    private DsApiImageInfo imageInfo;
    @Nullable
    private boolean video;
    @Nullable
    private boolean socialContent;

    public BroadcastAttachmentPreviewBinding(@NonNull DataBindingComponent component, @NonNull View rootView) {
        super(component, rootView, 0);
        // Seven views fill slots 0 to 6; every view except the author view is found by tag and has
        // its tag cleared.
        final Object[] bindings = mapBindings(component, rootView, 7, includedLayouts, viewIdIndexMap);
        this.authorView = (View) bindings[6];
        this.summaryView = (TextView) bindings[2];
        this.summaryView.setTag(null);
        this.firstDivider = (View) bindings[1];
        this.firstDivider.setTag(null);
        this.secondDivider = (View) bindings[5];
        this.secondDivider.setTag(null);
        this.mediaView = (MediaView) bindings[3];
        this.mediaView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.container = this.rootLayout;
        this.captionView = (TextView) bindings[4];
        this.captionView.setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Each setter follows the same order: store the value, set its own dirty bit under the lock,
     * notify observers with the id that setVariable also matches, then request a rebind. The new
     * value reaches the views only when executeBindings runs.
     */
    public void setVideo(boolean video) {
        this.video = video;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    public void setCaption(@Nullable CharSequence caption) {
        this.caption = caption;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(70);
        super.requestRebind();
    }

    public void setSocialContent(boolean socialContent) {
        this.socialContent = socialContent;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    public void setSummary(@Nullable CharSequence summary) {
        this.summary = summary;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    public void setImageInfo(@Nullable DsApiImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    /**
     * Same as setCaption.
     */
    public void setTitle(@Nullable String title) {
        setCaption(title);
    }

    /**
     * Same as setImageInfo.
     */
    public void setImageUrl(@Nullable DsApiImageInfo imageInfo) {
        setImageInfo(imageInfo);
    }

    /**
     * Same as setSocialContent.
     */
    public void setSource(boolean socialContent) {
        setSocialContent(socialContent);
    }

    /**
     * The boolean variables are unboxed, so null for id 40 or 37 throws NullPointerException; a
     * value of the wrong type fails its cast, and an unknown id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (40 == variableId) {
            setVideo((Boolean) variable);
        }
        else if (70 == variableId) {
            setCaption((CharSequence) variable);
        }
        else if (37 == variableId) {
            setSocialContent((Boolean) variable);
        }
        else if (28 == variableId) {
            setSummary((CharSequence) variable);
        }
        else if (65 == variableId) {
            setImageInfo((DsApiImageInfo) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared under the lock, then each setter field is read once into
        // a local for this pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean video = this.video;
        CharSequence caption = this.caption;
        boolean socialContent = this.socialContent;
        CharSequence summary = this.summary;
        DsApiImageInfo imageInfo = this.imageInfo;
        Drawable mediaViewAndroidDatabindingViewAdaptersViewBackgroundOutDrawable = null;
        boolean captionJavaLangObjectNull = false;
        int captionInteger8Integer0 = 0;
        int socialContent3 = 0;
        boolean summaryJavaLangObjectNull = false;
        int summaryInteger8Integer0 = 0;
        boolean imageInfoJavaLangObjectNull = false;
        boolean socialContentBoolean1 = false;
        boolean imageInfoNullAndNotSocialContent = false;
        boolean captionJavaLangObjectNull1 = false;
        boolean dividersShown = false;
        int socialContent2 = 0;
        int socialContent1 = 0;

        // On a video change or a full rebind, a video gets the play overlay and anything else gets
        // null, which clears the foreground.
        if ((dirtyFlags & 0x21L) != 0) {
            if ((dirtyFlags & 0x21L) != 0) {
                if (video) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            // read video ? @drawable/video_play_overlay : null
            mediaViewAndroidDatabindingViewAdaptersViewBackgroundOutDrawable = video ? getDrawableFromResource(mediaView, R.drawable.video_play_overlay) : null;
        }
        // On a caption change or a full rebind, a null caption hides the caption view, while an
        // empty caption still shows it.
        if ((dirtyFlags & 0x22L) != 0) {
            // read caption == null
            captionJavaLangObjectNull = (caption) == (null);
            if ((dirtyFlags & 0x22L) != 0) {
                if (captionJavaLangObjectNull) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
            // read caption == null ? View.GONE : View.VISIBLE
            captionInteger8Integer0 = captionJavaLangObjectNull ? 8 : 0;
        }
        // The social flag selects the social-content colour or transparent; the colour becomes a
        // drawable only when it is applied to the root.
        if ((dirtyFlags & 0x24L) != 0) {
            if ((dirtyFlags & 0x24L) != 0) {
                if (socialContent) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            // read socialContent ? @color/bg_post_social_content : @android:color/transparent
            socialContent3 = socialContent ? getColorFromResource(rootLayout, R.color.bg_post_social_content) : getColorFromResource(rootLayout, android.R.color.transparent);
        }
        // Same rule for the summary: null hides its view.
        if ((dirtyFlags & 0x28L) != 0) {
            // read summary == null
            summaryJavaLangObjectNull = (summary) == (null);
            if ((dirtyFlags & 0x28L) != 0) {
                if (summaryJavaLangObjectNull) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            }
            // read summary == null ? View.GONE : View.VISIBLE
            summaryInteger8Integer0 = summaryJavaLangObjectNull ? 8 : 0;
        }
        // 0x36 joins caption, socialContent, imageInfo and full rebind, the inputs of the divider
        // logic.
        if ((dirtyFlags & 0x36L) != 0) {
            // read imageInfo == null
            imageInfoJavaLangObjectNull = (imageInfo) == (null);
            if ((dirtyFlags & 0x36L) != 0) {
                if (imageInfoJavaLangObjectNull) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
        }
        // The not-social value is computed only when imageInfo is null; otherwise it stays false,
        // which is all the next step needs.
        if ((dirtyFlags & 0x200L) != 0) {
            if ((dirtyFlags & 0x24L) != 0) {
                if (socialContent) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            // read !socialContent
            socialContentBoolean1 = !socialContent;
            if ((dirtyFlags & 0x40000L) != 0) {
                if (socialContentBoolean1) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
        }
        // True only when there is no image and the content is not social.
        if ((dirtyFlags & 0x36L) != 0) {
            // read (imageInfo == null) ? !socialContent : false
            imageInfoNullAndNotSocialContent = imageInfoJavaLangObjectNull ? socialContentBoolean1 : false;
            if ((dirtyFlags & 0x36L) != 0) {
                if (imageInfoNullAndNotSocialContent) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
        }
        // Caption presence is checked only when the previous test passed; otherwise it stays
        // false.
        if ((dirtyFlags & 0x800L) != 0) {
            // read caption != null
            captionJavaLangObjectNull1 = (caption) != (null);
        }
        // Dividers show only with no image, no social flag and a caption present. Example:
        // imageInfo null, socialContent false and a caption set give true, so both dividers are
        // VISIBLE; adding imageInfo gives false, the second divider is GONE and the first is
        // handled below.
        if ((dirtyFlags & 0x36L) != 0) {
            // read ((imageInfo == null) ? !socialContent : false) ? (caption != null) : false
            dividersShown = imageInfoNullAndNotSocialContent ? captionJavaLangObjectNull1 : false;
            if ((dirtyFlags & 0x36L) != 0) {
                if (dividersShown) {
                    dirtyFlags |= 0x2000L;
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x40000L;
                }
            }
            socialContent2 = dividersShown ? View.VISIBLE : View.GONE;
        }
        // When the dividers are not shown, the first one is GONE for ordinary content and
        // INVISIBLE for social content, which keeps its space.
        if ((dirtyFlags & 0x40000L) != 0) {
            if ((dirtyFlags & 0x24L) != 0) {
                if (socialContent) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            // read !socialContent
            boolean socialContentBoolean2 = !socialContent;
            if ((dirtyFlags & 0x40000L) != 0) {
                if (socialContentBoolean2) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            // read !socialContent ? View.GONE : View.INVISIBLE
            socialContent1 = socialContentBoolean2 ? View.GONE : View.INVISIBLE;
        }
        // Shown dividers override the value above, so the first divider becomes VISIBLE as well.
        if ((dirtyFlags & 0x36L) != 0) {
            if (dividersShown) {
                socialContent1 = View.VISIBLE;
            }
        }
        // Text and visibility are applied together, so a null summary clears the text and hides
        // the view in the same pass.
        if ((dirtyFlags & 0x28L) != 0) {
                TextViewBindingAdapter.setText(this.summaryView, summary);
                this.summaryView.setVisibility(summaryInteger8Integer0);
        }
        if ((dirtyFlags & 0x36L) != 0) {
                this.firstDivider.setVisibility(socialContent1);
                this.secondDivider.setVisibility(socialContent2);
        }
        // Only an image change or a full rebind updates the media view's image; a video change
        // alone updates just the overlay below.
        if ((dirtyFlags & 0x30L) != 0) {
                this.mediaView.setImageInfo(imageInfo);
        }
        if ((dirtyFlags & 0x21L) != 0) {
                this.mediaView.setForegroundDrawable(mediaViewAndroidDatabindingViewAdaptersViewBackgroundOutDrawable);
        }
        // socialContent3 holds a colour int, which Converters wraps as a drawable for the
        // background.
        if ((dirtyFlags & 0x24L) != 0) {
                ViewBindingAdapter.setBackground(this.rootLayout, Converters.convertColorToDrawable(socialContent3));
        }
        // Like the summary, the caption's text and visibility change together.
        if ((dirtyFlags & 0x22L) != 0) {
                TextViewBindingAdapter.setText(this.captionView, caption);
                this.captionView.setVisibility(captionInteger8Integer0);
        }
    }
    /**
     * Uses the default DataBindingComponent.
     */
    @NonNull
    public static BroadcastAttachmentPreviewBinding bind(@NonNull View rootView) {
        return bind(rootView, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Throws RuntimeException when the root's tag does not name this layout.
     */
    @NonNull
    public static BroadcastAttachmentPreviewBinding bind(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/broadcast_attachment_preview_0".equals(rootView.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + rootView.getTag());
        }
        return new BroadcastAttachmentPreviewBinding(bindingComponent, rootView);
    }
    static {
        viewIdIndexMap = new SparseIntArray();
        viewIdIndexMap.put(R.id.author_view, 6);
    }
}
