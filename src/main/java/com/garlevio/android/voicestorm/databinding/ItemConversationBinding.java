/*
 * Gives direct access to the root, user image, user name and message views of the
 * item_conversation layout. It has no variables, so callers set the views' content themselves.
 * Only bind is offered; it checks the root tag before the constructor maps the views and schedules
 * one pass that does nothing but clear the dirty flag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

public class ItemConversationBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.user_image, 1);
        viewIdMap.put(R.id.user_name, 2);
        // Three views are located by id into slots 1 to 3 of the four-slot bindings array; slot 0
        // is the root.
        viewIdMap.put(R.id.message, 3);
    }

    @NonNull
    public final TextView messageText;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final ImageView userImage;

    @NonNull
    public final TextView userName;
    private long dirtyFlags = -1L;

    public ItemConversationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageText = (TextView) bindings[3];
        this.userImage = (ImageView) bindings[1];
        this.userName = (TextView) bindings[2];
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
    public static ItemConversationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without exactly this tag, including one with no tag, makes bind throw.
        if (!"layout/item_conversation_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemConversationBinding(bindingComponent, view);
    }
}
