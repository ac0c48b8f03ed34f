/*
 * Tests a newsletter opened from a notification. The member signs in and starts the app, then
 * NewsletterActivity is opened with the extras a notification gives: a newsletter id and
 * broadcast, reason and activity ids. The test waits until the newsletter HTML is loaded into a
 * WebView and until the server marks broadcast 63 as viewed by the member. The first three links
 * to post p1003 in that HTML are handed to the WebView's client, which must handle each one and
 * start the full post, discussions and share screens in that order. Any other link is left to the
 * WebView. The helpers open, started and closeAll come from NotificationJobsTest.
 */
package com.garlevio.android.voicestorm.activity;

import static com.garlevio.android.voicestorm.notification.NotificationJobsTest.open;
import static com.garlevio.android.voicestorm.notification.NotificationJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.discussions.ViewDiscussionsActivity;
import com.garlevio.android.voicestorm.notification.NotificationJobsTest;
import com.garlevio.android.voicestorm.sharepost.SharePostActivity;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Store;

/** J27: a newsletter, shown from the extras that its notification gives. */
@RunWith(RobolectricTestRunner.class)
public class NewsletterJobsTest {

    @After
    public void closeScreens() {
        NotificationJobsTest.closeAll();
    }

    @Test
    public void newsletterShowsItsHtmlAndOpensItsArticleDiscussionAndShareLinksInTheApp() {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        StandIn.startApp();
        NewsletterActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), NewsletterActivity.class)
                .putExtra("BUNDLE_NEWSLETTER_ID", "71")
                .putExtra("com.garlevio.android.voicestorm.BroadcastId", 63L)
                .putExtra("com.garlevio.android.voicestorm.Reason", "Notification")
                .putExtra("com.garlevio.android.voicestorm.ActivityId", 63L));
        // The decor view holds the whole window, so the WebView is found wherever the layout puts
        // it.
        final android.view.View root = screen.getWindow().getDecorView();
        StandIn.waitUntil("the newsletter to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView web = Views.find(root, WebView.class, null);
                return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        WebView web = Views.find(root, WebView.class, null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Acme Weekly, May"));
        // Viewing the newsletter is reported to the server in the background, so the test polls
        // under the store's lock until the member's entry in _recipients has viewed.
        StandIn.waitUntil("the broadcast to be acknowledged", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store store = StandIn.server().store();
                synchronized (store) {
                    JsonObject recipients = store.broadcasts.get(63L).getAsJsonObject("_recipients");
                    return recipients.getAsJsonObject(String.valueOf(StandIn.MEMBER)).has("viewed");
                }
            }
        });

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Matches link URLs ending in /p1003 with a query. Group 1 is the URL as written in the
        // HTML, where & appears as &amp;, so it is unescaped before use.
        Matcher links = Pattern.compile("href=\"(https://link[^\"]+/p1003\\?[^\"]+)\"").matcher(html);
        Class<?>[] opens = {ViewPostFullActivity.class, ViewDiscussionsActivity.class, SharePostActivity.class};
        // Links must come in the same order as the targets: the first match opens the full post,
        // the second the discussions, the third the share screen; a fourth match is never looked
        // for.
        for (Class<?> target : opens) {
            assertTrue(links.find());
            // True means the client handled the URL itself instead of letting the WebView load it.
            assertTrue(client.shouldOverrideUrlLoading(web, links.group(1).replace("&amp;", "&")));
            assertEquals("p1003", started(target).getStringExtra("com.garlevio.android.voicestorm.PostId"));
        }
        // Any other link is left to the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.acme.example/careers"));
        // The outside link must not start any screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
