/*
 * Holds the views of an add-channel picker layout: the root linear layout and a list container
 * found by resource id. setVariable accepts a fragment and a label, but both setters only store
 * the reference. executeBindings clears the dirty flags without touching any view, so the binding
 * itself writes nothing to its views; the list is exposed as a public field.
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

import com.garlevio.android.voicestorm.channel.AddChannelPickerFragment;
import com.sage.voices.R;

public class FragmentAddChannelPickerBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The list's id fills slot 1. Slot 0 is the root, found through its binding tag.
        sViewsWithIds.put(R.id.add_channel_picker_list, 1);
    }
    @NonNull
    public final LinearLayout list;
    @NonNull
    private final LinearLayout root;

    @Nullable
    private AddChannelPickerFragment fragment;

    @Nullable
    private String label;

    /**
     * After construction, only invalidateAll assigns this field (to 0x4); the setters add no bits.
     */
    private long dirtyFlags = -1;
    public FragmentAddChannelPickerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.list = (LinearLayout) bindings[1];
        this.root = (LinearLayout) bindings[0];
        // Only the root's tag is cleared. The list, found by id, keeps whatever tag the layout
        // gives it.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void setFragment(@Nullable AddChannelPickerFragment fragment) {
        // Stores the fragment without setting a dirty bit, notifying anyone or requesting a
        // rebind. The label setter below behaves the same way.
        this.fragment = fragment;
    }
    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 30 and 80 route to the two setters. Any other id returns false.
        if (30 == variableId) {
            setFragment((AddChannelPickerFragment) variable);
        }
        else if (80 == variableId) {
            setLabel((String) variable);
        }
        else {
            return false;
        }
        return true;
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
            // The snapshot is read and discarded. Clearing the flags is what makes
            // hasPendingBindings report false afterwards.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentAddChannelPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAddChannelPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentAddChannelPickerBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_add_channel_picker, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAddChannelPickerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this layout's name and index 0. Any other tag, including
        // null, throws.
        if (!"layout/fragment_add_channel_picker_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAddChannelPickerBinding(bindingComponent, view);
    }

}
