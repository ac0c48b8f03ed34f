/*
 * Gives callers direct access to the snippet image and description views of the
 * item_broadcast_search_post layout. It declares no variables, so nothing is written to the views
 * here. The constructor maps the three views and schedules one pass, and executeBindings does
 * nothing but clear the dirty flag set by invalidateAll.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

public class ItemBroadcastSearchPostBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.post_snippet_image, 1);
        // The image and description are located by id into slots 1 and 2; slot 0 is the root
        // layout, which is why the constructor asks for three slots.
        viewIdMap.put(R.id.post_snippet_description, 2);
    }

    @NonNull
    public final TextView description;

    @NonNull
    public final ImageView snippetImage;
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public ItemBroadcastSearchPostBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.description = (TextView) bindings[2];
        this.snippetImage = (ImageView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit is enough with no variables; hasPendingBindings reports true from here
            // until executeBindings clears it.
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
        // Every variable id is rejected, since there is none to bind.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only resets the flag; there is no expression to evaluate.
            dirtyFlags = 0;
        }
    }

    @NonNull
    public static ItemBroadcastSearchPostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemBroadcastSearchPostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_broadcast_search_post, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemBroadcastSearchPostBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without exactly this tag, including one with no tag at all, makes bind throw.
        if (!"layout/item_broadcast_search_post_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemBroadcastSearchPostBinding(bindingComponent, view);
    }
}
