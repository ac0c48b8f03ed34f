/*
 * Binds the MUC gate layout to a MUCGateFragment, wiring two buttons to its handlers.
 * primaryButton calls onAgreeClick and secondaryButton calls onDeclineClick, each through its own
 * cached listener class. setFragment marks bit 0x1 and requests a rebind. executeBindings then
 * attaches both listeners together, or clears both when the fragment is null. Title and body texts
 * are only exposed by id for callers to fill.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class FragmentMucGateBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Title and body are found by id alone in slots 3 and 4; the buttons in slots 1 and 2
        // receive bound listeners.
        sViewsWithIds.put(com.sage.voices.R.id.muc_title, 3);
        sViewsWithIds.put(com.sage.voices.R.id.muc_body, 4);
    }
    // views
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.AccentColorButton primaryButton;
    @NonNull
    public final android.widget.TextView bodyText;
    @NonNull
    public final com.garlevio.android.voicestorm.customviews.AccentColorButton secondaryButton;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // variables
    @Nullable
    private com.garlevio.android.voicestorm.MUCActivity.MUCGateFragment mFragment;
    // listeners
    private OnClickListenerImpl declineClickListener;
    private OnClickListenerImpl1 agreeClickListener;

    private long mDirtyFlags = -1L;

    public FragmentMucGateBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // No observed local fields; the fragment is a plain value.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.primaryButton = (com.garlevio.android.voicestorm.customviews.AccentColorButton) bindings[2];
        // Both buttons have their tags cleared because each receives a bound listener.
        this.primaryButton.setTag(null);
        this.bodyText = (android.widget.TextView) bindings[4];
        this.secondaryButton = (com.garlevio.android.voicestorm.customviews.AccentColorButton) bindings[1];
        this.secondaryButton.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x2 marks a full rebind; mask 0x3 covers it together with the fragment bit.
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
    public void setFragment(@Nullable com.garlevio.android.voicestorm.MUCActivity.MUCGateFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    /**
     * Only id 30 is known; any other id returns false, and a value of the wrong type fails with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (30 == variableId) {
            setFragment((com.garlevio.android.voicestorm.MUCActivity.MUCGateFragment) variable);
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
        // Takes and clears the bits under the lock, so changes made during this pass wait for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.garlevio.android.voicestorm.MUCActivity.MUCGateFragment fragment = mFragment;
        android.view.View.OnClickListener declineListener = null;
        android.view.View.OnClickListener agreeListener = null;

        // Mask 0x3 means the fragment changed or a full rebind. Each listener is created at most
        // once and then re-pointed at the current fragment, so both always refer to the same
        // fragment. With a null fragment both stay null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (fragment != null) {
                    // read fragment::onDeclineClick
                    declineListener = (((declineClickListener == null) ? (declineClickListener = new OnClickListenerImpl()) : declineClickListener).setValue(fragment));
                    // read fragment::onAgreeClick
                    agreeListener = (((agreeClickListener == null) ? (agreeClickListener = new OnClickListenerImpl1()) : agreeClickListener).setValue(fragment));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The agree handler goes on primaryButton and the decline handler on secondaryButton;
            // null clears any listener an earlier pass attached.
            this.primaryButton.setOnClickListener(agreeListener);
            this.secondaryButton.setOnClickListener(declineListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.garlevio.android.voicestorm.MUCActivity.MUCGateFragment value;
        /**
         * Returns this, or null for a null fragment, so the result can be passed straight to
         * setOnClickListener.
         */
        public OnClickListenerImpl1 setValue(com.garlevio.android.voicestorm.MUCActivity.MUCGateFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // value is non-null here because the listener is attached only after setValue received
            // a fragment.
            this.value.onAgreeClick(view); 
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.garlevio.android.voicestorm.MUCActivity.MUCGateFragment value;
        /**
         * Same contract as the agree listener: stores the fragment and returns null for null.
         */
        public OnClickListenerImpl setValue(com.garlevio.android.voicestorm.MUCActivity.MUCGateFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Forwards the clicked view to the fragment's decline handler.
            this.value.onDeclineClick(view); 
        }
    }

    @NonNull
    public static FragmentMucGateBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentMucGateBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentMucGateBinding>inflate(inflater, com.sage.voices.R.layout.fragment_muc_gate, root, attachToRoot, bindingComponent);
    }
    /**
     * The view's tag must match this layout's tag string, otherwise a RuntimeException naming the
     * actual tag is thrown.
     */
    @NonNull
    public static FragmentMucGateBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_muc_gate_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMucGateBinding(bindingComponent, view);
    }
}
