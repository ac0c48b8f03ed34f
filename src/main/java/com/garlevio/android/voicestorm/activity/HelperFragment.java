package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;

import com.garlevio.android.voicestorm.databinding.ActivityLayoutBinding;
import com.garlevio.dsapi.v1.DsApiError;

/**
 * Fragment base that tracks an active or neutral state and calls onActive and onInactive when that
 * state changes.
 */
public abstract class HelperFragment extends Fragment {
  private static final int STATE_ACTIVE = 1;
  private static final int STATE_NEUTRAL = 2;

  private int visibilityState = STATE_NEUTRAL;
  private boolean userVisibleFlag;

  protected HelperActivity activity;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Task fragments are also hosted by MainActivity (a shared link's import), which is no
    // HelperActivity; there the field stays null.
    this.activity = activity instanceof HelperActivity ? (HelperActivity) activity : null;
  }

  @Override
  public void onDetach() {
    this.activity = null;
    transitionState(STATE_NEUTRAL);
    super.onDetach();
  }

  protected void enableOptionsMenu() {
    setHasOptionsMenu(true);
  }

  /**
   * Repeating the current state does nothing, so each onActive is matched by at most one
   * onInactive.
   */
  private void transitionState(int nextState) {
    if (this.visibilityState != nextState) {
      switch (this.visibilityState) {
        case STATE_NEUTRAL:
          this.visibilityState = nextState;
          onActive();
          break;
        case STATE_ACTIVE:
          this.visibilityState = nextState;
          onInactive();
          break;
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // getUserVisibleHint returns this field, which is false until this method has been called.
    userVisibleFlag = isVisibleToUser;
  }

  @Override
  public boolean getUserVisibleHint() {
    super.getUserVisibleHint();
    return userVisibleFlag;
  }

  final public boolean isVisibleState() {
    return this.visibilityState == STATE_ACTIVE;
  }

  /**
   * Called immediately prior to the options menu being displayed; marks the fragment as active.
   * @param menu The menu...
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Showing the options menu makes the fragment active even if its visible hint was never set.
    transitionState(STATE_ACTIVE);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
    transitionState(STATE_NEUTRAL);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Only fragments marked visible become active when they start.
    if (getUserVisibleHint()) {
      transitionState(STATE_ACTIVE);
    }
  }

  @Override
  public void onDestroyOptionsMenu() {
    super.onDestroyOptionsMenu();
    // Removing the menu ends the active state, matching onPrepareOptionsMenu.
    transitionState(STATE_NEUTRAL);
  }

  protected void onActive() { }
  protected void onInactive() { }

  public ActivityHelper getActivityHelper() {
    return activity.getActivityHelper();
  }

  public ActivityLayoutBinding getBinding() {
    return activity != null ? activity.getBinding() : null;
  }

  /**
   * Returns a callback for the DsApi calls on fragments.
   * @param tag
   * @param fragment The fragment object to report on results for
   */
  public static FragmentCallback createCallback(String tag, Fragment fragment) {
    return new FragmentCallback(tag, fragment);
  }

  /**
   * Returns a callback for the DsApi calls made while inside this fragment.
   * @param tag
   */
  public FragmentCallback createCallback(String tag) {
    return createCallback(tag, this);
  }

  /**
   * Returns the arguments Bundle of the specified fragment, or an empty Bundle if it has none;
   * null if there is no fragment.
   */
  public static Bundle getArgumentsOrEmpty(Fragment fragment) {
    // Null only when the fragment is null; otherwise a non-null bundle.
    return fragment != null ? HelperActivity.orEmptyBundle(fragment.getArguments()) : null;
  }

  public Bundle getArgs() {
    return getArgumentsOrEmpty(this);
  }

  /**
   * Retrieves an enum that was saved to the bundle by its name.
   * @param bundle Bundle that contains the saved enum
   * @param <T> Parameterized enum
   *
   * If no such enum was saved to the bundle, null is returned.
   */
  public static <T extends Enum<T>> T getEnumFromBundle(Class<T> enumType, Bundle bundle, String enumKey) {
    // The bundle must not be null.
    return parseEnum(enumType, bundle.getString(enumKey));
  }

  public static <T extends Enum<T>> T parseEnum(Class<T> enumClass, String value) {
    T o = null;
    // An empty or null value, or a name that matches no constant, yields null. Matching is
    // case-sensitive.
    if (!TextUtils.isEmpty(value)) {
      try {
        o = Enum.valueOf(enumClass, value);
      } catch (IllegalArgumentException ignore) {}
    }
    return o;
  }

  public boolean performRequest(boolean restartOnResume, String error, Callback callback, DsApiError... errors) {
    // Without a HelperActivity host nothing handles the errors, so the request counts as not
    // handled.
    HelperActivity helperActivity = getHelperActivity();
    return helperActivity != null && helperActivity.handleErrors(restartOnResume, error, callback, errors);
  }

  protected boolean performRequest(DsApiError... errors) {
    // No restart on resume, no error message and no callback.
    return performRequest(false, null, null, errors);
  }

  public HelperActivity getHelperActivity() {
    // Null when the fragment is not attached, or is hosted by some other activity type.
    return getActivity() instanceof HelperActivity ? (HelperActivity) getActivity() : null;
  }
}
