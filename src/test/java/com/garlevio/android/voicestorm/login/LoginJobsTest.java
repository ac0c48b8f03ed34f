/*
 * Drives LoginActivity through its fragments, which are found by tag: the e-mail screen, then
 * either the error screen or the web sign-in page. The first test checks the page URL and submits
 * valid credentials. It then checks that HomeActivity starts, that the current user, stored access
 * settings and sphere name are set, and that the server holds the session and this device's push
 * token. The second test enters an address with an unknown domain, retries from the error screen,
 * and checks that a wrong password leaves the web form visible with no account stored.
 */
package com.garlevio.android.voicestorm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

/** J02: sign-in through the e-mail screen, the director, the community info and the web form. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Test
    public void emailFindsTheCommunityAndTheWebSignInOpensHome() {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = openLogin();
        WebView web = submitEmail(login, StandIn.MEMBER_EMAIL);
        String page = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must begin with this prefix; the e-mail is URL-encoded, so its @ appears
        // as %40, and any parameters after it are not checked.
        assertTrue(page, page.startsWith(StandIn.server().baseUrl() + "/Auth/LogIn?fromMobile=true&activitySource=Android&email=maria%40acme.example"));

        // A non-null result means the web form accepted the credentials; the second test expects
        // null for a wrong password.
        assertNotNull(StandIn.submitWebLogin(web, StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD));
        Intent next = StandIn.nextStartedActivity(login);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandIn.MEMBER, DsApiCurrentUser.getInstance().getUser().id);
        DsApiPersister.AccessSettings stored = DsApiPersister.getAccessSettings(app);
        assertEquals(StandIn.MEMBER, stored.userId);
        assertNotNull(StandIn.server().store().session(stored.accessToken));
        assertEquals("Acme Voices", DsApiPersister.getSphereName(app));
        Store store = StandIn.server().store();
        // The store is read under its own lock, as every other read of it in these tests is.
        synchronized (store) {
            String devices = store.users.get(StandIn.MEMBER).get("_devices").toString();
            // The user's "_devices" value must contain the token that FirebaseInstanceId gives
            // this install, so the sign-in registered it.
            assertTrue(devices, devices.contains(FirebaseInstanceId.getInstance().getToken()));
        }
    }

    @Test
    public void unknownDomainShowsTheErrorAndWrongPasswordStaysOnTheForm() {
        LoginActivity login = openLogin();
        enterEmail(login, "someone@elsewhere.example");
        StandIn.waitUntil("the error screen", () -> isShown(login, LoginErrorFragment.FRAGMENT_TAG));
        View error = StandIn.fragment(login, LoginErrorFragment.FRAGMENT_TAG).getView();
        assertTrue(Views.texts(error).contains(login.getString(R.string.login_user_account_error_default)));

        Views.find(error, TextView.class, login.getString(R.string.retry)).performClick();
        StandIn.waitUntil("the e-mail screen", () -> isShown(login, LoginEmailCommunityFragment.FRAGMENT_TAG));
        WebView web = submitEmail(login, StandIn.MEMBER_EMAIL);
        assertNull(StandIn.submitWebLogin(web, StandIn.MEMBER_EMAIL, "wrong-password"));

        // The condition is already true, so this returns at its first check; the asserts below
        // then read the state from that point.
        StandIn.waitUntil("the page to settle", () -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(0, DsApiPersister.getAccountCount(login));
    }

    private static LoginActivity openLogin() {
        StandIn.server();
        // DsApiCurrentUser is a process-wide instance, so it is reset before launch and the checks
        // of the signed-in user see only this sign-in.
        DsApiCurrentUser.getInstance().reset();
        return StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void enterEmail(LoginActivity login, String email) {
        StandIn.waitUntil("the e-mail screen", () -> isShown(login, LoginEmailCommunityFragment.FRAGMENT_TAG));
        EditText input = Views.find(StandIn.fragment(login, LoginEmailCommunityFragment.FRAGMENT_TAG).getView(), EditText.class, null);
        input.setText(email);
        // Sends the keyboard's Go action to the field; that is how the e-mail is submitted here,
        // with no button tap.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /** Types the e-mail and returns the WebView of the sign-in page that the app opens. */
    private static WebView submitEmail(LoginActivity login, String email) {
        enterEmail(login, email);
        StandIn.waitUntil("the sign-in page", () -> isShown(login, LoginWebFragment.FRAGMENT_TAG));
        return Views.find(StandIn.fragment(login, LoginWebFragment.FRAGMENT_TAG).getView(), WebView.class, null);
    }

    private static boolean isShown(LoginActivity login, String tag) {
        Fragment f = StandIn.fragment(login, tag);
        // A fragment that has been added but has not yet created its view counts as not shown.
        return f != null && f.getView() != null;
    }
}
