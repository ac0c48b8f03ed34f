/*
 * Binds the manager broadcast screen, a frame layout holding a compose button, a list, a loading
 * indicator and an empty-state card. The button's text color follows an Integer variable. Its
 * clicks go through a numbered callback into _internalCallbackOnClick, which reads the current
 * fragment and calls composeBroadcast. Because the fragment is read at click time, the listener is
 * attached only on a full refresh, and later fragment changes need no view update.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment;
import com.garlevio.android.voicestorm.customviews.LinkButton;
import com.sage.voices.R;

public class FragmentManagerBroadcastBinding extends ViewDataBinding implements OnClickListener.Listener  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Four views without binding tags are found by id into slots 2 to 5; the button (slot 1)
        // and the root (slot 0) are found by tag.
        sViewsWithIds.put(R.id.manager_broadcast_listview, 2);
        sViewsWithIds.put(R.id.lower_broadcast_loading, 3);
        sViewsWithIds.put(R.id.empty_card, 4);
        sViewsWithIds.put(R.id.empty_title, 5);
    }
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    public final LinkButton broadcastButton;
    @NonNull
    public final RecyclerView listView;
    @NonNull
    public final LinearLayout emptyCard;
    @NonNull
    public final TextView emptyTitle;
    @NonNull
    public final ProgressBar loadingProgress;
    @Nullable
    private Integer textColor;
    @Nullable
    private ManagerBroadcastFragment fragment;
    /**
     * One callback instance with source id 1, created in the constructor and reused on every pass.
     */
    @Nullable
    private final View.OnClickListener mCallback2;
    /**
     * Bits: 0x1 text color, 0x2 fragment, 0x4 full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentManagerBroadcastBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.broadcastButton = (LinkButton) bindings[1];
        this.broadcastButton.setTag(null);
        this.emptyCard = (LinearLayout) bindings[4];
        this.emptyTitle = (TextView) bindings[5];
        this.loadingProgress = (ProgressBar) bindings[3];
        this.listView = (RecyclerView) bindings[2];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Created before invalidateAll, so the first pass already has a listener to attach.
        mCallback2 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    public void setTextColor(@Nullable Integer TextColor) {
        this.textColor = TextColor;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setFragment(@Nullable ManagerBroadcastFragment Fragment) {
        this.fragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Bit 0x2 triggers a pass, but no view depends on it; the new fragment is picked up at the
        // next click.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (1 == variableId) {
            setTextColor((Integer) variable);
        }
        else if (30 == variableId) {
            setFragment((ManagerBroadcastFragment) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer textColor = this.textColor;
        com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment fragment = this.fragment;
        // field textColor == null ? 0 : textColor
        int textColorJavaLangObjectNull0 = 0;

        // Runs for a color change or a full refresh.
        if ((dirtyFlags & 0x5L) != 0) {
                    // read textColor == null ? 0 : textColor
                    textColorJavaLangObjectNull0 = DynamicUtil.safeUnbox(textColor);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.broadcastButton.setTextColor(textColorJavaLangObjectNull0);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Only a full refresh attaches the listener; after that, clicks keep routing through
            // mCallback2 without rebinding.
            this.broadcastButton.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int _internalCallbackNotFound_sourceId , View callbackArg_0) {
        // localize variables for thread safety
        ManagerBroadcastFragment fragment = this.fragment;
        // A click that arrives before any fragment is set, or after it is cleared, does nothing.
        boolean fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {
            fragment.composeBroadcast();
        }
    }
    @NonNull
    public static FragmentManagerBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentManagerBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentManagerBroadcastBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_manager_broadcast, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentManagerBroadcastBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_manager_broadcast_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentManagerBroadcastBinding(bindingComponent, view);
    }
}
