package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.login.LoginTaskFragment;
import com.garlevio.dsapi.v1.DsApiAuthMethods;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * What the job tests share: the stand-in server (one per test JVM, on a free loopback port that
 * the app is pointed at with -Dvoicestorm.server), waiting for the app's background jobs, and
 * signing in through the app's own classes.
 */
public final class StandIn {
    public static final long MEMBER = 501;
    public static final String MEMBER_EMAIL = "maria@acme.example";
    public static final String MEMBER_PASSWORD = "member123";
    public static final long MANAGER = 502;
    public static final String MANAGER_EMAIL = "mark@acme.example";
    public static final String MANAGER_PASSWORD = "manager123";

    private static StandInServer server;

    private StandIn() {
    }

    /** The stand-in server, started on first use. */
    public static synchronized StandInServer server() {
        if (server == null) {
            String url = address();
            server = StandInServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        }
        return server;
    }

    /**
     * The address the app is pointed at (-Dvoicestorm.server): a free loopback port, chosen once
     * per test JVM before the app reads it (TestVoiceStormApp asks first).
     */
    public static synchronized String address() {
        String url = System.getProperty("voicestorm.server");
        if (url == null) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                url = "http://127.0.0.1:" + socket.getLocalPort();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("voicestorm.server", url);
        }
        return url;
    }

    /** Runs the main looper until the condition holds; the app's jobs and tasks run on other threads. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    public static Intent nextStartedActivity(final Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil("an activity to start from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Starts the activity that an intent names, as the platform would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher start: MainActivity runs StartupJob and starts the screen it decides on. */
    public static Intent startApp() {
        server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return nextStartedActivity(main);
    }

    public static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Signs in on the stand-in's web page as the login WebView would: fetches the page that the
     * WebView was told to load, posts the form, and hands the redirect that the server answers to
     * the WebView's client. Returns that redirect.
     */
    public static String submitWebLogin(WebView webView, String email, String password) {
        ShadowWebView shadow = shadowOf(webView);
        String page = shadow.getLastLoadedUrl();
        assertNotNull("the login page was loaded", page);
        String redirect = postForm(page, "email=" + encode(email) + "&password=" + encode(password)
                + "&returnUrl=" + encode("voicestorm://"));
        if (redirect != null) {
            shadow.getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        }
        return redirect;
    }

    /** POSTs a form and returns the Location of a redirect, or null when the page came back. */
    public static String postForm(String url, String body) {
        return postForm(url, body, null);
    }

    /** POSTs a form with the given cookies (null for none), as postForm(url, body) does. */
    public static String postForm(String url, String body, String cookies) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            return status / 100 == 3 ? location : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A signed-in session for a seeded user, made as the sign-in screens make it: the community
     * from the director sets the sphere and network name (LoginTaskFragment.applySphere), the web
     * form gives the tokens, and DsApiHelper.loadCurrentUser loads the user and persists the session.
     */
    public static void signIn(String email, String password) {
        server();
        DsApiHelper.getInstance(RuntimeEnvironment.getApplication());
        LoginTaskFragment.applySphere(DsApiAuthMethods.getByEmailDomain(email).result);
        String redirect = postForm(server.baseUrl() + "/acme/Auth/LogIn",
                "email=" + encode(email) + "&password=" + encode(password) + "&returnUrl=" + encode("voicestorm://"));
        final Uri uri = Uri.parse(redirect.replace("voicestorm://", "http://www.app.example/"));
        final Date expiration = DsApiUtilities.parseDate(uri.getQueryParameter("expiration"));
        final boolean[] signedIn = new boolean[1];
        // loadCurrentUser is @WorkerThread (it fetches the community logo), as in LoginWebFragment
        Thread worker = new Thread(() -> signedIn[0] = DsApiHelper.loadCurrentUser(RuntimeEnvironment.getApplication(),
                uri.getQueryParameter("token"), expiration, uri.getQueryParameter("refreshToken"),
                uri.getQueryParameter("deviceId")).success);
        worker.start();
        waitUntil("the sign-in", () -> !worker.isAlive());
        if (!signedIn[0]) {
            fail("sign-in failed");
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
