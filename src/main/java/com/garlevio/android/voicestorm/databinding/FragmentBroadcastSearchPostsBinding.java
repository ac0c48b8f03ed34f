/*
 * Holds the views of a post-search layout: a linear root, plus a search edit field and a
 * RecyclerView for results, both found by resource id. The layout declares no variables, so
 * setVariable rejects every id. executeBindings only clears the dirty flag, so the binding writes
 * nothing to its views. Text and list contents are reached through the public fields.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sage.voices.R;

public class FragmentBroadcastSearchPostsBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The search_posts id fills slot 1 and select_searched_posts fills slot 2. The constructor
        // casts these to the edit field and the recycler view.
        sViewsWithIds.put(R.id.search_posts, 1);
        sViewsWithIds.put(R.id.select_searched_posts, 2);
    }
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final EditText searchEdit;
    @NonNull
    public final RecyclerView searchResultsList;

    private long dirtyFlags = -1;
    public FragmentBroadcastSearchPostsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.root = (LinearLayout) bindings[0];
        // Only the root is found through a binding tag, so only its tag is cleared.
        this.root.setTag(null);
        this.searchEdit = (EditText) bindings[1];
        this.searchResultsList = (RecyclerView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // With no variables, a single bit is enough to record that a pass is pending.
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
        // Always returns false, because no variable id belongs to this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the only effect, and it makes hasPendingBindings report false.
            // No view is written.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentBroadcastSearchPostsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentBroadcastSearchPostsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentBroadcastSearchPostsBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_search_posts, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentBroadcastSearchPostsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this layout's name and index 0. Any other tag, including
        // null, throws.
        if (!"layout/fragment_broadcast_search_posts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSearchPostsBinding(bindingComponent, view);
    }

}
