/*
 * Keeps the profile header's avatar and name in step with two variables, a fragment and a user.
 * Setters store the value, set a dirty bit and request a rebind. executeBindings reloads the
 * avatar when either variable or invalidate-all is dirty, but rewrites the name only for the user
 * or invalidate-all. The avatar load gets a listener that forwards the outcome to the fragment;
 * one listener object is created on first need and repointed at the current fragment on later
 * passes.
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
import com.garlevio.android.voicestorm.profile.ProfileFragment;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.sage.voices.R;

import java.util.Map;

/**
 * Binds the current user to the profile header: the profile picture and the display name. When
 * the picture has loaded, the fragment's onProfileImage is told whether that worked.
 */
public class ProfileHeaderBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final TextView name;
    @Nullable
    private ProfileFragment mFragment;
    @Nullable
    private DsApiCurrentUser mUser;
    /**
     * Created lazily in executeBindings and reused afterwards, so repeated passes don't allocate a
     * new listener.
     */
    @Nullable
    private OnImageLoadedListenerImpl mFragmentOnProfileImageListener;
    /**
     * Every bit is set until the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public ProfileHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatar = (ImageView) bindings[1];
        this.avatar.setTag(null);
        this.name = (TextView) bindings[2];
        this.name.setTag(null);
        setRootTag(root);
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

    public void setFragment(@Nullable ProfileFragment fragment) {
        this.mFragment = fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // 30 is the id setVariable routes to setFragment.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setUser(@Nullable DsApiCurrentUser user) {
        this.mUser = user;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(72);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false; a value of the wrong type for a known id fails the cast.
        if (30 == variableId) {
            setFragment((ProfileFragment) variable);
        } else if (72 == variableId) {
            setUser((DsApiCurrentUser) variable);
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags under the lock leaves any bit a setter sets afterwards
            // for the next pass.
            mDirtyFlags = 0;
        }
        ProfileFragment fragment = mFragment;
        DsApiCurrentUser user = mUser;
        // Mask 0x7 covers fragment, user and invalidate-all. Example: setFragment alone gives 0x1,
        // so the avatar reloads with a listener for the new fragment, while 0x1 & 0x6 = 0 leaves
        // the name untouched.
        if ((dirtyFlags & 0x7L) != 0) {
            // Without a fragment no listener is passed, so nobody hears about the load.
            OnImageLoadedListenerImpl listener = fragment == null ? null
                    : (mFragmentOnProfileImageListener == null ? (mFragmentOnProfileImageListener = new OnImageLoadedListenerImpl()) : mFragmentOnProfileImageListener).setValue(fragment);
            // A null user, or one whose getUser() is null, means no images and id 0 here and a
            // null name below.
            boolean hasUser = user != null && user.getUser() != null;
            Map<String, DsApiImageInfo> images = hasUser ? user.getProfileImages() : null;
            long userId = hasUser ? user.getUserId() : 0L;
            // The null last argument loads the picture without the circle transformation that the
            // drawer header uses.
            BindingAdapters.loadMappedImage(this.avatar, images, "drawable/ic_user", listener, userId, null);
        }
        // Mask 0x6 is user or invalidate-all, so a fragment change alone never rewrites the name.
        if ((dirtyFlags & 0x6L) != 0) {
            boolean hasUser = user != null && user.getUser() != null;
            TextViewBindingAdapter.setText(this.name, hasUser ? user.getDisplayName(getRoot().getContext()) : null);
        }
    }

    /**
     * Forwards the image load result to ProfileFragment.onProfileImage.
     */
    public static class OnImageLoadedListenerImpl implements BindingAdapters.OnImageLoadedListener {
        private ProfileFragment value;
        /**
         * Returns this so the call can be chained inline, or null when given a null fragment.
         */
        public OnImageLoadedListenerImpl setValue(ProfileFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onImageLoaded(boolean isSuccess) {
            // value is whichever fragment the latest setValue stored, so the most recent pass
            // decides who is told.
            this.value.onProfileImage(isSuccess);
        }
    }

    @NonNull
    public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.profile_header, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ProfileHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a view not tagged as this layout's root before any binding is built.
        if (!"layout/profile_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileHeaderBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): user
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
