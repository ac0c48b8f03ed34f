/*
 * Exposes the sender image, message text and date text inside the MessageView root of the
 * item_conversation_message_default layout, with no variables to bind. bind validates the root
 * tag; the constructor then maps the views, clears the root's tag and schedules one pass whose
 * only effect is to clear the dirty flag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.customviews.MessageView;
import com.sage.voices.R;

public class ItemConversationMessageDefaultBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.message_view_sender_image, 1);
        viewIdMap.put(R.id.message_view_message, 2);
        // The three child views are located by id into slots 1 to 3; slot 0 is the MessageView
        // root, hence four slots.
        viewIdMap.put(R.id.message_view_date, 3);
    }

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ImageView senderImage;
    private long dirtyFlags = -1L;
    /**
     * The root is kept private; callers reach only the three child views through the public
     * fields.
     */
    @NonNull
    private final MessageView messageView;

    public ItemConversationMessageDefaultBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap);
        this.messageView = (MessageView) bindings[0];
        this.messageView.setTag(null);
        this.dateText = (TextView) bindings[3];
        this.messageText = (TextView) bindings[2];
        this.senderImage = (ImageView) bindings[1];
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
    public static ItemConversationMessageDefaultBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without exactly this tag, including one with no tag, makes bind throw.
        if (!"layout/item_conversation_message_default_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemConversationMessageDefaultBinding(bindingComponent, view);
    }

}
