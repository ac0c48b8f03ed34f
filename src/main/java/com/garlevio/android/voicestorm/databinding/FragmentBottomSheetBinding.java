/*
 * Holds the views of a bottom-sheet layout: a nested scroll view at the root, a title, and a
 * container for schedule options. The layout has no variables, so setVariable rejects every id.
 * executeBindings only clears the flag that invalidateAll sets, leaving every view as inflated.
 * The title and container are reachable through public fields.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

public class FragmentBottomSheetBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The two ids fill slots 1 and 2 of the three-slot array that mapBindings returns. Slot 0
        // is the root.
        sViewsWithIds.put(R.id.bottom_sheet_title, 1);
        sViewsWithIds.put(R.id.schedule_options_container, 2);
    }
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final TextView title;
    @NonNull
    public final LinearLayout scheduleOptionsContainer;

    private long dirtyFlags = -1;
    public FragmentBottomSheetBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.scrollView = (NestedScrollView) bindings[0];
        // Only the root's tag is cleared. The views found by id keep their own tags.
        this.scrollView.setTag(null);
        this.title = (TextView) bindings[1];
        this.scheduleOptionsContainer = (LinearLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // With no variables, a single bit is enough to record that a pass is pending.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Always returns false, because no variable id belongs to this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the only effect. No view is written.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentBottomSheetBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_bottom_sheet, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentBottomSheetBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this layout's name and index 0. Any other tag, including
        // null, throws.
        if (!"layout/fragment_bottom_sheet_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBottomSheetBinding(bindingComponent, view);
    }

}
