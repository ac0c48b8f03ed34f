/*
 * Data binding for the about layout: the constructor pulls views from the inflated hierarchy into
 * fields, and one nullable colour variable sets the background of backgroundContainer. Setting the
 * colour marks bit 1 dirty and requests a rebind. executeBindings then applies the colour, falling
 * back to R.color.primary when it is null. bind only accepts a root view tagged "layout/about_0".
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

public class AboutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewIdMap;
    @NonNull
    public final TextView appNameText;
    @NonNull
    public final ImageView communityLogo;
    @NonNull
    public final TextView communityNameText;
    @NonNull
    public final TextView aboutPageText;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final FrameLayout backgroundContainer;
    /**
     * Background colour; null selects the primary colour resource.
     */
    @Nullable
    private Integer colorValue;
    /**
     * Bit 1 means colorValue changed and bit 2 means rebind everything. executeBindings adds bit 4
     * for a non-null colour and bit 8 for null.
     */
    private long dirtyFlags;

    public AboutBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Six slots: 0 is the root, 1 the background container, and 2 to 5 come from viewIdMap.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, AboutBinding.includes, AboutBinding.viewIdMap);
        this.appNameText = (TextView)bindings[5];
        this.communityLogo = (ImageView)bindings[2];
        this.communityNameText = (TextView)bindings[3];
        this.aboutPageText = (TextView)bindings[4];
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag((Object)null);
        this.backgroundContainer = (FrameLayout)bindings[1];
        this.backgroundContainer.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending flags with the rebind-all bit.
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void setColorValue(@Nullable final Integer colorValue) {
        this.colorValue = colorValue;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 1 is the colour, and any other id returns false. A value that is not an Integer fails
        // the cast with ClassCastException.
        if (1 == variableId) {
            setColorValue((Integer) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object variable, final int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Flags are taken and cleared under the lock, so a change arriving during this rebind
        // queues another one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final Integer colorValue = this.colorValue;
        boolean colorValueNull = false;
        // With bit 1 or 2 set, the colour's nullness picks the path. For example,
        // setColorValue(null) sets bit 1, then bit 8 is added, and the container gets
        // R.color.primary without any unboxing.
        if ((dirtyFlags & 0x3L) != 0x0L) {
            colorValueNull = colorValue == null;
            if ((dirtyFlags & 0x3L) != 0x0L) {
                dirtyFlags |= (colorValueNull ? 8L : 4L);
            }
        }
        int dynamicUtilboxToIntcolorValue = 0;
        if ((dirtyFlags & 0x4L) != 0x0L) {
            dynamicUtilboxToIntcolorValue = DynamicUtil.safeUnbox(colorValue);
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            if (colorValueNull) {
                dynamicUtilboxToIntcolorValue = getColorFromResource((View)this.backgroundContainer, R.color.primary);
            }
        }
        else {
            dynamicUtilboxToIntcolorValue = 0;
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            // The chosen colour int is wrapped in a colour drawable and set as the container
            // background.
            ViewBindingAdapter.setBackground((View)this.backgroundContainer, Converters.convertColorToDrawable(dynamicUtilboxToIntcolorValue));
        }
    }

    /**
     * Same as bind with the default binding component.
     */
    @NonNull
    public static AboutBinding bindView(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AboutBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Any other tag on the root, including none, throws a RuntimeException.
        if (!"layout/about_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AboutBinding(bindingComponent, view);
    }

    static {
        viewIdMap = new SparseIntArray();
        includes = null;
        AboutBinding.viewIdMap.put(R.id.about_community_logo, 2);
        AboutBinding.viewIdMap.put(R.id.about_community_name, 3);
        AboutBinding.viewIdMap.put(R.id.about_page, 4);
        AboutBinding.viewIdMap.put(R.id.about_app, 5);
    }
}
