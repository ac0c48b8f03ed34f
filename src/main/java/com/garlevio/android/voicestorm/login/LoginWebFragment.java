package com.garlevio.android.voicestorm.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlevio.android.voicestorm.BranchDialog;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DsApiWebViewClient;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.ImageTaskFragment;
import com.garlevio.android.voicestorm.activity.WebFragment;
import com.garlevio.android.voicestorm.customlayouts.ProgressLayout;
import com.garlevio.android.voicestorm.databinding.FragmentWebPageTitleBinding;
import com.garlevio.android.voicestorm.databinding.IncludeWebViewPopupBinding;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.WebViewUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class LoginWebFragment extends HelperFragment {
    /**
     * Also serves as the log tag and as the prefix of the saved-state key.
     */
    public static final String FRAGMENT_TAG = LoginWebFragment.class.getSimpleName() + ".FRAGMENT_TAG";
    /**
     * Holds the WebView's current page across recreation, so a restored view reopens that page and
     * not the start url.
     */
    private static final String CURRENT_URL_KEY = FRAGMENT_TAG + ".CURRENT_URL";
    private WebView webView;
    private ChromeClient chromeClient;
    private ProgressLayout progressLayout;
    private ProgressBar progressBar;
    private AlertDialog alertDialog;
    private FragmentWebPageTitleBinding titleBinding;
    /**
     * The login url after version stripping and the returnUrl append; the back handler reuses it
     * to build the add-channel variant.
     */
    private String url;
    // set to true while an inline return page is shown; the native back button
    // then reloads the login url with the add-channel flag instead of going back
    private boolean addChannelPending;

    //region lifecycle methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // go back to the accounts page
                ActivityHelper.navigateUpOrLaunch(getActivity(), ActivityHelper.ActivityType.Accounts, null);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment would not receive the home item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        View view;
        try {
            view = inflater.inflate(R.layout.fragment_web_page_title, container, false);
            // An inflate failure returns early before webView is set, which is why
            // onSaveInstanceState and onDestroyView check webView for null.
            if (view == null) return null;
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_horizontal);
        } catch (Exception e) {
            Log.e(FRAGMENT_TAG, "Failed to inflate WebView", e);
            WebFragment.showErrorFragment(this);
            return null;
        }

        titleBinding = FragmentWebPageTitleBinding.bindWithDefaultComponent(view);
        titleBinding.setProgress(VoiceStormApp.getPrimaryColor());
        progressLayout = titleBinding.progressLayout;
        progressLayout.setMessage(getString(R.string.progress_bar_loading));
        progressLayout.show();
        webView = titleBinding.webView;

        final WebSettings webSettings = webView.getSettings();

        // enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Together with the next line, window.open and target=_blank links go to
        // ChromeClient.onCreateWindow instead of replacing the login page.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(chromeClient = new ChromeClient());
        webView.setWebViewClient(new LoginWebViewClient());
        // Only the ACTION_DOWN of BACK is consumed, and only while the WebView has history;
        // otherwise the key falls through to the activity.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            if (addChannelPending) {
                                // For example ".../login?fromMobile=true&x=1" becomes
                                // ".../login?fromMobile=true&fromMobileAddChannel=true&x=1"; if
                                // the url lacks "fromMobile=true" it is reloaded unchanged.
                                webView.loadUrl(url.replaceFirst(
                                        "fromMobile=true",
                                        "fromMobile=true&fromMobileAddChannel=true"));
                                addChannelPending = false;
                            } else
                                webView.goBack();
                            handled = true;
                        }
                    }
                }
                return handled;
            }
        });
        // A missing or empty BUNDLE_URL argument fails fast here, before anything is loaded.
        url = getArgs().getString("BUNDLE_URL");
        if (TextUtils.isEmpty(url))
            throw new RuntimeException("Must pass in url with key, BUNDLE_URL");

        // remove any API version (/vX) from the URL
        if (url.contains("/v")) {
            url = url.replaceFirst("/v\\d+", "");
        }
        // have the page redirect back to the app scheme when login completes
        url += "&returnUrl=voicestorm://";
        // On a fresh start cookies are flushed when the community asks for it; a restored fragment
        // resumes its page without flushing.
        if (savedInstanceState == null) {
            clearCookiesIfNeeded();
            webView.loadUrl(url);
        } else {
            String currentUrl = savedInstanceState.getString(CURRENT_URL_KEY);
            // The saved value is "" when webView was null at save time, which falls back to the
            // start url.
            webView.loadUrl(TextUtils.isEmpty(currentUrl) ? url : currentUrl);
        }

        getHelperActivity().applyToolbarColor();
        // The toolbar logo is shown only when the private community info has a square logo url; a
        // width of 0 in resize lets Picasso keep the aspect ratio at the view's max height.
        DsApiPrivateMobileCommunityInfo communityInfo = DsApiSettings.getInstance().getPrivateMobileCommunityInfo();
        if (communityInfo != null && !TextUtils.isEmpty(communityInfo.squareLogoUrl)) {
            ImageView logo = getBinding().toolbarLogo;
            logo.setVisibility(View.VISIBLE);
            Picasso.with(getContext())
                    .load(communityInfo.squareLogoUrl)
                    .resize(0, logo.getMaxHeight())
                    .into(logo);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes "" when the view was never created; onCreateView treats that as absent.
        outState.putString(CURRENT_URL_KEY, webView != null ? webView.getUrl() : "");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // show the up button only without a web host and with at least one stored account
            actionBar.setDisplayHomeAsUpEnabled(DsApiCustomization.getWebHost() == null &&
                    DsApiPersister.getAccountCount(getContext()) > 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (webView != null) {
            // Loading an empty page stops the login page and its scripts before cookies are
            // flushed again on teardown.
            webView.loadData("", "text/html", "utf-8");
        }
        clearCookiesIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the logo visibility set in onCreateView so the logo does not stay on the toolbar
        // after this fragment is gone.
        getBinding().toolbarLogo.setVisibility(View.GONE);
    }

    /**
     * The same instance is set as chrome client of popup WebViews too, so progress, file chooser
     * and window callbacks fire for both views.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means this code owns the callback; onPickImage answers it with the
            // picked uri or with null.
            fileChooserCallback = filePathCallback;
            onChooseImage(webView);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar appears for any value under 100; at 100 it fades out and the loading overlay
            // is hidden.
            if (newProgress < 100 && progressBar.getVisibility() != View.VISIBLE)
                progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                // getContext() is null once detached; the fade animation is skipped then, but the
                // bar is still hidden.
                if (getContext() != null)
                    progressBar.setAnimation(AnimationUtils.loadAnimation(getContext(),
                            android.R.anim.fade_out));
                progressBar.setVisibility(View.INVISIBLE);
                progressLayout.hide();
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            boolean result = false;

            // Only the main view may open a popup; a popup asking for another window gets false,
            // which refuses the request.
            if (view.getId() == titleBinding.webView.getId()) {
                // Inflated with the progress layout as parent for layout params only; it is
                // attached below with addView.
                final IncludeWebViewPopupBinding popup = IncludeWebViewPopupBinding.inflate(LayoutInflater.from(getContext()),
                        titleBinding.progressLayout, false);

                popup.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePopup(popup);
                    }
                });

                // A plain WebViewClient keeps popup navigation inside the popup, without the
                // return-url interception and timeout handling of LoginWebViewClient.
                popup.webView.setWebViewClient(new WebViewClient());
                popup.webView.getSettings().setJavaScriptEnabled(true);
                popup.webView.getSettings().setDomStorageEnabled(true);
                popup.webView.setWebChromeClient(this);
                // The tag lets onCloseWindow recover the binding from the WebView alone.
                popup.webView.setTag(popup);

                // Back first walks the popup's own history and closes the popup only when no
                // history is left.
                popup.webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean result = false;

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (popup.webView.canGoBack()) {
                                    popup.webView.goBack();
                                    result = true;
                                } else if (popup.getRoot().getVisibility() == View.VISIBLE) {
                                    closePopup(popup);
                                    result = true;
                                }
                            }
                        }
                        return result;
                    }
                });

                titleBinding.progressLayout.addView(popup.getRoot());

                ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup.webView);
                resultMsg.sendToTarget();

                result = true;
            }

            return result;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);

            // Only the popup WebView is closed on a window.close request; the same request from
            // the main view is ignored.
            switch(window.getId()) {
                case R.id.web_view_popup_webview:
                    closePopup((IncludeWebViewPopupBinding) window.getTag());
                    break;
            }
        }

        /**
         * The popup's WebView is destroyed here and cannot be reused; each onCreateWindow inflates
         * a fresh one.
         */
        private void closePopup(IncludeWebViewPopupBinding popup) {
            titleBinding.progressLayout.removeView(popup.getRoot());
            popup.getRoot().setVisibility(View.GONE);
            popup.webView.destroy();
        }
    }

    // endregion

    //region image related methods
    private ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Options 4 and 5 map to pick and capture in onPickImageBranch. Both callbacks are looked up
     * by method name in createCallback, so renaming them means changing these strings.
     */
    @CallbackKeep
    public void onChooseImage(View v) {
        BranchDialog.newBuilder()
                .addIconOption(R.drawable.ic_image, R.string.pick_image_choose_image, 4)
                .addIconOption(R.drawable.ic_camera, R.string.pick_image_take_photo, 5)
                .setCallback(createCallback("onPickImageBranch"))
                .show(getFragmentManager());
    }

    @CallbackKeep
    private void onPickImageBranch(int branchIndex) {
        // Reuses an existing ImageTaskFragment in the fragment manager or adds one, so a pending
        // pick survives recreation.
        ImageTaskFragment imageTaskFragment = ImageTaskFragment.getOrCreate(getFragmentManager());
        FragmentCallback callback = createCallback("onPickImage");
        switch (branchIndex) {
            case 4:
                imageTaskFragment.pickImage(callback);
                break;
            case 5:
                imageTaskFragment.captureImage(callback);
                break;
            default:
                Log.e(FRAGMENT_TAG, "onPickImage: unknown branch ID: " + branchIndex);
                break;
        }
    }

    @CallbackKeep
    private void onPickImage(int resultCode, Uri imageUri) {
        // A RESULT_OK with a uri delivers it and clears the callback; a RESULT_OK without a uri
        // shows an error. Any other result code skips the switch.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (imageUri != null) {
                    if (fileChooserCallback != null)
                        fileChooserCallback.onReceiveValue(new Uri[]{imageUri});
                    fileChooserCallback = null;
                } else
                    GenericDialogFragment.showMessageWithDefaults(getActivity(),
                            ErrorUtils.getErrorMessageFromResource(getContext(), R.string.error_load_image), true);
                break;
        }
        // A callback still pending here (cancel, or a null uri) gets null, which tells the WebView
        // the choice ended with no file so its file input works again.
        if (fileChooserCallback != null)
            fileChooserCallback.onReceiveValue(null);
        fileChooserCallback = null;
    }
    // endregion

    private class LoginWebViewClient extends DsApiWebViewClient implements DsApiWebViewClient.TimeOutListener {

        /**
         * Registering itself makes the base client call onTimeOut and onPageLoaded below.
         */
        private LoginWebViewClient() {
            setTimeOutListener(this);
        }

        /**
         * This field and returnUrl are set together while the SSO logout page loads and are
         * cleared once it finishes.
         */
        String ssoLogoutUrl;
        String returnUrl;

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer overload delegates to the string version, so both API levels share one
            // decision path.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // Returning true keeps the WebView from trying to open the app scheme itself. With a
            // logout url, the return url is parked until onPageFinished; without one it is handled
            // at once.
            if (url.startsWith("voicestorm://")) {
                webView.setVisibility(View.GONE);
                progressLayout.hide();
                ssoLogoutUrl = getSsoLogoutUrl();
                if (!TextUtils.isEmpty(ssoLogoutUrl)) {
                    webView.loadUrl(ssoLogoutUrl);
                    returnUrl = url;
                } else {
                    handleReturnUrl(url);
                }
                result = true;
            } else {
                // Marks that the back key should reload the login url with the add-channel flag
                // instead of going back.
                if (isInlineReturnUrl(url))
                    addChannelPending = true;
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The original url is compared because the logout page may redirect; the original url
            // is still the one that was loaded.
            if (ssoLogoutUrl != null && Utilities.equalsNullSafe(view.getOriginalUrl(), ssoLogoutUrl)) {
                handleReturnUrl(returnUrl);
                ssoLogoutUrl = null;
                returnUrl = null;
            }
        }

        @Override
        public void reportError(WebView webView, CompositeError compositeError) {
            super.reportError(webView, compositeError);
            progressLayout.hide();
            // Only SSL errors open the error screen, with the numeric primary error in its
            // message; other errors just hide the overlay.
            if (compositeError != null && compositeError.sslError != null) {
                LoginTaskFragment.obtain(getFragmentManager()).showErrorFragment(
                        BundleBuilder.fromPairs(
                                "BUNDLE_ERROR", getString(R.string.error_webview_ssl_error,
                                        String.valueOf(compositeError.sslError.getPrimaryError())))
                                .build());
            }
        }

        @Override
        public void onTimeOut(final String url) {
            // The dialog is kept in a field so onPageLoaded can dismiss it once a later load
            // succeeds.
            alertDialog = new AlertDialog.Builder(getContext(),
                    R.style.AlertDialogTheme)
                    .setMessage(getString(R.string.error_webview_request_timeout_error))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry passes a factor of 2 to scaleTimeOut before reloading the url
                            // that timed out.
                            scaleTimeOut(2f);
                            webView.loadUrl(url);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();

        }
        @Override
        public void onPageLoaded(String url) {
            // The activity check skips the dismiss after the fragment has been detached.
            if (alertDialog != null && getActivity() != null)
                alertDialog.dismiss();
        }
    }

    /**
     * Returns null when there is no community info or its logout url is empty.
     */
    private String getSsoLogoutUrl() {
        String logoutUrl = null;

        DsApiSettings dsApiSettings = DsApiSettings.getInstance();
        DsApiCommunityInfo ci = dsApiSettings.getCommunityInfo();
        if (ci != null && !TextUtils.isEmpty(ci.ssoLogoutUrl)) {
            logoutUrl = ci.ssoLogoutUrl;
        }
        return logoutUrl;
    }

    private boolean isInlineReturnUrl(@NonNull String url) {
        // A plain substring test, so the marker matches anywhere in the url, query values
        // included.
        return url.contains("inlineReturnUrl");
    }

    private void clearCookiesIfNeeded() {
        DsApiSettings dsApiSettings = DsApiSettings.getInstance();
        if (dsApiSettings != null) {
            DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo = dsApiSettings.getPrivateMobileCommunityInfo();
            // Cookies are cleared only for the FlushCookies behavior. This runs on first load,
            // before the return url is parsed and on view teardown.
            if (privateMobileCommunityInfo != null &&
                    privateMobileCommunityInfo.getExternalAuthenticationBehavior() == DsApiEnums.ExternalAuthenticationBehaviorEnum.FlushCookies) {
                WebViewUtils.clearCookies();
            }
        }
    }

    private void handleReturnUrl(String returnUrl) {
        clearCookiesIfNeeded();
        // swap the app scheme for a web base so the query parameters can be parsed
        Uri parsedUri = Uri.parse(returnUrl.replace("voicestorm://", "http://www.app.example/"));

        String refreshToken = parsedUri.getQueryParameter("refreshToken");
        String expiration = parsedUri.getQueryParameter("expiration");
        String deviceToken = parsedUri.getQueryParameter("deviceId");
        String accessToken = parsedUri.getQueryParameter("token");
        // Token and expiration are required; refreshToken and deviceId may be null and are passed
        // on as they are. Otherwise the error shows with the BUNDLE_EMAIL argument.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiration)) {
            loginWithToken(accessToken, DsApiUtilities.parseDate(expiration), refreshToken, deviceToken);
        } else {
            Log.i(FRAGMENT_TAG, "Web login failed with insufficient data.");
            LoginTaskFragment.obtain(getFragmentManager())
                    .showError(
                            getArgs().getString("BUNDLE_EMAIL"),
                            R.string.login_user_account_error_insufficient_login_data);
        }
    }

    public void loginWithToken(final String accessToken, final Date expiration, final String refreshToken, final String deviceId) {
        // The application context is used so the background task does not hold on to the activity.
        final Context context = VoiceStormApp.getInstance();
        // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so it does not
        // wait behind other AsyncTasks; onPostExecute runs on the main thread.
        new AsyncTask<Void, Void, DsApiResponse<DsApiUser>>() {

            @Override
            protected void onPostExecute(DsApiResponse<DsApiUser> response) {
                handleResponse(response);
            }

            @Override
            protected DsApiResponse<DsApiUser> doInBackground(Void... params) {
                Date now = new Date();
                // An already expired token never reaches the server; it becomes a local
                // "access_token_expired" error that handleResponse treats like any other failure.
                return expiration.before(now) ?
                        new DsApiResponse<>(new DsApiError("access_token_expired")) :
                        DsApiHelper.loadCurrentUser(context, accessToken, expiration, refreshToken, deviceId);
            }

            protected void handleResponse(DsApiResponse<DsApiUser> response) {
                // On success LoginTaskFragment finishes the login, and the WebView's storage is
                // cleared afterwards.
                if (DsApiUtilities.hasResult(response)) {
                    LoginTaskFragment.obtain(getFragmentManager())
                            .onLoginFinished();
                    WebViewUtils.clearWebStorage(webView);
                } else {
                    DsApiUtilities.logResponse("onWebLoginComplete", "UserResponse", response);

                    DsApiError errorObject = response.error;
                    // The default login error is shown only when performRequest returns false for
                    // this error.
                    if (!performRequest(false, null, null, errorObject))
                        LoginTaskFragment.obtain(getFragmentManager())
                                .showError(
                                        getArgs().getString("BUNDLE_EMAIL"),
                                        R.string.login_user_account_error_default, response.error);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
