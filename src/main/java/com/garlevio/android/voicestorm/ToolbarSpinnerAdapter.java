/*
 * An array adapter whose row labels and item ids come from a pluggable Delegate instead of each
 * item's toString, plus static helpers that put one spinner into an activity's toolbar and take it
 * out again. getView and getDropDownView let the base adapter inflate or reuse the row, then
 * overwrite its text1 label with the delegate's label. addSpinner first removes any existing
 * spinner, then builds or inflates a wrapper group holding a view with the toolbar_spinner id. It
 * attaches the group at the toolbar's start and returns the spinner found inside it.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.sage.voices.R;

import java.util.List;

public class ToolbarSpinnerAdapter<Item> extends ArrayAdapter<Item> {
	private Delegate<Item> delegate;
	private boolean hasStableIdsFlag;

	public ToolbarSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @LayoutRes int dropDownResource,
	                             @NonNull List<Item> objects, boolean hasStableIds, Delegate<Item> delegate) {
		// Passing android.R.id.text1 as the field id makes the base adapter look up that TextView,
		// so both row layouts must contain it; the overrides below look up the same id.
		super(context, resource, android.R.id.text1, objects);
		this.hasStableIdsFlag = hasStableIds;
		this.delegate = delegate;
		setDropDownViewResource(dropDownResource);
		// With notifications off, add, remove or clear on this adapter do not refresh the spinner,
		// so callers must call notifyDataSetChanged themselves after changing the list.
		setNotifyOnChange(false);
	}

	public ToolbarSpinnerAdapter(@NonNull Context context, @NonNull List<Item> objects, boolean hasStableIds, Delegate<Item> delegate) {
		this(context, R.layout.toolbar_spinner_item_actionbar, R.layout.toolbar_spinner_item_dropdown, objects, hasStableIds, delegate);
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A row whose root is not a ViewGroup keeps the text the base adapter set from toString.
		if (view instanceof ViewGroup) {
			TextView text1 = (TextView) view.findViewById(android.R.id.text1);
			// The delegate must be non-null; a plain Delegate returns a null label, which shows as
			// empty text.
			CharSequence label = delegate.getLabel(getItem(position));
			text1.setText(label);
		}
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		if (view instanceof ViewGroup) {
			TextView text1 = (TextView) view.findViewById(android.R.id.text1);
			CharSequence label = delegate.getLabel(getItem(position));
			text1.setText(label);
		}
		// The selectable background is applied to every drop-down row, whether new or reused.
		view.setBackground(ViewUtils.createSelectableBackground());
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return hasStableIdsFlag;
	}

	@Override
	public long getItemId(int position) {
		Item item = getItem(position);
		// Null items get Long.MIN_VALUE, so the delegate is never called with null.
		long itemId = item != null ? delegate.getItemId(item) : Long.MIN_VALUE;
		return itemId;
	}

	/**
	 * Subclasses override these methods; the defaults give every item a null label and id 0.
	 */
	public static class Delegate<Item> {
		public CharSequence getLabel(Item item) {
			return null;
		}

		public long getItemId(Item item) {
			return 0;
		}
	}

	public static Spinner findSpinner(@NonNull HelperActivity activity) {
		Toolbar toolbar = activity.getToolbar();
		// Returns null when no spinner has been added to the toolbar.
		Spinner spinner = (Spinner) toolbar.findViewById(R.id.toolbar_spinner);
		return spinner;
	}

	public static boolean removeSpinner(@NonNull Toolbar toolbar) {
		View spinner = toolbar.findViewById(R.id.toolbar_spinner);
		boolean result = false;
		if (spinner != null) {
			// Removes the spinner's parent, the wrapper group added by addSpinner, so the padding
			// frame goes too; this relies on that parent being a direct child of the toolbar.
			toolbar.removeView((View) spinner.getParent());
			result = true;
		}
		return result;
	}

	public static Spinner addSpinner(@NonNull HelperActivity activity) {
		Toolbar toolbar = activity.getToolbar();
		ActionBar actionBar = activity.getSupportActionBar();
		Spinner result = null;
		// Without both a toolbar and a support action bar nothing is added and null is returned.
		if (toolbar != null && actionBar != null) {
			// Remove any existing Toolbar spinner
			removeSpinner(toolbar);

			// A zero inset places the spinner right beside the navigation icon rather than after
			// the default start inset.
			toolbar.setContentInsetStartWithNavigation(0);

			ViewGroup spinnerGroup;

			// Build the spinner in code on API 24+, otherwise inflate it from a layout
			if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
				spinnerGroup = createSpinnerGroup(activity, toolbar, actionBar);
			} else {
				spinnerGroup = inflateSpinnerGroup(activity, toolbar, actionBar);
			}
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.START;
			toolbar.addView(spinnerGroup, layoutParams);
	
			// Callers receive the inner spinner, which takes the adapter, not the wrapper group.
			result = (Spinner) spinnerGroup.findViewById(R.id.toolbar_spinner);
		}
		return result;
	}

	private static ViewGroup inflateSpinnerGroup(HelperActivity activity, Toolbar toolbar, ActionBar actionBar) {
		ViewGroup spinnerGroup;
		LayoutInflater inflater = LayoutInflater.from(actionBar.getThemedContext());
		// Inflating against the toolbar without attaching gives correct layout params, and addView
		// in addSpinner then attaches the group exactly once with start gravity.
		spinnerGroup = (ViewGroup) inflater.inflate(R.layout.toolbar_spinner, toolbar, false);
		return spinnerGroup;
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	@NonNull
	private static ViewGroup createSpinnerGroup(@NonNull HelperActivity activity, Toolbar toolbar, ActionBar actionBar) {
		FrameLayout spinnerGroup = new FrameLayout(actionBar.getThemedContext());
		int spinnerGroupPadding = Utilities.dpToPx(activity, 8f);
		// An 8 dp padding on the start, top and bottom edges, none on the end.
		spinnerGroup.setPadding(spinnerGroupPadding, spinnerGroupPadding, 0, spinnerGroupPadding);
		// The action bar's themed context gives the spinner the toolbar's styling.
		Spinner spinner = new Spinner(actionBar.getThemedContext(), Spinner.MODE_DROPDOWN);
		spinner.setId(R.id.toolbar_spinner);
		spinner.setContentDescription(activity.getString(R.string.feed_stream_selector_description));
		spinnerGroup.addView(spinner, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		return spinnerGroup;
	}
}
