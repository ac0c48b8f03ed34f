/*
 * Binds a survey option to an icon and a text view that arrive as separate root views rather than
 * under one parent. The constructor maps both roots into two slots, clears their tags and sets bit
 * 1 of mDirtyFlags through invalidateAll. executeBindings copies mOption, reads its images map and
 * its text when the option is non-null, and pushes them to the views whenever bit 0 or bit 1 is
 * set. The icon's visibility follows whether the images map exists, and the text goes both to the
 * plain text setter and to BindingAdapters.setTextOrGone.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class IncludeSurveyOptionViewsBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.ImageView optionIcon;
    @NonNull
    private final android.widget.TextView optionText;
    // variables
    @Nullable
    private com.garlevio.dsapi.v1.type.DsApiOption mOption;

    public IncludeSurveyOptionViewsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The first root serves as this binding's root for the base class, while setRootTag below
        // tags all of the roots.
        super(bindingComponent, roots[0], 0);
        final Object[] bindings = mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds);
        this.optionIcon = (android.widget.ImageView) bindings[0];
        this.optionIcon.setTag(null);
        this.optionText = (android.widget.TextView) bindings[1];
        this.optionText.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 is the initial-binding flag and bit 0 marks a new option; the 0x3 mask in
                // executeBindings reacts to either one.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
        java.util.HashMap<java.lang.String,com.garlevio.dsapi.v1.type.DsApiImageInfo> optionImages = null;
        java.lang.String optionTextText = null;
        boolean optionImagesNotNull = false;

        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The option is read once here, so the whole pass uses one option even if mOption changes
        // meanwhile.
        com.garlevio.dsapi.v1.type.DsApiOption option = mOption;
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null option, images and text stay null. The icon then gets false for
                // visibility and a null image map, and the text view gets null.
                if (option != null) {
                    // read option.images
                    optionImages = option.images;
                    // read option.text
                    optionTextText = option.text;
                }

                // read (option.images) != null
                optionImagesNotNull = (optionImages) != (null);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.optionIcon, optionImagesNotNull);
            // Only the images map is supplied; every other argument is passed as null or 0.
            com.garlevio.android.voicestorm.BindingAdapters.loadMappedImage(this.optionIcon, optionImages, (java.lang.String)null, (com.garlevio.android.voicestorm.BindingAdapters.OnImageLoadedListener)null, 0L, (com.squareup.picasso.Transformation)null);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.optionText, optionTextText);
            com.garlevio.android.voicestorm.BindingAdapters.setTextOrGone(this.optionText, optionTextText);
        }
    }
    // dirty flag, bit 0: option, bit 1: initial binding
    private long mDirtyFlags = 0xffffffffffffffffL;
}
