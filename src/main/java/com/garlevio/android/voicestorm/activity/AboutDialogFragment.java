/*
 * Builds the About dialog. It inflates one layout, fills in the app name and version and the
 * community's about text, logo and name from the API settings, then wraps the view in a cancelable
 * AlertDialog. The fragment is also its own layout listener: once the about text has been laid
 * out, onGlobalLayout limits it to ten scrollable lines. onCreateDialog must therefore run first,
 * since it sets aboutPageView and registers the listener.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.databinding.AboutBinding;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.sage.voices.R;

public class AboutDialogFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Tag under which ActivityHelper shows this dialog through the support fragment manager.
	 */
	public static final String FRAGMENT_TAG = AboutDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";

	/**
	 * Kept as a field so onGlobalLayout can measure and limit the same view that onCreateDialog
	 * filled.
	 */
	private TextView aboutPageView;

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.about, null);
		AboutBinding binding = AboutBinding.bindView(root);
		// Only a HelperActivity host gets the app's primary color bound into the layout; any other
		// host keeps the layout's default.
		if (getActivity() instanceof HelperActivity) {
			binding.setColorValue(VoiceStormApp.getPrimaryColor());
		}
		TextView appView = (TextView) root.findViewById(R.id.about_app);
		ImageView communityLogoView = (ImageView) root.findViewById(R.id.about_community_logo);
		TextView communityNameView = (TextView) root.findViewById(R.id.about_community_name);
		aboutPageView = (TextView) root.findViewById(R.id.about_page);

		appView.setText(R.string.app_name);
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// The version is added only when the package reports a non-empty versionName. The
			// result is the app name, a space and the version such as 1.2, then two spaces and the
			// build label in parentheses.
			if (pInfo != null && !TextUtils.isEmpty(pInfo.versionName)) {
				appView.append(" ");
				appView.append(pInfo.versionName);

				if (!TextUtils.isEmpty("2018-3-19-67")) {
					appView.append("  (");
					appView.append("2018-3-19-67");
					appView.append(")");
				}
			}
		} catch (PackageManager.NameNotFoundException ignored) {
			// don't include version info if not available
		}

		DsApiPrivateMobileCommunityInfo communityPrivate = DsApiSettings.getInstance().getPrivateMobileCommunityInfo();
		if (null != communityPrivate) {
			if (!TextUtils.isEmpty(communityPrivate.aboutPageText)) {
				String text = Utilities.htmlToText(communityPrivate.aboutPageText);
				if (!TextUtils.isEmpty(text)) {
					// Keeps the first getTrimmedLength characters, so text with no leading
					// whitespace loses its trailing whitespace; for example "Hi\n\n" becomes "Hi".
					aboutPageView.setText(TextUtils.substring(text, 0, TextUtils.getTrimmedLength(text)));

					ViewTreeObserver observer = aboutPageView.getViewTreeObserver();
					// The line count is known only after layout, so the limit waits for
					// onGlobalLayout, and the listener is registered only when text was set.
					observer.addOnGlobalLayoutListener(this);

					// Makes links in the converted text clickable and lets the view scroll once
					// onGlobalLayout limits its height.
					aboutPageView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			if (null != communityPrivate.squareLogoUrl && !TextUtils.isEmpty(communityPrivate.squareLogoUrl)) {
				PicassoHelper.loadDefaultImage(communityLogoView);
			}
		}
		// Covers every case where no text was set: no private info, empty about text, or text that
		// is empty after HTML conversion.
		if (TextUtils.isEmpty(aboutPageView.getText())) {
			aboutPageView.setVisibility(View.GONE);
		}
		DsApiCommunityInfo communityPublic = DsApiSettings.getInstance().getCommunityInfo();
		// The name is hidden when a custom web host is configured or there is no public community
		// info; otherwise communityName is shown.
		if (null != DsApiCustomization.getWebHost() || null == communityPublic) {
			communityNameView.setVisibility(View.GONE);
		} else {
			communityNameView.setText(communityPublic.communityName);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
		builder.setView(root);
		builder.setCancelable(true);

		Dialog dialog = builder.create();
		// Back or a touch outside the dialog closes it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onGlobalLayout() {
		// The listener removes itself first, so the limit is applied once rather than on every
		// later layout pass.
		Utilities.removeGlobalLayoutListener(aboutPageView, this);

		final int maxLines = 10;
		// For example, text laid out over 14 lines is limited to 10 visible lines with a scrollbar
		// and a container background; text of 10 lines or fewer is left as is.
		if (maxLines < aboutPageView.getLayout().getLineCount()) {
			aboutPageView.setMaxLines(maxLines);
			aboutPageView.setVerticalScrollBarEnabled(true);
			aboutPageView.setBackgroundResource(R.drawable.bg_view_container);
		}
	}
}
