/*
 * Gives typed access to the branch dialog's root, title, container and message views; the layout
 * has no variables, so a rebind only clears one dirty bit.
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
import android.widget.TextView;

import com.sage.voices.R;

public class BranchDialogBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdIndexMap;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView messageView;
    @NonNull
    public final TextView titleView;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Only bit 0x1 is used: invalidateAll sets it and executeBindings clears it.
     */
    private long dirtyFlags = -1;

    public BranchDialogBinding(@NonNull DataBindingComponent component, @NonNull View rootView) {
        // Zero observed-field slots, since nothing in this layout is observed.
        super(component, rootView, 0);
        // Four views: the root is found by tag in slot 0 and the other three by id through
        // viewIdIndexMap, which is why only the root's tag is cleared.
        final Object[] bindings = mapBindings(component, rootView, 4, includedLayouts, viewIdIndexMap);
        this.container = (LinearLayout) bindings[2];
        this.messageView = (TextView) bindings[3];
        this.titleView = (TextView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
     * No variable ids exist for this layout, so every call returns false.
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
     * With nothing to bind, this only resets the flags, after which hasPendingBindings reports
     * false.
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
    public static BranchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates R.layout.branch_dialog and returns its binding; the view joins root
     * only when attachToRoot is true.
     */
    @NonNull
    public static BranchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.branch_dialog, root, attachToRoot, bindingComponent);
    }

    /**
     * Throws RuntimeException if the root's tag does not name this layout.
     */
    @NonNull
    public static BranchDialogBinding bind(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/branch_dialog_0".equals(rootView.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + rootView.getTag());
        }
        return new BranchDialogBinding(bindingComponent, rootView);
    }
    static {
        // Slots 1 to 3 must match the casts in the constructor: title, container, message.
        viewIdIndexMap = new SparseIntArray();
        viewIdIndexMap.put(R.id.branch_title, 1);
        viewIdIndexMap.put(R.id.branch_container, 2);
        viewIdIndexMap.put(R.id.branch_message, 3);
    }
}
