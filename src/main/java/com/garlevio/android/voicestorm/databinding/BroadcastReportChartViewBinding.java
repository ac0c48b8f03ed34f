/*
 * Gives typed access to a report chart's root, image and label views; the layout has no variables,
 * so binding only clears one dirty bit.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sage.voices.R;

public class BroadcastReportChartViewBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdIndexMap;
    @NonNull
    public final ImageView chartImage;
    @NonNull
    public final TextView chartLabel;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Only bit 0x1 is used: invalidateAll sets it and executeBindings clears it.
     */
    private long dirtyFlags = -1;

    public BroadcastReportChartViewBinding(@NonNull DataBindingComponent component, @NonNull View rootView) {
        super(component, rootView, 0);
        // Three views: the root by tag in slot 0, and the image and label by id in slots 1 and 2,
        // so only the root's tag is cleared.
        final Object[] bindings = mapBindings(component, rootView, 3, includedLayouts, viewIdIndexMap);
        this.chartImage = (ImageView) bindings[1];
        this.chartLabel = (TextView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    /**
     * Sets the single bit and asks the base class to schedule a pass.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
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
     * There are no variables, so every id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Nothing is applied; clearing the flags makes hasPendingBindings return false.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    /**
     * A root whose tag does not name this layout makes this throw RuntimeException.
     */
    @NonNull
    public static BroadcastReportChartViewBinding bind(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/broadcast_report_chart_view_0".equals(rootView.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + rootView.getTag());
        }
        return new BroadcastReportChartViewBinding(bindingComponent, rootView);
    }
    static {
        viewIdIndexMap = new SparseIntArray();
        // Slots must match the constructor's casts: image at 1, label at 2.
        viewIdIndexMap.put(R.id.broadcast_report_chart_image, 1);
        viewIdIndexMap.put(R.id.broadcast_report_chart_label, 2);
    }
}
