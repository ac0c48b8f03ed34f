/*
 * Drives the onboarding screen page by page with the Next button, started with the same SphereId
 * extra that MainActivity passes. After the last page, the screen is expected to finish with
 * RESULT_OK and return that extra unchanged.
 */
package com.garlevio.android.voicestorm.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.databinding.ActivityOnboardingBinding;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J03: the onboarding pages, started as MainActivity starts them (with the login extras). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void nextPagesThroughEveryPageAndHandsTheExtrasBack() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class)
                .putExtra("com.garlevio.android.voicestorm.SphereId", 1001L);
        OnboardingActivity onboarding = StandIn.launch(start);
        // The binding is read from the first child of the content frame, which is the root view
        // the activity inflated through data binding.
        ActivityOnboardingBinding binding = DataBindingUtil.getBinding(
                ((ViewGroup) onboarding.findViewById(android.R.id.content)).getChildAt(0));
        CharSequence[] titles = onboarding.getResources().getTextArray(R.array.onboarding_titles);
        // The page count must match the titles array, so each title corresponds to exactly one
        // page.
        assertEquals(titles.length, onboarding.getPageCount());

        for (int page = 0; page < titles.length; page++) {
            assertEquals(page, onboarding.currentPage.get());
            assertTrue(Views.texts(binding.viewPager).contains(titles[page]));
            binding.nextButton.performClick();
            // Idling the main looper runs the work the click posted, so the page index has moved
            // before the next pass checks it.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // With n titles, the loop clicks Next n times: the first n-1 clicks advance from page 0 to
        // page n-1, and the last click finishes the screen instead of moving on, so the page stays
        // at n-1.
        assertTrue(onboarding.isFinishing());
        assertEquals(titles.length - 1, onboarding.currentPage.get());
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
        assertEquals(1001L, shadowOf(onboarding).getResultIntent().getLongExtra("com.garlevio.android.voicestorm.SphereId", 0));
    }
}
