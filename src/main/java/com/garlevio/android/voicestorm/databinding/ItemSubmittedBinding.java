/*
 * Holds typed references to the views of a submitted-post item and applies one binding: item
 * padding on postLayout. The layout declares no variables, so the only binding state is a single
 * dirty bit. The bind() entry point checks the root's tag and then builds the binding. The
 * constructor maps the views and calls invalidateAll(), which sets that bit and requests a rebind.
 * executeBindings() then clears the bit and sets the padding. setVariable() rejects every id, so
 * nothing but invalidateAll() triggers that padding step again.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

public class ItemSubmittedBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // These 14 views have ids but no binding expressions, and they take array slots 3 to 16.
        // Slots 0 to 2 (rootFrame, postLayout and contentLayout) are found by their layout tags
        // instead, which is why the constructor clears only those three with setTag(null).
        sViewsWithIds.put(R.id.note_view, 3);
        sViewsWithIds.put(R.id.post_view, 4);
        sViewsWithIds.put(R.id.post_media_container, 5);
        sViewsWithIds.put(R.id.post_title, 6);
        sViewsWithIds.put(R.id.post_body, 7);
        sViewsWithIds.put(R.id.share_count_container, 8);
        sViewsWithIds.put(R.id.post_view_now, 9);
        sViewsWithIds.put(R.id.post_user_share_count, 10);
        sViewsWithIds.put(R.id.line_separator, 11);
        sViewsWithIds.put(R.id.post_stats, 12);
        sViewsWithIds.put(R.id.post_stats_shares, 13);
        sViewsWithIds.put(R.id.post_stats_clicks, 14);
        sViewsWithIds.put(R.id.post_stats_reactions, 15);
        sViewsWithIds.put(R.id.post_stats_impressions, 16);
    }
    /**
     * Every bit is set so that hasPendingBindings() reports true even before the constructor's
     * invalidateAll() narrows the value to 0x1.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final View lineSeparator;
    /**
     * noteView is the only view field marked nullable, so callers should check it before use.
     */
    @Nullable
    public final View noteView;
    @NonNull
    public final TextView postBody;
    @NonNull
    public final RelativeLayout postLayout;
    @NonNull
    public final MediaView postMedia;
    @NonNull
    public final LinearLayout postStats;
    @NonNull
    public final TextView postStatsClicks;
    @NonNull
    public final TextView postStatsImpressions;
    @NonNull
    public final TextView postStatsReactions;
    @NonNull
    public final TextView postStatsShares;
    @NonNull
    public final TextView postTitle;
    @NonNull
    public final TextView postUserShareCount;
    @NonNull
    public final PostView postView;
    @NonNull
    public final TextView postViewNow;
    @NonNull
    public final LinearLayout shareCountContainer;

    public ItemSubmittedBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array has 17 slots, one for each index from 0 to 16 used below: 16 public view
        // fields plus rootFrame. The size must cover the highest index in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.contentLayout = (LinearLayout) bindings[2];
        this.contentLayout.setTag(null);
        this.lineSeparator = (View) bindings[11];
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.noteView = (View) bindings[3];
        this.postBody = (TextView) bindings[7];
        this.postLayout = (RelativeLayout) bindings[1];
        this.postLayout.setTag(null);
        this.postMedia = (MediaView) bindings[5];
        this.postStats = (LinearLayout) bindings[12];
        this.postStatsClicks = (TextView) bindings[14];
        this.postStatsImpressions = (TextView) bindings[16];
        this.postStatsReactions = (TextView) bindings[15];
        this.postStatsShares = (TextView) bindings[13];
        this.postTitle = (TextView) bindings[6];
        this.postUserShareCount = (TextView) bindings[10];
        this.postView = (PostView) bindings[4];
        this.postViewNow = (TextView) bindings[9];
        this.shareCountContainer = (LinearLayout) bindings[8];
        // This links the root view back to this binding instance, so a later lookup on the view
        // finds it.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag and the only bit executeBindings() tests, so setting it both
            // marks the binding dirty and selects the padding step.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @NonNull
    private final FrameLayout rootFrame;
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist here, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        // No observable fields are bound, so a field change never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock. An invalidateAll() that runs during
            // this pass then sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // The padding is read from ViewUtils at bind time. A later change to that value
            // reaches the view only after another invalidateAll().
            ViewBindingAdapter.setPadding(this.postLayout, ViewUtils.getItemPadding());
        }
    }

    @NonNull
    public static ItemSubmittedBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged exactly "layout/item_submitted_0" is accepted. Any other tag,
        // including null, throws, and the message shows the tag that was found.
        if (!"layout/item_submitted_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSubmittedBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): invalidate all
    flag mapping end*/
}
