/*
 * Inflates, or attaches to, the division selection layout and exposes its summary text view and
 * division list to the calling code. The constructor maps the tagged views into one array and then
 * requests a full rebind. setFragment marks its own dirty bit, but executeBindings reads no
 * variable and only clears the flags, so hasPendingBindings turns false after each pass. The
 * static inflate and bind methods are the ways in.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.broadcast.BroadcastSelectDivisionFragment;
import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.sage.voices.R;

/**
 * Binding for the broadcast division selection layout: a summary of the chosen divisions above
 * the division list. The fragment variable is only stored; the fragment wires the list itself.
 */
public class FragmentBroadcastSelectDivisionsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Layout ids map to slots in the array that mapBindings builds. Slot 0 is the root, so
        // these start at 1, and the count passed below is 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.broadcast_selected_divisions, 1);
        sViewsWithIds.put(R.id.broadcast_divisions_view, 2);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView selectedDivisions;
    @NonNull
    public final DivisionsView divisionsView;
    @Nullable
    private BroadcastSelectDivisionFragment fragment;

    /**
     * Starts with all bits set. The constructor's invalidateAll then narrows it to 0x2, the
     * full-rebind bit, while 0x1 marks a fragment change.
     */
    private long mDirtyFlags = -1;

    public FragmentBroadcastSelectDivisionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the view tree once and fills each slot from the id table. The casts
        // below need the layout's views to be of these types, or they throw ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectedDivisions = (TextView) bindings[1];
        this.divisionsView = (DivisionsView) bindings[2];
        // Stores this binding on the root view, so the binding can later be found from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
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

    public void setFragment(@Nullable BroadcastSelectDivisionFragment fragment) {
        this.fragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 30 is accepted. Any other id returns false so the caller can tell that this
        // layout lacks the variable, and a value that is not the fragment type fails the cast.
        if (30 == variableId) {
            setFragment((BroadcastSelectDivisionFragment) variable);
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
        // The flags are read and zeroed under the lock, so a setter on another thread cannot have
        // its bit lost between the read and the clear.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentBroadcastSelectDivisionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastSelectDivisionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_select_divisions, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastSelectDivisionsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view without the expected layout tag is rejected before any mapping starts, and so is
        // a view with a null tag.
        if (!"layout/fragment_broadcast_select_divisions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSelectDivisionsBinding(bindingComponent, view);
    }
}
