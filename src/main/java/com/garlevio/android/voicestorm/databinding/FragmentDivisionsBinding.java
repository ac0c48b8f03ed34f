/*
 * Drives the divisions screen from four variables: the fragment that receives selection changes,
 * the user, the divisions and an error message. Each setter stores its value, ORs one dirty bit
 * (0x1, 0x2, 0x4 or 0x8) and schedules a rebind; 0x10 marks a full invalidation. executeBindings
 * snapshots the mask and runs only the blocks whose bits are set, updating in turn the selection
 * listener, the list contents and the error text. The mask is shared state guarded by
 * synchronized(this).
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.DivisionsFragment;
import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;

/**
 * Binding for the user's divisions: the division list, filled from the configured divisions and
 * the user's own, and an error line that shows errorMessage and hides when it is empty. The
 * list reports selection changes to fragment.showErrorMessage.
 */
public class FragmentDivisionsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No tables: mapBindings finds all three views through their tags.
        sViewsWithIds = null;
    }
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull
    private final TextView errorText;
    @NonNull
    public final DivisionsView divisionsView;
    @Nullable
    private DivisionsFragment fragment;
    @Nullable
    private DsApiUser user;
    @Nullable
    private DsApiDivisions divisions;
    @Nullable
    private String errorMessage;
    @Nullable
    private OnSelectionChangedListenerImpl selectionChangedListener;

    private long mDirtyFlags = -1;

    public FragmentDivisionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots: slot 0 is the root, slot 1 the error text and slot 2 the division list.
        // Each view's tag is cleared after mapping.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[0];
        this.swipeRefreshLayout.setTag(null);
        this.errorText = (TextView) bindings[1];
        this.errorText.setTag(null);
        this.divisionsView = (DivisionsView) bindings[2];
        this.divisionsView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 lies above all four variable bits, and every mask test in executeBindings
            // includes it, so a full invalidation runs all three blocks.
            mDirtyFlags = 0x10L;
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

    public void setFragment(@Nullable DivisionsFragment fragment) {
        this.fragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers with id 30, which setVariable also routes here.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setUser(@Nullable DsApiUser user) {
        this.user = user;
        synchronized(this) {
            // Bit 0x2 triggers only the list block: 0x2 & 0x16 is nonzero, while 0x2 & 0x11 and
            // 0x2 & 0x18 are both zero.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }

    public void setDivisions(@Nullable DsApiDivisions divisions) {
        this.divisions = divisions;
        synchronized(this) {
            // Bit 0x4 likewise reaches only the list block, through the 0x16 test.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(90);
        super.requestRebind();
    }

    public void setErrorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
        synchronized(this) {
            // Bit 0x8 reaches only the error block, through the 0x18 test.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(91);
        super.requestRebind();
    }

    @Nullable
    public String getErrorMessage() {
        // Returns the stored value, which may be null; it doesn't read the text view.
        return errorMessage;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 30, 74, 90 and 91 each route to their setter and return true; any other id returns
        // false and changes nothing. A value of the wrong type throws ClassCastException at the
        // cast.
        if (30 == variableId) {
            setFragment((DivisionsFragment) variable);
        }
        else if (74 == variableId) {
            setUser((DsApiUser) variable);
        }
        else if (90 == variableId) {
            setDivisions((DsApiDivisions) variable);
        }
        else if (91 == variableId) {
            setErrorMessage((String) variable);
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
        // Each field is read once, so every block in this pass uses the same value.
        DivisionsFragment fragment = this.fragment;
        DsApiUser user = this.user;
        DsApiDivisions divisions = this.divisions;
        String errorMessage = this.errorMessage;
        // The listener goes first, because populating the list reports the initial selection to it.
        if ((dirtyFlags & 0x11L) != 0) {
            DivisionsView.OnSelectionChangedListener listener = null;
            // A null fragment leaves the listener null, which clears the list's listener.
            if (fragment != null) {
                // One listener instance is reused across passes; only its target fragment changes.
                listener = ((selectionChangedListener == null) ? (selectionChangedListener = new OnSelectionChangedListenerImpl()) : selectionChangedListener).setValue(fragment);
            }
            DivisionsView.setSelectionListener(this.divisionsView, listener);
        }
        // 0x16 covers the user bit, the divisions bit and full invalidation. When user is null,
        // null is passed in place of the user's own divisions.
        if ((dirtyFlags & 0x16L) != 0) {
            DivisionsView.populateIfSelectable(this.divisionsView, divisions, user != null ? user.divisions : null);
        }
        // 0x18 covers the error bit and full invalidation. Both adapter calls get the same string,
        // in this order.
        if ((dirtyFlags & 0x18L) != 0) {
            TextViewBindingAdapter.setText(this.errorText, errorMessage);
            BindingAdapters.setTextOrGone(this.errorText, errorMessage);
        }
    }

    /**
     * Forwards each selection change, with its dirty flag and error text, to
     * fragment.showErrorMessage.
     */
    public static class OnSelectionChangedListenerImpl implements DivisionsView.OnSelectionChangedListener {
        private DivisionsFragment value;

        public OnSelectionChangedListenerImpl setValue(DivisionsFragment value) {
            this.value = value;
            // Returns itself only for a non-null fragment, so a null fragment produces no
            // listener.
            return value == null ? null : this;
        }

        @Override
        public void onSelectionChanged(boolean isDirty, String error) {
            this.value.showErrorMessage(isDirty, error);
        }
    }

    @NonNull
    public static FragmentDivisionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDivisionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_divisions, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentDivisionsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws unless the view still has this layout's root tag; the constructor clears that tag
        // once binding succeeds.
        if (!"layout/fragment_divisions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDivisionsBinding(bindingComponent, view);
    }
}
