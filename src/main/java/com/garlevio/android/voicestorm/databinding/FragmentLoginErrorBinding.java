/*
 * Binds the login error screen, a scroll view holding a title, a message and a retry button. The
 * title is the community name found in the settings. The message and the button label are plain
 * strings. Clicks on the button go to the fragment's onTryAgainClick through one reused adapter.
 * Each setter marks its own bit and requests a rebind, and executeBindings updates only the views
 * whose bit is set, with 0x20 forcing all of them.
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
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.login.LoginErrorFragment;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.sage.voices.R;

public class FragmentLoginErrorBinding extends ViewDataBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final ScrollView rootScrollView;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TextView messageText;
    @NonNull
    private final Button retryButton;
    @Nullable
    private DsApiSettings settings;
    @Nullable
    private String message;
    @Nullable
    private Integer errorCode;
    @Nullable
    private LoginErrorFragment fragment;
    @Nullable
    private String buttonText;
    /**
     * Created lazily once, then repointed at the current fragment on each fragment or full-refresh
     * pass.
     */
    private OnClickListenerImpl mFragmentOnTryAgainClickAndroidViewViewOnClickListener;
    /**
     * Bits: 0x1 settings, 0x2 message, 0x8 fragment, 0x10 button text, 0x20 full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentLoginErrorBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // No view is mapped by id, so slots 0 to 3 (scroll view, title, message, retry button) are
        // all found by binding tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.messageText = (TextView) bindings[2];
        this.messageText.setTag(null);
        this.retryButton = (Button) bindings[3];
        this.retryButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks 0x1, which refreshes only the title.
     */
    public void setSettings(@Nullable DsApiSettings Settings) {
        this.settings = Settings;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }
    public void setMessage(@Nullable String Message) {
        this.message = Message;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    public void setErrorCode(@Nullable Integer ErrorCode) {
        this.errorCode = ErrorCode;
    }
    public void setFragment(@Nullable LoginErrorFragment Fragment) {
        this.fragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    /**
     * The button label has its own bit, separate from the click handler, so changing the text
     * leaves the listener untouched.
     */
    public void setButtonText(@Nullable String ButtonText) {
        this.buttonText = ButtonText;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(71);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (63 == variableId) {
            setSettings((DsApiSettings) variable);
        }
        else if (26 == variableId) {
            setMessage((String) variable);
        }
        else if (84 == variableId) {
            setErrorCode((Integer) variable);
        }
        else if (30 == variableId) {
            setFragment((LoginErrorFragment) variable);
        }
        else if (71 == variableId) {
            setButtonText((String) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and reset happen together under the lock, so no setter's bit is lost
            // between reading and clearing.
            mDirtyFlags = 0;
        }
        com.garlevio.dsapi.v1.DsApiSettings settings = this.settings;
        // field fragment::onTryAgainClick
        OnClickListenerImpl fragmentOnTryAgainClickAndroidViewViewOnClickListener = null;
        // field settings::communityInfo
        DsApiCommunityInfo settingsCommunityInfo = null;
        // field settings::communityInfo::communityName
        java.lang.String settingsCommunityInfoCommunityName = null;
        java.lang.String message = this.message;
        com.garlevio.android.voicestorm.login.LoginErrorFragment fragment = this.fragment;
        java.lang.String buttonText = this.buttonText;

        // A missing settings object or missing community info leaves the title null instead of
        // throwing.
        if ((dirtyFlags & 0x21L) != 0) {
            if(settings != null) {
                    // read settings::communityInfo
                    settingsCommunityInfo = settings.getCommunityInfo();
            }
            // This check sits outside the settings check and relies on settingsCommunityInfo
            // starting as null.
            if(settingsCommunityInfo != null) {
                    // read settings::communityInfo::communityName
                    settingsCommunityInfoCommunityName = settingsCommunityInfo.communityName;
            }
        }
        // A null fragment leaves the local listener null, so the retry button's click listener is
        // set to null.
        if ((dirtyFlags & 0x28L) != 0) {
            if(fragment != null) {
                    // read fragment::onTryAgainClick
                if (mFragmentOnTryAgainClickAndroidViewViewOnClickListener == null) {
                    mFragmentOnTryAgainClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                        // The same adapter comes back, or null when the fragment is null.
                        fragmentOnTryAgainClickAndroidViewViewOnClickListener = mFragmentOnTryAgainClickAndroidViewViewOnClickListener.setFragment(fragment);
            }
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // The title is set on every settings or full-refresh pass, so clearing the settings
            // clears the title.
            TextViewBindingAdapter.setText(this.titleText, settingsCommunityInfoCommunityName);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            TextViewBindingAdapter.setText(this.messageText, message);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // Passing null here removes any earlier click listener.
            this.retryButton.setOnClickListener(fragmentOnTryAgainClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            TextViewBindingAdapter.setText(this.retryButton, buttonText);
        }
    }
    @NonNull
    public static FragmentLoginErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoginErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentLoginErrorBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_login_error, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentLoginErrorBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_login_error_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLoginErrorBinding(bindingComponent, view);
    }
    /**
     * Forwards clicks to the held fragment; because setFragment returns null for a null fragment,
     * executeBindings never attaches an adapter whose target is null.
     */
    public static class OnClickListenerImpl implements View.OnClickListener{
        private LoginErrorFragment value;
        public OnClickListenerImpl setFragment(LoginErrorFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // The clicked view is passed on unchanged.
            this.value.onTryAgainClick(arg0);
        }
    }
}
