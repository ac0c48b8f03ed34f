/*
 * Wraps the profile-edit view tree and drives it from three variables: an avatar image URL, a
 * ProfileEditFragment and a DsApiUser. Each setter records its own dirty bit and requests a
 * rebind. executeBindings() takes and clears the flags, then works by mask. It rewires the click
 * and text-change handlers to the fragment, copies the user's first and last names into the two
 * edit texts, and reloads the avatar through BindingAdapters.loadImageWithFallback(). The handlers
 * are four small reused objects, each forwarding one event to one fragment method.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.customviews.AccentColorButton;
import com.garlevio.android.voicestorm.profile.ProfileEditFragment;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;
import com.squareup.picasso.Transformation;

/**
 * Binding for the profile-edit layout. Bits: 0x1 is the image URL, 0x2 the fragment, 0x4 the user
 * and 0x8 the full refresh from invalidateAll(). The masks in executeBindings() are 0xa for the
 * four handlers, 0xc for the name fields and 0x9 for the avatar image.
 */
public class FragmentProfileEditBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    static {
        // Only the loading indicator is found by ID, at slot 6. Slots 0 to 5 come from the
        // layout's tags, which the constructor clears after mapping.
        sViewsWithIds.put(R.id.fragment_profile_edit_loading, 6);
    }
    
    // views
    @NonNull
    public final ProgressBar loadingIndicator;
    @NonNull
    private final FrameLayout avatarClickContainer;
    @NonNull
    public final EditText firstNameEdit;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final FrameLayout avatarContainer;
    @NonNull
    public final EditText lastNameEdit;
    @NonNull
    public final AccentColorButton saveButton;
    // variables
    @Nullable
    private String mImageUrl;
    @Nullable
    private ProfileEditFragment mFragment;
    @Nullable
    private DsApiUser mUser;
    // listeners
    private OnClickListenerImpl mFragmentOnImageClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mFragmentOnCancelClickAndroidViewViewOnClickListener;
    private OnTextChangedImpl mFragmentOnTextChangedAndroidWidgetTextViewOnTextChanged;
    private OnClickListenerImpl2 mFragmentOnSubmitClickAndroidViewViewOnClickListener;
    
    /**
     * Starts with every bit set. The invalidateAll() call in the constructor replaces this with 0x8
     * before any pass.
     */
    private long dirtyFlags = -1L;

    public FragmentProfileEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.loadingIndicator = (ProgressBar) bindings[6];
        // This root FrameLayout at slot 0 is the view that receives the cancel handler in
        // executeBindings().
        this.avatarClickContainer = (FrameLayout) bindings[0];
        this.avatarClickContainer.setTag(null);
        this.firstNameEdit = (EditText) bindings[3];
        this.firstNameEdit.setTag(null);
        this.avatarImage = (ImageView) bindings[2];
        this.avatarImage.setTag(null);
        this.avatarContainer = (FrameLayout) bindings[1];
        this.avatarContainer.setTag(null);
        this.lastNameEdit = (EditText) bindings[4];
        this.lastNameEdit.setTag(null);
        this.saveButton = (AccentColorButton) bindings[5];
        this.saveButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x8L;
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
     * Stores the URL, ORs in 0x1 so other pending bits survive, and reports id 54, the id that
     * setVariable() matches for this setter.
     */
    public void setImageUrl(@Nullable String ImageUrl) {
        this.mImageUrl = ImageUrl;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }
    /**
     * Uses bit 0x2 and id 30. A null fragment clears all four handlers on the next pass.
     */
    public void setFragment(@Nullable ProfileEditFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    /**
     * Uses bit 0x4 and id 72. The next pass writes the user's names into both fields, replacing
     * typed text that differs from them.
     */
    public void setUser(@Nullable DsApiUser User) {
        this.mUser = User;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(72);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false and change nothing, and a value of the wrong type fails at its
        // cast.
        if (54 == variableId) {
            setImageUrl((String) variable);
        }
        else if (30 == variableId) {
            setFragment((ProfileEditFragment) variable);
        }
        else if (72 == variableId) {
            setUser((DsApiUser) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false ;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String imageUrl = mImageUrl;
        ProfileEditFragment fragment = mFragment;
        DsApiUser user = mUser;
        OnClickListenerImpl2 fragmentOnSubmitClickAndroidViewViewOnClickListener;
        OnClickListenerImpl1 fragmentOnCancelClickAndroidViewViewOnClickListener;
        OnClickListenerImpl fragmentOnImageClickAndroidViewViewOnClickListener;
        OnTextChangedImpl mFragmentOnTextChangedAndroidWidgetTextViewOnTextChangedValue;

        // For example, after setFragment() alone the flags are 0x2, and 0x2 & 0xa is non-zero, so
        // the handlers are rebuilt. After setUser() alone, 0x4 & 0xa is 0 and the handlers stay as
        // they are.
        if ((dirtyFlags & 0xaL) != 0 && fragment != null) {
            // Each handler object is created on the first pass that has a fragment and is reused
            // after that. setValue() only repoints it, so the views keep the same listener
            // instances across passes.
            if (mFragmentOnImageClickAndroidViewViewOnClickListener == null) {
                mFragmentOnImageClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
            }
            fragmentOnImageClickAndroidViewViewOnClickListener = mFragmentOnImageClickAndroidViewViewOnClickListener.setValue(fragment);
            if (mFragmentOnCancelClickAndroidViewViewOnClickListener == null) {
                mFragmentOnCancelClickAndroidViewViewOnClickListener = new OnClickListenerImpl1();
            }
            fragmentOnCancelClickAndroidViewViewOnClickListener = mFragmentOnCancelClickAndroidViewViewOnClickListener.setValue(fragment);
            if (mFragmentOnSubmitClickAndroidViewViewOnClickListener == null) {
                mFragmentOnSubmitClickAndroidViewViewOnClickListener = new OnClickListenerImpl2();
            }
            fragmentOnSubmitClickAndroidViewViewOnClickListener = mFragmentOnSubmitClickAndroidViewViewOnClickListener.setValue(fragment);
            if (mFragmentOnTextChangedAndroidWidgetTextViewOnTextChanged == null) {
                mFragmentOnTextChangedAndroidWidgetTextViewOnTextChanged = new OnTextChangedImpl();
            }
            // One text-change handler serves both name fields, so the fragment receives edits from
            // either field without being told which one changed.
            mFragmentOnTextChangedAndroidWidgetTextViewOnTextChangedValue = mFragmentOnTextChangedAndroidWidgetTextViewOnTextChanged.setValue(fragment);
        } else {
            fragmentOnSubmitClickAndroidViewViewOnClickListener = null;
            fragmentOnCancelClickAndroidViewViewOnClickListener = null;
            fragmentOnImageClickAndroidViewViewOnClickListener = null;
            mFragmentOnTextChangedAndroidWidgetTextViewOnTextChangedValue = null;
        }
        java.lang.String userUserFirstName = null;
        java.lang.String userUserFirstNameUserLastName = null;
        com.garlevio.dsapi.v1.type.DsApiUser userUser = user;
        // The names are read only when the user or full-refresh bit is set. With a null user both
        // names stay null.
        if ((dirtyFlags & 0xcL) != 0 && userUser != null) {
            // read user.firstName
            userUserFirstName = userUser.firstName;
            // read user.lastName
            userUserFirstNameUserLastName = userUser.lastName;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.avatarClickContainer.setOnClickListener(fragmentOnCancelClickAndroidViewViewOnClickListener);
            // setTextWatcher installs only the on-change callback and leaves the before-change,
            // after-change and inverse-binding listeners null. With a null fragment the on-change
            // callback is null too.
            TextViewBindingAdapter.setTextWatcher(this.firstNameEdit, (TextViewBindingAdapter.BeforeTextChanged)null, mFragmentOnTextChangedAndroidWidgetTextViewOnTextChangedValue, (TextViewBindingAdapter.AfterTextChanged)null, (InverseBindingListener)null);
            this.avatarContainer.setOnClickListener(fragmentOnImageClickAndroidViewViewOnClickListener);
            TextViewBindingAdapter.setTextWatcher(this.lastNameEdit, (TextViewBindingAdapter.BeforeTextChanged)null, mFragmentOnTextChangedAndroidWidgetTextViewOnTextChangedValue, (TextViewBindingAdapter.AfterTextChanged)null, (InverseBindingListener)null);
            this.saveButton.setOnClickListener(fragmentOnSubmitClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // When both masks match, as on the first pass with flags 0x8, the watchers are
            // installed before these writes, so the fragment's onTextChanged() can see the names
            // being filled in.
            TextViewBindingAdapter.setText(this.firstNameEdit, userUserFirstName);
            TextViewBindingAdapter.setText(this.lastNameEdit, userUserFirstNameUserLastName);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // Only the URL is passed, and the other loader arguments are null or 0L. For example,
            // setImageUrl() alone gives flags 0x1, which matches 0x9 and reloads only the avatar.
            BindingAdapters.loadImageWithFallback(this.avatarImage, imageUrl, (java.lang.String) null, (BindingAdapters.OnImageLoadedListener) null, 0L, (Transformation) null);
        }
    }
    @NonNull
    public static FragmentProfileEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentProfileEditBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_profile_edit, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfileEditBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws unless the root carries this layout's tag.
        if (!"layout/fragment_profile_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProfileEditBinding(bindingComponent, view);
    }
    /**
     * Forwards each text change, with its start, before and count arguments, to the fragment's
     * onTextChanged(). setValue() returns null for a null fragment, so no callback gets installed.
     */
    public static class OnTextChangedImpl implements android.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private ProfileEditFragment value;
        public OnTextChangedImpl setValue(ProfileEditFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence arg0, int arg1, int arg2, int arg3) {
            this.value.onTextChanged(arg0, arg1, arg2, arg3); 
        }
    }
    /**
     * Forwards save clicks to onSubmitClick() and follows the same null rule in setValue().
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private ProfileEditFragment value;
        public OnClickListenerImpl2 setValue(ProfileEditFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSubmitClick(arg0); 
        }
    }
    /**
     * Forwards clicks on the root container to onCancelClick().
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private ProfileEditFragment value;
        public OnClickListenerImpl1 setValue(ProfileEditFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCancelClick(arg0); 
        }
    }
    /**
     * Forwards clicks on the avatar container to onImageClick().
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private ProfileEditFragment value;
        public OnClickListenerImpl setValue(ProfileEditFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onImageClick(arg0); 
        }
    }
}
