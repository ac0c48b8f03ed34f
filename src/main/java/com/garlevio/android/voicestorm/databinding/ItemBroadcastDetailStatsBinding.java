/*
 * Exposes a single TextView as the whole stats item layout, with inflate and bind helpers that
 * create it or attach to it. The view is both the root and statsText, found at slot 0 with no id
 * mapping. There are no variables or expressions, so invalidateAll only sets bit 0 and
 * executeBindings only clears it. Any text has to be set by callers through statsText.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemBroadcastDetailStatsBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final android.widget.TextView statsText;

    public ItemBroadcastDetailStatsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        // The root itself is the text view, so the cast fails if the layout's root is any other
        // view type.
        this.statsText = (android.widget.TextView) bindings[0];
        this.statsText.setTag(null);
        setRootTag(root);
        // Leaves bit 0 set and a rebind requested; the pass that follows only zeroes the flags.
        invalidateAll();
    }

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
            // Reads under the same lock that invalidateAll and executeBindings use, so it never
            // sees a partly written long value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable) {
        // There are no variables, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag, bit 0: initial binding
    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static ItemBroadcastDetailStatsBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Convenience form that uses DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemBroadcastDetailStatsBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemBroadcastDetailStatsBinding>inflate(inflater, com.sage.voices.R.layout.item_broadcast_detail_stats, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemBroadcastDetailStatsBinding bind(@NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view not tagged as this layout's root throws, and the message includes the tag that
        // was found.
        if (!"layout/item_broadcast_detail_stats_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemBroadcastDetailStatsBinding(bindingComponent, view);
    }
}
