/*
 * Holds the language screen's views and uses a LanguageFragment as the click listener of its
 * cancel and save buttons. setFragment stores the fragment and sets dirty bit 0x1. On the next
 * rebind, that bit or the invalidate bit 0x2 set from the constructor makes executeBindings attach
 * the stored fragment to both buttons. Only the spinner is public.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garlevio.android.voicestorm.activity.LanguageFragment;
import com.sage.voices.R;

/**
 * Binding for the language choice: the language spinner, and cancel and save buttons whose clicks
 * go to the fragment.
 */
public class FragmentLanguageBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The spinner has a layout id, so it is located by id and placed in slot 1; the root and
        // the two buttons are found through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.language_spinner, 1);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final Spinner languageSpinner;
    @NonNull
    private final Button cancelButton;
    @NonNull
    private final Button saveButton;
    @Nullable
    private LanguageFragment fragment;

    /**
     * The -1 lasts only until the constructor's invalidateAll replaces it with the invalidate bit
     * 0x2; the fragment bit is 0x1.
     */
    private long mDirtyFlags = -1;

    public FragmentLanguageBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Four slots hold the root, the spinner and the two buttons; clearing these tags removes
        // the binding markers the lookup relied on.
        this.rootLayout.setTag(null);
        this.languageSpinner = (Spinner) bindings[1];
        this.cancelButton = (Button) bindings[2];
        this.cancelButton.setTag(null);
        this.saveButton = (Button) bindings[3];
        this.saveButton.setTag(null);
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

    public void setFragment(@Nullable LanguageFragment fragment) {
        this.fragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property callbacks are told under the same id that setVariable routes to the fragment,
        // and then a rebind is scheduled.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, which tells the caller this layout has no such variable.
        if (30 == variableId) {
            setFragment((LanguageFragment) variable);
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
            // Because the flags are copied and cleared under the lock, a setFragment that lands
            // after the copy leaves its bit set for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LanguageFragment fragment = this.fragment;
        // The fragment tells the two buttons apart by their ids.
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: after setFragment the flags are 0x1, and 0x1 & 0x3 is nonzero, so both
            // buttons get the fragment; a null fragment removes their listeners.
            this.cancelButton.setOnClickListener(fragment);
            this.saveButton.setOnClickListener(fragment);
        }
    }

    @NonNull
    public static FragmentLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_language, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentLanguageBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other view, or an untagged one,
        // throws.
        if (!"layout/fragment_language_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLanguageBinding(bindingComponent, view);
    }
}
