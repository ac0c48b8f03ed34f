package com.garlevio.android.voicestorm;

import android.app.Activity;
import android.content.Intent;

import com.garlevio.dsapi.v1.DsApiCurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the stand-in server (stubs/standin/server) with its seeded member
 * signed in, then VoiceStormApp and the launcher MainActivity, and prints the screen that the
 * start reaches and the texts it shows. Run with `mvn -B test -Dtest=StartApp` (not part of the
 * test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        DsApiCurrentUser.getInstance().reset();
        Intent next = StandIn.startApp();
        Activity screen = StandIn.launch(next);
        final long settled = System.currentTimeMillis() + 3000;
        StandIn.waitUntil("the screen to load", () -> System.currentTimeMillis() > settled);

        System.out.println("Screen reached: " + screen.getClass().getName()
                + " (signed in as " + DsApiCurrentUser.getInstance().getUser().displayName + ")");
        System.out.println("It shows:");
        for (String line : Views.texts(screen.getWindow().getDecorView()).split("\n")) {
            System.out.println("  " + line);
        }
    }
}
