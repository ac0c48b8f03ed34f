/*
 * Shows a title above the login helper container and chooses between literal text and a string
 * resource. Both setters store their value, set their own dirty bit and schedule a rebind.
 * executeBindings recomputes the title when either bit or the invalidate bit is set, so the two
 * inputs are always resolved together.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

/**
 * Binds the login title header: a title line above the container that hosts the helper fragment.
 * The title shows titleText, or the string resource titleResId when no text is set.
 */
public class LoginTitleHelperBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the helper container is mapped by id, to slot 2; the root and the title are found
        // by binding tag.
        sViewsWithIds.put(R.id.login_helper_container, 2);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView titleView;
    @NonNull
    public final FrameLayout loginHelperContainer;
    @Nullable
    private Integer mTitleResId;
    @Nullable
    private String mTitleText;
    /**
     * The constructor's invalidateAll replaces the -1 with 0x4 before any pass runs.
     */
    private long mDirtyFlags = -1L;

    public LoginTitleHelperBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.loginHelperContainer = (FrameLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the invalidate bit and falls inside the 0x7 mask, so a full rebind recomputes
            // the title.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setTitleResId(@Nullable Integer titleResId) {
        this.mTitleResId = titleResId;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(60);
        super.requestRebind();
    }

    public void setTitleText(@Nullable String titleText) {
        this.mTitleText = titleText;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (60 == variableId) {
            // The value is cast to Integer and kept boxed; null means there is no resource
            // fallback.
            setTitleResId((Integer) variable);
        } else if (61 == variableId) {
            setTitleText((String) variable);
        } else {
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
        long dirtyFlags;
        // Bits are copied and cleared under the lock, so a setter that runs later keeps its bit
        // for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Integer titleResId = mTitleResId;
        String titleText = mTitleText;
        // Any of the three bits triggers a full recompute, because the shown title depends on both
        // inputs.
        if ((dirtyFlags & 0x7L) != 0) {
            CharSequence title = titleText;
            // Text wins whenever it is non-null, even if it is empty. Example: null text with a
            // resId set shows the resource string; text set to an empty string with a resId set
            // shows an empty title; both null clears the label.
            if (title == null && titleResId != null) {
                // The Integer is unboxed for getString, which throws if no string has that id.
                title = this.titleView.getResources().getString(titleResId);
            }
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }

    @NonNull
    public static LoginTitleHelperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LoginTitleHelperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.login_title_helper, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LoginTitleHelperBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is bound; anything else throws.
        if (!"layout/login_title_helper_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LoginTitleHelperBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): titleResId
        flag 1 (0x2L): titleText
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
