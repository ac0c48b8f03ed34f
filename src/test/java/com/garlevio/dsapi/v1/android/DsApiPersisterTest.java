/*
 * Exercises DsApiPersister's per-account login store. Logins are saved for two users of one
 * community, and a repeated login for the same user updates that account in place. The test then
 * reads back the tokens, the user, the sphere and the color, and switches between accounts by
 * community and user id. A second test writes a stored version one above the app's versionCode and
 * checks that clearIfOutdated then empties the store, while a store at the current version is
 * kept.
 */
package com.garlevio.dsapi.v1.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The encrypted session store that the start (J01) and the accounts (J06) read back. */
@RunWith(RobolectricTestRunner.class)
public class DsApiPersisterTest {
    /**
     * Robolectric's application context, so the data is written to that application's storage.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginsAreKeptPerAccountAndReadBackFromStorage() {
        Date expiration = new Date(1700000000123L);
        DsApiPersister.saveLogin(context, "a1", expiration, "r1", "d1", user(501, "maria"), "acme", 1001, sphere(), null, 0xFF1E88E5);
        DsApiPersister.saveLogin(context, "a2", expiration, "r2", "d2", user(502, "mark"), "acme", 1001, sphere(), null, null);
        // the same user and community again: updated in place, the refresh token kept when none comes
        DsApiPersister.saveLogin(context, "a3", expiration, null, null, user(501, "maria"), "acme", 1001, sphere(), null, null);

        // Three saves make only two accounts, because the third matched user 501 in community
        // 1001.
        assertEquals(2, DsApiPersister.getAccountCount(context));
        // Index 0 is the first account saved, the one maria's repeated login updated.
        assertEquals(0, DsApiPersister.getCurrentAccountIndex(context));
        DsApiPersister.AccessSettings access = DsApiPersister.getAccessSettings(context);
        assertEquals("a3", access.accessToken);
        // The stored expiration loses its milliseconds: 1700000000123 reads back as 1700000000000.
        assertEquals(1700000000000L, access.expirationDate.getTime());
        assertEquals(501, access.userId);
        assertEquals("r1", DsApiPersister.getRefreshSettings(context).refreshToken);
        assertEquals("maria", DsApiPersister.loadUser(context).userName);
        assertEquals("Acme Voices", DsApiPersister.getSphereName(context));
        // The color comes from the first save, so the later save with a null color did not clear
        // it.
        assertEquals(Integer.valueOf(0xFF1E88E5), DsApiPersister.getSphereColor(context));

        // Selecting mark's account returns its index 1, and the access token then switches to his.
        assertEquals(1, DsApiPersister.selectAccount(context, 1001, 502));
        assertEquals("a2", DsApiPersister.getAccessSettings(context).accessToken);
        // Selecting the account that is already current gives 0, while a user with no account in
        // that community gives -1.
        assertEquals(0, DsApiPersister.selectAccount(context, 1001, 502));
        assertEquals(-1, DsApiPersister.selectAccount(context, 1001, 599));
    }

    @Test
    public void clearIfOutdatedDropsOnlyAStoreOfANewerVersion() {
        DsApiPersister.saveLogin(context, "a1", new Date(), "r1", "d1", user(501, "maria"), "acme", 1001, sphere(), null, null);
        DsApiPersister.clearIfOutdated(context);
        assertEquals(1, DsApiPersister.getAccountCount(context));

        // The key pref101 is written directly into Configuration2's storage to set the version one
        // above the installed versionCode.
        new Configuration2(context).edit().putInt("pref101", DsApiPersister.getPackageInfo(context).versionCode + 1).commit();
        DsApiPersister.clearIfOutdated(context);

        assertEquals(0, DsApiPersister.getAccountCount(context));
        assertNull(DsApiPersister.getAccessSettings(context).accessToken);
    }

    private static DsApiUser user(long id, String userName) {
        DsApiUser user = new DsApiUser();
        user.id = id;
        user.userName = userName;
        return user;
    }

    /**
     * Its name is what getSphereName returns after a save.
     */
    private static DsApiAuthGetSphere sphere() {
        DsApiAuthGetSphere sphere = new DsApiAuthGetSphere();
        sphere.id = 1001;
        sphere.name = "Acme Voices";
        sphere.hostName = "acme";
        return sphere;
    }
}
