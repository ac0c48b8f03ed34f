/*
 * Tests choosing a language. The member signs in, opens the language screen from the drawer, finds
 * English preselected, picks French from the supported languages and saves. The test then checks
 * that the server stored fr as the member's primary language, that the language screen was started
 * again, and that a new HomeActivity is open with a French locale. Afterwards the member's
 * language is set back to en on the server and LanguageUtils is updated with null.
 */
package com.garlevio.android.voicestorm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;

import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.dsapi.v1.type.DsApiLanguage;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Store;

/** J33: one of the server's languages is saved as mine, and the open screens start again in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageJobsTest {

    @After
    public void backToEnglish() {
        Store store = StandIn.server().store();
        synchronized (store) {
            store.users.get(StandIn.MEMBER).addProperty("primaryLanguage", "en");
        }
        LanguageUtils.updateLanguage(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void chosenLanguageIsSavedAndScreensRestartInIt() {
        // Screens of earlier tests in this JVM were never destroyed; only this test's count.
        HelperActivity.getActivities().clear();
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        final LanguageActivity language = StandIn.launch(Drawer.open(home, R.string.profile_community_drawer_item_languages));

        Spinner spinner = language.findViewById(R.id.language_spinner);
        List<DsApiLanguage> offered = LanguageUtils.getSupportedLanguages();
        // The spinner's positions index the same list that getSupportedLanguages returns, which is
        // what lets the loop below select fr by index.
        assertEquals("en", offered.get(spinner.getSelectedItemPosition()).isoCode);
        for (int i = 0; i < offered.size(); i++) {
            if (offered.get(i).isoCode.equals("fr")) {
                spinner.setSelection(i);
            }
        }
        // Running the main looper's pending tasks delivers the spinner's selection to its listener
        // before save is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        language.findViewById(R.id.fragment_language_save_btn).performClick();

        // The screen finishes only after the save has gone through, so its finishing marks the
        // point where the server's value can be checked.
        StandIn.waitUntil("the language to be saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return language.isFinishing();
            }
        });
        Store store = StandIn.server().store();
        synchronized (store) {
            assertEquals("fr", store.users.get(StandIn.MEMBER).get("primaryLanguage").getAsString());
        }
        assertEquals(LanguageActivity.class.getName(), Drawer.next().getComponent().getClassName());
        AppCompatActivity newHome = null;
        // newHome is reassigned on each match, so the last HomeActivity in the list is taken; it
        // must not be the home the test opened.
        for (AppCompatActivity open : HelperActivity.getActivities()) {
            newHome = open instanceof HomeActivity ? open : newHome;
        }
        assertNotSame(home, newHome);
        assertEquals("fr", newHome.getResources().getConfiguration().locale.getLanguage());
    }
}
