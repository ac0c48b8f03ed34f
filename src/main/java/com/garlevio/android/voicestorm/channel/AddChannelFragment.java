/*
 * Loads the add-channel page passed as BUNDLE_URL in a WebView wrapped in a ScrollView, after
 * setting auth and language cookies for the URL's host. The WebView client does not load js-call:
 * URLs; it hands them to VoiceStormCallbackActivity.parseCallbackUri as an AddChannel result and
 * then clears all cookies. The WebView exists from the first onCreateView until onDestroy, which
 * blanks and destroys it.
 */
package com.garlevio.android.voicestorm.channel;

import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.WebFragment;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.sage.voices.R;

/**
 * Shows the add channel flow in an embedded WebView.
 */
public class AddChannelFragment extends HelperFragment
{
  public static final String FRAGMENT_TAG = AddChannelFragment.class.getSimpleName()
      + ".FRAGMENT_TAG";

  /**
   * Null before the first onCreateView and after onDestroy; onResume and onDestroy check it before
   * use.
   */
  private WebView webView;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    // wrap in a scroll view
    ScrollView root = new ScrollView(getContext());

    try
    {
      // The WebView is built and loaded only while none exists, so each instance requests the page
      // once.
      if (webView == null)
      {
        webView = new WebView(getActivity());
        root.addView(webView);

        // config it
        webView.setBackgroundResource(R.color.app_bg_outer);
        // Client setup and cookies come before loadUrl, so the first request already carries the
        // cookies and js-call: links are intercepted from the start.
        configureWebView();

        // url from the arguments
        String url = getArgs().getString("BUNDLE_URL");

        // configure cookies
        configureCookies(url);
        webView.loadUrl(url);
      }
    }
    catch (Exception e)
    {
      Log.e("AddChannelFragment", "Failed to inflate WebView", e);
      WebFragment.showErrorFragment(this);
      // On failure the error fragment is shown and no view is returned.
      root = null;
    }

    return root;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Configures cookies needed by the web server.
   */
  public void configureCookies(String url)
  {
    // Every cookie below is scoped to the host of the page URL.
    String domain = Uri.parse(url).getHost();

    String accessToken = DsApiHelper.getInstance(getActivity())
        .getCurrentUser().getAccessToken();
    String primaryLanguage = DsApiCurrentUser.getInstance().getUser().primaryLanguage;

    // Both auth cookies hold the same access token and are marked secure; for host h the first
    // reads Fluent_UI_Auth=<token>; path=/; domain=h; secure.
    String authCookie = String.format("Fluent_UI_Auth=%s; path=/; domain=%s; " + "secure",
        accessToken, domain);
    String authSecureCookie = String.format("Fluent_UI_Auth_Secure=%s; path=/; domain=%s; " + "secure",
        accessToken, domain);

    // createInstance must run before CookieSyncManager.getInstance, which the sync at the end
    // relies on to push the new cookies to storage.
    CookieSyncManager.createInstance(getActivity());
    CookieManager cookieManager = CookieManager.getInstance();
    // Every existing cookie is removed first, so only the cookies set here reach the page.
    cookieManager.removeAllCookie();
    cookieManager.setCookie(url, authCookie);
    cookieManager.setCookie(url, authSecureCookie);
    // The lang cookie is skipped when the user has no primary language.
    if (!TextUtils.isEmpty(primaryLanguage))
    {
      String langCookie = String.format("lang=%s; path=/; domain=%s; " + "secure",
          primaryLanguage, domain);
      cookieManager.setCookie(url, langCookie);
    }
    CookieSyncManager csm = CookieSyncManager.getInstance();
    if (csm != null)
    {
      csm.sync();
    }

  }

  public void configureWebView()
  {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        boolean callbackHandled = false;
        // js-call: URLs are consumed here and never loaded; returning false for any other URL lets
        // the WebView load it normally.
        if (url.startsWith("js-call:"))
        {
          handleJsCall(url);
          callbackHandled = true;
        }

        return callbackHandled;
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
      {
        // if this is a staging system and it is using an unofficial cert, then accept
        if (DsApiCustomization.isStagingEnabled())
          handler.proceed();
        else
          super.onReceivedSslError(view, handler, error);
      }
    });
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (webView != null)
    {
      // Each resume steps back one page whenever the WebView has history.
      if (webView.canGoBack())
        webView.goBack();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    if (webView != null)
    {
      // Loading an empty page replaces the current one before destroy; clearing the field makes
      // later lifecycle calls skip the WebView.
      webView.loadData("", "text/html", "utf-8");
      webView.destroy();
      webView = null;
    }
  }

  /**
   * Besides passing the result on, this removes the auth cookies that configureCookies set, so
   * they do not outlive the flow.
   */
  private void handleJsCall(String url)
  {
    // pass the request into the callback handler
    VoiceStormCallbackActivity.parseCallbackUri(url, getHelperActivity(),
        ActivityHelper.ActivityType.AddChannel);

    // clear cookies that the login may have set
    CookieSyncManager.createInstance(getContext());
    CookieManager.getInstance().removeAllCookie();
    CookieSyncManager csm = CookieSyncManager.getInstance();
    if (csm != null)
    {
      csm.sync();
    }
  }
}
