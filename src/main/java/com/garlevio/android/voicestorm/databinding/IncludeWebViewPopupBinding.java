/*
 * Holds typed references to a popup's container, web view and close button, and offers inflate and
 * bind entry points for that layout. Both inflate overloads end in DataBindingUtil.inflate with
 * the popup layout, and the shorter one fills in the default binding component. bind instead wraps
 * an existing view after checking its tag. No variables or expressions are bound, so the
 * dirty-flag cycle in invalidateAll and executeBindings only records and clears the
 * initial-binding bit.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IncludeWebViewPopupBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The web view takes slot 1 and the close image takes slot 2; slot 0 is the container
        // root, whose tag is cleared in the constructor.
        sViewsWithIds.put(com.sage.voices.R.id.web_view_popup_webview, 1);
        sViewsWithIds.put(com.sage.voices.R.id.web_view_popup_close_x, 2);
    }
    // views
    @NonNull
    public final android.widget.ImageView closeButton;
    @NonNull
    public final android.widget.FrameLayout popupContainer;
    @NonNull
    public final android.webkit.WebView webView;

    public IncludeWebViewPopupBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 3 slots: the container at index 0 plus the two children mapped by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.closeButton = (android.widget.ImageView) bindings[2];
        this.webView = (android.webkit.WebView) bindings[1];
        this.popupContainer = (android.widget.FrameLayout) bindings[0];
        this.popupContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Even with nothing to apply, this makes hasPendingBindings return true until
                // executeBindings next runs and zeroes the flags.
                mDirtyFlags = 0x1L;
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

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable) {
        return false;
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
        synchronized(this) {
            // Clearing the flags is the whole pass: afterward hasPendingBindings returns false
            // until invalidateAll is called again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag, bit 0: initial binding
    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static IncludeWebViewPopupBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form, passing the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static IncludeWebViewPopupBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<IncludeWebViewPopupBinding>inflate(inflater, com.sage.voices.R.layout.include_web_view_popup, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static IncludeWebViewPopupBinding bind(@NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged as the root of this layout passes; a mismatched or null tag throws,
        // and the message includes the tag that was found.
        if (!"layout/include_web_view_popup_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IncludeWebViewPopupBinding(bindingComponent, view);
    }
}
