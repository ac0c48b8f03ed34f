/*
 * Checks that a start answered with usage_compliance_required leads to the terms screen and then
 * to home. The test flags the account in the server's store, signs in and builds MainActivity. It
 * then checks that the terms screen shows the four seeded texts, that tapping agree clears the
 * flag on the server, and that MainActivity goes on to HomeActivity for the same user once it gets
 * the result.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** J05: an answer usage_compliance_required at the start shows the server's terms; agreeing carries the start on. */
@RunWith(RobolectricTestRunner.class)
public class UsageTermsTest {
    /**
     * User id under which the store keeps this account; the current user must end with it.
     */
    private static final long NEWCOMER = 503;

    @Test
    public void newcomerAgreesToTheTermsAndTheStartReachesHome() {
        Store store = StandIn.server().store();
        JsonObject texts;
        // The server's threads share the store, so every read or write here holds its lock.
        synchronized (store) {
            // seeded so; set again in case an earlier test of this JVM accepted the terms already
            store.users.get(NEWCOMER).addProperty("_mucRequired", true);
            texts = store.seed.getAsJsonObject("mucTexts");
        }
        StandIn.signIn("nina@acme.example", "newcomer123");
        DsApiCurrentUser.getInstance().reset();

        // setup runs create, start and resume, and the screen that MainActivity starts next is
        // decided during these steps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent gate = StandIn.nextStartedActivity(main);
        assertEquals(MUCActivity.class.getName(), gate.getComponent().getClassName());
        MUCActivity terms = StandIn.launch(gate);
        View shown = terms.findViewById(android.R.id.content);
        for (String key : new String[]{"PageTitle", "BodyText", "ButtonAgree", "ButtonDecline"}) {
            assertTrue(key, Views.texts(shown).contains(texts.get(key).getAsString()));
        }

        Views.find(shown, TextView.class, texts.get("ButtonAgree").getAsString()).performClick();
        // The screen closes only after the server answers the agreement, so the test waits for it
        // instead of checking at once.
        StandIn.waitUntil("the terms screen to close", terms::isFinishing);
        synchronized (store) {
            assertFalse(store.users.get(NEWCOMER).get("_mucRequired").getAsBoolean());
        }
        // Robolectric does not pass a finished screen's result back by itself; handing it to
        // MainActivity is what lets the start continue.
        shadowOf(main).receiveResult(gate, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());

        assertEquals(HomeActivity.class.getName(), StandIn.nextStartedActivity(main).getComponent().getClassName());
        assertEquals(NEWCOMER, DsApiCurrentUser.getInstance().getUserId());
    }
}
