/*
 * Fragment that shows either a URL or an HTML string in a WebView, keeping link navigation inside
 * the view, showing a load progress bar and mapping the Back key to web history. Content comes
 * from the arguments set by newInstance and is loaded when the view is created. If the layout
 * holding the WebView fails to inflate, the fragment swaps itself for a TextViewFragment whose
 * error text names the installed WebView version. The full-screen listener and WebViewClient come
 * from setters and are applied only during view setup.
 */
package com.garlevio.android.voicestorm.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.utils.WebViewUtils;
import com.sage.voices.R;

public class WebFragment extends Fragment {
    private WebView webView;
    private String url;
    private String htmlContent;
    private WebViewClient webViewClient;
    private BaseWebChromeClient chromeClient;
    private BaseWebChromeClient.FullScreenListener fullScreenListener;

    /**
     * Builds a main error line and, wrapped in a RelativeSizeSpan of 0.7, either the installed
     * WebView version or a note that it is not available.
     */
    public static CharSequence buildErrorMessage(Context context) {
        Truss truss = new Truss();
        truss.append(context.getString(R.string.error_webview_crash));
        PackageInfo webViewPackageInfo = getWebViewPackageInfo(context);
        if (webViewPackageInfo != null) {
            Log.d("WebFragment", webViewPackageInfo.packageName + " version: " + webViewPackageInfo.versionName + " (" + webViewPackageInfo.versionCode + ")");
            truss.pushSpan(new RelativeSizeSpan(0.7f))
                    .append(context.getString(R.string.error_webview_crash_version, webViewPackageInfo.versionName))
                    .popSpan();
        } else {
            truss.pushSpan(new RelativeSizeSpan(0.7f))
                    .append(context.getString(R.string.error_webview_crash_not_available))
                    .popSpan();
        }
        return truss.build();
    }

    public static PackageInfo getWebViewPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Returns null when the system WebView package is not installed, which selects the
            // not-available text above.
            return pm.getPackageInfo("com.google.android.webview", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void showErrorFragment(Fragment fragment) {
        // fragment.getId() is the container it was added to, so the error view takes its place in
        // that same container.
        fragment.getFragmentManager()
                .beginTransaction()
                .replace(fragment.getId(), TextViewFragment.newInstanceWithMessage(buildErrorMessage(fragment.getContext())))
                .commit();
    }

    public static WebFragment newInstance(String url, String htmlContent) {
        // At least one of url and htmlContent must be non-empty; both may be set, and loadContent
        // then prefers url.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(htmlContent)) {
            throw new IllegalArgumentException("Needed argument isn't being passed to " + WebFragment.class.getName());
        }

        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("com.garlevio.android.voicestorm.PostUrl", url);
        args.putString("com.garlevio.android.voicestorm.HtmlContent", htmlContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.url = args.getString("com.garlevio.android.voicestorm.PostUrl");
            this.htmlContent = args.getString("com.garlevio.android.voicestorm.HtmlContent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_web, container, false);
        } catch (Exception e) {
            Log.e("WebFragment", "Failed to inflate WebView", e);
            showErrorFragment(this);
            // this fragment has now been replaced.
            return null;
        }
        setupWebView(view);
        return view;
    }

    private void setupWebView(View rootView) {
        if (rootView != null) {
            webView = (WebView) rootView.findViewById(R.id.post_web_view);
            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            final Context appContext = getActivity().getApplicationContext();
            assert appContext != null;

            progressBar.setVisibility(View.INVISIBLE);

            // webview essentials
            final WebSettings webViewSettings = webView.getSettings();
            // JavaScript and DOM storage are on for full web pages; pinch zoom works while the
            // on-screen zoom buttons stay hidden.
            webViewSettings.setJavaScriptEnabled(true);
            webViewSettings.setDomStorageEnabled(true);
            webViewSettings.setBuiltInZoomControls(true);
            webViewSettings.setDisplayZoomControls(false);

            chromeClient = new BaseWebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The bar reappears for each load below 100 percent and fades out at 100; e.g.
                    // progress 40 shows it at 40, then 100 hides it.
                    if (newProgress < 100
                            && progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setAnimation(AnimationUtils.loadAnimation(appContext, android.R.anim.fade_out));
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                    super.onShowCustomView(view, callback);
                    // A custom view such as full-screen video covers the page, so the bar is
                    // hidden while it shows.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    // On leaving the custom view, the bar comes back only if the page is still
                    // loading.
                    if (WebFragment.this.webView.getProgress() < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            };
            this.webView.setWebChromeClient(chromeClient);
            // The listener must be set via setFullScreenListener before the view is created; later
            // calls do not reach this client.
            chromeClient.setFullScreenListener(this.fullScreenListener);

            // A client passed through setWebViewClient before view creation replaces the default;
            // the default returns false so links open in this WebView rather than an external
            // browser.
            if (webViewClient == null) {
                webViewClient = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String urlToLoad) {
                        // Load everything in-app
                        return false;
                    }
                };
            }
            this.webView.setWebViewClient(webViewClient);
            this.webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        int keyCode1 = event.getKeyCode();
                        // Back walks web history first; returning false when there is none lets
                        // the activity handle Back.
                        if (keyCode1 == KeyEvent.KEYCODE_BACK && WebFragment.this.webView.canGoBack()) {
                            WebFragment.this.webView.goBack();
                            return true;
                        }
                    }
                    return false;
                }

            });

            loadContent();
        }
    }

    private void loadContent() {
        // url takes precedence and is not reloaded when the WebView already shows it; htmlContent
        // loads only when url is empty or already displayed.
        if (!TextUtils.isEmpty(url) && !url.equals(webView.getUrl())) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(htmlContent)) {
            // A null base URL loads the HTML inline, as in the terms dialog.
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }
    }

    public void setFullScreenListener(BaseWebChromeClient.FullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // webView still refers to the view built in onCreateView, so the cleanup runs on that
        // instance after the hierarchy is released.
        WebViewUtils.loadBlankContent(webView);
    }
}
