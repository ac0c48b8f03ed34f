/*
 * Holds references to a post snippet layout: the PostSnippetView root, title TextView, ImageView
 * and description TextView. Nothing is bound, so executeBindings only clears the flag raised by
 * invalidateAll in the constructor. bind creates an instance only for a root carrying this
 * layout's tag.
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

import com.garlevio.android.voicestorm.customviews.PostSnippetView;
import com.sage.voices.R;

public class IncludePostSnippetViewBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdToIndex;

    static {
        includedLayouts = null;
        viewIdToIndex = new SparseIntArray();
        // The three child views are found by id and fill slots 1–3 of the four-slot array; slot 0
        // is the root.
        viewIdToIndex.put(R.id.post_snippet_title, 1);
        viewIdToIndex.put(R.id.post_snippet_image, 2);
        viewIdToIndex.put(R.id.post_snippet_description, 3);
    }

    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final PostSnippetView snippetView;
    @NonNull
    public final ImageView snippetImage;
    @NonNull
    public final TextView titleText;
    private long dirtyFlags;

    public IncludePostSnippetViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1;
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdToIndex);
        this.descriptionText = (TextView) bindings[3];
        this.snippetImage = (ImageView) bindings[2];
        this.titleText = (TextView) bindings[1];
        this.snippetView = (PostSnippetView) bindings[0];
        // Only the root carried a binding tag, so only its tag is cleared.
        this.snippetView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 only keeps hasPendingBindings true until executeBindings runs.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static IncludePostSnippetViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/include_post_snippet_view_0".equals(view.getTag())) {
            return new IncludePostSnippetViewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
