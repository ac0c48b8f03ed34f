/*
 * Binds the email-entry login screen, a scroll view holding a message line, an email field and a
 * progress layout. Two inputs drive it. The fragment's onEditorAction handles editor actions on
 * the email field through one reusable adapter, and the customApp flag picks which message string
 * is shown. Each setter sets one dirty bit and requests a rebind. executeBindings then clears the
 * bits and updates only the affected views, and bit 0x8 forces both updates.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.customlayouts.ProgressLayout;
import com.garlevio.android.voicestorm.login.LoginEmailCommunityFragment;
import com.sage.voices.R;

public class FragmentLoginEmailCommunityBinding extends ViewDataBinding   {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The progress layout has no binding tag, so it is found by its id and placed into slot 3.
        sViewsWithIds.put(R.id.progress_layout, 3);
    }
    @NonNull
    public final EditText emailInput;
    @NonNull
    public final ProgressLayout progressLayout;
    @NonNull
    private final ScrollView rootScrollView;
    @NonNull
    private final TextView messageText;
    @Nullable
    private LoginEmailCommunityFragment fragment;
    /**
     * Being a primitive, it is false until set.
     */
    @Nullable
    private boolean customApp;
    /**
     * Created lazily on the first pass that has a fragment, then reused. Each later pass only
     * repoints it at the current fragment.
     */
    private OnEditorActionListenerImpl fragmentLoginEmailCommunityFragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener;
    /**
     * Bits: 0x1 fragment, 0x4 customApp, 0x8 full refresh. Starting at -1 keeps everything dirty
     * until the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FragmentLoginEmailCommunityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slots: 0 root scroll view, 1 message text, 2 email field, 3 progress layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.emailInput = (EditText) bindings[2];
        this.emailInput.setTag(null);
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.messageText = (TextView) bindings[1];
        this.messageText.setTag(null);
        this.progressLayout = (ProgressLayout) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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

    public void setFragment(@Nullable LoginEmailCommunityFragment Fragment) {
        this.fragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    public void setCustomApp(boolean customApp) {
        this.customApp = customApp;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (30 == variableId) {
            setFragment((LoginEmailCommunityFragment) variable);
        }
        else if (35 == variableId) {
            // The cast unboxes, so a null value for this id throws NullPointerException instead of
            // storing false.
            setCustomApp((Boolean) variable);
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
            // The bits are taken and reset in one locked step, so a setter running during this
            // pass marks work for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field fragment::onEditorAction
        OnEditorActionListenerImpl fragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener = null;
        com.garlevio.android.voicestorm.login.LoginEmailCommunityFragment fragment = this.fragment;
        // field customApp ? R.string.login_email_message_custom_app : R.string.login_email_message
        java.lang.String customAppMessageCustomAppMessage = null;
        boolean customApp = this.customApp;

        // With a null fragment the local listener stays null, and the email field's listener is
        // then set to null.
        if ((dirtyFlags & 0x9L) != 0) {
            if(fragment != null) {
                    // read fragment::onEditorAction
                if (fragmentLoginEmailCommunityFragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener == null) {
                    fragmentLoginEmailCommunityFragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener = new OnEditorActionListenerImpl();
                }
                        // setFragment hands back the same adapter, or null when the fragment is
                        // null.
                        fragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener = fragmentLoginEmailCommunityFragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener.setFragment(fragment);
            }
        }
        // The message is re-read from messageText's resources whenever the flag or a full refresh
        // is pending. The 0x20 and 0x10 bits added here live only in this pass's local copy.
        if ((dirtyFlags & 0xcL) != 0) {

                if(customApp) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }

                    // read customApp ? R.string.login_email_message_custom_app : R.string.login_email_message
                    customAppMessageCustomAppMessage = ((customApp) ? (messageText.getResources().getString(R.string.login_email_message_custom_app)) : (messageText.getResources().getString(R.string.login_email_message)));
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // The email field receives either the fragment-backed adapter or null through
            // BindingAdapters.
            BindingAdapters.setEditorActionListener(this.emailInput, fragmentOnEditorActionAndroidWidgetTextViewOnEditorActionListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(this.messageText, customAppMessageCustomAppMessage);
        }
    }
    @NonNull
    public static FragmentLoginEmailCommunityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoginEmailCommunityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentLoginEmailCommunityBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_login_email_community, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentLoginEmailCommunityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_login_email_community_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLoginEmailCommunityBinding(bindingComponent, view);
    }
    /**
     * Forwards editor actions to the one fragment it holds at a time.
     */
    public static class OnEditorActionListenerImpl implements TextView.OnEditorActionListener{
        private LoginEmailCommunityFragment value;
        public OnEditorActionListenerImpl setFragment(LoginEmailCommunityFragment value) {
            this.value = value;
            // Returning null for a null fragment keeps executeBindings from installing an adapter
            // whose target is null.
            return value == null ? null : this;
        }
        @Override
        public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
            // The fragment's return value is passed back, so the fragment decides whether the
            // action is consumed.
            return this.value.onEditorAction(arg0, arg1, arg2);
        }
    }
}
