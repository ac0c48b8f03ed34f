/*
 * Manages WebView data shared across the app. It clears cookies in the way that fits the API
 * level, clears all web storage at once or only the storage of a loaded page, adds a centred
 * WebView to a parent, and blanks a WebView's page. None of the methods hold state; each is a
 * single call that acts on the platform singletons or on the passed view.
 */
package com.garlevio.android.voicestorm.utils;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garlevio.android.voicestorm.VoiceStormApp;

public class WebViewUtils {
    private final static String logTag = WebViewUtils.class.getName();

    public static void clearCookies() {
        // CookieManager is a process-wide singleton, so clearing it affects every WebView in the
        // app.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 removal runs asynchronously with no callback, and flush() writes the
            // cookie store's current state to persistent storage.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            // Before API 21 a CookieSyncManager must be created before use. The removals are
            // wrapped in start and stop sync, and sync() pushes the result to storage.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(VoiceStormApp.getInstance());
            cookieSyncManager.startSync();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * Clears the cookies and the web storage of every origin, for all WebViews of the app.
     */
    public static void clearWebViewData() {
        clearCookies();
        WebStorage.getInstance().deleteAllData();
    }

    public static void clearWebStorage(WebView webView) {
        if (null != webView) {
            // The script runs inside the page currently loaded, so only that page's origin has its
            // session and local storage cleared. Any script error is caught and ignored. No extra
            // headers are passed.
            webView.loadUrl("javascript:(function () {\n" +
                    "    try {" +
                    "         sessionStorage.clear();" +       
                    "         localStorage.clear();" +      
                    "         //alert(\"Done.\")\n" +       
                    "    } catch (err) {" +     
                    "     //alert(err.message);\n" +    
                    "    }" +    
                    "})();\n", null);
        }
    }

    /**
     * Returns null when the parent is null or when creating the WebView throws
     * Resources.NotFoundException, which is logged. Otherwise the view is added full width, as
     * tall as its content and centred.
     */
    public static WebView addWebView(ViewGroup parent) {
        WebView webView = null;
        if (null != parent) {
            try {
                final WebView newWebView = new WebView(parent.getContext());
                final FrameLayout.LayoutParams webViewLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                webViewLp.gravity = Gravity.CENTER;
                newWebView.setLayoutParams(webViewLp);
                parent.addView(newWebView);
                webView = newWebView;
            } catch (Resources.NotFoundException nfe) {
                Log.i(logTag, "WebView Resources.NotFoundException thrown.");
            }
        }
        return webView;
    }

    public static void loadBlankContent(WebView webView) {
        if (null != webView) {
            // Loads an empty HTML document, replacing whatever page was shown.
            webView.loadData("", "text/html", "utf-8");
        }
    }
}
