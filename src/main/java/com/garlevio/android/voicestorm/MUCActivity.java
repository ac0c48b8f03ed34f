/*
 * Shows a compliance gate whose texts come from a JSON string in the launching intent. The gate's
 * buttons send the user's choice through setLoginCompliance in a background job. Agreeing runs the
 * optional Runnable from the intent, returns RESULT_OK and finishes. Declining swaps in a decline
 * screen whose button brings the gate back. Back only works on the decline screen, so pressing
 * back on the gate does not leave the activity.
 */
package com.garlevio.android.voicestorm;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentMucDeclineBinding;
import com.garlevio.android.voicestorm.databinding.FragmentMucGateBinding;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sage.voices.R;

public class MUCActivity extends HelperActivity {

    /**
     * Intent extra key for a Serializable Runnable to run after the user agrees; the extra is
     * optional.
     */
    public static String runPostAgreeExtra = MUCActivity.class.getName() + ".BUNDLE_RUN_POST_AGREE";
    private Runnable postAgreeAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so onCleared can run it once the agree request succeeds; null when the extra is
        // absent.
        postAgreeAction = (Runnable) getIntent().getSerializableExtra(runPostAgreeExtra);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MUCGateFragment()).commit();
        setTitle(DsApiSettings.getInstance().getCommunityInfo().translatedCommunityName);
    }

    private void onCleared() {
        if (postAgreeAction != null) {
            postAgreeAction.run();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // super.onBackPressed is not called, so back only pops the decline screen off the back
        // stack and otherwise does nothing.
        Fragment f = fragmentManager.findFragmentByTag(MUCDeclineFragment.fragmentTag);
        if (f != null) {
            fragmentManager.popBackStack();
        }
    }

    public static class MUCGateFragment extends HelperFragment {

        private static final String fragmentTag = MUCGateFragment.class.getName() + ".TAG";
        FragmentMucGateBinding binding;

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            binding = FragmentMucGateBinding.inflate(inflater, container, false);
            binding.setFragment(this);
            // Both fragments parse this same intent extra; its keys pick the button, title and
            // body texts.
            String jsonString = getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.Data");
            JsonObject data = new GsonBuilder().create().fromJson(jsonString, JsonObject.class);
            binding.secondaryButton.setText(ErrorUtils.getJsonString(data, "ButtonDecline"));
            binding.primaryButton.setText(ErrorUtils.getJsonString(data, "ButtonAgree"));
            binding.titleText.setText(ErrorUtils.getJsonString(data, "PageTitle"));
            binding.bodyText.setText(ErrorUtils.getJsonString(data, "BodyText"));
            return binding.getRoot();

        }

        public void onAgreeClick(View view) {
            // The request runs as a job in the app's job manager, and the activity result is set
            // only in onSuccess.
            VoiceStormApp.fromActivity(getActivity()).getJobManager().addJobInBackground(new DsApiNetworkJob<DsApiSuccess>(getContext()) {

                @Override
                public DsApiResponse<DsApiSuccess> executeRequest() {
                    super.executeRequest();
                    return DsApiUtilities.logResponse(MUCGateFragment.fragmentTag, "postLoginCompliance", DsApiMethods.setLoginCompliance(true));
                }

                @Override
                protected void onSuccess() {
                    super.onSuccess();
                    ((MUCActivity) MUCGateFragment.this.getActivity()).onCleared();
                    // Returns the launching intent, with its extras, as the result data.
                    MUCGateFragment.this.getActivity().setResult(Activity.RESULT_OK, MUCGateFragment.this.getActivity().getIntent());
                    MUCGateFragment.this.getActivity().finish();
                }
            });
        }

        public void onDeclineClick(View view) {
            VoiceStormApp.fromActivity(getActivity()).getJobManager().addJobInBackground(new DsApiNetworkJob<DsApiSuccess>(getContext()) {

                @Override
                public DsApiResponse<DsApiSuccess> executeRequest() {
                    super.executeRequest();
                    return DsApiUtilities.logResponse(MUCGateFragment.fragmentTag, "postLoginCompliance", DsApiMethods.setLoginCompliance(false));
                }

                @Override
                protected void notifyResult(boolean success) {
                    // The decline screen is shown whether or not the request succeeded.
                    super.notifyResult(success);
                    // commitAllowingStateLoss lets this go through even if the callback arrives
                    // after the activity saved its state, where commit would throw. The tag is
                    // what onBackPressed looks for.
                    MUCGateFragment.this.getFragmentManager().beginTransaction()
                            .replace(R.id.container, new MUCDeclineFragment(), MUCDeclineFragment.fragmentTag)
                            .addToBackStack(MUCDeclineFragment.fragmentTag)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commitAllowingStateLoss();
                }
            });
        }

    }

    public static class MUCDeclineFragment extends HelperFragment {

        public static final String fragmentTag = MUCDeclineFragment.class.getName() + ".TAG";
        FragmentMucDeclineBinding binding;

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            binding = FragmentMucDeclineBinding.inflate(inflater, container, false);
            binding.setFragment(this);
            String jsonString = getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.Data");
            JsonObject data = new GsonBuilder().create().fromJson(jsonString, JsonObject.class);
            binding.titleText.setText(ErrorUtils.getJsonString(data, "PageTitleDecline"));
            binding.bodyText.setText(ErrorUtils.getJsonString(data, "BodyTextDecline"));
            binding.declineButton.setText(ErrorUtils.getJsonString(data, "ButtonTryAgain"));
            return binding.getRoot();
        }

        public void onTryAgainClick(View view) {
            // Replaces the decline screen with a new gate without adding a back stack entry; the
            // new gate gets no tag.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new MUCGateFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }

    }

}
