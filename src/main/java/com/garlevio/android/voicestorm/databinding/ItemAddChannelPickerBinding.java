/*
 * Wraps a channel picker row: a ConstraintLayout root holding an icon and two text views, which
 * are exposed as public fields for callers to fill. The only thing this class applies itself is a
 * selectable background on the root. It does so on the first binding pass or after invalidateAll.
 * inflate creates the row from the picker layout, and bind attaches to a row that is already
 * inflated, after checking its tag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemAddChannelPickerBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The icon, name and user text map to slots 1 to 3, and the root takes slot 0.
        sViewsWithIds.put(com.sage.voices.R.id.channel_icon, 1);
        sViewsWithIds.put(com.sage.voices.R.id.channel_name, 2);
        sViewsWithIds.put(com.sage.voices.R.id.channel_user, 3);
    }
    // views
    @NonNull
    public final android.widget.ImageView channelIcon;
    @NonNull
    public final android.widget.TextView channelName;
    @NonNull
    public final android.widget.TextView channelUser;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;

    public ItemAddChannelPickerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 4 slots in total. The casts below assume that the view type at each slot matches, or
        // else a ClassCastException ends construction.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.channelIcon = (android.widget.ImageView) bindings[1];
        this.channelName = (android.widget.TextView) bindings[2];
        this.channelUser = (android.widget.TextView) bindings[3];
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        // The root's tag is cleared after mapping, and setRootTag below then records this binding
        // on the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag, so both the initial state and invalidateAll lead to a
                // single background update.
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
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable) {
        // There are no variables: every id returns false and the value is ignored.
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
            // The flags are taken and zeroed under the lock, so a concurrent invalidateAll sets
            // them again for a later pass instead of being overwritten.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // The background is set afresh only after construction or invalidateAll; the icon and
            // text set by callers are never touched here.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, com.garlevio.android.voicestorm.utils.ViewUtils.createSelectableBackground());
        }
    }
    // dirty flag, bit 0: initial binding
    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static ItemAddChannelPickerBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; use the four-argument form to pass one explicitly.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemAddChannelPickerBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemAddChannelPickerBinding>inflate(inflater, com.sage.voices.R.layout.item_add_channel_picker, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemAddChannelPickerBinding bind(@NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's root marker, including views with no
        // tag.
        if (!"layout/item_add_channel_picker_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemAddChannelPickerBinding(bindingComponent, view);
    }
}
