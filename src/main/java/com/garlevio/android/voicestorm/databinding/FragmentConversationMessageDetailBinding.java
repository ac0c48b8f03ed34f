/*
 * Wires a conversation screen's send button to the fragment's sendMessage method and exposes the
 * message list and reply field as fields. setFragment, or setVariable with id 30, stores the
 * fragment, sets dirty bit 0x1 and schedules a rebind. executeBindings then builds or reuses one
 * click listener and attaches it. Bit 0x2 marks a full invalidation, so the first pass after
 * construction sets the button's listener even if no fragment was given. Setters and the bind pass
 * share the dirty mask, which synchronized(this) guards.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garlevio.android.voicestorm.messaging.MessageDetailFragment;
import com.sage.voices.R;

/**
 * Binding for a conversation: the message list, the reply field and a send button that calls
 * fragment.sendMessage.
 */
public class FragmentConversationMessageDetailBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only id-mapped views are listed; the send button still fills slot 3 and is reached
        // through its tag, which the constructor then clears.
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.message_edit, 2);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final EditText messageEdit;
    @NonNull
    private final Button sendButton;
    @Nullable
    private MessageDetailFragment fragment;
    @Nullable
    private OnClickListenerImpl sendMessageClickListener;

    private long mDirtyFlags = -1;

    public FragmentConversationMessageDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots: the root, the list, the reply field and the send button.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.messageEdit = (EditText) bindings[2];
        this.sendButton = (Button) bindings[3];
        // Clears the tag that mapBindings used to place the button in slot 3.
        this.sendButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the full-invalidation bit, kept apart from the fragment bit 0x1 so that
            // either one alone triggers the listener block.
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

    public void setFragment(@Nullable MessageDetailFragment fragment) {
        // The field is written before the flag is set, so the pass that requestRebind schedules
        // reads the new fragment.
        this.fragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers with id 30, the same id that setVariable routes to this setter.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true only for id 30; a value of another type there fails the cast with
        // ClassCastException.
        if (30 == variableId) {
            setFragment((MessageDetailFragment) variable);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MessageDetailFragment fragment = this.fragment;
        View.OnClickListener sendListener = null;
        // 0x3 matches the fragment bit or the full-invalidation bit. For example, after
        // setFragment the mask is 0x1, and 0x1 & 0x3 is nonzero, so the listener is set again.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null fragment leaves the listener null, which removes it from the button.
            if (fragment != null) {
                // One listener instance is reused across passes; only the fragment it forwards to
                // is swapped.
                sendListener = ((sendMessageClickListener == null) ? (sendMessageClickListener = new OnClickListenerImpl()) : sendMessageClickListener).setValue(fragment);
            }
            this.sendButton.setOnClickListener(sendListener);
        }
    }

    /**
     * Forwards a click to the stored fragment's sendMessage, passing the clicked view.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private MessageDetailFragment value;

        public OnClickListenerImpl setValue(MessageDetailFragment value) {
            this.value = value;
            // Returns itself only when it is given a fragment, so a null fragment yields no
            // listener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.value.sendMessage(view);
        }
    }

    @NonNull
    public static FragmentConversationMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentConversationMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates fragment_conversation_message_detail and returns its binding; the view is
        // attached to root only when attachToRoot is true.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_conversation_message_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentConversationMessageDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws unless the view still has this layout's root tag, which the constructor clears on
        // success.
        if (!"layout/fragment_conversation_message_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentConversationMessageDetailBinding(bindingComponent, view);
    }
}
