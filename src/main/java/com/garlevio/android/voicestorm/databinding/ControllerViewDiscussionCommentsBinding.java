/*
 * Gives typed access to the discussion comments views: a loading spinner, message text, an upper
 * loading bar and the comments list inside the root layout. The layout has no variables, so the
 * binding only tracks one dirty bit, which executeBindings clears.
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

import com.sage.voices.R;

public class ControllerViewDiscussionCommentsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdIndexMap;
    @NonNull
    public final RecyclerView commentsRecyclerView;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    public final ProgressBar loadMoreProgress;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Only bit 0x1 is used: invalidateAll sets it and executeBindings clears it.
     */
    private long dirtyFlags = -1;

    public ControllerViewDiscussionCommentsBinding(@NonNull DataBindingComponent component, @NonNull View rootView) {
        super(component, rootView, 0);
        // Five views: the root by tag in slot 0 and the other four by id in slots 1 to 4, so only
        // the root's tag is cleared.
        final Object[] bindings = mapBindings(component, rootView, 5, includedLayouts, viewIdIndexMap);
        this.commentsRecyclerView = (RecyclerView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageText = (TextView) bindings[2];
        this.loadingProgress = (ProgressBar) bindings[1];
        this.loadMoreProgress = (ProgressBar) bindings[3];
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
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
     * No variables exist for this layout, so every id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Nothing is applied; clearing the flags makes hasPendingBindings return false.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    /**
     * Uses the app-wide default DataBindingComponent.
     */
    @NonNull
    public static ControllerViewDiscussionCommentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates R.layout.controller_view_discussion_comments and returns its
     * binding; attachToRoot decides whether the view joins root.
     */
    @NonNull
    public static ControllerViewDiscussionCommentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.controller_view_discussion_comments, root, attachToRoot, bindingComponent);
    }

    /**
     * Throws RuntimeException when the root's tag does not name this layout.
     */
    @NonNull
    public static ControllerViewDiscussionCommentsBinding bind(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/controller_view_discussion_comments_0".equals(rootView.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + rootView.getTag());
        }
        return new ControllerViewDiscussionCommentsBinding(bindingComponent, rootView);
    }
    static {
        // The slot numbers must agree with the casts in the constructor: progress bar 1, message
        // 2, upper bar 3, list 4.
        viewIdIndexMap = new SparseIntArray();
        viewIdIndexMap.put(R.id.progress_bar, 1);
        viewIdIndexMap.put(R.id.message, 2);
        viewIdIndexMap.put(R.id.upper_comment_loading_bar, 3);
        viewIdIndexMap.put(R.id.comments_list, 4);
    }
}
