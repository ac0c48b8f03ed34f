/*
 * Holds references to the broadcast detail screen's root ScrollView and to the view with id
 * broadcast_detail_view, with no bound variables. Construction maps both views and schedules a
 * rebind. executeBindings only clears the flags, since nothing is written to the views.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import com.sage.voices.R;

public class FragmentViewBroadcastDetailBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdToIndex;

    static {
        includedLayouts = null;
        viewIdToIndex = new SparseIntArray();
        // Only the detail view is looked up by id; it lands in slot 1 of the two-slot array, and
        // slot 0 is the root.
        viewIdToIndex.put(R.id.broadcast_detail_view, 1);
    }

    @NonNull
    private final ScrollView rootScrollView;
    @Nullable
    public final View broadcastDetailView;
    private long dirtyFlags;

    public FragmentViewBroadcastDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1;
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewIdToIndex);
        this.broadcastDetailView = (View) bindings[1];
        this.rootScrollView = (ScrollView) bindings[0];
        // Clearing the root's tag removes the marker that mapBindings used to find it.
        this.rootScrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag; it just keeps hasPendingBindings true until executeBindings
            // runs.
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
        synchronized (this) {
            long j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentViewBroadcastDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/fragment_view_broadcast_detail_0".equals(view.getTag())) {
            return new FragmentViewBroadcastDetailBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
