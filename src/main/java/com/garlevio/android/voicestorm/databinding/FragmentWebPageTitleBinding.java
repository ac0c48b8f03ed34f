/*
 * Holds references to a web page screen's root LinearLayout, horizontal ProgressBar,
 * ProgressLayout and WebView, all located through mapBindings. No expression is bound:
 * executeBindings only clears the dirty flags and setVariable rejects every id. Callers get the
 * binding from bind or bindWithDefaultComponent and then work with the web view and progress views
 * directly through the public fields.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garlevio.android.voicestorm.customlayouts.ProgressLayout;
import com.sage.voices.R;

public class FragmentWebPageTitleBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdToIndex;

    static {
        includedLayouts = null;
        viewIdToIndex = new SparseIntArray();
        // The three child views are found by id and fill slots 1–3 of the four-slot array; slot 0
        // is the root layout.
        viewIdToIndex.put(R.id.progress_bar_horizontal, 1);
        viewIdToIndex.put(R.id.login_web_progress, 2);
        viewIdToIndex.put(R.id.login_web_view, 3);
    }

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ProgressLayout progressLayout;
    @NonNull
    public final WebView webView;
    @Nullable
    private Integer progress;
    @NonNull
    public final ProgressBar horizontalProgressBar;
    private long dirtyFlags;

    public FragmentWebPageTitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The -1 is replaced at once by invalidateAll, which sets the flags to 2.
        this.dirtyFlags = -1;
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdToIndex);
        this.progressLayout = (ProgressLayout) bindings[2];
        this.webView = (WebView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root carried a binding tag, so only its tag is cleared; the views found by id
        // keep theirs.
        this.rootLayout.setTag(null);
        this.horizontalProgressBar = (ProgressBar) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the only flag used; it keeps hasPendingBindings true until the next
            // executeBindings.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        return false;
    }

    public void setProgress(@Nullable Integer progress) {
        this.progress = progress;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentWebPageTitleBinding bindWithDefaultComponent(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentWebPageTitleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/fragment_web_page_title_0".equals(view.getTag())) {
            return new FragmentWebPageTitleBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
