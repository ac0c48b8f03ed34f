/*
 * Turns a horizontal add-channel item into a clickable row that forwards clicks to a share
 * fragment. The constructor maps the root LinearLayout and its channel image, then creates one
 * click listener with source id 1 that routes back into _internalCallbackOnClick. setFragment
 * stores the fragment, sets bit 0 and requests a rebind, while executeBindings attaches the
 * listener to the root only when bit 1 is set. Because the callback reads mFragment at click time,
 * a fragment set or replaced later takes effect without reattaching the listener, and clicks made
 * before any fragment is set do nothing.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemAddChannelHorizontalBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the image has an id mapping; the root at slot 0 has its tag cleared in the
        // constructor.
        sViewsWithIds.put(com.sage.voices.R.id.channel_image, 1);
    }
    // views
    @NonNull
    public final android.widget.ImageView channelImage;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    @Nullable
    private com.garlevio.android.voicestorm.sharepost.ShareViewFragment mFragment;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mChannelListClickListener;

    public ItemAddChannelHorizontalBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.channelImage = (android.widget.ImageView) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mChannelListClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 alone controls attaching the listener; a fragment change (bit 0) needs no
                // view update.
                mDirtyFlags = 0x2L;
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

    public void setFragment(@Nullable com.garlevio.android.voicestorm.sharepost.ShareViewFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 30 is the same id that setVariable checks for the fragment, so observers of that id are
        // told of the change.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, so the caller knows this binding has no such variable. A
        // non-null value of the wrong type makes the cast throw ClassCastException, while null is
        // accepted and clears the fragment.
        if (30 == variableId) {
            setFragment((com.garlevio.android.voicestorm.sharepost.ShareViewFragment) variable);
        } else {
            return false;
        }
        return true;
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
        // The fragment is read but not used in this pass, because the listener looks it up itself
        // on each click.
        com.garlevio.android.voicestorm.sharepost.ShareViewFragment fragment = mFragment;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Attached only on the first pass or after invalidateAll, because the listener object
            // never changes.
            this.mboundView0.setOnClickListener(mChannelListClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.garlevio.android.voicestorm.sharepost.ShareViewFragment fragment = mFragment;
        // A null fragment turns the click into a no-op rather than an error.
        boolean fragmentNotNull = (fragment) != (null);

        if (fragmentNotNull) {
            fragment.onClickChannelList();
        }
    }
    // dirty flag, bit 0: fragment, bit 1: initial binding
    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static ItemAddChannelHorizontalBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemAddChannelHorizontalBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemAddChannelHorizontalBinding>inflate(inflater, com.sage.voices.R.layout.item_add_channel_horizontal, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemAddChannelHorizontalBinding bind(@NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_add_channel_horizontal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemAddChannelHorizontalBinding(bindingComponent, view);
    }
}
