/*
 * Shows a swipeable series of onboarding pages, one per entry of several parallel resource arrays,
 * and closes once the user moves past the last page or taps skip. The page count comes from the
 * body-text array. The pager adapter reports one extra, empty slot after the real pages. Selecting
 * that slot finishes the activity with RESULT_OK and hands back the extras of the launching
 * intent. The data-bound layouts get a reference to the activity and read `currentPage`, which is
 * kept in step with the selected real page.
 */
package com.garlevio.android.voicestorm.onboarding;

import android.content.Intent;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.AnyRes;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.databinding.ActivityOnboardingBinding;
import com.garlevio.android.voicestorm.databinding.OnboardingPageBinding;
import com.sage.voices.R;

public class OnboardingActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

	/**
	 * These arrays are parallel and indexed by page position. Each must hold at least
	 * `getPageCount()` entries, because the adapter indexes every one of them with positions below
	 * `bodyTexts.length`.
	 */
	@ColorRes private int[] backgroundColors;
	@DrawableRes  private int[] staticImages;
	private String[] imageDescriptions;
	private CharSequence[] titles;
	private CharSequence[] bodyTexts;

	/**
	 * Observable so the bound layout, which receives this activity through `setActivity`, can
	 * react when `onPageSelected` changes it. It starts at page 0.
	 */
	public ObservableInt currentPage;

	private ActivityOnboardingBinding binding;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Colour and drawable arrays hold resource references, so they go through
		// `resolveResourceIds`. The string and text arrays are read as values directly.
		backgroundColors = resolveResourceIds(R.array.onboarding_colors);
		staticImages = resolveResourceIds(R.array.onboarding_static_images);
		imageDescriptions = getResources().getStringArray(R.array.onboarding_image_descriptions);
		titles = getResources().getTextArray(R.array.onboarding_titles);
		bodyTexts = getResources().getTextArray(R.array.onboarding_text);


		currentPage = new ObservableInt(0);

		// lay out full-screen, behind the system bars
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_onboarding);
		binding.setActivity(this);
		// The pager keeps this many pages alive on each side of the current one. With 4 pages,
		// every real page therefore stays instantiated while swiping.
		binding.viewPager.setOffscreenPageLimit(getPageCount());
		binding.viewPager.addOnPageChangeListener(this);
		// The adapter is set last, after all the arrays are filled, because `instantiateItem`
		// reads them.
		binding.viewPager.setAdapter(new OnboardingPagerAdapter());
	}

	/**
	 * On success the result intent carries the launching intent's extras. If there are none, or
	 * the bundle is empty, the result data is null.
	 */
	public void finishWithResult() {
		final Bundle extras = getIntent().getExtras();
		setResult(RESULT_OK, extras != null && !extras.isEmpty()
				? new Intent().putExtras(extras)
				: null);
		finish();
	}

	public void goToPage(int nextPage) {
		binding.viewPager.setCurrentItem(nextPage);
	}

	/**
	 * The index comes from the caller rather than from the pager. From the last real page of 3
	 * pages, `goToNextPage(2)` moves to slot 3, the empty slot, and `onPageSelected` then finishes
	 * the activity.
	 */
	public void goToNextPage(int currentPage) {
		goToPage(currentPage+1);
	}

	public void skip() {
		finishWithResult();
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override public void onPageSelected(int position) {
		// Any position at or past the page count is the adapter's trailing empty slot. With 3
		// pages, selecting position 3 finishes the activity, so `currentPage` never holds that
		// index.
		if(getPageCount() <= position) finishWithResult();
		else currentPage.set(position);
	}

	@Override public void onPageScrollStateChanged(int state) {}

	/**
	 * Reads each entry as a resource id, and an entry that is not a reference yields 0. The
	 * TypedArray is recycled before returning, so only the copied ints outlive this call.
	 */
	@AnyRes private int[] resolveResourceIds(@ArrayRes final int arrayId) {
		final TypedArray arr = getResources().obtainTypedArray(arrayId);
		final int[] ret = new int[arr.length()];
		for(int i = 0, l = ret.length; i < l; i++) ret[i] = arr.getResourceId(i, 0);
		arr.recycle();
		return ret;
	}

	public int getPageCount() {
		return bodyTexts.length;
	}

	private class OnboardingPagerAdapter extends PagerAdapter {
		/**
		 * For the trailing slot this returns null and adds no view, so that page is blank.
		 * Otherwise it inflates with attach-to-root true, so the view is already inside the
		 * container. The binding itself is returned as the page key used by the next two methods.
		 */
		@Override public Object instantiateItem(final ViewGroup container, final int position) {
			final OnboardingPageBinding binding;
			if(position < getPageCount()) {
				binding = OnboardingPageBinding.inflate(LayoutInflater.from(OnboardingActivity.this), container, true);
				binding.setActivity(OnboardingActivity.this);
				binding.setPageIndex(position);
				binding.setBackgroundRes(OnboardingActivity.this.backgroundColors[position]);
				binding.setIconResId(OnboardingActivity.this.staticImages[position]);
				binding.setContentDescription(OnboardingActivity.this.imageDescriptions[position]);
				binding.setTitle(OnboardingActivity.this.titles[position]);
				binding.setSubtitle(OnboardingActivity.this.bodyTexts[position]);
			} else binding = null;

			return binding;
		}

		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			// A null key, from the trailing slot, fails the instanceof check, so nothing is
			// removed for it.
			if(object instanceof ViewDataBinding) container.removeView(((ViewDataBinding) object).getRoot());
		}

		@Override public boolean isViewFromObject(View view, Object object) {
			// Matches a page view to the binding returned for it. A null key never matches any
			// view.
			return object instanceof ViewDataBinding && view == ((ViewDataBinding) object).getRoot();
		}

		/*
		* One extra, empty page past the last one: selecting it finishes the activity.
		* */
		@Override public int getCount() {
			return getPageCount() + 1;
		}
	}
}
