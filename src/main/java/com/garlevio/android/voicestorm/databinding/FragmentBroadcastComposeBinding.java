/*
 * Wires a broadcast compose screen to a BroadcastComposeFragment. setFragment stores the fragment,
 * sets dirty bit 0x1 and requests a rebind. executeBindings then attaches click and checked-change
 * listeners that forward to methods on that fragment. Each forwarding listener is a small holder
 * class cached in a field, so repeated rebinds reuse the same holder and only swap its fragment.
 * When the fragment is null, every listed view gets a null listener. The binding writes no text or
 * images; the edit fields, labels and containers are only exposed as fields.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.broadcast.BroadcastComposeFragment;
import com.sage.voices.R;

public class FragmentBroadcastComposeBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Six views are found by resource id and placed in slots 9 to 14. Slots 0 to 8 hold the
        // root and the views that carry binding tags.
        sViewsWithIds.put(R.id.priority, 9);
        sViewsWithIds.put(R.id.scrollable_content, 10);
        sViewsWithIds.put(R.id.headline, 11);
        sViewsWithIds.put(R.id.message, 12);
        sViewsWithIds.put(R.id.attachment_container, 13);
        sViewsWithIds.put(R.id.attach_item_container, 14);
    }
    @NonNull
    public final ImageView attachImage;
    @NonNull
    public final LinearLayout attachItemContainer;
    @NonNull
    public final ImageView mediaImage;
    @NonNull
    public final RelativeLayout attachmentContainer;
    @NonNull
    public final ImageButton searchButton;
    @NonNull
    public final EditText headlineEdit;
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final EditText messageEdit;
    @NonNull
    public final TextView priorityLabel;
    @NonNull
    public final TextView recipientsText;
    @NonNull
    public final SwitchCompat requireAckSwitch;
    @NonNull
    public final LinearLayout scrollableContent;
    @NonNull
    public final ImageButton sendButton;
    @NonNull
    public final ImageButton addAttachmentButton;
    @NonNull
    public final ImageButton deleteButton;

    /**
     * Read only by executeBindings. Each holder keeps its own reference once its setFragment has
     * run.
     */
    @Nullable
    private BroadcastComposeFragment fragment;
    /**
     * The cached holders are created lazily on the first rebind with a non-null fragment, then
     * reused for the life of the binding.
     */
    private OnClickListenerImpl fragmentShowSenderDialogAndroidViewViewOnClickListernerFragment;
    private OnClickListenerImpl1 fragmentOnAttachClickAndroidViewViewOnClickListernerFragment;
    private OnCheckedChangeListenerImpl fragmentOnCheckChangedRequireAckAndroidWidgetCompoundButtonBooleanOnCheckedChangeListernerFragment;
    private OnClickListenerImpl2 fragmentClearAttachmentsAndroidViewViewOnClickListernerFragment;
    private OnClickListenerImpl3 fragmentOnPlaceholderClickAndroidViewViewOnClickListernerFragment;
    private OnClickListenerImpl4 fragmentOnClickRecipientsAndroidViewViewOnClickListernerFragment;
    private OnClickListenerImpl5 fragmentShowPriorityDialogAndroidViewViewOnClickListernerFragment;
    private long dirtyFlags = -1;
    public FragmentBroadcastComposeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fifteen slots cover indexes 0 to 14, and each cast below reads a fixed index from this
        // array.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.attachImage = (ImageView) bindings[7];
        this.attachImage.setTag(null);
        this.attachItemContainer = (LinearLayout) bindings[14];
        this.mediaImage = (ImageView) bindings[8];
        this.mediaImage.setTag(null);
        this.attachmentContainer = (RelativeLayout) bindings[13];
        this.searchButton = (ImageButton) bindings[5];
        this.searchButton.setTag(null);
        this.headlineEdit = (EditText) bindings[11];
        this.root = (LinearLayout) bindings[0];
        // Only the root and the views that receive listeners have their tags cleared. Views found
        // by id keep theirs.
        this.root.setTag(null);
        this.messageEdit = (EditText) bindings[12];
        this.priorityLabel = (TextView) bindings[9];
        this.recipientsText = (TextView) bindings[1];
        this.recipientsText.setTag(null);
        this.requireAckSwitch = (SwitchCompat) bindings[6];
        this.requireAckSwitch.setTag(null);
        this.scrollableContent = (LinearLayout) bindings[10];
        this.sendButton = (ImageButton) bindings[3];
        this.sendButton.setTag(null);
        this.addAttachmentButton = (ImageButton) bindings[4];
        this.addAttachmentButton.setTag(null);
        this.deleteButton = (ImageButton) bindings[2];
        this.deleteButton.setTag(null);
        setRootTag(root);
        // Forces the first pass, so listeners are attached as soon as bindings execute.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the all-dirty bit. Mask 0x3 in executeBindings matches either it or the
            // fragment bit 0x1.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void setFragment(@Nullable BroadcastComposeFragment fragment) {
        this.fragment = fragment;
        synchronized (this) {
            // The bit is set even when the same fragment is passed again, so the listeners are
            // rebound anyway.
            dirtyFlags |= 0x1L;
        }
        // Notifies with the same id that setVariable routes here.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 30 is accepted. Other ids return false and leave the binding unchanged.
        if (30 == variableId) {
            setFragment((BroadcastComposeFragment) variable);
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
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear happen under the lock, so a setFragment call during binding
            // leaves its bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OnClickListenerImpl fragmentShowSenderDialogAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 fragmentOnAttachClickAndroidViewViewOnClickListener = null;
        OnCheckedChangeListenerImpl fragmentOnCheckChangedRequireAckAndroidWidgetCompoundButtonBooleanCheckedChangeListener = null;
        OnClickListenerImpl2 fragmentClearAttachmentsAndroidViewViewOnClickListener = null;
        OnClickListenerImpl3 fragmentOnPlaceholderClickAndroidViewViewOnClickListener = null;
        // Read once into a local, so every listener below is tied to the same fragment even if the
        // field changes mid-pass.
        com.garlevio.android.voicestorm.broadcast.BroadcastComposeFragment fragment = this.fragment;
        OnClickListenerImpl4 fragmentOnClickRecipientsAndroidViewViewOnClickListener = null;
        OnClickListenerImpl5 fragmentShowPriorityDialogAndroidViewViewOnClickListener = null;

        // If the fragment is null, this block is skipped and every listener local stays null. The
        // writes below then detach the listeners.
        if ((dirtyFlags & 0x3L) != 0) {
            if (fragment != null) {
                // read fragment::showSenderDialog
                {
                    // Read into temp so the field is written only when it is still empty.
                    OnClickListenerImpl temp = fragmentShowSenderDialogAndroidViewViewOnClickListernerFragment;
                    fragmentShowSenderDialogAndroidViewViewOnClickListener = (temp == null) ? (fragmentShowSenderDialogAndroidViewViewOnClickListernerFragment = new OnClickListenerImpl()) : temp;
                }
                // setFragment returns the holder itself here, because the fragment was already
                // checked to be non-null.
                fragmentShowSenderDialogAndroidViewViewOnClickListener = fragmentShowSenderDialogAndroidViewViewOnClickListener.setFragment(fragment);
                // read fragment::onAttachClick
                {
                    OnClickListenerImpl1 temp = fragmentOnAttachClickAndroidViewViewOnClickListernerFragment;
                    fragmentOnAttachClickAndroidViewViewOnClickListener = (temp == null) ? (fragmentOnAttachClickAndroidViewViewOnClickListernerFragment = new OnClickListenerImpl1()) : temp;
                }
                fragmentOnAttachClickAndroidViewViewOnClickListener = fragmentOnAttachClickAndroidViewViewOnClickListener.setFragment(fragment);
                // read fragment::onCheckChangedRequireAck
                {
                    OnCheckedChangeListenerImpl temp = fragmentOnCheckChangedRequireAckAndroidWidgetCompoundButtonBooleanOnCheckedChangeListernerFragment;
                    fragmentOnCheckChangedRequireAckAndroidWidgetCompoundButtonBooleanCheckedChangeListener = (temp == null) ? (fragmentOnCheckChangedRequireAckAndroidWidgetCompoundButtonBooleanOnCheckedChangeListernerFragment = new OnCheckedChangeListenerImpl()) : temp;
                }
                fragmentOnCheckChangedRequireAckAndroidWidgetCompoundButtonBooleanCheckedChangeListener = fragmentOnCheckChangedRequireAckAndroidWidgetCompoundButtonBooleanCheckedChangeListener.setFragment(fragment);
                // read fragment::clearAttachments
                {
                    OnClickListenerImpl2 temp = fragmentClearAttachmentsAndroidViewViewOnClickListernerFragment;
                    fragmentClearAttachmentsAndroidViewViewOnClickListener = (temp == null) ? (fragmentClearAttachmentsAndroidViewViewOnClickListernerFragment = new OnClickListenerImpl2()) : temp;
                }
                fragmentClearAttachmentsAndroidViewViewOnClickListener = fragmentClearAttachmentsAndroidViewViewOnClickListener.setFragment(fragment);
                // read fragment::onPlaceholderClick
                {
                    OnClickListenerImpl3 temp = fragmentOnPlaceholderClickAndroidViewViewOnClickListernerFragment;
                    fragmentOnPlaceholderClickAndroidViewViewOnClickListener = (temp == null) ? (fragmentOnPlaceholderClickAndroidViewViewOnClickListernerFragment = new OnClickListenerImpl3()) : temp;
                }
                fragmentOnPlaceholderClickAndroidViewViewOnClickListener = fragmentOnPlaceholderClickAndroidViewViewOnClickListener.setFragment(fragment);
                // read fragment::onClickRecipients
                {
                    OnClickListenerImpl4 temp = fragmentOnClickRecipientsAndroidViewViewOnClickListernerFragment;
                    fragmentOnClickRecipientsAndroidViewViewOnClickListener = (temp == null) ? (fragmentOnClickRecipientsAndroidViewViewOnClickListernerFragment = new OnClickListenerImpl4()) : temp;
                }
                fragmentOnClickRecipientsAndroidViewViewOnClickListener = fragmentOnClickRecipientsAndroidViewViewOnClickListener.setFragment(fragment);
                // read fragment::showPriorityDialog
                {
                    OnClickListenerImpl5 temp = fragmentShowPriorityDialogAndroidViewViewOnClickListernerFragment;
                    fragmentShowPriorityDialogAndroidViewViewOnClickListener = (temp == null) ? (fragmentShowPriorityDialogAndroidViewViewOnClickListernerFragment = new OnClickListenerImpl5()) : temp;
                }
                fragmentShowPriorityDialogAndroidViewViewOnClickListener = fragmentShowPriorityDialogAndroidViewViewOnClickListener.setFragment(fragment);
            }
        }

        // The same mask guards the writes, so a pass with neither bit set leaves the current
        // listeners in place.
        if ((dirtyFlags & 0x3L) != 0) {
            this.attachImage.setOnClickListener(fragmentOnAttachClickAndroidViewViewOnClickListener);
            // Both the attach image and the media image forward to onAttachClick.
            this.mediaImage.setOnClickListener(fragmentOnAttachClickAndroidViewViewOnClickListener);
            // The search button forwards to clearAttachments, the send button to
            // showPriorityDialog, the add-attachment button to showSenderDialog, and the delete
            // button to onPlaceholderClick.
            this.searchButton.setOnClickListener(fragmentClearAttachmentsAndroidViewViewOnClickListener);
            this.recipientsText.setOnClickListener(fragmentOnClickRecipientsAndroidViewViewOnClickListener);
            // The null third argument means no inverse-binding listener. A toggle only reaches the
            // fragment callback and flows back into no bound value.
            CompoundButtonBindingAdapter.setListeners(this.requireAckSwitch, fragmentOnCheckChangedRequireAckAndroidWidgetCompoundButtonBooleanCheckedChangeListener, null);
            this.sendButton.setOnClickListener(fragmentShowPriorityDialogAndroidViewViewOnClickListener);
            this.addAttachmentButton.setOnClickListener(fragmentShowSenderDialogAndroidViewViewOnClickListener);
            this.deleteButton.setOnClickListener(fragmentOnPlaceholderClickAndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static FragmentBroadcastComposeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastComposeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the fragment_broadcast_compose layout and returns the binding
        // built for it.
        return (FragmentBroadcastComposeBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_compose, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentBroadcastComposeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this layout's name and index 0. Any other tag, including
        // null, throws.
        if (!"layout/fragment_broadcast_compose_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastComposeBinding(bindingComponent, view);
    }

    /**
     * Forwards each switch change to onCheckChangedRequireAck, passing the button and its new
     * checked state.
     */
    public static class OnCheckedChangeListenerImpl implements CompoundButton.OnCheckedChangeListener{

        /**
         * Replaced on every rebind, while the holder instance itself is reused.
         */
        private BroadcastComposeFragment fragment;

        public OnCheckedChangeListenerImpl setFragment(BroadcastComposeFragment fragment) {
            this.fragment = fragment;
            // Returning null for a null fragment lets the caller attach no listener, instead of
            // one whose callback would dereference null.
            return this.fragment == null ? null : this;
        }

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            // Relies on fragment being non-null. executeBindings attaches this holder only after
            // setFragment has returned it.
            this.fragment.onCheckChangedRequireAck(arg0, arg1);

        }
    }
    /**
     * Holder for showSenderDialog, attached to the add-attachment button. Its setFragment follows
     * the same null-returning rule.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{

        private BroadcastComposeFragment fragment;

        public OnClickListenerImpl setFragment(BroadcastComposeFragment fragment) {
            this.fragment = fragment;
            return this.fragment == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.fragment.showSenderDialog(arg0);

        }
    }
    /**
     * Holder for onAttachClick, shared by the attach image and the media image.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{

        private BroadcastComposeFragment fragment;

        public OnClickListenerImpl1 setFragment(BroadcastComposeFragment fragment) {
            this.fragment = fragment;
            return this.fragment == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.fragment.onAttachClick(arg0);

        }
    }
    /**
     * Holder for clearAttachments, attached to the search button.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{

        private BroadcastComposeFragment fragment;

        public OnClickListenerImpl2 setFragment(BroadcastComposeFragment fragment) {
            this.fragment = fragment;
            return this.fragment == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.fragment.clearAttachments(arg0);

        }
    }
    /**
     * Holder for onPlaceholderClick, attached to the delete button.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{

        private BroadcastComposeFragment fragment;

        public OnClickListenerImpl3 setFragment(BroadcastComposeFragment fragment) {
            this.fragment = fragment;
            return this.fragment == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.fragment.onPlaceholderClick(arg0);

        }
    }
    /**
     * Holder for onClickRecipients, attached to the recipients text.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{

        private BroadcastComposeFragment fragment;

        public OnClickListenerImpl4 setFragment(BroadcastComposeFragment fragment) {
            this.fragment = fragment;
            return this.fragment == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.fragment.onClickRecipients(arg0);

        }
    }
    /**
     * Holder for showPriorityDialog, attached to the send button.
     */
    public static class OnClickListenerImpl5 implements android.view.View.OnClickListener{

        private BroadcastComposeFragment fragment;

        public OnClickListenerImpl5 setFragment(BroadcastComposeFragment fragment) {
            this.fragment = fragment;
            return this.fragment == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.fragment.showPriorityDialog(arg0);

        }
    }
}
