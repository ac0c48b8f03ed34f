/*
 * Binds the MUC decline layout to a MUCDeclineFragment, so that a click on declineButton calls the
 * fragment's onTryAgainClick. setFragment marks bit 0x1 and requests a rebind. executeBindings
 * then attaches that listener to the button, or clears it when there is no fragment. One cached
 * OnClickListenerImpl is reused across passes and holds the current fragment.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class FragmentMucDeclineBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The title and body are found by id alone in slots 2 and 3; the button in slot 1 is the
        // only bound view besides the root.
        sViewsWithIds.put(com.sage.voices.R.id.muc_decline_title, 2);
        sViewsWithIds.put(com.sage.voices.R.id.muc_decline_body, 3);
    }
    // views
    @NonNull
    public final android.widget.TextView bodyText;
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.AccentColorButton declineButton;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // variables
    @Nullable
    private com.garlevio.android.voicestorm.MUCActivity.MUCDeclineFragment mFragment;
    // listeners
    private OnClickListenerImpl tryAgainClickListener;

    private long mDirtyFlags = -1L;

    public FragmentMucDeclineBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // No observed local fields; the fragment variable is a plain value, not an observable.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.bodyText = (android.widget.TextView) bindings[3];
        this.titleText = (android.widget.TextView) bindings[2];
        this.declineButton = (com.garlevio.android.voicestorm.customviews.AccentColorButton) bindings[1];
        // Cleared because the button receives a bound listener.
        this.declineButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x2 marks a full rebind; the mask 0x3 in executeBindings covers both it and the fragment
     * bit.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    /**
     * Stores the fragment, marks bit 0x1 and notifies property id 30 before scheduling the rebind.
     */
    public void setFragment(@Nullable com.garlevio.android.voicestorm.MUCActivity.MUCDeclineFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    /**
     * Only id 30, the fragment, is known; any other id returns false, and a value of the wrong
     * type fails with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (30 == variableId) {
            setFragment((com.garlevio.android.voicestorm.MUCActivity.MUCDeclineFragment) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the bits under the lock, so a setFragment call during this pass
            // raises bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.garlevio.android.voicestorm.MUCActivity.MUCDeclineFragment fragment = mFragment;
        android.view.View.OnClickListener tryAgainListener = null;

        // Mask 0x3 means the fragment changed or a full rebind. With a fragment, the cached
        // listener is created once and then re-pointed at the new fragment. With null, the
        // listener stays null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (fragment != null) {
                    // read fragment::onTryAgainClick
                    tryAgainListener = (((tryAgainClickListener == null) ? (tryAgainClickListener = new OnClickListenerImpl()) : tryAgainClickListener).setValue(fragment));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Passing null removes any listener attached by an earlier pass.
            this.declineButton.setOnClickListener(tryAgainListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.garlevio.android.voicestorm.MUCActivity.MUCDeclineFragment value;
        /**
         * Stores the fragment and returns this, or null for a null fragment, so the result can go
         * straight to setOnClickListener.
         */
        public OnClickListenerImpl setValue(com.garlevio.android.voicestorm.MUCActivity.MUCDeclineFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // value was set before this listener was attached, because executeBindings calls
            // setValue only with a non-null fragment.
            this.value.onTryAgainClick(view); 
        }
    }

    @NonNull
    public static FragmentMucDeclineBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentMucDeclineBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentMucDeclineBinding>inflate(inflater, com.sage.voices.R.layout.fragment_muc_decline, root, attachToRoot, bindingComponent);
    }
    /**
     * The view's tag must match this layout's tag string, otherwise a RuntimeException naming the
     * actual tag is thrown.
     */
    @NonNull
    public static FragmentMucDeclineBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_muc_decline_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMucDeclineBinding(bindingComponent, view);
    }
}
