/*
 * Holds the broadcast report stats layout, which has no variables and no bound values. It only
 * exposes the recipients list, loading progress bar and total text, all found by id, for callers
 * to fill directly. A binding pass does nothing but clear the dirty bits.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class FragmentManagerBroadcastReportStatsBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no includes; the three views are found by id alone, and the root takes slot 0.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.sage.voices.R.id.recipients_total, 1);
        sViewsWithIds.put(com.sage.voices.R.id.broadcast_report_recipients_list, 2);
        sViewsWithIds.put(com.sage.voices.R.id.lower_stats_loading, 3);
    }
    // views
    @NonNull
    public final android.support.v7.widget.RecyclerView recipientsList;
    @NonNull
    public final android.widget.ProgressBar loadingProgress;
    @NonNull
    public final android.widget.TextView recipientsTotalText;
    @NonNull
    private final android.widget.FrameLayout rootLayout;

    private long mDirtyFlags = -1L;

    public FragmentManagerBroadcastReportStatsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, because nothing in this layout is bound to data.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.recipientsList = (android.support.v7.widget.RecyclerView) bindings[2];
        this.loadingProgress = (android.widget.ProgressBar) bindings[3];
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        // Only the root has its tag cleared; the three id-only views are used as found.
        this.rootLayout.setTag(null);
        this.recipientsTotalText = (android.widget.TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the single bit 0x1, so hasPendingBindings reports true until the next pass clears it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * There are no variables, so every id is refused with false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /**
     * Nothing is observed, so no field change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only consumes the pending bits; the local copy goes unread because no view depends on data.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentManagerBroadcastReportStatsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentManagerBroadcastReportStatsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentManagerBroadcastReportStatsBinding>inflate(inflater, com.sage.voices.R.layout.fragment_manager_broadcast_report_stats, root, attachToRoot, bindingComponent);
    }
    /**
     * The view's tag must match this layout's tag string, otherwise a RuntimeException naming the
     * actual tag is thrown.
     */
    @NonNull
    public static FragmentManagerBroadcastReportStatsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_manager_broadcast_report_stats_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentManagerBroadcastReportStatsBinding(bindingComponent, view);
    }
}
