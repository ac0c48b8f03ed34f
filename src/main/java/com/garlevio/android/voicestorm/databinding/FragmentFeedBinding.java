/*
 * Binds the feed layout's recycler view to a post adapter and exposes the empty-categories view,
 * its button and the loading bar as fields. setAdapter stores the adapter, sets bit 0x2 and
 * schedules a rebind; executeBindings then hands the adapter to the recycler view. setFragment
 * sets bit 0x1, which no test in executeBindings reads, and 0x4 marks a full invalidation. The
 * dirty mask is guarded by synchronized(this).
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garlevio.android.voicestorm.feed.FeedFragment;
import com.sage.voices.R;

/**
 * Binding for the feed: the post list, which shows the adapter variable, the empty-categories
 * view with its manage-feed button, and the loading bar. The fragment variable is only stored.
 */
public class FragmentFeedBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The recycler view isn't listed here; it fills slot 1 through its tag, which the
        // constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.empty_categories_view, 2);
        sViewsWithIds.put(R.id.manage_feed_button, 3);
        sViewsWithIds.put(R.id.loading_bar, 4);
    }
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final LinearLayout emptyCategoriesView;
    @NonNull
    public final Button manageFeedButton;
    @NonNull
    public final ProgressBar loadingBar;
    @Nullable
    private FeedFragment fragment;
    @Nullable
    private FeedFragment.PostAdapter adapter;

    private long mDirtyFlags = -1;

    public FragmentFeedBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root, the recycler view, the empty-categories view, the button and the
        // loading bar.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        this.emptyCategoriesView = (LinearLayout) bindings[2];
        this.manageFeedButton = (Button) bindings[3];
        this.loadingBar = (ProgressBar) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the full-invalidation bit, kept apart from the two variable bits 0x1 and 0x2.
            mDirtyFlags = 0x4L;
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

    public void setFragment(@Nullable FeedFragment fragment) {
        this.fragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers with id 30, which setVariable routes here.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setAdapter(@Nullable FeedFragment.PostAdapter adapter) {
        this.adapter = adapter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers with id 4, which setVariable routes here.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Nullable
    public FeedFragment.PostAdapter getAdapter() {
        // Returns the stored adapter, which differs from the recycler view's current adapter until
        // the next pass runs.
        return adapter;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 30 and 4 route to their setters and return true; any other id returns false. A
        // mismatched type throws ClassCastException at the cast.
        if (30 == variableId) {
            setFragment((FeedFragment) variable);
        }
        else if (4 == variableId) {
            setAdapter((FeedFragment.PostAdapter) variable);
        }
        else {
            return false;
        }
        return true;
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
        FeedFragment.PostAdapter adapter = this.adapter;
        // 0x6 matches the adapter bit or full invalidation. For example, after only setFragment
        // the mask is 0x1, and 0x1 & 0x6 is 0, so the adapter isn't reset. After setAdapter the
        // mask is 0x2, and the recycler view receives the new adapter.
        if ((dirtyFlags & 0x6L) != 0) {
            // A null adapter leaves the list with no adapter.
            this.recyclerView.setAdapter(adapter);
        }
    }

    @NonNull
    public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates fragment_feed and returns its binding; the view is attached to root only when
        // attachToRoot is true.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_feed, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentFeedBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws unless the view still has this layout's root tag; a view that was already bound
        // has had that tag cleared.
        if (!"layout/fragment_feed_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentFeedBinding(bindingComponent, view);
    }
}
