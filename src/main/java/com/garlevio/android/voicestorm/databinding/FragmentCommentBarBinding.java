/*
 * Binds the comment bar layout, a frame that holds a single rich comment editor view, which the
 * caller gets as a field. There are no variables or observed fields: the constructor maps two
 * slots, tags the root and requests a rebind, and executeBindings only resets the one dirty bit.
 * Callers create it through inflate, or through bind on a view already inflated from the matching
 * layout.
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
import android.widget.FrameLayout;

import com.garlevio.android.voicestorm.discussions.RichCommentEditorView;
import com.sage.voices.R;

/**
 * Binding for the comment bar: the rich comment editor. It has no variables.
 */
public class FragmentCommentBarBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The editor is slot 1, after the root at 0, which matches the count of 2 passed to
        // mapBindings.
        sViewsWithIds.put(R.id.rich_comment_editor, 1);
    }
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    public final RichCommentEditorView richCommentEditor;

    private long mDirtyFlags = -1;

    public FragmentCommentBarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // A cast failure here means the layout's editor element is no longer of this view class.
        this.richCommentEditor = (RichCommentEditorView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only bit. hasPendingBindings stays true until the scheduled
            // executeBindings clears it.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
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
    }

    @NonNull
    public static FragmentCommentBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * A null component is accepted here and passed to DataBindingUtil unchanged.
     */
    @NonNull
    public static FragmentCommentBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_comment_bar, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentCommentBarBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag. Any other tag, or a null one, throws a
        // RuntimeException that reports the tag found.
        if (!"layout/fragment_comment_bar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCommentBarBinding(bindingComponent, view);
    }
}
