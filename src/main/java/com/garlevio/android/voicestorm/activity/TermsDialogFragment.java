/*
 * Shows the community's terms and conditions as HTML in a full-screen alert dialog, taking text
 * and title from DsApiSettings' private mobile community info. If the WebView cannot be created or
 * set up, an error message built by WebFragment is shown in its place, so the dialog still opens
 * with its dismiss button.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.sage.voices.R;

public class TermsDialogFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = TermsDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle icicle) {
        // With no community info the body stays empty and the page is blank.
        String termsText = "";
        String termsTitle = null;
        DsApiPrivateMobileCommunityInfo info = DsApiSettings.getInstance().getPrivateMobileCommunityInfo();
        if (info != null) {
            termsText = info.termsAndConditionsText;
            termsTitle = info.termsAndConditionsTitle;
        }
        // Covers both missing community info and an empty title from it.
        if (TextUtils.isEmpty(termsTitle)) {
            // default title.
            termsTitle = getString(R.string.terms_dialog_default_title);
        }
        View webViewContent;
        try {
            WebView webView = new WebView(getActivity());
            // JavaScript stays off, so the terms are rendered as static markup only.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // A null base URL loads the string as inline HTML with no origin for relative links.
            webView.loadDataWithBaseURL(null, termsText, "text/html", "utf-8", null);
            webViewContent = webView;
        } catch (Exception e) {
            Log.e("TermsDialogFragment", "WebView constructor", e);

            // Display an error instead.
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // 16dp converted to pixels for this screen's density pads all four sides.
            int padding = Utilities.dpToPx(getContext(), 16f);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(WebFragment.buildErrorMessage(getContext()));
            webViewContent = textView;
        }

        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setView(webViewContent)
                .setTitle(termsTitle)
                .setPositiveButton(R.string.terms_dialog_dismiss, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart, once the dialog window exists; MATCH_PARENT in both directions
            // makes the dialog fill the screen rather than wrap its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
