/*
 * Base activity that gives every subclass one shared layout with a collapsing toolbar, tabs and a
 * locked drawer. It also applies a user-chosen locale and an accent color taken from the server
 * settings. The constructor applies the locale override. onCreate then sets the theme and title,
 * inflates the layout through data binding, installs the toolbar as the support action bar, colors
 * it, and registers the activity in a static list that onDestroy empties again. The start, stop,
 * create and destroy callbacks are forwarded to an ActivityHelper. The class also offers helpers
 * for the keyboard, toolbar visibility and tinting, and for estimating view widths.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.customlayouts.MyCollapsingToolbarLayout;
import com.garlevio.android.voicestorm.databinding.ActivityLayoutBinding;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must supply a title resource and may override the theme and the toolbar scroll
 * behavior.
 */
public abstract class HelperActivity extends MUCHandlerActivity {
  /**
   * Holds every HelperActivity between the end of its onCreate and its onDestroy. getActivities
   * returns this live list itself, not a copy.
   */
  private static List<AppCompatActivity> activities = new ArrayList<>();
  /**
   * The same instance is handed out for every null Bundle, so anything written into it is seen by
   * all callers.
   */
  private static final Bundle emptyBundle = new Bundle();

  protected ActivityLayoutBinding binding;
  protected Toolbar toolbar;
  protected TabLayout tabLayout;
  protected MyCollapsingToolbarLayout collapsingToolbar;
  private ActivityHelper activityHelper;

  /**
   * 0 means not measured yet; getScreenWidth fills it on its first call and keeps it from then on.
   */
  protected int screenWidth;

  // Set once the instance state has been saved; cleared again on resume and restore.
  protected boolean instanceStateSaved;

  /**
   * The locale override has to be applied here because applyOverrideConfiguration only takes
   * effect before the activity's resources are first used. The helper is also created here so it
   * exists before any lifecycle callback runs.
   */
  public HelperActivity() {
    if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
      applyLocale();
    }
    activityHelper = new ActivityHelper(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activityHelper.onCreate();

    // This sets the theme for this activity.
    setTheme(getThemeRes());
    setTitle(getTitleRes());

    // Substitute a unified activity layout
    binding = DataBindingUtil.setContentView(this, R.layout.activity_layout);
    // An action bar supplied by the theme is only logged; the toolbar set below replaces it.
    ActionBar actionBar = super.getSupportActionBar();
    if (actionBar != null) {
      // It's OK to lose this actionBar because we're going to add a custom actionBar (toolbar) below.
      Log.w(
        getClass().getSimpleName(),
        "setContentView: " + getClass().getSimpleName() + " already has an actionBar: " + actionBar);
    }

    collapsingToolbar = (MyCollapsingToolbarLayout) findViewById(R.id.activity_collapsing_toolbar);
    // Relies on the layout containing the collapsing toolbar found on the line above.
    configureScrollFlags();

    if (null == (toolbar = (Toolbar) findViewById(R.id.activity_toolbar))) {
      Log.e(getClass().getSimpleName(), "setContentView: no Toolbar");
    } else {
      // Needs the binding, so it can only run after the layout has been set.
      applyToolbarColor();
      setSupportActionBar(toolbar);
    }
    tabLayout = (TabLayout) findViewById(R.id.activity_tabs);
    DrawerLayout drawerLayout = binding.drawerLayout;
    // Turn off the drawer
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    activities.add(this);
  }

  /**
   * Makes the toolbar scroll away with the content but stay collapsed at its minimum height.
   * Subclasses override this to change that behavior.
   */
  protected void configureScrollFlags(){
    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
    collapsingToolbar.setLayoutParams(params);
  }

  @Override
  public void setTitle(int resId) {
    // Ids of zero or below clear the title, so getTitleRes can return 0 to mean "no title".
    if(resId > 0) {
      super.setTitle(getString(resId));
    } else {
      super.setTitle(null);
    }
  }

  @StringRes
  protected abstract int getTitleRes();

