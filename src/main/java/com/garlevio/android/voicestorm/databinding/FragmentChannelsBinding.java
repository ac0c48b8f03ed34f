/*
 * Binds the channel selection layout: a select-all check box, a text view that acts as the add
 * button, and the channel list container. The constructor creates two listener objects once, with
 * source ids 1 and 2. They route clicks back to _internalCallbackOnClick, which calls whatever
 * fragment is stored at that moment. Each setter records its value, sets its dirty bit and
 * requests a rebind. executeBindings then attaches the listeners on a full rebind, and it updates
 * the check box when the full-rebind bit or the checked bit is set.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.channel.ChannelsFragment;
import com.sage.voices.R;

/**
 * Binding for the channel selection layout. The select-all box follows selectAllChecked and
 * toggles the selection through the fragment; the add button opens the add-channel flow.
 * visibleCount is only stored, for the fragment to save and restore.
 */
public class FragmentChannelsBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the list has an id entry. The check box and button fill slots 1 and 2 without one,
        // so the list takes slot 3 of the 4.
        sViewsWithIds.put(R.id.channels_list, 3);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final CheckBox selectAllCheckBox;
    @NonNull
    public final TextView doneButton;
    @NonNull
    public final LinearLayout channelsList;
    @Nullable
    private ChannelsFragment fragment;
    private boolean selectAllChecked;
    private int visibleCount;
    @Nullable
    private final View.OnClickListener selectAllClickListener;
    @Nullable
    private final View.OnClickListener addChannelClickListener;

    /**
     * Bits: 0x1 fragment, 0x2 selectAllChecked, 0x4 visibleCount, and 0x8 full rebind, which
     * invalidateAll sets.
     */
    private long mDirtyFlags = -1;

    public FragmentChannelsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectAllCheckBox = (CheckBox) bindings[1];
        this.selectAllCheckBox.setTag(null);
        this.doneButton = (TextView) bindings[2];
        this.doneButton.setTag(null);
        this.channelsList = (LinearLayout) bindings[3];
        setRootTag(root);
        // The listeners are created before invalidateAll, so the first executeBindings pass has
        // non-null listeners to attach.
        selectAllClickListener = new OnClickListener(this, 1);
        addChannelClickListener = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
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

    public void setFragment(@Nullable ChannelsFragment fragment) {
        this.fragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setSelectAllChecked(boolean selectAllChecked) {
        this.selectAllChecked = selectAllChecked;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(88);
        super.requestRebind();
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(89);
        super.requestRebind();
    }

    /**
     * This is the only getter, so the stored count is read back from here.
     */
    public int getVisibleCount() {
        return visibleCount;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (30 == variableId) {
            setFragment((ChannelsFragment) variable);
        }
        else if (88 == variableId) {
            // The cast value is unboxed, so passing null for id 88 or 89 throws
            // NullPointerException, and a value of the wrong type throws ClassCastException.
            setSelectAllChecked((Boolean) variable);
        }
        else if (89 == variableId) {
            setVisibleCount((Integer) variable);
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
        boolean selectAllChecked = this.selectAllChecked;
        // The listeners read the fragment when clicked, so they are set only on a full rebind.
        if ((dirtyFlags & 0x8L) != 0) {
            this.selectAllCheckBox.setOnClickListener(selectAllClickListener);
            this.doneButton.setOnClickListener(addChannelClickListener);
        }
        // 0xa is 0x8 | 0x2, so the box updates on a full rebind or after setSelectAllChecked.
        // Flags of 0x4 from setVisibleCount alone give 0x4 & 0xa = 0, and the box is left
        // untouched.
        if ((dirtyFlags & 0xaL) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.selectAllCheckBox, selectAllChecked);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The fragment is read into a local so a concurrent setFragment cannot swap it between the
        // null check and the call. With no fragment stored, a click does nothing.
        ChannelsFragment fragment = this.fragment;
        if (fragment == null) {
            return;
        }
        if (sourceId == 1) {
            fragment.toggleSelectAll();
        } else {
            fragment.openAddChannel();
        }
    }

    @NonNull
    public static FragmentChannelsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentChannelsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_channels, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentChannelsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view without this exact layout tag, including a view with a null tag, is rejected
        // before any mapping starts.
        if (!"layout/fragment_channels_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentChannelsBinding(bindingComponent, view);
    }
}
