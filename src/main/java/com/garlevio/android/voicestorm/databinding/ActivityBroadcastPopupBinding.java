/*
 * Data binding for the broadcast popup layout, with no variables. The constructor fetches the root
 * and four views into public fields. Rebinding only clears the dirty flag, since no expression is
 * bound. bind requires the root to carry the "layout/activity_broadcast_popup_0" tag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.customviews.AccentColorButton;
import com.sage.voices.R;

public class ActivityBroadcastPopupBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewIdMap;
    @NonNull
    public final TextView bodyText;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final AccentColorButton callToActionButton;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView titleText;
    /**
     * Set to 1 by invalidateAll and cleared by executeBindings; non-zero means a rebind is
     * pending.
     */
    private long dirtyFlags;

    public ActivityBroadcastPopupBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Five slots: 0 is the root, and 1 to 4 are the title, body, button and progress bar from
        // viewIdMap.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, ActivityBroadcastPopupBinding.includes, ActivityBroadcastPopupBinding.viewIdMap);
        this.bodyText = (TextView)bindings[2];
        this.rootLayout = (RelativeLayout)bindings[0];
        // Only the root's tag is cleared; the four id-mapped views keep theirs.
        this.rootLayout.setTag((Object)null);
        this.callToActionButton = (AccentColorButton)bindings[3];
        this.progressBar = (ProgressBar)bindings[4];
        this.titleText = (TextView)bindings[1];
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    /**
     * There are no variables, so every id is rejected.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object variable, final int fieldId) {
        return false;
    }

    /**
     * Only resets the pending flag; no view is updated.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @NonNull
    public static ActivityBroadcastPopupBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Any other tag on the root, including none, throws a RuntimeException.
        if (!"layout/activity_broadcast_popup_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityBroadcastPopupBinding(bindingComponent, view);
    }

    static {
        viewIdMap = new SparseIntArray();
        includes = null;
        ActivityBroadcastPopupBinding.viewIdMap.put(R.id.title, 1);
        ActivityBroadcastPopupBinding.viewIdMap.put(R.id.body, 2);
        ActivityBroadcastPopupBinding.viewIdMap.put(R.id.call_to_action, 3);
        ActivityBroadcastPopupBinding.viewIdMap.put(R.id.progress_bar, 4);
    }
}
