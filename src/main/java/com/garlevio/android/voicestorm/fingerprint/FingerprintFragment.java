/*
 * Screen that asks for a fingerprint and reports success through the host activity's result.
 * onCreate gets the shared helper, builds the idle and done icons, and creates a CryptoObject.
 * Authentication runs only while the fragment is resumed: it starts in onResume and stops in
 * onPause. The helper's callbacks update a status line and icon. Success sets RESULT_OK and shows
 * the done icon; an error shows a message; both then finish the activity after 600 ms. Help or a
 * failed match shows a message that reverts to the hint after 1200 ms. All delayed work is posted
 * on the icon view.
 */
package com.garlevio.android.voicestorm.fingerprint;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentFingerprintBinding;
import com.sage.voices.R;

@RequiresApi(api = 23)
public class FingerprintFragment extends HelperFragment implements FingerprintHelper.AuthenticationListener {
  public static final String FRAGMENT_TAG = FingerprintFragment.class.getName() + "FRAGMENT_TAG";

  private FragmentFingerprintBinding binding;
  private FingerprintHelper helper;
  private FingerprintManager.CryptoObject cryptoObject;
  private Drawable iconDrawable;
  private Drawable doneDrawable;

  /**
   * Posted after success or error, so the message stays visible briefly before the screen closes.
   */
  private Runnable finishRunnable = new Runnable() {
    @Override
    public void run() {
      finishActivity();
    }
  };

  /**
   * Posted after help or failure to restore the hint text, its color and the idle icon.
   */
  private Runnable resetHintRunnable = new Runnable() {
    @Override
    public void run() {
      resetHint();
    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    helper = FingerprintHelperM.getInstance(getContext());
    iconDrawable = transitionState(R.drawable.ic_fingerprint);
    doneDrawable = transitionState(R.drawable.ic_done_white);
    cryptoObject = helper.createCryptoObject();
    // A null CryptoObject means the key is missing or was invalidated. The host activity is then
    // finished and keeps the RESULT_CANCELED it set.
    if (cryptoObject == null) {
      Log.w("FingerprintFragment", "onCreate: no CryptoObject");
      getActivity().finish();
    }
  }

  /**
   * Stacks the given icon over a circle tinted with the primary color. Layer 1 is the icon, so
   * only the icon is centered.
   */
  @NonNull
  private Drawable transitionState(@DrawableRes int icon) {
    Drawable circleDrawable = getContext().getDrawable(R.drawable.ic_circle_40dp);
    assert circleDrawable != null;
    circleDrawable.setTint(VoiceStormApp.getPrimaryColor());

    Drawable iconDrawable = getContext().getDrawable(icon);

    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{circleDrawable, iconDrawable});
    layerDrawable.setLayerGravity(1, Gravity.CENTER);
    return layerDrawable;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The drawables already exist here, because onCreate runs before onCreateView.
    binding = FragmentFingerprintBinding.inflate(inflater, container, false);
    binding.fingerprintIcon.setImageDrawable(iconDrawable);
    return binding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Authentication restarts on every resume with the same CryptoObject built in onCreate.
    helper.startAuthentication(cryptoObject, this);
  }

  @Override
  public void onPause() {
    // Stopping before super.onPause keeps the sensor session from outliving the visible screen.
    // The cancel error this triggers is swallowed by the helper, not reported to
    // onAuthenticationError.
    helper.stopAuthentication();
    super.onPause();
  }

  /**
   * Map a constant defined in {@link FingerprintManager AuthenticationCallback} to a globalized, human-friendly
   * message.
   */
  @StringRes
  private static int getAcquiredMessageRes(int acquiredCode) {
    // 0 means no mapped message. GOOD and any unlisted code return 0, and the caller then falls
    // back to the system's help text.
    int messageRes = 0;
    switch (acquiredCode) {
      case FingerprintManager.FINGERPRINT_ACQUIRED_GOOD:
        // this is the default "success" result
        break;
      case FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL:
        messageRes = R.string.fingerprint_acquired_partial;
        break;
      case FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT:
        messageRes = R.string.fingerprint_acquired_insufficient;
        break;
      case FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY:
        messageRes = R.string.fingerprint_acquired_imager_dirty;
        break;
      case FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW:
        messageRes = R.string.fingerprint_acquired_too_slow;
        break;
      case FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST:
        messageRes = R.string.fingerprint_acquired_too_fast;
        break;
    }
    return messageRes;
  }

