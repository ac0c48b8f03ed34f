/*
 * Shows a bottom-sheet dialog with an optional title and a vertical list of tappable text rows
 * built from fragment arguments. The Builder collects a title resource, branches (text resource
 * plus integer id) and a Parcelable Callback, packs them into a Bundle in toBundle, and build or
 * show attaches that Bundle as the arguments. onCreateView reads the same keys back, creating one
 * TextView per branch that has text. Tapping a row dismisses the sheet and passes the row's id to
 * the callback together with the host activity.
 */
package com.garlevio.android.voicestorm.customviews;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.databinding.FragmentBottomSheetBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetFragment extends BottomSheetDialogFragment {
	/**
	 * Tag used by Builder.show when adding the fragment, so callers can find the sheet again
	 * through the FragmentManager.
	 */
	public static final String FRAGMENT_TAG = BottomSheetFragment.class.getSimpleName() + ".FRAGMENT_TAG";
	private static String titleKey = "KEY_TITLE";
	private static String branchesKey = "KEY_BRANCHES";
	private static String textKey = "KEY_TEXT";
	private static String idKey = "KEY_ID";
	private static String callbackKey = "KEY_CALLBACK";

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * A positive resource id takes precedence over text; with id 0 and empty text nothing is
	 * stored, and the matching view is then hidden.
	 */
	private static void putResOrText(Bundle bundle, String key, @StringRes int res, CharSequence text) {
		if (res > 0) {
			bundle.putInt(key, res);
		} else if (!TextUtils.isEmpty(text)) {
			bundle.putCharSequence(key, text);
		}
	}

	/**
	 * An Integer value is treated as a string resource id and a CharSequence as literal text; a
	 * missing key or any other type hides the view.
	 */
	private static void setTextFromBundle(Bundle bundle, String key, final TextView view) {
		Object textObject = bundle.get(key);
		if (textObject instanceof Integer) {
			view.setText((int) textObject);
		} else if (textObject instanceof CharSequence) {
			view.setText((CharSequence) textObject);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Without arguments an empty Bundle is used, which hides the title and adds no rows.
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}

		FragmentBottomSheetBinding binding = FragmentBottomSheetBinding.inflate(inflater, container, false);
		setTextFromBundle(bundle, titleKey, binding.title);

		// May be null, in which case rows are shown but ignore taps.
		final Callback callback = bundle.getParcelable(callbackKey);
		Parcelable[] branches = bundle.getParcelableArray(branchesKey);
		if (branches != null) {
			for (Parcelable branch : branches) {
				Bundle branchBundle = (Bundle) branch;
				final int id = branchBundle.getInt(idKey);
				// Branches stored without text are skipped entirely; for example addBranch(0, 7)
				// leaves only the id in its Bundle, so no row appears for id 7.
				if (branchBundle.containsKey(textKey)) {
					TextView textView = new TextView(getContext());
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setTextSize(16f);
					textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
					textView.setPadding(Utilities.dpToPx(getContext(), 26f), Utilities.dpToPx(getContext(), 20f), 0,
							Utilities.dpToPx(getContext(), 20f));
					setTextFromBundle(branchBundle, textKey, textView);
					// The branch id goes into the tag, and the click handler reads it back from
					// the tapped view.
					textView.setTag(id);
					if (callback != null) {
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int id = (int) v.getTag();
								// The sheet is dismissed first, and the callback then runs against
								// the activity the fragment is attached to.
								dismiss();
								callback.invokeActivity(getActivity(), id);
							}
						});
					}
					binding.scheduleOptionsContainer.addView(textView);
				}
			}
		}

		View view = binding.getRoot();
		// Sets the sheet's minimum width from the dialog width computed for the current activity.
		view.setMinimumWidth(Utilities.getDialogWidth(getActivity()));
		return view;
	}

	public static class Builder {
		@StringRes
		private int titleResId;
		private CharSequence titleText;
		private List<Branch> branches;
		private Callback callback;

		public Builder setTitleResId(@StringRes int res) {
			this.titleResId = res;
			return this;
		}

		public Builder addBranch(@StringRes int textResId, int id) {
			appendBranch(new Branch(textResId, id));
			return this;
		}

		public Builder setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		private void appendBranch(Branch branch) {
			if (branches == null) {
				branches = new ArrayList<>();
			}
			branches.add(branch);
		}

		/**
		 * Branches are stored as an array of nested Bundles under one key, each holding its own
		 * text and id entries.
		 */
		protected Bundle toBundle() {
			Bundle bundle = new Bundle();
			putResOrText(bundle, titleKey, titleResId, titleText);
			if (branches != null) {
				Bundle[] branchArray = new Bundle[branches.size()];
				for (int i = 0; i < branches.size(); i++) {
					branchArray[i] = branches.get(i).toBundle();
				}
				bundle.putParcelableArray(branchesKey, branchArray);
			}
			// The callback goes in as a Parcelable, so whatever it holds must survive parcelling
			// when the fragment is recreated.
			bundle.putParcelable(callbackKey, callback);
			return bundle;
		}

		public BottomSheetFragment build() {
			BottomSheetFragment fragment = new BottomSheetFragment();
			fragment.setArguments(toBundle());
			return fragment;
		}

		/**
		 * Builds the fragment and shows it under FRAGMENT_TAG in one call, returning the shown
		 * instance.
		 */
		public BottomSheetFragment show(FragmentManager fragmentManager) {
			BottomSheetFragment fragment = build();
			fragment.show(fragmentManager, FRAGMENT_TAG);
			return fragment;
		}

		private static class Branch {
			@StringRes
			int titleResId;
			CharSequence text;
			int id;

			public Branch(@StringRes int textResId, int id) {
				this.titleResId = textResId;
				this.id = id;
			}

			/**
			 * Uses the same resource-or-text rule as the title, under a key shared by every
			 * branch.
			 */
			protected Bundle toBundle() {
				Bundle bundle = new Bundle();
				putResOrText(bundle, textKey, titleResId, text);
				bundle.putInt(idKey, id);
				return bundle;
			}
		}
	}
}
