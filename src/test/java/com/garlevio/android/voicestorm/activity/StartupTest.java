/*
 * Checks where StandIn.startApp sends the launcher start, depending on the session that an earlier
 * sign-in left stored. Each test calls reset() on the current user before starting, so the start
 * cannot reuse a user held in memory and has to rely on the stored access settings. The third test
 * also expires the stored access token in the server's store, so that the start has to renew it.
 */
package com.garlevio.android.voicestorm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.android.DsApiPersister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J01: the launcher start routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void withoutStoredSessionTheStartReachesLogin() {
        // No sign-in happens in this test, so Login is the expected route once the in-memory user
        // is cleared.
        DsApiCurrentUser.getInstance().reset();
        Intent next = StandIn.startApp();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedSessionIsRestoredAndReachesHome() {
        // Signing in persists the session; the reset that follows drops only the in-memory user,
        // so reaching Home below shows that the session was restored from storage.
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        DsApiCurrentUser.getInstance().reset();

        Intent next = StandIn.startApp();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The restored user must be the member who signed in, not just any user.
        assertEquals(StandIn.MEMBER, DsApiCurrentUser.getInstance().getUser().id);
    }

    @Test
    public void expiredAccessTokenIsRenewedWithTheStoredRefreshToken() {
        Context app = RuntimeEnvironment.getApplication();
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // The token that sign-in persisted is read before it is expired, so that it can be
        // compared with the renewed one.
        String expired = DsApiPersister.getAccessSettings(app).accessToken;
        StandIn.server().store().expire(expired);
        DsApiCurrentUser.getInstance().reset();

        Intent next = StandIn.startApp();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // login/token handed out a new access token, which the app stored and the server accepts
        String renewed = DsApiPersister.getAccessSettings(app).accessToken;
        assertNotEquals(expired, renewed);
        assertNotNull(StandIn.server().store().session(renewed));
        // The in-memory current user must carry the renewed token too, not only the stored
        // settings.
        assertEquals(renewed, DsApiCurrentUser.getInstance().getAccessToken());
    }
}
