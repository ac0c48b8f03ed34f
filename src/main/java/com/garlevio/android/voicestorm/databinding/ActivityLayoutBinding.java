/*
 * Data binding for the main activity layout. It maps a DrawerLayout root, app bar, collapsing
 * toolbar, tabs, logos, content frames and a ViewStub wrapped as navDrawerStub. One nullable
 * colour variable is reachable through setContentScrimColor, setPrimaryColor or setAccentColor.
 * executeBindings applies it as the collapsing toolbar's scrim and as the background of three
 * views. Each rebind also executes the stub's own binding once the stub has inflated. bind
 * requires the root to carry the "layout/activity_layout_0" tag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlevio.android.voicestorm.customlayouts.MyCollapsingToolbarLayout;
import com.sage.voices.R;

public class ActivityLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewIdMap;
    @NonNull
    public final View actionBarDropShadow;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final MyCollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final FrameLayout toolbarContainer;
    @NonNull
    public final ImageView headerLogo;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ViewStubProxy navDrawerStub;
    @NonNull
    public final FrameLayout contentContainer;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final View accentBar;
    @NonNull
    public final CoordinatorLayout content;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final FrameLayout fullScreenContainer;
    @NonNull
    public final ImageView toolbarLogo;
    /**
     * Shared by all three colour setters, so whichever was called last wins.
     */
    @Nullable
    private Integer contentScrimColor;
    /**
     * Bit 1 marks a new colour and bit 2 a full rebind; either one reapplies the colour to all
     * four targets.
     */
    private long dirtyFlags;

    public ActivityLayoutBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Fifteen slots. Slot 9 is the ViewStub, which is wrapped below rather than stored
        // directly.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, ActivityLayoutBinding.includes, ActivityLayoutBinding.viewIdMap);
        // The root and the four colour targets have their tags cleared below once mapped; the
        // id-mapped views keep theirs.
        this.actionBarDropShadow = (View)bindings[8];
        this.appBar = (AppBarLayout)bindings[4];
        this.collapsingToolbar = (MyCollapsingToolbarLayout)bindings[1];
        this.collapsingToolbar.setTag((Object)null);
        this.toolbarContainer = (FrameLayout)bindings[2];
        this.toolbarContainer.setTag((Object)null);
        this.headerLogo = (ImageView)bindings[5];
        this.tabLayout = (TabLayout)bindings[6];
        this.toolbar = (Toolbar)bindings[3];
        this.toolbar.setTag((Object)null);
        this.contentContainer = (FrameLayout)bindings[7];
        this.drawerLayout = (DrawerLayout)bindings[0];
        this.drawerLayout.setTag((Object)null);
        this.accentBar = (View)bindings[10];
        this.accentBar.setTag((Object)null);
        this.content = (CoordinatorLayout)bindings[11];
        this.contentFrame = (FrameLayout)bindings[12];
        this.fullScreenContainer = (FrameLayout)bindings[13];
        this.toolbarLogo = (ImageView)bindings[14];
        // The proxy stands in for the stub until it inflates. setContainingBinding links the
        // stub's later binding to this one.
        this.navDrawerStub = new ViewStubProxy((ViewStub)bindings[9]);
        this.navDrawerStub.setContainingBinding(this);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A full rebind replaces any pending flags with bit 2.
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

    /**
     * One colour drives the collapsing toolbar scrim and the backgrounds of toolbarContainer,
     * toolbar and accentBar. setPrimaryColor and setAccentColor set the same colour.
     */
    public void setContentScrimColor(@Nullable final Integer contentScrimColor) {
        this.contentScrimColor = contentScrimColor;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Returns the colour last set by any of the three setters; null until one is called.
     */
    @Nullable
    public Integer getContentScrimColor() {
        return this.contentScrimColor;
    }

    /**
     * Alias that sets the same colour as setContentScrimColor.
     */
    public void setPrimaryColor(@Nullable final Integer primaryColor) {
        setContentScrimColor(primaryColor);
    }

    @Nullable
    public Integer getPrimaryColor() {
        return getContentScrimColor();
    }

    /**
     * The int is boxed and stored as the same colour, so calling this after setPrimaryColor also
     * replaces the primary colour.
     */
    public void setAccentColor(final int accentColor) {
        setContentScrimColor(accentColor);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 2 is the colour variable; other ids return false.
        if (2 == variableId) {
            setContentScrimColor((Integer) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object variable, final int fieldId) {
        // No observable fields are bound.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Flags are read and cleared under the lock, so changes during this rebind schedule
        // another one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final Integer contentScrimColor = this.contentScrimColor;
        if ((dirtyFlags & 0x3L) != 0x0L) {
            // Each target gets its own drawable built from the same colour.
            this.collapsingToolbar.setContentScrim(Converters.convertColorToDrawable(contentScrimColor));
            ViewBindingAdapter.setBackground(this.toolbarContainer, Converters.convertColorToDrawable(contentScrimColor));
            ViewBindingAdapter.setBackground(this.toolbar, Converters.convertColorToDrawable(contentScrimColor));
            ViewBindingAdapter.setBackground(this.accentBar, Converters.convertColorToDrawable(contentScrimColor));
        }
        // The stub has a binding only after it has inflated; until then there is nothing nested to
        // run.
        if (this.navDrawerStub.getBinding() != null) {
            executeBindingsOn(this.navDrawerStub.getBinding());
        }
    }

    @NonNull
    public static ActivityLayoutBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Any other tag on the root, including none, throws a RuntimeException.
        if (!"layout/activity_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLayoutBinding(bindingComponent, view);
    }

    static {
        // Slots 0 to 3 (drawer, collapsing toolbar, toolbar container, toolbar) and 10 (accent bar)
        // are found by tag. The rest are looked up by id.
        viewIdMap = new SparseIntArray();
        includes = null;
        ActivityLayoutBinding.viewIdMap.put(R.id.activity_appbar, 4);
        ActivityLayoutBinding.viewIdMap.put(R.id.activity_header_logo, 5);
        ActivityLayoutBinding.viewIdMap.put(R.id.activity_tabs, 6);
        ActivityLayoutBinding.viewIdMap.put(R.id.container, 7);
        ActivityLayoutBinding.viewIdMap.put(R.id.action_bar_drop_shadow, 8);
        ActivityLayoutBinding.viewIdMap.put(R.id.profile_community_option_list, 9);
        ActivityLayoutBinding.viewIdMap.put(R.id.content, 11);
        ActivityLayoutBinding.viewIdMap.put(R.id.content_frame, 12);
        ActivityLayoutBinding.viewIdMap.put(R.id.full_screen_container, 13);
        ActivityLayoutBinding.viewIdMap.put(R.id.toolbar_logo, 14);
    }
}
