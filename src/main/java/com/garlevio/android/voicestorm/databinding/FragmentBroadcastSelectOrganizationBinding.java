/*
 * Binds the organization selection layout and exposes the reporting manager text view and the
 * options list to the code that inflates it. With no variables, the flag word carries one bit,
 * 0x1, which invalidateAll sets. executeBindings only clears it, so calling code fills the views
 * entirely. inflate hands the layout id to DataBindingUtil, and bind checks the root's tag before
 * it constructs.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sage.voices.R;

/**
 * Binding for the broadcast organization choice: the selected reporting manager and the list of
 * options. It has no variables.
 */
public class FragmentBroadcastSelectOrganizationBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The ids take array slots 1 and 2. Slot 0 is the root, which is why mapBindings is asked
        // for 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.reporting_manager, 1);
        sViewsWithIds.put(R.id.selection_options, 2);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView reportingManager;
    @NonNull
    public final ListView selectionOptions;

    /**
     * All bits are set until the constructor's invalidateAll replaces the value with 0x1.
     */
    private long mDirtyFlags = -1;

    public FragmentBroadcastSelectOrganizationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.reportingManager = (TextView) bindings[1];
        this.selectionOptions = (ListView) bindings[2];
        setRootTag(root);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentBroadcastSelectOrganizationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil, which the four-argument overload
        // accepts even as null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastSelectOrganizationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_select_organization, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastSelectOrganizationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The check is a plain string comparison on the root tag. A mismatch, or no tag at all,
        // throws before construction.
        if (!"layout/fragment_broadcast_select_organization_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSelectOrganizationBinding(bindingComponent, view);
    }
}
