/*
 * Drives the first login screen through the retained LoginTaskFragment. Each lookup is started
 * with a callback named after one of the @CallbackKeep methods, and the response comes back to
 * that method. A found sphere leads to a second request for the community's info and private
 * mobile info. When both arrive they are stored in DsApiSettings and the task fragment shows the
 * web login. Any failure hides the progress layout and asks the task fragment for the error
 * screen, carrying the e-mail when one was typed.
 */
package com.garlevio.android.voicestorm.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentLoginEmailCommunityBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.sage.voices.R;

/**
 * First login screen: finds the user's community from an e-mail address (by its domain), from
 * any other text typed (as a match token) or from the sphere id the login was started with, loads
 * that community's settings and goes on to the web login.
 */
public class LoginEmailCommunityFragment extends HelperFragment {
    public static final String FRAGMENT_TAG = LoginEmailCommunityFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    private FragmentLoginEmailCommunityBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLoginEmailCommunityBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        // customApp is true whenever DsApiCustomization reports a web host.
        binding.setCustomApp(DsApiCustomization.getWebHost() != null);
        binding.progressLayout.setMessage(getString(R.string.progress_bar_loading));
        // Only on first creation, so a recreated view keeps what the user typed and doesn't repeat
        // the lookup.
        if (savedInstanceState == null) {
            binding.emailInput.setText(getArgs().getString("BUNDLE_EMAIL"));
            // orEmptyBundle lets an intent without extras yield 0 for the sphere id, which skips
            // the lookup below.
            long sphereId = HelperActivity.orEmptyBundle(getActivity().getIntent().getExtras())
                    .getLong("com.garlevio.android.voicestorm.SphereId");
            // A login for a known sphere skips the lookup by e-mail.
            if (0 < sphereId && getArguments() == null) {
                binding.progressLayout.show();
                getTaskFragment().fetchDirectorById(sphereId, createCallback("onSphereResponse"));
            }
        }
        return binding.getRoot();
    }

    /**
     * Obtained on each use rather than held in a field.
     */
    private LoginTaskFragment getTaskFragment() {
        return LoginTaskFragment.obtain(getFragmentManager());
    }

    /**
     * The e-mail field's editor action (or Enter) looks the community up.
     */
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Enter counts only when a key event with KEYCODE_ENTER is actually delivered.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        // An IME_NULL action without Enter returns false, leaving the event to other handlers.
        if (actionId == EditorInfo.IME_NULL && !enter) {
            return false;
        }
        // With a key event, only ACTION_DOWN starts a lookup. The matching ACTION_UP is still
        // consumed below, so one press sends one request.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            String text = view.getText().toString().trim();
            // Blank or whitespace-only text starts nothing, but the action is still reported as
            // handled.
            if (!TextUtils.isEmpty(text)) {
                getHelperActivity().hideKeyboard(view);
                binding.progressLayout.show();
                // A valid e-mail goes to the domain lookup, whose handler takes the e-mail as well
                // as the response. Any other text is sent as a match token to onSphereResponse,
                // which gets no e-mail.
                if (Utilities.isValidEmail(text)) {
                    getTaskFragment().fetchDirectorByEmailDomain(text, createCallback("onEmailSphereResponse"));
                } else {
                    getTaskFragment().fetchDirectorByMatch(text, createCallback("onSphereResponse"));
                }
            }
        }
        return true;
    }

    @CallbackKeep
    private void onEmailSphereResponse(String email, DsApiResponse<DsApiAuthGetSphere> response) {
        applySphereResponse(email, response);
    }

    @CallbackKeep
    private void onSphereResponse(DsApiResponse<DsApiAuthGetSphere> response) {
        applySphereResponse(null, response);
    }

    private void applySphereResponse(String email, DsApiResponse<DsApiAuthGetSphere> response) {
        if (DsApiUtilities.hasResult(response)) {
            // setArgsAndReturn attaches the e-mail so that onCommunityInfoLoaded receives it as
            // its first parameter. It is null when the sphere came from a match or from the sphere
            // id.
            getTaskFragment().loadCommunityInfo(response.result, createCallback("onCommunityInfoLoaded").setArgsAndReturn(email));
        } else {
            binding.progressLayout.hide();
            // A null response passes a null error to showError, which still gets the default
            // message resource.
            getTaskFragment().showError(email, R.string.login_user_account_error_default, response != null ? response.error : null);
        }
    }

    @CallbackKeep
    private void onCommunityInfoLoaded(String email, DsApiResponse<DsApiCommunityInfo> communityInfo,
                                       DsApiResponse<DsApiPrivateMobileCommunityInfo> privateMobileCommunityInfo) {
        // Both responses must have results; otherwise DsApiSettings is left unchanged.
        if (DsApiUtilities.hasResult(communityInfo) && DsApiUtilities.hasResult(privateMobileCommunityInfo)) {
            DsApiSettings settings = DsApiSettings.getInstance();
            settings.setCommunityInfo(communityInfo.result);
            settings.setPrivateMobileCommunityInfo(privateMobileCommunityInfo.result);
            getTaskFragment().showLoginWeb(email);
        } else {
            binding.progressLayout.hide();
            // Picks the response to report: if the community info succeeded, the private info is
            // the one that failed; otherwise the community info's error is used, even when both
            // failed.
            DsApiResponse<?> failed = DsApiUtilities.hasResult(communityInfo) ? privateMobileCommunityInfo : communityInfo;
            getTaskFragment().showError(email, R.string.login_user_account_error_default, failed != null ? failed.error : null);
        }
    }
}
