/*
 * Tests the stored accounts, switching between them, and signing out. The first test signs two
 * users in, which leaves two accounts stored. It opens AccountsActivity, checks that the rows show
 * each account's user name and the community name, and taps the first row to switch back to the
 * member. The second test signs the member in, waits until the device token reaches the server,
 * then opens LogoutActivity. It checks that the token, the stored accounts, the access token and
 * the current user are gone and that LoginActivity comes next.
 */
package com.garlevio.android.voicestorm.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.Store;

/** J06 and J07: the stored accounts, switching between them, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

    @Test
    public void accountsListsTheStoredAccountsAndSwitchesToTheChosenOne() {
        Context app = RuntimeEnvironment.getApplication();
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        StandIn.signIn(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        List<DsApiPersister.Account> stored = DsApiPersister.getAccounts(app);
        // Two sign-ins of different users give two stored accounts.
        assertEquals(2, stored.size());

        AccountsActivity accounts = StandIn.launch(new Intent(app, AccountsActivity.class));
        RecyclerView list = accounts.findViewById(R.id.accounts);
        // The rows are filled later, so the test waits; the list is ready when it holds three
        // children, one more than the two stored accounts.
        StandIn.waitUntil("the account rows", () -> list.getChildCount() == 3);
        String shown = Views.texts(list);
        for (DsApiPersister.Account account : stored) {
            assertTrue(shown, shown.contains(account.userName));
        }
        assertTrue(shown, shown.contains("Acme Voices"));

        // The first row belongs to the member, who signed in first, so after the switch account
        // index 0 must be current and the member must be the current user.
        list.getChildAt(0).performClick();
        Intent next = StandIn.nextStartedActivity(accounts);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, DsApiPersister.getCurrentAccountIndex(app));
        assertEquals(StandIn.MEMBER, DsApiCurrentUser.getInstance().getUserId());
    }

    @Test
    public void signOutRemovesTheDeviceAndTheStoredSessionAndReachesLogin() {
        Context app = RuntimeEnvironment.getApplication();
        Store store = StandIn.server().store();
        // The token is read before sign-in so that the same value can be looked for in the
        // member's _devices on the server.
        String device = FirebaseInstanceId.getInstance().getToken();
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        assertEquals(HomeActivity.class.getName(), StandIn.startApp().getComponent().getClassName());
        // Registration runs in the background after the start; without this wait, the later check
        // that the token is gone could pass before it ever arrived.
        StandIn.waitUntil("the device registration", () -> devices(store).contains(device));

        LogoutActivity logout = StandIn.launch(new Intent(app, LogoutActivity.class));
        Intent next = StandIn.nextStartedActivity(logout);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(devices(store).contains(device));
        assertEquals(0, DsApiPersister.getAccountCount(app));
        assertNull(DsApiPersister.getAccessSettings(app).accessToken);
        assertNull(DsApiCurrentUser.getInstance().getUser());
    }

    /**
     * Turns the member's _devices entry into text under the store's lock; if there is no entry,
     * String.valueOf gives "null", so a contains check on the token fails.
     */
    private static String devices(Store store) {
        synchronized (store) {
            return String.valueOf(store.users.get(StandIn.MEMBER).get("_devices"));
        }
    }
}