  @StyleRes
  protected int getThemeRes(){
    return VoiceStormApp.getAppThemeResId();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    activityHelper.onDestroy();
    activities.remove(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    activityHelper.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
    activityHelper.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The state is live again, so the saved flag no longer applies.
    instanceStateSaved = false;
    if (getActivityHelper().exitToMainOnExpiredSession()) {
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (android.os.Build.VERSION.SDK_INT >= 17) {
      // Locale.equals(null) is false, so when no override locale exists, every configuration
      // change reapplies the user's language.
      if (newConfig != null && !newConfig.locale.equals(LanguageUtils.getOverrideLocale())) {
        // Try to set the locale again!
        LanguageUtils.updateLanguage(getBaseContext(), DsApiCurrentUser.getInstance().getUser());
        LanguageUtils.handleLocaleChange(getBaseContext());
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private void applyLocale() {
    // Without an override the system configuration is used unchanged.
    Locale locale = LanguageUtils.getOverrideLocale();
    if (locale != null) {
      Configuration configuration = new Configuration();
      // A font scale of 0 marks the field as undefined in an override configuration, so the user's
      // own font scale is kept. Only the locale is overridden.
      configuration.fontScale = 0;
      configuration.setLocale(locale);
      applyOverrideConfiguration(configuration);
    }
  }

  public void applyToolbarColor() {
    // Falls back to the primary color resource when the settings give no accent color. The result
    // is stored app-wide and read back, so the app and this binding use the same value.
    Integer accentColor = DsApiSettings.getInstance().getMobileAccentColor();
    VoiceStormApp.setPrimaryColor(accentColor == null ? ContextCompat.getColor(getContext(), R.color.primary) : accentColor);
    Integer primaryColor = VoiceStormApp.getPrimaryColor();
    setPrimaryColor(primaryColor);
    setStatusBarColor(primaryColor);
  }

  public void setPrimaryColor(@ColorInt Integer primaryColor) {
    binding.setPrimaryColor(primaryColor);
  }

  public void setStatusBarColor(@ColorInt Integer primaryColor) {
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
      // The status bar gets the primary color darkened by 0.25, and only on Lollipop or later.
      int darkColor = Utilities.darkenColor(primaryColor, 0.25f);
      ActivityHelper.setStatusBarColor(this, darkColor);
    }
  }

  public com.garlevio.android.voicestorm.activity.Callback createCallback(String tag) {
    return new ActivityCallback(tag);
  }

  public ActivityHelper getActivityHelper() {
    return activityHelper;
  }

  public Toolbar getToolbar() {
    // Looked up again if onCreate found no toolbar, or if it has not run yet.
    if (toolbar == null) {
      toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
    }
    return toolbar;
  }

  public TabLayout getTabLayout() {
    if (tabLayout == null) {
      tabLayout = (TabLayout) findViewById(R.id.activity_tabs);
    }
    return tabLayout;
  }

  public int getScreenWidth() {
    if (screenWidth == 0) {
      DisplayMetrics displayMetrics = Utilities.getDisplayMetrics(this);
      screenWidth = displayMetrics.widthPixels;
    }
    return screenWidth;
  }

  static public List<AppCompatActivity> getActivities() {
    return activities;
  }

  // Crawl up the layout hierarchy until we reach a view that doesn't use MATCH_PARENT.
  // Views without LayoutParams and unusable target views fall back to the screen width.
  public int estimateViewWidth(View targetView, View rootView) {
    // Worked example: a MATCH_PARENT target with 16px left and right padding sits inside a parent
    // 360px wide with 8px padding on each side. The parent gives 360-16=344, and the target gives
    // 344-32=312. Recursion ends at rootView, at a parent that is not a View, or at an absolute or
    // WRAP_CONTENT width.
    int width = 0;
    if (null == targetView || targetView.getVisibility() != View.VISIBLE) {
      // Calling context is broken.
      Log.d("HelperActivity", "estimateViewWidth: targetView is null or invisible: " + targetView);
      width = getScreenWidth();
    } else {
      if (null == rootView || rootView.getVisibility() != View.VISIBLE) {
        // Calling context is broken.  Calculations are likely to be off.
        Log.d("HelperActivity", "estimateViewWidth: rootView is null or invisible: " + rootView);
      }

      ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
      if (null == layoutParams) {
        width = getScreenWidth();
      } else if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
        // Recursive step: crawl up until we find an absolute width.
        int parentWidth = getScreenWidth();
        ViewParent parent = targetView.getParent();
        // At rootView the screen width stands in for the width of its parent.
        if (parent instanceof View && targetView != rootView) {
          parentWidth = estimateViewWidth((ViewGroup) parent, rootView);
        }
        // Account for padding (parent padding was taken care of by estimateViewWidth).
        width = parentWidth - targetView.getPaddingLeft() - targetView.getPaddingRight();
      } else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
        // A WRAP_CONTENT width is not known before measuring, so 0 is returned.
        width = 0;
      } else {
        // Account for padding
        width = layoutParams.width - targetView.getPaddingLeft() - targetView.getPaddingRight();
      }
    }
    return width;
  }

  /**
   * Non-visible values are passed through so that INVISIBLE and GONE stay distinct for the
   * collapsing toolbar. The action bar is hidden in both cases.
   */
  public void setToolbarVisibility(int visibility){
    if (View.VISIBLE == visibility) {
      getSupportActionBar().show();
      collapsingToolbar.setVisibility(View.VISIBLE);
    } else {
      getSupportActionBar().hide();
      collapsingToolbar.setVisibility(visibility);
    }
  }

  public void setContentVisibility(int visibility) {
    binding.content.setVisibility(visibility);
  }

  /**
   * Hides the input method keyboard on screen.
   * @param targetView The view which has the keyboard open, if known
   */
  public void hideKeyboard(View targetView) {
    // Without a view, the focused view is used; if nothing has focus, no call is made.
    if (targetView == null) {
      targetView = getCurrentFocus();
    }
    if (targetView != null) {
      InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
    }
  }

  public void showKeyboard(View targetView) {
    if (targetView == null) {
      targetView = getCurrentFocus();
    }
    if (targetView != null) {
      InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      // SHOW_IMPLICIT asks for the keyboard without forcing it; the system may decline.
      inputManager.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public ActivityLayoutBinding getBinding() {
    return binding;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    instanceStateSaved = false;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Set after the superclass has saved, so subclasses can check it before committing state
    // changes.
    instanceStateSaved = true;
  }

  public void applyMenuTint() {
    // Menu icons are tinted with the inverse color only on a light primary color; on a dark one
    // they keep their default color.
    if(Utilities.isLightColor(VoiceStormApp.getPrimaryColor())) {
      ViewUtils.tintMenuIcons(toolbar.getMenu(), ContextCompat.getColor(this, R.color.toolbar_widget_inverse_color));
    }
  }

  public void applyToolbarTint() {
    // Reads the binding's color, which applyToolbarColor keeps the same as the app-wide primary
    // color.
    if(Utilities.isLightColor(binding.getPrimaryColor())){
      ViewUtils.tintToolbar(toolbar, getInverseColor());
    }
  }

  @ColorInt
  public Integer getInverseColor() {
    // Resolved against this activity's theme, so themed color attributes are honored.
    return ResourcesCompat.getColor(getResources(), R.color.toolbar_widget_inverse_color, getTheme());
  }

  public ColorStateList getInverseColorStateList() {
    return ResourcesCompat.getColorStateList(getResources(), R.color.toolbar_widget_inverse_color, getTheme());
  }

  public Context getContext() {
    return this;
  }

  /**
   * Never returns null, so callers can read a Bundle without checking it first.
   */
  public static Bundle orEmptyBundle(Bundle bundle) {
    if (bundle == null) {
      bundle = emptyBundle;
    }
    return bundle;
  }
}
