/*
 * Shows a dialog fragment with an optional title and message above a column of option buttons.
 * Builder collects texts, options and a Callback and packs them all into the fragment's arguments
 * Bundle, so the dialog can be rebuilt from its arguments; onCreateView unpacks them and creates
 * one button per option. Tapping a button dismisses the dialog and then passes the option's id to
 * the Callback with the hosting activity. Texts can be string resource ids or plain CharSequences,
 * and a resource id wins when both are set.
 */
package com.garlevio.android.voicestorm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.databinding.BranchDialogBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public class BranchDialog extends AppCompatDialogFragment implements DialogInterface
{
	/**
	 * Tag that Builder.show uses when adding the fragment.
	 */
	public static final String FRAGMENT_TAG = BranchDialog.class.getSimpleName() + ".FRAGMENT_TAG";

	private static String TITLE_KEY = "KEY_TITLE";
	private static String MESSAGE_KEY = "KEY_MESSAGE";
	private static String ICON_KEY = "KEY_ICON";
	private static String TEXT_KEY = "KEY_TEXT";
	private static String ID_KEY = "KEY_ID";
	private static String CALLBACK_KEY = "KEY_CALLBACK";
	private static String BRANCHES_KEY = "KEY_BRANCHES";

	public static Builder newBuilder()
	{
		return new Builder();
	}

	/**
	 * DialogInterface.cancel simply dismisses, so cancel and dismiss behave alike.
	 */
	@Override
	public void cancel()
	{
		dismiss();
	}

	/**
	 * Stores resId when it is positive, otherwise non-empty text; with neither, the key is absent,
	 * which bindText reads as hiding the view.
	 */
	private static void putTextOrResource(Bundle bundle, String key, int resId, CharSequence text)
	{
		if (resId > 0)
		{
			bundle.putInt(key, resId);
		}
		else if (!TextUtils.isEmpty(text))
		{
			bundle.putCharSequence(key, text);
		}
	}

	/**
	 * An Integer is a string resource id and a CharSequence is literal text; a missing key hides
	 * the view.
	 */
	private static void bindText(Bundle bundle, String key, TextView view)
	{
		Object o = bundle.get(key);
		if (o instanceof Integer)
		{
			view.setText((int) o);
		}
		else if (o instanceof CharSequence)
		{
			view.setText((CharSequence) o);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// Missing arguments act like an empty Bundle, giving a dialog with no title, message or
		// buttons.
		if (args == null)
			args = new Bundle();
		final int iconMargin = Utilities.dpToPx(getContext(), 8);
		BranchDialogBinding binding = BranchDialogBinding.inflate(inflater, container, false);
		bindText(args, TITLE_KEY, binding.titleView);
		bindText(args, MESSAGE_KEY, binding.messageView);
		// The callback travels as a Parcelable in the arguments, so it is restored together with
		// the rest.
		final Callback callback = (Callback) args.getParcelable(CALLBACK_KEY);
		Bundle[] branches = (Bundle[]) args.getParcelableArray(BRANCHES_KEY);
		if (branches != null)
		{
			for (Bundle bundle : branches)
			{
				// getInt yields 0 for an option with no icon, which skips the icon below.
				int iconResId = bundle.getInt(ICON_KEY);
				int id = bundle.getInt(ID_KEY);
				// An option whose text was empty and had no resource has no TEXT_KEY and gets no
				// button.
				if (bundle.containsKey(TEXT_KEY))
				{
					AppCompatButton button = new AppCompatButton(getContext(), null, 0);
					button.setTextAppearance(getContext(), R.style.BorderlessButtonStyle);
					button.setGravity(Gravity.CENTER_VERTICAL);
					button.setTextSize(18);
					button.setAllCaps(false);
					button.setPadding(0, iconMargin, 0, iconMargin);

					bindText(bundle, TEXT_KEY, button);

					if (iconResId != 0)
					{
						button.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0);
						button.setCompoundDrawablePadding(iconMargin);
					}
					// The id rides in the tag so the click handler can read it back from the
					// clicked view.
					button.setTag(id);
					if (callback != null)
					{
						button.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								int branchId = (int)view.getTag();
								// Dismisses before invoking, so the callback runs while the dialog
								// is closing; the id is passed as the single element of the
								// argument array.
								dismiss();
								callback.invokeActivity(getActivity(), new Object[]{branchId});
							}
						});
					}
					binding.container.addView(button);
				}
			}
		}
		View root = binding.getRoot();
		// Keeps the dialog at least the app's dialog width even when its content is short.
		root.setMinimumWidth(Utilities.getDialogWidth(getActivity()));
		return root;
	}

	private DialogInterface.OnDismissListener dismissListener;

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Forwards to dismissListener when one is set, passing this fragment as the
		// DialogInterface.
		super.onDismiss(dialog);
		if (dismissListener != null)
			dismissListener.onDismiss(this);
	}

	/**
	 * Collects dialog content; build turns it into a frameless BranchDialog in the AppDialog style
	 * whose arguments hold everything.
	 */
	public static class Builder
	{
		@StringRes
		private int titleRes;
		private CharSequence title;
		@StringRes
		private int messageRes;
		private CharSequence message;
		private List<BranchOption> options;
		private Callback callback;

		/**
		 * One option row; each constructor fills either textRes or text.
		 */
		private static class BranchOption
		{
			@DrawableRes
			int iconRes;
			@StringRes
			int textRes;
			int id;
			CharSequence text;

			public BranchOption(@DrawableRes int iconRes, @StringRes int textRes, int id)
			{
				this.iconRes = iconRes;
				this.textRes = textRes;
				this.id = id;
			}

			public BranchOption(@DrawableRes int iconRes, CharSequence text, int id)
			{
				this.iconRes = iconRes;
				this.text = text;
				this.id = id;
			}

			protected Bundle toBundle()
			{
				Bundle result = new Bundle();
				// A zero icon is left out, and the reader then gets 0 from getInt.
				if (iconRes > 0)
					result.putInt(ICON_KEY, iconRes);
				putTextOrResource(result, TEXT_KEY, textRes, text);
				result.putInt(ID_KEY, id);
				return result;
			}
		}

		public Builder setTitleRes(@StringRes int titleRes) {
			this.titleRes = titleRes;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * Setting either message form clears the other; the title setters do not, but a positive
		 * titleRes still wins in toBundle.
		 */
		public Builder setMessageRes(@StringRes int messageRes) {
			this.messageRes = messageRes;
			this.message = null;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			this.messageRes = 0;
			return this;
		}

		public Builder setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		public Builder addIconOption(@DrawableRes int iconRes, @StringRes int textRes, int id) {
			addOption(new BranchOption(iconRes, textRes, id));
			return this;
		}

		public Builder addResourceOption(@StringRes int textRes, int id) {
			addOption(new BranchOption(0, textRes, id));
			return this;
		}

		public Builder addTextOption(CharSequence text, int id) {
			addOption(new BranchOption(0, text, id));
			return this;
		}

		private void addOption(BranchOption option) {
			if (options == null)
				options = new ArrayList<>();
			options.add(option);
		}

		protected Bundle toBundle()
		{
			Bundle result = new Bundle();
			putTextOrResource(result, TITLE_KEY, titleRes, title);
			putTextOrResource(result, MESSAGE_KEY, messageRes, message);
			// Options keep the order in which they were added, which becomes their button order.
			if (options != null)
			{
				Bundle[] bundles = new Bundle[options.size()];
				for (int i = 0; i < options.size(); i++)
					bundles[i] = options.get(i).toBundle();
				result.putParcelableArray(BRANCHES_KEY, bundles);
			}
			// A null callback is stored as well and produces buttons with no click action.
			result.putParcelable(CALLBACK_KEY, callback);
			return result;
		}

		public BranchDialog build() {
			BranchDialog result = new BranchDialog();
			result.setStyle(STYLE_NO_FRAME, R.style.AppDialog);
			result.setArguments(toBundle());
			return result;
		}

		/**
		 * Builds and shows in one step under FRAGMENT_TAG, returning the shown fragment.
		 */
		public BranchDialog show(FragmentManager manager) {
			BranchDialog result = build();
			result.show(manager, FRAGMENT_TAG);
			return result;
		}
	}
}
