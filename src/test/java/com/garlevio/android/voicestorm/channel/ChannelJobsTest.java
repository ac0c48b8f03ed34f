/*
 * Tests choosing the channels of a share, connecting a social account, and removing one, driving
 * the activities by hand under Robolectric. Each started intent is taken with next() and then
 * launched, or built with an ActivityController when the test must pause and resume it. The
 * account page is completed by posting its form to the server with StandIn.postForm. The returned
 * redirect is then handed either to the WebView's client or to the activity the package manager
 * resolves for it. Results are checked in the store by comparing channel ids before and after, and
 * in the app through DsApiCurrentUser. installCustomTabsBrowser registers a browser with a Custom
 * Tabs service so that connecting can open a browser tab.
 */
package com.garlevio.android.voicestorm.channel;

import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.next;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.rowOf;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.tap;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsService;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.garlevio.android.voicestorm.BranchDialog;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.sharepost.SharePostActivity;
import com.garlevio.android.voicestorm.sharepost.ShareJobsTest;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.google.gson.JsonElement;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.Store;

/** J17: picking the channels of a share, connecting a social account and removing one. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    @Test
    public void accountConnectedInTheWebViewShowsAmongTheChannelsAndCanBePicked() {
        ShareJobsTest.signInAndStart(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        // The share screen for post p1003 is launched, and the parent of its channel image is
        // clicked to ask for the channel picker.
        SharePostActivity share = StandIn.launch(ShareJobsTest.shareIntent("p1003"));
        View screen = ShareJobsTest.waitForShareView(share);
        ((View) screen.findViewById(R.id.channel_image).getParent()).performClick();
        Intent pick = next(share);
        // The picker is built with an ActivityController rather than launched, so the test can
        // later pause it, deliver a result and resume it.
        ActivityController<ChannelsActivity> picker = Robolectric.buildActivity(ChannelsActivity.class, pick).setup();
        ChannelsActivity channels = picker.get();

        // "add a new account" -> the networks -> Twitter -> connect a new one
        tap(channels.findViewById(R.id.container), channels.getString(R.string.add_channel_picker_new));
        Intent add = next(channels);
        AddChannelActivity adding = StandIn.launch(add);
        tap(adding.findViewById(R.id.container), "Twitter");
        tapOption(adding, adding.getString(R.string.add_channel_picker_new));

        // the stand-in's page, posted as the WebView would with the session cookies the app set
        // (secure cookies: the community's site is https, the stand-in plain http)
        WebView web = waitForWebView(adding);
        String page = shadowOf(web).getLastLoadedUrl();
        List<Long> before = channelIds(StandIn.MANAGER);
        // postForm returns the page's redirect. A js-call: URL is one the WebView client handles,
        // and passing it to shouldOverrideUrlLoading makes the client act as if the page had
        // navigated there.
        String redirect = StandIn.postForm(page, "account=markm&action=connect",
                CookieManager.getInstance().getCookie(page.replaceFirst("^http:", "https:")));
        assertTrue(redirect, redirect.startsWith("js-call:"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // The new channel is the one id present after the connect but not before. The wait then
        // requires the app's user to return exactly that one channel.
        List<Long> after = channelIds(StandIn.MANAGER);
        after.removeAll(before);
        final long added = after.get(0);
        StandIn.waitUntil("the user's channels to show the new one",
                () -> DsApiCurrentUser.getInstance().getChannels(Collections.singletonList(added)).size() == 1);

        // back from the page to the networks, then up to the channel picker, which lists the new account
        adding.onBackPressed();
        shadowOf(adding).clickMenuItem(android.R.id.home);
        // Pausing, calling receiveResult with the add screen's result code and intent, then
        // resuming delivers that result the way returning to the picker does.
        picker.pause();
        shadowOf(channels).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
        picker.resume();
        // Checks the row of the newly connected network and presses Done. The OK result must list
        // the new id together with channel 9003.
        rowOf(channels, "Twitter").findViewById(R.id.channel_check).performClick();
        shadowOf(channels).clickMenuItem(R.id.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        long[] chosen = shadowOf(channels).getResultIntent().getLongArrayExtra("BUNDLE_SELECTED_CHANNEL_IDS");
        // The long[] extra is boxed into a list so contains can be used on it.
        List<Long> ids = new ArrayList<>();
        for (long id : chosen) {
            ids.add(id);
        }
        assertTrue(ids.contains(added) && ids.contains(9003L));
    }

    @Test
    public void accountConnectedInTheBrowserTabComesBackThroughTheCallbackAndCanBeRemoved() {
        // Ids are captured before connecting so the added channel can be found by difference
        // afterwards.
        List<Long> before = channelIds(ShareJobsTest.SAM);
        AddChannelActivity adding = connectNewLinkedIn();

        // the tab opens the stand-in's page; connecting there returns to voicestorm://AddChannel
        Intent tab = next(adding);
        String redirect = StandIn.postForm(tab.getDataString(), "account=Sam+S&action=connect");
        // The redirect must use the app's own scheme, which is what lets the manifest route it
        // back into the app.
        assertTrue(redirect, redirect.startsWith("voicestorm://AddChannel#"));
        // the platform hands the link to the activity that the manifest names; it finishes in onCreate
        Intent callback = resolved(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        assertEquals(VoiceStormCallbackActivity.class.getName(), callback.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(VoiceStormCallbackActivity.class, callback).create().get().isFinishing());
        List<Long> after = channelIds(ShareJobsTest.SAM);
        after.removeAll(before);
        // Exactly one channel must be added for the user.
        assertEquals(1, after.size());
        StandIn.waitUntil("the networks to list the new account",
                () -> withText(adding.findViewById(R.id.container), "Sam S") != null);

        tap(adding.findViewById(R.id.container), "LinkedIn");
        // Unlinking is chosen from the option whose label includes the account name. The wait
        // needs both the store's ids back to their earlier state and the app no longer returning
        // the removed channel.
        tapOption(adding, adding.getString(R.string.add_channel_picker_unlink, "Sam S"));
        StandIn.waitUntil("the account to be removed", () -> channelIds(ShareJobsTest.SAM).equals(before)
                && DsApiCurrentUser.getInstance().getChannels(after).isEmpty());
    }

    @Test
    public void connectionCancelledOnThePageShowsItsMessageAndAddsNoChannel() {
        List<Long> before = channelIds(ShareJobsTest.SAM);
        AddChannelActivity adding = connectNewLinkedIn();

        // Posting the cancel action with an empty account still yields a redirect. The callback
        // activity receives it, and the add screen must then show the cancellation message in a
        // GenericDialogFragment while the store's channels stay as they were.
        String redirect = StandIn.postForm(next(adding).getDataString(), "account=&action=cancel");
        Robolectric.buildActivity(VoiceStormCallbackActivity.class, resolved(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))).create();
        StandIn.waitUntil("the error", () -> StandIn.fragment(adding, GenericDialogFragment.FRAGMENT_TAG) != null);
        DialogFragment error = (DialogFragment) StandIn.fragment(adding, GenericDialogFragment.FRAGMENT_TAG);
        assertNotNull(withText(error.getDialog().getWindow().getDecorView(), "Connecting the account was cancelled."));
        assertEquals(before, channelIds(ShareJobsTest.SAM));
    }

    // ---- helpers ----

    /** The intent with the activity that the platform picks for it (from the manifest's filters). */
    static Intent resolved(Intent intent) {
        // Resolves through the package manager, and so through the manifest's filters. It fails
        // the test if nothing matches; otherwise it sets the explicit component on the same intent
        // and returns it.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("an activity for " + intent, target);
        return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** Opens Social accounts as Sam, with a Custom Tabs browser installed, and starts connecting a new LinkedIn account. */
    static AddChannelActivity connectNewLinkedIn() {
        // The browser is registered before the add screen is launched, so it is already present
        // when that screen connects.
        installCustomTabsBrowser();
        AddChannelActivity adding = StandIn.launch(ShareJobsTest.openFromDrawer(ShareJobsTest.SAM_EMAIL,
                ShareJobsTest.SAM_PASSWORD, R.string.profile_community_drawer_item_social_accounts));
        tap(adding.findViewById(R.id.container), "LinkedIn");
        tapOption(adding, adding.getString(R.string.add_channel_picker_new));
        return adding;
    }

    /** A browser with a Custom Tabs service, as a phone has one. */
    static void installCustomTabsBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "org.example.browser";
        tabs.serviceInfo.name = "org.example.browser.Tabs";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.example.browser"), tabs);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("org.example.browser", "org.example.browser.Tabs"),
                new ICustomTabsService.Stub() {
                    public boolean warmup(long flags) {
                        return true;
                    }

                    public boolean newSession(ICustomTabsCallback callback) {
                        return true;
                    }

                    public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> others) {
                        return true;
                    }

                    public Bundle extraCommand(String name, Bundle args) {
                        return null;
                    }

                    public boolean updateVisuals(ICustomTabsCallback callback, Bundle bundle) {
                        return true;
                    }

                    public boolean requestPostMessageChannel(ICustomTabsCallback callback, Uri origin) {
                        return false;
                    }

                    public int postMessage(ICustomTabsCallback callback, String message, Bundle extras) {
                        return 0;
                    }

                    public boolean validateRelationship(ICustomTabsCallback callback, int relation, Uri origin, Bundle extras) {
                        return false;
                    }
                });
    }

    static void tapOption(FragmentActivity activity, String text) {
        // Tapping needs the dialog's view tree, so this waits until the BranchDialog fragment
        // exists and its view is created, then taps the row with the given text.
        StandIn.waitUntil("the options", () -> StandIn.fragment(activity, BranchDialog.FRAGMENT_TAG) != null
                && StandIn.fragment(activity, BranchDialog.FRAGMENT_TAG).getView() != null);
        tap(((DialogFragment) StandIn.fragment(activity, BranchDialog.FRAGMENT_TAG)).getView(), text);
    }

    static WebView waitForWebView(FragmentActivity activity) {
        // Waits for the AddChannelFragment and its view, then takes the first child of the
        // fragment's root as the WebView; the cast fails if the layout puts anything else first.
        StandIn.waitUntil("the add-channel page", () -> StandIn.fragment(activity, AddChannelFragment.FRAGMENT_TAG) != null
                && StandIn.fragment(activity, AddChannelFragment.FRAGMENT_TAG).getView() != null);
        return (WebView) ((android.view.ViewGroup) StandIn.fragment(activity, AddChannelFragment.FRAGMENT_TAG).getView()).getChildAt(0);
    }

    /** The ids of a user's channels in the stand-in's store. */
    static List<Long> channelIds(long userId) {
        // Reads under the store's lock and returns a new list, in the order of the user's channels
        // array, so callers can removeAll on it without touching the store.
        Store store = StandIn.server().store();
        List<Long> ids = new ArrayList<>();
        synchronized (store) {
            for (JsonElement channel : store.users.get(userId).getAsJsonArray("channels")) {
                ids.add(channel.getAsJsonObject().get("userChannelId").getAsLong());
            }
        }
        return ids;
    }
}
