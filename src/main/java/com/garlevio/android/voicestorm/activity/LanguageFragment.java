/*
 * Lists the supported languages in a spinner, preselects the current user's primary language and
 * saves a new choice through ProfileTaskFragment. selectedPosition is the shared state: it starts
 * from the user's language, the adapter's onItemSelected updates it, and both the save and the
 * result handler read it. The result arrives in onPostUserPrimaryLanguage, the method named in
 * createCallback. Success stores the returned user, applies the language and recreates activities,
 * while failure passes the error to performRequest.
 */
package com.garlevio.android.voicestorm.activity;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.databinding.FragmentLanguageBinding;
import com.garlevio.android.voicestorm.profile.ProfileTaskFragment;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiLanguage;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;

import java.util.List;

public class LanguageFragment extends HelperFragment implements View.OnClickListener {

	public static final String FRAGMENT_TAG = LanguageFragment.class.getName() + "FRAGMENT_TAG";

	/**
	 * Snapshot of the current user, taken when the view is created.
	 */
	private DsApiUser user;
	private int selectedPosition;
	private List<DsApiLanguage> languages;
	/**
	 * Shown by saveSelectedLanguage and dismissed when the result arrives.
	 */
	private DialogFragment progressDialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);

		user = DsApiCurrentUser.getInstance().getUser();
		languages = LanguageUtils.getSupportedLanguages();

		// The isoCode and primaryLanguage are compared without regard to case.
		selectedPosition = findLanguageIndex(user.primaryLanguage);

		// -3: the user's language is not in the supported list
		if (selectedPosition == -3) {
			// Falls back to the first entry and tells the user which stored language code is no
			// longer offered.
			selectedPosition = 0;
			GenericDialogFragment.showAlert(getActivity(), getString(R.string.language_previous_not_supported, user.primaryLanguage));
		}

		LanguageAdapter adapter = new LanguageAdapter(getContext(), languages);

		FragmentLanguageBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_language, container, false);
		binding.setFragment(this);
		binding.languageSpinner.setAdapter(adapter);
		binding.languageSpinner.setSelection(selectedPosition);
		binding.languageSpinner.setOnItemSelectedListener(adapter);

		return binding.getRoot();
	}

	// Returns the index of the language, -3 if it is not supported, -1 if there is no language list
	private int findLanguageIndex(String localeCode) {
		// The first match wins, so duplicate codes resolve to the earliest entry. A null
		// localeCode never matches, which gives -3 whenever the list exists.
		if (languages != null) {
			for (int i = 0; i < languages.size(); i++) {
				if (languages.get(i).isoCode.equalsIgnoreCase(localeCode)) {
					return i;
				}
			}

			return -3;
		} else {
			return -1;
		}
	}


	@Override
	public void onClick(View view) {
		// Any other view id is ignored.
		switch (view.getId()) {
			case R.id.fragment_language_cancel_btn:
				goBack();
				break;

			case R.id.fragment_language_save_btn:
				saveSelectedLanguage();
				break;
		}
	}

	/**
	 * Shows a progress dialog that cannot be dismissed and sends the selected language's code to
	 * ProfileTaskFragment. The result comes back by name to onPostUserPrimaryLanguage.
	 */
	public void saveSelectedLanguage() {
		progressDialog = GenericDialogFragment.showDialog(getActivity(), getString(R.string.language_updating_primary_language), false);
		ProfileTaskFragment.getOrCreate(getFragmentManager()).updatePrimaryLanguage(
				languages.get(selectedPosition).isoCode,
				createCallback("onPostUserPrimaryLanguage")
		);
		// The event is logged when the request starts, before the outcome is known.
		FlurryEventEnum.DidLanguageChange.log();
	}

	@CallbackKeep
	private void onPostUserPrimaryLanguage(DsApiResponse<DsApiUser> response) {
		progressDialog.dismiss();
		if (DsApiUtilities.hasResult(response)) {
			// pass the new values to the centralized instance
			DsApiCurrentUser dsApiUser = DsApiCurrentUser.getInstance();
			dsApiUser.setUser(response.result);
			Toast.makeText(getContext(),
					getString(R.string.language_primary_updated, languages.get(selectedPosition).nativeName),
					Toast.LENGTH_SHORT).show();
			// The local language is applied from the server's returned user, not from the spinner
			// choice.
			LanguageUtils.updateLanguage(getContext(), response.result);
			LanguageUtils.recreateActivities();
		} else {
			// A failed response passes its error on to performRequest.
			performRequest(true, null, null, new DsApiError[]{response.error});
		}
	}

	public void goBack() {
		getActivity().onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up navigation opens the Home activity rather than going back.
			case android.R.id.home:
				ActivityHelper.launchActivity(getActivity(), ActivityHelper.ActivityType.Home);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * The adapter also acts as the spinner's selection listener, so every selection updates the
	 * fragment's selectedPosition directly.
	 */
	class LanguageAdapter extends ArrayAdapter<DsApiLanguage> implements AdapterView.OnItemSelectedListener {

		public LanguageAdapter(Context context, List<DsApiLanguage> languages) {
			super(context, android.R.layout.simple_list_item_1, android.R.id.text1, languages);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			if (v != null) {
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				// Replaces the default item text with the formatted English and native names.
				tv.setText(getLanguageLabel(position));
			}
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Drop-down rows use the same label as the closed spinner.
			return getView(position, convertView, parent);
		}

		public String getLanguageLabel(int position) {
			return getString(R.string.language_text_divider, getItem(position).englishName, getItem(position).nativeName);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selectedPosition = position;
		}

		/**
		 * With nothing selected, the previous selectedPosition is kept.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}


}
