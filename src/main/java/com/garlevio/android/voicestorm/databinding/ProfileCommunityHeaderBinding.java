/*
 * Keeps the drawer header views in step with two variables, a user and a tint colour. Each setter
 * stores its value, sets one bit in mDirtyFlags and requests a rebind. executeBindings later takes
 * and clears all the bits under the lock, then updates only the views whose bits were set.
 * Instances come from inflate, which uses the profile_community_header layout, or from bind, which
 * checks the root view's tag first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.sage.voices.R;

import java.util.Map;

/**
 * Binds the current user to the navigation drawer header: round avatar and display name on a
 * background of the tint colour.
 */
public class ProfileCommunityHeaderBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ImageView avatar;
    @NonNull
    private final TextView name;
    @Nullable
    private DsApiCurrentUser mUser;
    @Nullable
    private Integer mTintColor;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public ProfileCommunityHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatar = (ImageView) bindings[1];
        this.avatar.setTag(null);
        this.name = (TextView) bindings[2];
        this.name.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass. The 0x4 bit it sets matches both masks in
        // executeBindings, so avatar, name and background are all bound once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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

    public void setUser(@Nullable DsApiCurrentUser user) {
        this.mUser = user;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // 72 is the same id that setVariable routes to setUser, so property-change listeners and
        // setVariable agree on it.
        notifyPropertyChanged(72);
        super.requestRebind();
    }

    public void setTintColor(@Nullable Integer tintColor) {
        this.mTintColor = tintColor;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, telling the caller this binding has no such variable. A
        // value of the wrong type for a known id fails the cast with ClassCastException.
        if (72 == variableId) {
            setUser((DsApiCurrentUser) variable);
        } else if (68 == variableId) {
            setTintColor((Integer) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Neither variable is observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and zeroing under one lock means a setter running meanwhile sets its bit for
            // the next pass instead of having it wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DsApiCurrentUser user = mUser;
        Integer tintColor = mTintColor;
        // Mask 0x5 is user or invalidate-all. Example: setUser then setTintColor before a pass
        // gives flags 0x3. Then 0x3 & 0x5 = 0x1 reloads avatar and name, and 0x3 & 0x6 = 0x2 sets
        // the background.
        if ((dirtyFlags & 0x5L) != 0) {
            // Without a signed-in user the avatar falls back to the default image and no name shows.
            boolean hasUser = user != null && user.getUser() != null;
            // A user whose getUser() is null counts as absent too, giving a null image map, user
            // id 0 and a null name.
            Map<String, DsApiImageInfo> images = hasUser ? user.getProfileImages() : null;
            long userId = hasUser ? user.getUserId() : 0L;
            String displayName = hasUser ? user.getDisplayName(getRoot().getContext()) : null;
            // The picture is circle-cropped and no listener hears about the load.
            // "drawable/ic_user" is the resource name handed to loadMappedImage for the default
            // image.
            BindingAdapters.loadMappedImage(this.avatar, images, "drawable/ic_user", (BindingAdapters.OnImageLoadedListener) null, userId, BindingAdapters.transformationFor("circle"));
            TextViewBindingAdapter.setText(this.name, displayName);
        }
        // A null tint keeps the layout's own background.
        if ((dirtyFlags & 0x6L) != 0 && tintColor != null) {
            this.rootLayout.setBackgroundColor(tintColor);
        }
    }

    @NonNull
    public static ProfileCommunityHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProfileCommunityHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.profile_community_header, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ProfileCommunityHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted; any other view throws before a
        // binding is built.
        if (!"layout/profile_community_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileCommunityHeaderBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): user
        flag 1 (0x2L): tintColor
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
