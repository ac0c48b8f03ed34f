/*
 * Wraps the notification view tree (a swipe-refresh root, the list, two progress bars and a
 * message text) and carries one variable, the list adapter. A caller sets the adapter through
 * setAdapter() or through setVariable() with id 4. The setter records bit 0x1 and requests a
 * rebind, and the later executeBindings() pass hands the adapter to the RecyclerView. Instances
 * come from inflate(), which falls back to the default binding component, or from bind(), which
 * first checks the root's tag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.sage.voices.R;

/**
 * Binding for the notification layout. Bit 0x1 marks the adapter variable and bit 0x2 is the
 * full-refresh bit set by invalidateAll(). executeBindings() tests both with the mask 0x3.
 */
public class FragmentNotificationBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    static {
        // Only the views with IDs get slots here, 2 to 4. The list at slot 1 and the root at slot
        // 0 are not in this table, and the constructor clears their tags after mapping.
        sViewsWithIds.put(R.id.notification_progress, 2);
        sViewsWithIds.put(R.id.notifications_text_msg, 3);
        sViewsWithIds.put(R.id.notification_loading_more, 4);
    }
    
    // views
    @NonNull
    public final ProgressBar loadingMoreProgress;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView notificationList;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    // variables
    @Nullable
    private NotificationFragment.Adapter mAdapter;
    
    private long dirtyFlags = -1L;

    public FragmentNotificationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.loadingMoreProgress = (ProgressBar) bindings[4];
        this.progressBar = (ProgressBar) bindings[2];
        this.notificationList = (RecyclerView) bindings[1];
        this.notificationList.setTag(null);
        this.messageText = (TextView) bindings[3];
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // Sets the flags to 0x2, so the first pass runs the adapter binding even before any
        // adapter is set and hands the list a null adapter.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // A full refresh replaces any pending bits, and 0x2 alone still matches the 0x3
                // mask, so the adapter binding is not lost.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }
    /**
     * Stores the adapter before marking bit 0x1, so an already scheduled pass reads the new value,
     * and the OR keeps a pending full-refresh bit. Setting the same adapter twice still marks it
     * dirty and rebinds.
     */
    public void setAdapter(@Nullable NotificationFragment.Adapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Reports the change under id 4, the same id that setVariable() matches.
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public NotificationFragment.Adapter getAdapter() {
        return mAdapter;
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false without touching state, and a value of the wrong type for id
        // 4 fails at the cast.
        if (4 == variableId) {
            setAdapter((NotificationFragment.Adapter) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false ;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        NotificationFragment.Adapter adapter = mAdapter;
        // For example, after setAdapter() alone the flags are 0x1, and 0x1 & 0x3 is non-zero, so
        // the list gets the adapter. A pass that finds the flags at 0 leaves the list untouched.
        if ((dirtyFlags & 0x3L) != 0) {
            this.notificationList.setAdapter(adapter);
        }
    }
    @NonNull
    public static FragmentNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentNotificationBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_notification, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentNotificationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_notification_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentNotificationBinding(bindingComponent, view);
    }

}
