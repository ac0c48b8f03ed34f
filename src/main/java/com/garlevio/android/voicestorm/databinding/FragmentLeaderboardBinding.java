/*
 * Holds the leaderboard screen's views and pushes three of its four variables into them: the
 * adapter into the recycler view, the user into the included item row and its visibility, and the
 * header text into the header label. Each setter stores its value, sets its own dirty bit,
 * notifies callbacks and schedules a rebind. executeBindings then updates only the views whose
 * bit, or the invalidate bit 0x10, is set. Invalidation and pending checks are passed down to the
 * included row, and its own pending work runs at the end of the same pass.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.databinding.ItemLeaderboardBinding;
import com.garlevio.android.voicestorm.leaderboard.LeaderboardFragment;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.sage.voices.R;

/**
 * Binding for a leaderboard: the header text, the current user's row (an included leaderboard item,
 * hidden without a user) and the ranking list, which shows the adapter variable. The fragment
 * variable is only stored.
 */
public class FragmentLeaderboardBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 1, the content layout, includes item_leaderboard, and the row's binding is placed
        // in slot 3 of the five.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, new String[] {"item_leaderboard"},
            new int[] {3},
            new int[] {R.layout.item_leaderboard});
        sViewsWithIds = null;
    }
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    private final LinearLayout contentLayout;
    @NonNull
    private final TextView headerLabel;
    @Nullable
    public final ItemLeaderboardBinding itemBinding;
    @NonNull
    private final RecyclerView recyclerView;
    @Nullable
    private LeaderboardFragment fragment;
    @Nullable
    private LeaderboardFragment.Adapter adapter;
    @Nullable
    private DsApiLeaderboardUser user;
    @Nullable
    private String headerText;

    /**
     * The constructor's invalidateAll overwrites the -1 with 0x10. The variable bits are fragment
     * 0x1, adapter 0x2, user 0x4 and header text 0x8.
     */
    private long mDirtyFlags = -1;

    public FragmentLeaderboardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.headerLabel = (TextView) bindings[2];
        this.headerLabel.setTag(null);
        this.itemBinding = (ItemLeaderboardBinding) bindings[3];
        // Marks the included row as contained in this binding, so it is rebound along with it.
        setContainedBinding(this.itemBinding);
        this.recyclerView = (RecyclerView) bindings[4];
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x10L;
        }
        // The included row is invalidated too, so a full rebind refreshes it as well.
        itemBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work queued only on the included row still counts as pending here.
        if (itemBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void setFragment(@Nullable LeaderboardFragment fragment) {
        this.fragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setAdapter(@Nullable LeaderboardFragment.Adapter adapter) {
        this.adapter = adapter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Nullable
    public LeaderboardFragment.Adapter getAdapter() {
        return adapter;
    }

    public void setUser(@Nullable DsApiLeaderboardUser user) {
        this.user = user;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }

    public void setHeaderText(@Nullable String headerText) {
        this.headerText = headerText;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(92);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each known id goes to its setter, which casts the value to that setter's type; an id for
        // another layout returns false.
        if (30 == variableId) {
            setFragment((LeaderboardFragment) variable);
        }
        else if (4 == variableId) {
            setAdapter((LeaderboardFragment.Adapter) variable);
        }
        else if (74 == variableId) {
            setUser((DsApiLeaderboardUser) variable);
        }
        else if (92 == variableId) {
            setHeaderText((String) variable);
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
            // Copy-and-clear under the lock: a bit set by a setter after the copy survives for the
            // next pass.
            mDirtyFlags = 0;
        }
        LeaderboardFragment.Adapter adapter = this.adapter;
        DsApiLeaderboardUser user = this.user;
        String headerText = this.headerText;
        // Example: after setUser alone the flags are 0x4. 0x4 & 0x12 is 0 and 0x4 & 0x18 is 0, but
        // 0x4 & 0x14 is 0x4, so only the user row and its visibility change.
        if ((dirtyFlags & 0x12L) != 0) {
            this.recyclerView.setAdapter(adapter);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            itemBinding.setLeaderboardUser(user);
            // The row is shown only when a user is set; a null user is also handed to the row
            // binding as null.
            BindingAdapters.setVisible(itemBinding.getRoot(), user != null);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            TextViewBindingAdapter.setText(this.headerLabel, headerText);
            BindingAdapters.setTextOrGone(this.headerLabel, headerText);
        }
        // Runs the included row's bindings now, so the user set above reaches its views in this
        // same pass rather than a later one.
        executeBindingsOn(itemBinding);
    }

    @NonNull
    public static FragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_leaderboard, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentLeaderboardBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a mismatch or a missing tag throws before any
        // field is mapped.
        if (!"layout/fragment_leaderboard_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLeaderboardBinding(bindingComponent, view);
    }
}
