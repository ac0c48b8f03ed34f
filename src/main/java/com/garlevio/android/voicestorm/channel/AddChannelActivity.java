/*
 * Hosts the add-channel flow. Unless the intent names exactly one channel type with a known
 * provider, it shows AddChannelPickerFragment; with such a type it skips the picker and opens that
 * provider's connect page directly. The page opens either in a Custom Tab, when CustomTabHelper
 * reports a connected service, or in AddChannelFragment's WebView, through the two
 * AddChannelLauncher implementations that build a URL and then launch it. onStart binds the tab
 * service each time and starts the direct flow when binding fails; otherwise onConnected starts
 * it. In direct mode, hiding the tab finishes the activity.
 */
package com.garlevio.android.voicestorm.channel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentTransaction;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.utils.CustomTabHelper;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiProvider;
import com.sage.voices.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddChannelActivity extends HelperActivity implements CustomTabHelper.CustomTabEventsCallback
{
  /**
   * Default picker list used when the intent carries no channel types; Arrays.asList gives a
   * fixed-size list, so onCreate copies it into an ArrayList before putting it in the bundle.
   */
  public static final List<String> channelTypeNames = Arrays.asList(
      DsApiEnums.ChannelTypeEnum.Blogger.name(),
      DsApiEnums.ChannelTypeEnum.Facebook.name(),
      DsApiEnums.ChannelTypeEnum.FacebookPage.name(),
      DsApiEnums.ChannelTypeEnum.Instagram.name(),
      DsApiEnums.ChannelTypeEnum.LinkedIn.name(),
      DsApiEnums.ChannelTypeEnum.LinkedInGroup.name(),
      DsApiEnums.ChannelTypeEnum.Tumblr.name(),
      DsApiEnums.ChannelTypeEnum.Twitter.name(),
      DsApiEnums.ChannelTypeEnum.WordPress.name(),
      DsApiEnums.ChannelTypeEnum.YouTube.name()
  );

  private String deliverResultToType;
  /**
   * Recreated in every onStart and unbound in onStop; createLauncher reads its connection state to
   * choose between a Custom Tab and the WebView.
   */
  private CustomTabHelper customTabHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // All setup runs only when the helper does not exit to the main screen because the session has
    // expired.
    if (!getActivityHelper().exitToMainOnExpiredSession())
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      deliverResultToType = getIntent().getStringExtra("BUNDLE_DELIVER_RESULT_TO_ACTIVITY_TYPE");
      if (deliverResultToType == null)
        deliverResultToType = ActivityHelper.ActivityType.AddChannel.name();

      // The picker is added only on a fresh start, because after recreation the fragment manager
      // restores it; in direct mode (one known provider) no picker is shown at all.
      if (savedInstanceState == null && getProviderFromIntent() == null)
      {
        Bundle arguments = orEmptyBundle(getIntent().getExtras());

        ArrayList<String> channelTypesList = arguments.getStringArrayList("BUNDLE_CHANNEL_TYPES");
        // A missing or empty list becomes all ten default types, so an intent with no type list
        // shows a row for every default type whose provider the settings know.
        if (channelTypesList == null || channelTypesList.isEmpty())
          arguments.putStringArrayList("BUNDLE_CHANNEL_TYPES", new ArrayList<>(channelTypeNames));

        AddChannelPickerFragment addChannelPickerFragment = new AddChannelPickerFragment();
        addChannelPickerFragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()
            .add(R.id.container, addChannelPickerFragment, AddChannelPickerFragment.FRAGMENT_TAG)
            .commit();
      }
      applyToolbarTint();
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Only intents carrying the add-channel success key are handled; their extras are merged into
    // the arguments of the fragment found by tag.
    if (intent.getExtras().containsKey("com.garlevio.android.voicestorm.AddChannelSuccess"))
    {
      AddChannelPickerFragment fragment = (AddChannelPickerFragment) getSupportFragmentManager().findFragmentByTag(ChannelsFragment.FRAGMENT_TAG);

      if (fragment != null)
        fragment.getArguments().putAll(intent.getExtras());
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    customTabHelper = new CustomTabHelper(this);
    // If the tab service cannot be bound, the direct flow starts right away and createLauncher
    // picks the launcher from the connection state; otherwise the flow waits for onConnected.
    if (!customTabHelper.bindService(this))
    {
      DsApiProvider providerFromIntent = getProviderFromIntent();
      if (providerFromIntent != null)
        openAddChannelFlow(providerFromIntent.canonicalName);
    }
  }

  @Override
  protected void onStop()
  {
    // Null only if onStart never ran; this pairs each bind made in onStart with an unbind.
    if (customTabHelper != null)
      customTabHelper.unbindService(this);

    super.onStop();
  }

  /**
   * Returns a provider only when the intent lists exactly one channel type and the settings know
   * it. A single-entry list with a known type yields its provider, while an empty list, two types
   * or an unknown type yields null. This result is what switches the activity between picker mode
   * and direct mode.
   */
  private DsApiProvider getProviderFromIntent()
  {
    DsApiProvider provider = null;
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      List<String> channelTypesList = extras.getStringArrayList("BUNDLE_CHANNEL_TYPES");
      if (channelTypesList != null && channelTypesList.size() == 1)
        provider = DsApiSettings.getInstance().getProviders().providers.get(channelTypesList.get(0));
    }
    return provider;
  }

  /**
   * Strips a trailing version segment from the API URL, so a URL ending in /api/v1 becomes one
   * ending in /api; a URL without that suffix is returned unchanged.
   */
  private static String getApiBaseUrl()
  {
    return DsApiSettings.getInstance().buildUrl().replaceFirst("/v\\d+$", "");
  }

  /**
   * Also called from the picker's branch dialog; the launcher is chosen at call time, so the same
   * call may open a tab or a WebView depending on the service connection.
   */
  public void openAddChannelFlow(String canonicalName)
  {
    AddChannelLauncher addChannelLauncher = createLauncher();
    addChannelLauncher.launch(addChannelLauncher.buildUrl(canonicalName));
  }

  /**
   * Runs after a successful bind in onStart and starts the direct flow once the service is
   * connected.
   */
  @Override
  public void onConnected()
  {
    DsApiProvider providerFromIntent = getProviderFromIntent();
    if (providerFromIntent != null)
      openAddChannelFlow(providerFromIntent.canonicalName);
  }

  @Override
  public void onNavigationStarted()
  {

  }

  /**
   * In direct mode there is no picker to return to, so closing the tab ends the activity.
   */
  @Override
  public void onTabHidden()
  {
    if (getProviderFromIntent() != null)
      finish();
  }

  @Override
  public void onDisconnected()
  {

  }

  @Override
  public void onNavigationFinished()
  {

  }

  @Override
  public void onTabShown()
  {

  }

  private AddChannelLauncher createLauncher()
  {
    // Use Chrome Custom Tabs when the service is connected, otherwise the embedded WebView.
    if (customTabHelper != null && customTabHelper.isConnected())
      return new CustomTabLauncher();
    else
      return new WebViewLauncher();
  }

  @Override
  protected void onDestroy()
  {
    // Undoes the portrait lock set in onCreate so that orientation follows the sensor again.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    super.onDestroy();
  }

  @Override
  protected int getTitleRes()
  {
    return R.string.title_activity_add_channel;
  }

  private class CustomTabLauncher implements AddChannelLauncher
  {
    @Override
    public String buildUrl(String canonicalName)
    {
      return String.format("%s/Api/MobileSocialPopup?channel=%s&disposition=AddChannel&accessToken=%s&returnUrl=%s",
          getApiBaseUrl(), canonicalName, DsApiCurrentUser.getInstance().getAccessToken(), String.format("voicestorm://%s", deliverResultToType));
    }

    @Override
    public void launch(String url)
    {
      // The toolbar uses the app's primary color, and an arrow icon replaces the default close
      // button.
      CustomTabsIntent customTabsIntent = customTabHelper.createIntentBuilder()
          .setToolbarColor(VoiceStormApp.getPrimaryColor())
          .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow))
          .build();
      customTabHelper.launchUrl(AddChannelActivity.this, customTabsIntent, url);
    }
  }

  /**
   * Loads the provider popup in AddChannelFragment's WebView; the selector parameter carries
   * js-call:add, which has the prefix that AddChannelFragment intercepts.
   */
  class WebViewLauncher implements AddChannelLauncher
  {
    @Override
    public String buildUrl(String canonicalName)
    {
      String selector;
      try
      {
        // The value is percent-encoded twice, so it stays encoded after one decoding; the catch
        // should never run because every Java platform supports UTF-8.
        selector = URLEncoder.encode(URLEncoder.encode("js-call:add", "UTF-8"), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new RuntimeException(e);
      }

      return String.format("%s/SocialProvider/Popup/%s?isNotification=false&skipMobileRedirect=true&tryMakeChannelSource=false&apiMode=true&disposition=AddChannel&selector=%s",
          getApiBaseUrl(), canonicalName, selector);
    }

    @Override
    public void launch(String url)
    {
      // When the picker is visible, the WebView replaces it and is put on the back stack so Back
      // returns to the picker; with no picker shown (direct mode) the fragment is simply added.
      boolean fromFragment = Utilities.getVisibleFragment(getSupportFragmentManager()) instanceof AddChannelPickerFragment;

      AddChannelFragment fragment = new AddChannelFragment();
      fragment.setArguments(BundleBuilder.fromPairs().putString("BUNDLE_URL", url).build());

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      if (fromFragment)
        transaction.replace(R.id.container, fragment, AddChannelFragment.FRAGMENT_TAG).addToBackStack(null).commit();
      else
        transaction.add(R.id.container, fragment, AddChannelFragment.FRAGMENT_TAG).commit();
    }
  }

  /**
   * Each implementation builds the URL first and then launches it, in the order openAddChannelFlow
   * uses.
   */
  private interface AddChannelLauncher
  {
    void launch(String url);

    String buildUrl(String canonicalName);
  }
}
