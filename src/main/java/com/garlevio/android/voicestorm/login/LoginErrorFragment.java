/*
 * Builds the error screen from the DsApiSettings singleton, the BUNDLE_ERROR argument and a retry
 * label. The fragment binds itself into the layout so that the button reaches onTryAgainClick.
 */
package com.garlevio.android.voicestorm.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentLoginErrorBinding;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.sage.voices.R;

/**
 * Shows why the login failed (BUNDLE_ERROR) under the community's name; "try again" returns to
 * the e-mail screen with the e-mail that was used (BUNDLE_EMAIL).
 */
public class LoginErrorFragment extends HelperFragment {
    public static final String FRAGMENT_TAG = LoginErrorFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentLoginErrorBinding binding = FragmentLoginErrorBinding.inflate(inflater, container, false);
        binding.setSettings(DsApiSettings.getInstance());
        binding.setMessage(getArgs().getString("BUNDLE_ERROR"));
        binding.setButtonText(getString(R.string.retry));
        binding.setFragment(this);
        return binding.getRoot();
    }

    public void onTryAgainClick(View view) {
        // The retained task fragment is looked up again at click time. A missing BUNDLE_EMAIL
        // reaches showEmailCommunity as null, the same value LoginActivity passes on first launch.
        LoginTaskFragment.obtain(getFragmentManager()).showEmailCommunity(getArgs().getString("BUNDLE_EMAIL"));
    }
}
