/*
 * Data binding for the comment likes layout, with one long variable shown as a pluralised sentence
 * in likesCountText. setLikesCount marks bit 1 and requests a rebind. executeBindings formats
 * R.plurals.internal_discussions_likes_count with the count and sets the text. Instances come from
 * the static inflate overloads or from bind, which checks the root view's layout tag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

public class ActivityDiscussionCommentLikesBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewIdMap;
    @NonNull
    public final FrameLayout likeListContainer;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView likesCountText;
    /**
     * Stays 0 until set, so the first rebind renders a count of 0.
     */
    private long likesCount;
    /**
     * Bit 1 marks a new count and bit 2 a full rebind; either one reformats the text.
     */
    private long dirtyFlags;

    public ActivityDiscussionCommentLikesBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Three slots: 0 is the root and 1 the count text, both tag-cleared below, and 2 is the
        // list container from viewIdMap.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, ActivityDiscussionCommentLikesBinding.includes, ActivityDiscussionCommentLikesBinding.viewIdMap);
        this.likeListContainer = (FrameLayout)bindings[2];
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag((Object)null);
        this.likesCountText = (TextView)bindings[1];
        this.likesCountText.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void setLikesCount(final long likesCount) {
        this.likesCount = likesCount;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        // 45 is this variable's binding id, the same one setVariable accepts.
        this.notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The object is cast to Long and unboxed, so null throws NullPointerException and a
        // non-Long throws ClassCastException.
        if (45 == variableId) {
            setLikesCount((Long) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object variable, final int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        String quantityStringLikesCountLikesCountLikesCount = null;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final long likesCount = this.likesCount;
        if ((dirtyFlags & 0x3L) != 0x0L) {
            // The count narrowed to int chooses the plural form, and the full long is the format
            // argument, so 3 picks the form for 3 and prints 3. A count beyond the int range wraps
            // in the cast, which changes only the form chosen.
            quantityStringLikesCountLikesCountLikesCount = this.likesCountText.getResources().getQuantityString(R.plurals.internal_discussions_likes_count, (int)likesCount, (Object)likesCount);
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            TextViewBindingAdapter.setText(this.likesCountText, quantityStringLikesCountLikesCountLikesCount);
        }
    }

    @NonNull
    public static ActivityDiscussionCommentLikesBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDiscussionCommentLikesBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Any other tag on the root, including none, throws a RuntimeException.
        if (!"layout/activity_discussion_comment_likes_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDiscussionCommentLikesBinding(bindingComponent, view);
    }

    @NonNull
    public static ActivityDiscussionCommentLikesBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // Inflates activity_discussion_comment_likes through DataBindingUtil, which builds this
        // binding for the inflated root.
        return (ActivityDiscussionCommentLikesBinding)DataBindingUtil.inflate(inflater, R.layout.activity_discussion_comment_likes, root, attachToRoot, bindingComponent);
    }

    static {
        viewIdMap = new SparseIntArray();
        includes = null;
        ActivityDiscussionCommentLikesBinding.viewIdMap.put(R.id.like_list_container, 2);
    }
}
