/*
 * Binds one division row: a root LinearLayout tagged with the division, a TextView showing the
 * division's name, and a CheckBox whose checked, enabled and visibility states come from the
 * checked, selected and enabled variables. Each setter stores its value, ORs its own bit into
 * mDirtyFlags and requests a rebind. executeBindings later takes a copy of those flags, clears
 * them and writes only the views whose inputs changed. invalidateAll sets a bit that every view
 * mask includes, so the first pass after construction writes all views.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.sage.voices.R;

public class ItemDivisionBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView nameView;
    @Nullable
    private Boolean mSelected;
    @Nullable
    private DsApiDivision mDivision;
    @NonNull
    private final CheckBox selectBox;
    @Nullable
    private Boolean mChecked;
    @Nullable
    private Boolean mEnabled;
    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 16. Bits 1,
     * 2, 4 and 8 belong to selected, division, checked and enabled, and 16 means rebind
     * everything.
     */
    private long mDirtyFlags = -1;

    public ItemDivisionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Collects the layout's views into three slots, indexed 0 to 2, which the casts below rely
        // on.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        this.selectBox = (CheckBox) bindings[2];
        this.selectBox.setTag(null);
        setRootTag(root);
        // Schedules the first full bind; without it the views keep their layout defaults until a
        // setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 16 is in every mask tested in executeBindings (18, 20, 21, 25), so each view is
            // rewritten on the next pass.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public void setSelected(@Nullable Boolean selected) {
        this.mSelected = selected;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    public void setDivision(@Nullable DsApiDivision division) {
        this.mDivision = division;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Nullable
    public DsApiDivision getDivision() {
        return this.mDivision;
    }

    public void setChecked(@Nullable Boolean checked) {
        this.mChecked = checked;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    public void setEnabled(@Nullable Boolean enabled) {
        this.mEnabled = enabled;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    /**
     * Routes a variable id to its setter, using the same ids each setter passes to
     * notifyPropertyChanged. Any other id returns false, so the caller learns this layout has no
     * such variable; a value of the wrong type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (36 == variableId) {
            setSelected((Boolean) variable);
        } else if (20 == variableId) {
            setDivision((DsApiDivision) variable);
        } else if (62 == variableId) {
            setChecked((Boolean) variable);
        } else if (23 == variableId) {
            setEnabled((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No variable is an observable object, so no field change ever calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copies and clears the flags under the lock, so a setter that runs during this pass
            // sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        boolean checkEnabled = false;
        boolean notSelected = false;
        Boolean sel = this.mSelected;
        DsApiDivision division = this.mDivision;
        Boolean checked = this.mChecked;
        Boolean enabled = this.mEnabled;
        // Mask 18 is division or full rebind; a null division yields a null name, which clears the
        // text.
        String divisionName = (dirtyFlags & 18) != 0 && division != null ? division.name : null;
        // Low bits mark changed variables; higher bits record which ternary branch applies.
        boolean notChecked;
        boolean isChecked;
        // Mask 21 covers selected, checked and full rebind, the inputs of the checkbox's checked
        // and visibility states; safeUnbox turns a null checked into false. Bit 256 (not checked)
        // or 128 (checked) records which side of the visibility ternary is taken.
        if ((dirtyFlags & 21) != 0) {
            isChecked = DynamicUtil.safeUnbox(checked);
            notChecked = !isChecked;
            if ((dirtyFlags & 21) != 0) {
                if (notChecked) {
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }
        } else {
            notChecked = false;
            isChecked = false;
        }
        boolean isEnabled;
        // Mask 25 covers selected, enabled and full rebind; bit 64 marks enabled, 32 disabled.
        if ((dirtyFlags & 25) != 0) {
            isEnabled = DynamicUtil.safeUnbox(enabled);
            if ((dirtyFlags & 25) != 0) {
                if (isEnabled) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
        } else {
            isEnabled = false;
        }
        // Selection is read only when the box is unchecked, since only that branch of the
        // visibility ternary uses it.
        if ((dirtyFlags & 320) != 0 && (dirtyFlags & 256) != 0) {
            notSelected = !DynamicUtil.safeUnbox(sel);
        }
        if ((dirtyFlags & 25) != 0) {
            // The box is enabled only when enabled and selected are both true; with enabled false
            // the selection is not read at all.
            checkEnabled = DynamicUtil.safeUnbox(Boolean.valueOf(isEnabled ? sel.booleanValue() : false));
        }
        // The box is hidden exactly when it is neither checked nor selected: checked=false and
        // selected=false give notChecked true and notSelected true, so invisible is true;
        // checked=true makes it false whatever selected is.
        boolean invisible = (dirtyFlags & 21) != 0
                ? DynamicUtil.safeUnbox(Boolean.valueOf(notChecked ? notSelected : false)) : false;
        if ((dirtyFlags & 18) != 0) {
            // The root view's tag carries the bound division, so code holding the row view can
            // read it back.
            this.mboundView0.setTag(division);
            TextViewBindingAdapter.setText(this.nameView, divisionName);
        }
        if ((dirtyFlags & 20) != 0) {
            // Mask 20 is checked or full rebind; the selected variable does not affect the checked
            // state.
            CompoundButtonBindingAdapter.setChecked(this.selectBox, isChecked);
        }
        if ((dirtyFlags & 25) != 0) {
            this.selectBox.setEnabled(checkEnabled);
        }
        if ((dirtyFlags & 21) != 0) {
            BindingAdapters.setInvisible(this.selectBox, invisible);
        }
    }

    /**
     * Inflates item_division with the default binding component.
     */
    @NonNull
    public static ItemDivisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDivisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemDivisionBinding) DataBindingUtil.inflate(inflater, R.layout.item_division, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemDivisionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root whose tag names this layout; any other view, or an untagged one,
        // throws.
        if ("layout/item_division_0".equals(view.getTag())) {
            return new ItemDivisionBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
