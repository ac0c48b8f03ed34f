/*
 * Binds the reporting manager search layout and hands the caller its search EditText and the
 * RecyclerView of matches as public fields. The constructor maps the root and the two tagged
 * views, tags the root with this binding and requests a rebind. The dirty word has one meaningful
 * bit, 0x1. executeBindings swaps it to zero under the lock and binds nothing, so
 * hasPendingBindings only shows whether that pass has run since the last invalidateAll.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sage.voices.R;

/**
 * Binding for the reporting manager search: the search field and the result list. It has no
 * variables.
 */
public class FragmentBroadcastSelectReportingManagerBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These are slots 1 and 2 after the root. The count of 3 passed below must stay in step
        // with this table.
        sViewsWithIds.put(R.id.search_reporting_manager, 1);
        sViewsWithIds.put(R.id.searched_reporting_managers, 2);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final EditText searchReportingManager;
    @NonNull
    public final RecyclerView searchedReportingManagers;

    private long mDirtyFlags = -1;

    public FragmentBroadcastSelectReportingManagerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.searchReportingManager = (EditText) bindings[1];
        this.searchedReportingManagers = (RecyclerView) bindings[2];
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
        // The read and the reset happen together under the lock, as in invalidateAll and
        // hasPendingBindings, which also lock on this.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentBroadcastSelectReportingManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The short form fetches the default component and forwards it, so both paths end in
        // DataBindingUtil.inflate with this layout id.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastSelectReportingManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_select_reporting_manager, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastSelectReportingManagerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Guards against binding a view that came from another layout. The check is a plain string
        // comparison on the root tag.
        if (!"layout/fragment_broadcast_select_reporting_manager_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSelectReportingManagerBinding(bindingComponent, view);
    }
}
