/*
 * Wraps the inflated comment-reply layout and exposes its six views and the nested comment binding
 * as fields. Every invalidation, pending-binding check and bind pass is forwarded to that nested
 * binding. The constructor resolves the views once, through mapBindings and the slot tables built
 * in the static block. After that the only state is a one-bit dirty mask, guarded by
 * synchronized(this). Because no variables exist, each pass binds nothing itself and only flushes
 * the included comment binding.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlevio.android.voicestorm.databinding.ItemInternalDiscussionCommentBinding;
import com.sage.voices.R;

/**
 * Binding for the reply list of a comment: the included parent comment, the show-earlier row,
 * a loading indicator, the reply list and the reply button. It has no variables.
 */
public class FragmentCommentReplyListBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots: slot 0 is the root, slot 1 the included comment binding, and slots 2 to 6
        // the id-mapped views below.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // The include sits under slot 0 and its binding lands in slot 1, which the constructor
        // casts to ItemInternalDiscussionCommentBinding.
        sIncludes.setIncludes(0, new String[] {"item_internal_discussion_comment"},
            new int[] {1},
            new int[] {R.layout.item_internal_discussion_comment});
        // Maps each view id to its slot in the bindings array; a slot number changed here without
        // the matching cast in the constructor would cast the wrong view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.comment_reply_show_earlier, 2);
        sViewsWithIds.put(R.id.comment_reply_show_earlier_text, 3);
        sViewsWithIds.put(R.id.comment_reply_loading, 4);
        sViewsWithIds.put(R.id.comment_reply_list, 5);
        sViewsWithIds.put(R.id.comment_reply_button, 6);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    public final ItemInternalDiscussionCommentBinding commentReplyParent;
    @NonNull
    public final LinearLayout commentReplyShowEarlier;
    @NonNull
    public final TextView commentReplyShowEarlierText;
    @NonNull
    public final ProgressBar commentReplyLoading;
    @NonNull
    public final RecyclerView commentReplyList;
    @NonNull
    public final TextView commentReplyButton;

    private long mDirtyFlags = -1;

    public FragmentCommentReplyListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree once and fills a seven-entry array from the include and id tables
        // above.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root tag that bind() checked, so a later bind() on this same view fails that
        // check and throws.
        this.rootLayout.setTag(null);
        this.commentReplyParent = (ItemInternalDiscussionCommentBinding) bindings[1];
        // Registers this binding as the container of the included one, so the included binding's
        // rebind requests go through this binding.
        setContainedBinding(this.commentReplyParent);
        this.commentReplyShowEarlier = (LinearLayout) bindings[2];
        this.commentReplyShowEarlierText = (TextView) bindings[3];
        this.commentReplyLoading = (ProgressBar) bindings[4];
        this.commentReplyList = (RecyclerView) bindings[5];
        this.commentReplyButton = (TextView) bindings[6];
        // Stores this binding on the root view so it can be found from the view later.
        setRootTag(root);
        // Runs last so that every field is assigned before the first pass is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites rather than ORs, because 0x1 is the only flag this binding uses.
            mDirtyFlags = 0x1L;
        }
        // Marks the included binding dirty too, so both refresh in the same pass.
        commentReplyParent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as well, even when this binding's own mask
        // is zero.
        if (commentReplyParent.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, since this layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the mask under the lock, so a flag set during the pass survives
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending bindings inside this pass.
        executeBindingsOn(commentReplyParent);
    }

    @NonNull
    public static FragmentCommentReplyListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentCommentReplyListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_comment_reply_list, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentCommentReplyListBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a view that still carries this layout's root tag; any other tag, including
        // null, throws.
        if (!"layout/fragment_comment_reply_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCommentReplyListBinding(bindingComponent, view);
    }
}
