/*
 * Exposes the message text and date text inside the MessageView root of the
 * item_conversation_message_user layout; unlike the default message row it has no sender image,
 * and it binds no variables. bind validates the root tag, and the constructor maps the views and
 * schedules one pass that only clears the dirty flag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.garlevio.android.voicestorm.customviews.MessageView;
import com.sage.voices.R;

public class ItemConversationMessageUserBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.message_view_message, 1);
        // The two child views are located by id into slots 1 and 2; slot 0 is the MessageView
        // root, hence three slots.
        viewIdMap.put(R.id.message_view_date, 2);
    }

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView messageText;
    private long dirtyFlags = -1L;
    /**
     * The root stays private; callers reach only the message and date views.
     */
    @NonNull
    private final MessageView messageView;

    public ItemConversationMessageUserBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap);
        this.messageView = (MessageView) bindings[0];
        this.messageView.setTag(null);
        this.dateText = (TextView) bindings[2];
        this.messageText = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Makes hasPendingBindings report true until executeBindings clears this bit.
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
        // No variable id is accepted, since there is none to bind.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the pending flag; no view is updated here.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @NonNull
    public static ItemConversationMessageUserBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without exactly this tag, including one with no tag, makes bind throw.
        if (!"layout/item_conversation_message_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemConversationMessageUserBinding(bindingComponent, view);
    }

}