  /**
   * Map a constant defined in {@link FingerprintManager AuthenticationCallback} to a globalized, human-friendly
   * message.
   */
  @StringRes
  private static int getErrorMessageRes(int errorCode) {
    // Unlisted error codes get the generic unable-to-process message rather than 0.
    int messageRes = R.string.fingerprint_error_unable_to_process;
    switch (errorCode) {
      case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
        messageRes = R.string.fingerprint_error_hw_not_available;
        break;
      case FingerprintManager.FINGERPRINT_ERROR_NO_SPACE:
        messageRes = R.string.fingerprint_error_no_space;
        break;
      case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
        messageRes = R.string.fingerprint_error_timeout;
        break;
      case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
        messageRes = R.string.fingerprint_error_canceled;
        break;
      case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
        messageRes = R.string.fingerprint_error_lockout;
        break;
    }
    return messageRes;
  }

  @Override
  public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // RESULT_OK replaces the RESULT_CANCELED set by the activity, so the caller sees success
      // once the activity finishes.
      activity.setResult(Activity.RESULT_OK);
      // A pending hint reset is dropped so it cannot replace the done icon during the 600 ms
      // before finishing.
      binding.fingerprintIcon.removeCallbacks(resetHintRunnable);
      binding.statusText.setText(R.string.fingerprint_success);
      binding.fingerprintIcon.setImageDrawable(doneDrawable);
      scheduleCallback(finishRunnable, 600);
    }
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    // The callback is ignored once the fragment has no activity.
    if (getActivity() != null) {
      // Dropping the pending hint reset keeps the error on screen until the activity finishes. The
      // result stays cancelled.
      binding.fingerprintIcon.removeCallbacks(resetHintRunnable);
      int messageRes = getErrorMessageRes(errorCode);
      CharSequence message = messageRes > 0 ? getText(messageRes) : errString;
      showError(message);
      scheduleCallback(finishRunnable, 600);
    }
  }

  @Override
  public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    if (getActivity() != null) {
      int messageRes = getAcquiredMessageRes(helpCode);
      CharSequence message = messageRes > 0 ? getText(messageRes) : helpString;
      showError(message);
      // Each new help message or failure restarts the 1200 ms timer, so the hint returns 1200 ms
      // after the last message.
      scheduleCallback(resetHintRunnable, 1200);
    }
  }

  @Override
  public void onAuthenticationFailed() {
    if (getActivity() != null) {
      showError(getText(R.string.fingerprint_failed));
      scheduleCallback(resetHintRunnable, 1200);
    }
  }

  /**
   * Removing before posting leaves at most one copy of a runnable pending. For example, failures
   * at 0 ms and 800 ms reset the hint at 2000 ms, not at 1200 ms.
   */
  private void scheduleCallback(Runnable callback, long delayMillis) {
    binding.fingerprintIcon.removeCallbacks(callback);
    binding.fingerprintIcon.postDelayed(callback, delayMillis);
  }

  /**
   * Finish this Activity, as the event has been handled.
   */
  private void finishActivity() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  private void resetHint() {
    // Checked because the runnable can fire after the fragment has lost its activity.
    if (getActivity() != null) {
      binding.statusText.setText(R.string.fingerprint_hint);
      binding.statusText.setTextColor(getContext().getColor(R.color.fingerprint_hint));
      binding.fingerprintIcon.setImageDrawable(iconDrawable);
    }
  }

  /**
   * Shows the message in the error color with the error icon. The caller's scheduled runnable
   * decides when it is replaced.
   */
  private void showError(CharSequence message) {
    binding.statusText.setText(message);
    binding.statusText.setTextColor(getContext().getColor(R.color.error));
    binding.fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
  }

}
