/*
 * Holds references to the hero item's views (the root frame, a subscriptions selector with its
 * text and a drop-down image) looked up by resource id; it declares no variables or expressions,
 * so a binding pass only clears the dirty flag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

public class ItemHeroBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the three child view ids to slots 1 to 3; slot 0 is the root frame.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final ImageView dropDownImage;
    @NonNull
    private final FrameLayout rootFrame;
    @NonNull
    public final TextView subscriptionText;
    @NonNull
    public final LinearLayout subscriptionsSelector;
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.subscriptions_selector, 1);
        sViewsWithIds.put(R.id.subscription_text, 2);
        sViewsWithIds.put(R.id.drop_down_image, 3);
    }

    public ItemHeroBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.dropDownImage = (ImageView) bindings[3];
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.subscriptionText = (TextView) bindings[2];
        this.subscriptionsSelector = (LinearLayout) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag and nothing reads it; it only makes hasPendingBindings report
            // work until the next pass.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no expressions, a pass only clears the flags; the local copy is never used.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ItemHeroBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged for this layout is accepted; anything else throws.
        if ("layout/item_hero_0".equals(view.getTag())) {
            return new ItemHeroBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
