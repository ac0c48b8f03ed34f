/*
 * Holds references to a discussion header: the DiscussionHeaderView root, the like and share check
 * boxes, the comment button, their containers, the count and first-to-comment texts, and the
 * metric borders. The only binding work is enlarging touch targets. The constructor calls
 * invalidateAll, which sets bit 1, and the next executeBindings applies a minimum touch size of 40
 * to the three action controls. No variables exist, so later passes change nothing unless
 * invalidateAll runs again.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.customviews.DiscussionHeaderView;
import com.garlevio.android.voicestorm.customviews.DsApiCheckBox;
import com.sage.voices.R;

public class IncludeInternalDiscussionHeaderBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdToIndex;

    static {
        includedLayouts = null;
        viewIdToIndex = new SparseIntArray();
        // These eleven views have ids but no binding, and fill slots 4–14. Slots 0–3 hold the root
        // and the three controls that get the touch-size adapter; those are the only views whose
        // tags the constructor clears.
        viewIdToIndex.put(R.id.discussion_header_metrics_top_border, 4);
        viewIdToIndex.put(R.id.discussion_header_metrics, 5);
        viewIdToIndex.put(R.id.like_count_text, 6);
        viewIdToIndex.put(R.id.comment_count_text, 7);
        viewIdToIndex.put(R.id.share_count_text, 8);
        viewIdToIndex.put(R.id.first_to_comment, 9);
        viewIdToIndex.put(R.id.discussion_header_metrics_bottom_border, 10);
        viewIdToIndex.put(R.id.discussion_view_action_icons_container, 11);
        viewIdToIndex.put(R.id.discussion_view_like_check_box_container, 12);
        viewIdToIndex.put(R.id.discussion_view_comment_button_container, 13);
        viewIdToIndex.put(R.id.discussion_view_share_check_box_container, 14);
    }

    @NonNull
    public final TextView commentCountText;
    @NonNull
    public final LinearLayout metricsContainer;
    @NonNull
    public final View metricsBottomBorder;
    @NonNull
    public final View metricsTopBorder;
    @NonNull
    public final LinearLayout actionIconsContainer;
    @NonNull
    public final LinearLayout commentButtonContainer;
    @NonNull
    public final LinearLayout likeCheckBoxContainer;
    @NonNull
    public final LinearLayout shareCheckBoxContainer;
    @NonNull
    public final TextView firstToCommentText;
    @NonNull
    public final TextView likeCountText;
    @NonNull
    public final TextView shareCountText;
    @NonNull
    public final DiscussionHeaderView discussionHeaderView;
    @NonNull
    public final ImageButton commentButton;
    @NonNull
    public final DsApiCheckBox likeCheckBox;
    @NonNull
    public final DsApiCheckBox shareCheckBox;
    /**
     * Only bit 1 is used; it is set by invalidateAll and cleared by executeBindings.
     */
    private long dirtyFlags;

    public IncludeInternalDiscussionHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1;
        // 15 slots: the root, the three tagged controls and the eleven views found by id.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 15, includedLayouts, viewIdToIndex);
        this.commentCountText = (TextView) bindings[7];
        this.metricsContainer = (LinearLayout) bindings[5];
        this.metricsBottomBorder = (View) bindings[10];
        this.metricsTopBorder = (View) bindings[4];
        this.actionIconsContainer = (LinearLayout) bindings[11];
        this.commentButton = (ImageButton) bindings[2];
        // Tags are cleared only on the views found through binding tags; the id-only views keep
        // theirs.
        this.commentButton.setTag(null);
        this.commentButtonContainer = (LinearLayout) bindings[13];
        this.likeCheckBox = (DsApiCheckBox) bindings[1];
        this.likeCheckBox.setTag(null);
        this.likeCheckBoxContainer = (LinearLayout) bindings[12];
        this.shareCheckBox = (DsApiCheckBox) bindings[3];
        this.shareCheckBox.setTag(null);
        this.shareCheckBoxContainer = (LinearLayout) bindings[14];
        this.firstToCommentText = (TextView) bindings[9];
        this.likeCountText = (TextView) bindings[6];
        this.discussionHeaderView = (DiscussionHeaderView) bindings[0];
        this.discussionHeaderView.setTag(null);
        this.shareCountText = (TextView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long j;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((j & 1) != 0) {
            BindingAdapters.setMinTouchSize((View) this.commentButton, 40.0f);
            BindingAdapters.setMinTouchSize(this.likeCheckBox, 40.0f);
            BindingAdapters.setMinTouchSize(this.shareCheckBox, 40.0f);
        }
    }

    @NonNull
    public static IncludeInternalDiscussionHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/include_internal_discussion_header_0".equals(view.getTag())) {
            return new IncludeInternalDiscussionHeaderBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
