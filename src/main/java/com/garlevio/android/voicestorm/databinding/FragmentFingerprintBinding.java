/*
 * Wraps the inflated fingerprint layout so callers get its icon and status text as fields. The
 * constructor maps both views by id and schedules one bind pass. With no variables, setVariable
 * rejects every id, and each pass only clears the dirty mask.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

/**
 * Binding for the fingerprint prompt: the icon and the status text. It has no variables.
 */
public class FragmentFingerprintBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps the icon and status ids to slots 1 and 2; slot 0 is the root.
        sViewsWithIds.put(R.id.fingerprint_icon, 1);
        sViewsWithIds.put(R.id.fingerprint_status, 2);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ImageView fingerprintIcon;
    @NonNull
    public final TextView statusText;

    private long mDirtyFlags = -1;

    public FragmentFingerprintBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots, with no included layouts.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root tag that bind() checks, so binding this view a second time throws.
        this.rootLayout.setTag(null);
        this.fingerprintIcon = (ImageView) bindings[1];
        // statusText holds the view with id fingerprint_status.
        this.statusText = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // A single flag stands for the whole binding.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between invalidateAll and the next executeBindings, which zeroes the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Always false, since this layout declares no variables.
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
            // The mask is read and reset under the lock; there are no bound values to apply.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentFingerprintBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component, which may be null, to the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentFingerprintBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates fragment_fingerprint and returns its binding; the view is attached to root only
        // when attachToRoot is true.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_fingerprint, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentFingerprintBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag isn't this layout's root tag, including null.
        if (!"layout/fragment_fingerprint_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentFingerprintBinding(bindingComponent, view);
    }
}
