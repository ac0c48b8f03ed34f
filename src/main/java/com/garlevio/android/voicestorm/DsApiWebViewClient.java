/*
 * Watches page loads in a WebView, raising a time-out when a started URL does not finish in time,
 * and funnels the load error callbacks into one reportError hook. onPageStarted records the URL in
 * pendingUrl and posts a delayed TimeOutRunnable on the handler. onPageFinished for that same URL
 * reports it loaded and clears pendingUrl, which makes any later run of the runnable skip the
 * listener.
 */
package com.garlevio.android.voicestorm;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;

public class DsApiWebViewClient extends WebViewClient {
    /**
     * URL whose load is being timed; null once that URL has finished loading.
     */
    private String pendingUrl;
    private TimeOutListener timeOutListener;
    /**
     * Time-out in milliseconds, 15000 by default; scaleTimeOut changes it.
     */
    private int timeOutMillis = 15000;
    private Handler handler = new Handler();
    private Runnable timeOutRunnable = new TimeOutRunnable();

    public void setTimeOutListener(TimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    /**
     * Default is 15s.
     *
     * @param scale from 0.0 to infinity. 0.5 is half as long, 2.0 is twice as long.
     */
    public void scaleTimeOut(float scale) {
        // The product is computed as a float and narrowed back to int, e.g. 15000 * 0.5 = 7500 ms.
        // Scales compound across calls, and only time-outs posted after the call use the new
        // value.
        timeOutMillis *= scale;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A repeated start for the URL already pending does not re-post the timer, so that URL is
        // timed from its first start.
        if (!Utilities.equalsNullSafe(pendingUrl, url)) {
            // Restart the time-out for each new URL.
            handler.removeCallbacks(timeOutRunnable);
            handler.postDelayed(timeOutRunnable, timeOutMillis);
            pendingUrl = url;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only the pending URL counts; a finish for any other URL leaves the timer running.
        if (Utilities.equalsNullSafe(pendingUrl, url)) {
            if (timeOutListener != null) {
                timeOutListener.onPageLoaded(pendingUrl);
            }
            // The posted runnable is not removed here; clearing pendingUrl makes it skip the
            // listener when it fires.
            pendingUrl = null;
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (DsApiCustomization.isStagingEnabled()) {
            sslErrorHandler.proceed();
        } else {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            CompositeError error = new CompositeError();
            error.sslError = sslError;
            reportError(webView, error);
        }
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame() && Utilities.equalsNullSafe(request.getUrl().getPath(), view.getOriginalUrl())) {
            CompositeError compositeError = new CompositeError();
            compositeError.request = request;
            compositeError.errorCode = error.getErrorCode();
            compositeError.description = error.getDescription();
            reportError(view, compositeError);
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // Unlike the main-frame filter in the other error callback, this reports every HTTP error
        // response it receives.
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        CompositeError error = new CompositeError();
        error.response = webResourceResponse;
        error.request = webResourceRequest;
        reportError(webView, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Older callback that carries no request, so only the code and description are set.
        super.onReceivedError(view, errorCode, description, failingUrl);
        CompositeError error = new CompositeError();
        error.description = description;
        error.errorCode = errorCode;
        reportError(view, error);
    }

    /**
     * Hook for subclasses to handle load errors.
     */
    public void reportError(WebView webView, CompositeError error) {
    }

    private class TimeOutRunnable implements Runnable {
        @Override
        public void run() {
            // pendingUrl is null once the page has finished, and the listener may never have been
            // set.
            if (pendingUrl != null && timeOutListener != null) {
                timeOutListener.onTimeOut(pendingUrl);
            }
        }
    }

    /**
     * Each callback fills only the fields it has; the rest keep their defaults of 0 or null, so a
     * handler has to check which ones are set.
     */
    public static class CompositeError {
        public int errorCode;
        public SslError sslError;
        public CharSequence description;
        public WebResourceRequest request;
        public WebResourceResponse response;

        protected CompositeError() {
        }
    }

    public interface TimeOutListener {
        void onTimeOut(String url);
        void onPageLoaded(String url);
    }
}
