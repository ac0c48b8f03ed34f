/*
 * Wraps an inflated new-comment view tree in typed fields, so callers reach the mention editor,
 * the parent comment text, its container and the commenter image without looking them up. The
 * static bind() checks the root's tag and then runs the constructor, which maps the views, records
 * the binding on the root and requests one pass of executeBindings(). The binding has no
 * variables, so setVariable() refuses every id and each pass only clears the flags.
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

import com.linkedin.android.spyglass.ui.RichEditorView;
import com.sage.voices.R;

/**
 * Binding for the new-comment layout. It declares no variables, so invalidateAll() is the only
 * source of a dirty bit, and executeBindings() binds nothing.
 */
public class FragmentNewCommentBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    static {
        // Maps each view ID to its slot in the array that mapBindings() fills, and the constructor
        // reads slots 1 to 4 by these same numbers. Changing a number here means changing the
        // matching cast below.
        sViewsWithIds.put(R.id.new_comment_parent_comment_container, 1);
        sViewsWithIds.put(R.id.new_comment_parent_commenter_image, 2);
        sViewsWithIds.put(R.id.new_comment_parent_comment, 3);
        sViewsWithIds.put(R.id.mentions_edit_text, 4);
    }
    
    // views
    @NonNull
    public final RichEditorView mentionsEditor;
    @NonNull
    public final TextView parentCommentText;
    @NonNull
    public final LinearLayout parentCommentContainer;
    @NonNull
    public final ImageView parentCommenterImage;
    
    /**
     * Starts with every bit set, and the constructor's invalidateAll() replaces it with 0x1 before
     * any pass runs.
     */
    private long dirtyFlags = -1L;

    @NonNull
    private final LinearLayout rootLayout;

    public FragmentNewCommentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Asks for five slots, where slot 0 is the root layout and slots 1 to 4 follow
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mentionsEditor = (RichEditorView) bindings[4];
        this.parentCommentText = (TextView) bindings[3];
        this.parentCommentContainer = (LinearLayout) bindings[1];
        this.parentCommenterImage = (ImageView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag the layout put on the root before setRootTag() records this binding on
        // it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, which costs nothing here because 0x1 is the only bit this
        // binding uses.
        synchronized (this) {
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
        // No variable exists, so every id is refused and the caller learns that this layout did
        // not take it.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false ;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are swapped to zero under the lock, so hasPendingBindings() reports clean
            // after this pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentNewCommentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted, and any other view, including one
        // with a null tag, throws before a binding is built.
        if (!"layout/fragment_new_comment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentNewCommentBinding(bindingComponent, view);
    }

}
