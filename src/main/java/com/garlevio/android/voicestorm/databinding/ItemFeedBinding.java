/*
 * Binds the feed item layout, which has no variables: it wires up its views, including an embedded
 * internal discussion header binding, and exposes most of them as public fields for other code to
 * fill in. Its single expression widens the post menu button's touch area once per full rebind.
 * Invalidation, pending-binding checks and execution are all forwarded to the header, so the two
 * bindings stay in step.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.customviews.CreatorView;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.android.voicestorm.customviews.LinkButton;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.sage.voices.R;

public class ItemFeedBinding extends ViewDataBinding {
    /**
     * Holds include info for 18 view slots, the same count mapBindings uses below.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(18);
    private static final SparseIntArray sViewsWithIds;
    /**
     * Child binding for the header layout included inside slot 3; this binding owns it and drives
     * its rebinds.
     */
    private final IncludeInternalDiscussionHeaderBinding includedHeader;
    @NonNull
    private final LinearLayout mboundView3;
    @NonNull
    public final ImageButton menuPost;
    @Nullable
    public final View noteView;
    @NonNull
    public final LinearLayout contentContainer;
    @NonNull
    public final ImageButton lockButton;
    @NonNull
    public final LinkButton permalinkButton;
    @NonNull
    public final LinearLayout viewCountContainer;
    @NonNull
    public final ImageView pinnedImage;
    @NonNull
    public final TextView publishDateView;
    @NonNull
    public final TextView titleAltView;
    @NonNull
    public final LinearLayout bottomContainer;
    @NonNull
    public final PostView postView;
    @NonNull
    public final View bottomMarginView;
    @NonNull
    public final TextView viewCountView;
    @NonNull
    public final CreatorView creatorView;
    @NonNull
    public final DocumentsView documentsView;
    @NonNull
    public final FrameLayout rootFrame;
    private long mDirtyFlags = -1;

    static {
        // Declares that the view in slot 3 contains one include of
        // include_internal_discussion_header, whose binding lands in slot 6.
        sIncludes.setIncludes(3, new String[]{"include_internal_discussion_header"}, new int[]{6}, new int[]{R.layout.include_internal_discussion_header});
        // Maps view resource ids to slot indices 5 and 7 through 17; slots 0 to 4 are the tagged
        // views that carry bindings, and only those have their tags cleared below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.note_view, 5);
        sViewsWithIds.put(R.id.post_view, 7);
        sViewsWithIds.put(R.id.post_creator_view, 8);
        sViewsWithIds.put(R.id.post_title_alt, 9);
        sViewsWithIds.put(R.id.documents_view, 10);
        sViewsWithIds.put(R.id.post_permalink_view_count_container, 11);
        sViewsWithIds.put(R.id.post_permalink, 12);
        sViewsWithIds.put(R.id.post_view_count, 13);
        sViewsWithIds.put(R.id.post_lock, 14);
        sViewsWithIds.put(R.id.post_publish_date, 15);
        sViewsWithIds.put(R.id.post_pinned, 16);
        sViewsWithIds.put(R.id.post_view_content_bottom_margin, 17);
    }

    public ItemFeedBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.documentsView = (DocumentsView) bindings[10];
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.includedHeader = (IncludeInternalDiscussionHeaderBinding) bindings[6];
        // Registers the header as a child so its rebinds are tied to this binding.
        setContainedBinding(this.includedHeader);
        this.menuPost = (ImageButton) bindings[4];
        this.menuPost.setTag(null);
        this.noteView = (View) bindings[5];
        this.creatorView = (CreatorView) bindings[8];
        this.contentContainer = (LinearLayout) bindings[2];
        this.contentContainer.setTag(null);
        this.lockButton = (ImageButton) bindings[14];
        this.permalinkButton = (LinkButton) bindings[12];
        this.viewCountContainer = (LinearLayout) bindings[11];
        this.pinnedImage = (ImageView) bindings[16];
        this.publishDateView = (TextView) bindings[15];
        this.titleAltView = (TextView) bindings[9];
        this.bottomContainer = (LinearLayout) bindings[1];
        this.bottomContainer.setTag(null);
        this.postView = (PostView) bindings[7];
        this.bottomMarginView = (View) bindings[17];
        this.viewCountView = (TextView) bindings[13];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag; it gates the touch-area expansion.
            this.mDirtyFlags = 1;
        }
        // Invalidating the header as well makes a full rebind cover the included views.
        this.includedHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header counts as pending here, even when this binding's own flags
        // are clear.
        return this.includedHeader.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 1) != 0) {
            // Runs only on a full rebind, since no variable can set bit 1; 20.0f is passed as the
            // expansion amount.
            BindingAdapters.expandTouchArea((View) this.menuPost, 20.0f);
        }
        // The header is executed after this binding's own work on every pass, whether or not bit 1
        // was set.
        executeBindingsOn(this.includedHeader);
    }

    @NonNull
    public static ItemFeedBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged for this layout is accepted; anything else throws.
        if ("layout/item_feed_0".equals(view.getTag())) {
            return new ItemFeedBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
