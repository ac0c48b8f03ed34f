/*
 * Splash screen that decides where the app goes at launch. onCreate reads a target sphere and user
 * from a notification's extras or from a deep link, brands the splash from persisted sphere data,
 * and queues a background StartupJob whose completion calls startupTaskComplete by name. That
 * method routes startup errors through handleErrors, enforces a minimum app version, and then runs
 * fingerprint login, forwards the launch intent (notification, shared text or deep link), or sends
 * the user to onboarding or login. Results from the fingerprint and onboarding screens come back
 * through onActivityResult, and the activity finishes itself once it has handed off.
 */
package com.garlevio.android.voicestorm.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.databinding.SplashBinding;
import com.garlevio.android.voicestorm.fcm.PushNotificationHelper;
import com.garlevio.android.voicestorm.fingerprint.FingerprintHelper;
import com.garlevio.android.voicestorm.fingerprint.FingerprintHelperM;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.flurry.android.FlurryAgent;
import com.sage.voices.R;

import io.fabric.sdk.android.services.common.CommonUtils;

import org.parceler.Parcels;

public class MainActivity extends MUCHandlerActivity {

    private static final String logTag = MainActivity.class.getSimpleName();

    private FingerprintHelper fingerprintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With pinning enabled, a rooted device ends the launch here before any startup work is
        // queued.
        if (DsApiCustomization.isPinningEnabled() && isDeviceBlocked()) {
            finish();
            return;
        }
        // Sphere and user IDs come from a notification or a deep link
        long sphereId = 0;
        long userId = 0;
        // Any parse failure is swallowed and leaves whatever was assigned before it. A missing
        // extra makes Long.parseLong(null) throw, so a sphere extra of "42" with no user extra
        // gives sphereId 42 and userId 0.
        try {
            if (NotificationTaskFragment.hasNotificationId(this)) {
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        sphereId = Long.parseLong(extras.getString("com.garlevio.android.voicestorm.SphereId"));
                        userId = Long.parseLong(extras.getString("com.garlevio.android.voicestorm.UserId"));
                    }
                }
            } else {
                DeepLink deepLink = parseDeepLink(getIntent());
                if (deepLink != null) {
                    sphereId = deepLink.sphereId;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        SplashBinding binding = DataBindingUtil.setContentView(this, R.layout.splash);

        DsApiPersister.clearIfOutdated(VoiceStormApp.getInstance());
        long persistedSphereId = DsApiPersister.getSphereId(VoiceStormApp.getInstance());
        // The persisted branding shows only when it belongs to the requested sphere or no sphere
        // was requested. With a persisted ID of 7, a request for 0 or 7 shows the custom logo and
        // name, while a request for 9 keeps the default splash.
        if (persistedSphereId != 0 && (sphereId == 0 || persistedSphereId == sphereId)) {
            Bitmap customLogo = DsApiPersister.loadSphereLogo(this, persistedSphereId);
            if (customLogo != null) {
                binding.logo.setImageBitmap(customLogo);
            }
            String sphereName = DsApiPersister.getSphereName(VoiceStormApp.getInstance());
            if (!TextUtils.isEmpty(sphereName)) {
                binding.title.setText(sphereName);
            }
        }

        startup(sphereId, userId);

        logDeviceInfo();
        logBuildInfo();
    }

    /**
     * Also the retry target that handleErrors replays after usage compliance. The ActivityCallback
     * built there passes (autoLoginSphereId, autoSelectUserId) in this parameter order.
     */
    @CallbackKeep
    private void startup(long autoLoginSphereId, long autoSelectUserId) {
        // The callback is looked up by method name, and withArgs binds autoSelectUserId, which
        // lines up with the first parameter of startupTaskComplete.
        VoiceStormApp.fromActivity(this).getJobManager().addJobInBackground(new StartupJob(
                autoSelectUserId,
                autoLoginSphereId,
                TargetCallback.create(this, "startupTaskComplete")
                        .withArgs(autoSelectUserId)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity's entries from the callback registry, so callbacks created with
        // TargetCallback.create(this, ...) are no longer tied to a destroyed instance.
        VoiceStormApp.getInstance().getTargetCallbackRegistry().unregister(this);
    }

    private boolean isDeviceBlocked() {
        return CommonUtils.isRooted(this);
    }

    private void logDeviceInfo() {
        Log.i("Device", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT);
        Log.i("Device", "    Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT);

        DisplayMetrics dm = Utilities.getDisplayMetrics(this);
        Log.i("Device", "    Screen: " + dm.widthPixels + "x" + dm.heightPixels
                + " (" + getString(R.string.screen)
                + "), density: " + dm.density + " (" + dm.densityDpi + " dpi)");

        Log.i("Device", "    User agent: " + DsApiSettings.getInstance().getUserAgent());
    }

    private void logBuildInfo() {
        // Logs a fixed set of build lines; nothing here is read from the runtime.
        Log.i("Build", getString(R.string.app_name) + " 7.1.2 (62)");
        Log.i("Build", "    release/customClient");
        Log.i("Build", "    com.example.voices");
        Log.i("Build", "    2018-3-19-67");
        Log.i("Build", "    ACCENT_COLOR: #3C424F");
        Log.i("Build", "    ALLOW_INVALID_SSL_CERT: false");
    }

    @CallbackKeep
    public void startupTaskComplete(long autoSelectUserId, long autoLoginSphereId, DsApiHelper.InitAccountResult result) {
        // A login result of -4 hands its error to handleErrors without an alert and with startup
        // as the retry, then stops. A compliance error therefore restarts the whole startup once
        // it is resolved.
        if(result.loginResult == -4) {
            handleErrors(false, null, new ActivityCallback("startup").setArgs(autoLoginSphereId, autoSelectUserId), result.error);
            return;
        }
        PushNotificationHelper.registerDevice(this, null);
        LanguageUtils.refreshLocale(this);
        LanguageUtils.handleLocaleChange(this);
        DsApiHelper helper = DsApiHelper.getInstance(this);
        DsApiCurrentUser currentUser = helper.getCurrentUser();
        if (helper.isLoggedIn()) {
            FlurryAgent.setUserId(String.valueOf(currentUser.getUserId()));
        }

        // True means the upgrade dialog is now showing, so startup halts and the activity stays on
        // the splash.
        if (checkMinimumVersion()) {
            return;
        }

        if (helper.isLoggedIn()) {
            // Fingerprint handling applies only when the community enables biometrics and the
            // device is on API 23+ with fingerprints available. isFingerprintReady also creates
            // the cached helper that enableFingerprintLogin uses directly.
            if (isBiometricEnabled() && isFingerprintReady()) {
                if (canUseFingerprintLogin()) {
                    // The fingerprint screen opens only for a non-negative login result; a
                    // negative result skips it and falls through to handleLaunchIntent.
                    if (0 <= result.loginResult) {
                        Intent intent = ActivityHelper.createActivityIntent(this,
                                ActivityHelper.ActivityType.Fingerprint, getIntent().getExtras(),
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        );
                        startActivityForResult(intent, 106);
                        return;
                    }
                } else {
                    // With no stored key yet, the first logged-in launch creates one and continues
                    // straight to the launch intent.
                    enableFingerprintLogin();
                }
            }
            handleLaunchIntent();
        } else {
            handleLoginResult(autoLoginSphereId, result.loginResult);
        }

    }

    /**
     * Picks one destination in priority order: notification, then shared text, then a deep link,
     * else home. Every branch except shared text finishes this activity; the shared-text path
     * returns early because onImportLink finishes it after the import completes.
     */
    private void handleLaunchIntent() {
        if (NotificationTaskFragment.hasNotificationId(this)) {
            FlurryEventEnum.OpenedFromNotification.log();
            Bundle startExtras = getIntent().getExtras();
            ActivityHelper.launchActivityWithFlags(this, ActivityHelper.ActivityType.Notifications, startExtras, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            String sharedText = getSharedText();
            if (!TextUtils.isEmpty(sharedText)) {
                FlurryEventEnum.OpenedFromShare.log();
                PostTaskFragment postTaskFragment = PostTaskFragment.findOrCreate(getSupportFragmentManager());
                postTaskFragment.importPost(sharedText, null, new ActivityCallback("onImportLink"));
                return;
            } else {
                DeepLink deepLink = null;
                try {
                    // An unparseable sphereId is logged and treated as having no deep link, so the
                    // user lands on the home screen.
                    deepLink = parseDeepLink(getIntent());
                } catch (NumberFormatException e) {
                    Log.w(logTag, "handleLaunchIntent: invalid deep link", e);
                }
                if (deepLink != null) {
                    long sphereId = DsApiSettings.getInstance().getSphereId();
                    // A deep link is honored only when it carries a positive sphere ID equal to
                    // the current one; a link without a sphereId parses as 0 and goes home.
                    if (0 < deepLink.sphereId && deepLink.sphereId == sphereId) {
                        FlurryEventEnum.OpenedFromDeepLink.log();
                        handleDeepLink(deepLink);
                    } else {
                        Log.w(logTag, "startupTaskComplete: sphere IDs do NOT match: " + deepLink);
                        openHomeScreen();
                    }
                } else {
                    openHomeScreen();
                }
            }
        }
        finish();
    }

    private void openHomeScreen() {
        ActivityHelper.launchActivity(this, ActivityHelper.ActivityType.Home);
    }

    private void handleLoginResult(long autoSelectSphereId, int loginResult) {
        Bundle loginExtras = null;
        // A -1 result with a positive requested sphere makes that sphere current and passes both
        // it and the original launch intent on to login. Any other case offers the current sphere
        // when it is positive and otherwise passes null extras.
        if (loginResult == -1 && 0 < autoSelectSphereId) {
            Log.i(logTag, "login sphere not found");
            DsApiSettings.getInstance().setSphereId(autoSelectSphereId);
            loginExtras = BundleBuilder
                    .fromPairs()
                    .putLong("com.garlevio.android.voicestorm.SphereId", autoSelectSphereId)
                    .putParcelable("com.garlevio.android.voicestorm.MainIntent", getIntent())
                    .build();
        } else {
            long mostRecentSphereId = DsApiSettings.getInstance().getSphereId();
            if (0 < mostRecentSphereId) {
                Log.i(logTag, "log in to current account sphere");
                loginExtras = BundleBuilder
                        .fromPairs()
                        .putLong("com.garlevio.android.voicestorm.SphereId", mostRecentSphereId)
                        .build();
            }
        }

        // Onboarding opens for a result under request 105 so that its extras can be forwarded to
        // login; the direct login path finishes at once.
        if (DsApiPersister.isReady(this) && DsApiCustomization.isMockEnabled()) {
            Log.i(logTag, "starting on-boarding ");
            Intent intent = ActivityHelper.createActivityIntent(
                    this,
                    ActivityHelper.ActivityType.Onboarding, loginExtras,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            startActivityForResult(intent, 105);
        } else {
            Log.i(logTag, "starting login ");
            ActivityHelper.launchActivityWithBundle(MainActivity.this,
                    ActivityHelper.ActivityType.Login, loginExtras);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The super call must come first so that request 4735 reaches the retry delivery in the
        // base class.
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 105:
                if (resultCode == RESULT_OK) {
                    Bundle resultExtras = (intent != null) ? intent.getExtras() : null;
                    ActivityHelper.launchActivityWithBundle(MainActivity.this, ActivityHelper.ActivityType.Login, resultExtras);
                }
                // The onboarding flow finishes the splash whether or not login was launched.
                finish();
                break;
            case 106:
                // Result codes other than OK and CANCELED leave the activity open with no further
                // action.
                switch (resultCode) {
                    case RESULT_OK:
                        handleLaunchIntent();
                        break;
                    case RESULT_CANCELED:
                        if (isMarshmallowOrNewer()) {
                            disableFingerprintLogin();
                        }
                        // A cancelled fingerprint prompt on API 23+ first discards the fingerprint
                        // setup, then falls back to login with sphere 0 and result -3, which takes
                        // the current-sphere branch of handleLoginResult.
                        handleLoginResult(0, -3);
                        break;
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void disableFingerprintLogin() {
        DsApiCurrentUser user = DsApiCurrentUser.getInstance();
        DsApiSettings settings = DsApiSettings.getInstance();
        // The tokens are cleared while the user and sphere IDs are still read from the current
        // singletons, before reset() runs on the user.
        DsApiPersister.clearTokens(this, user.getUserId(), settings.getSphereId());
        user.reset();
        getFingerprintHelper().deleteKey();
    }

    /**
     * Created lazily and then cached in the field for the rest of the activity's life.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private FingerprintHelper getFingerprintHelper() {
        if (fingerprintHelper == null) {
            fingerprintHelper = FingerprintHelperM.getInstance(this);
        }
        return fingerprintHelper;
    }

    private boolean isBiometricEnabled() {
        DsApiPrivateMobileCommunityInfo info = DsApiSettings.getInstance().getPrivateMobileCommunityInfo();
        return info != null && info.isBiometricAuthenticationEnabled;
    }

    private boolean isFingerprintReady() {
        return isMarshmallowOrNewer() && getFingerprintHelper().isFingerprintAvailable();
    }

    private static boolean isMarshmallowOrNewer() {
        return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
    }

    private boolean canUseFingerprintLogin() {
        // Login by fingerprint needs a logged-in user, API 23+ and a key already stored by the
        // helper.
        return DsApiCurrentUser.getInstance().isLoggedIn() && isMarshmallowOrNewer() && getFingerprintHelper().hasKey();
    }

    /**
     * Below API 23 this does nothing. Otherwise it marks the user logged in, sets the persisted
     * muted flag and creates the key, which relies on the helper field already being set.
     */
    private void enableFingerprintLogin() {
        if (isMarshmallowOrNewer()) {
            DsApiCurrentUser.getInstance().setLoggedIn(true);
            DsApiPersister.setMuted(this, true);
            fingerprintHelper.createKey();
        }
    }

    /**
     * Returns true exactly when the upgrade dialog was shown. Missing community info skips the
     * check, and so does isVersionGreater(minimum, installed) returning false; if the comparison
     * throws, skipCheck stays false and the dialog still appears.
     */
    private boolean checkMinimumVersion() {
        boolean skipCheck = false;
        DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo = DsApiHelper.getInstance(this).getSettings().getPrivateMobileCommunityInfo();

        if (privateMobileCommunityInfo != null) {
            try {
                skipCheck = !Utilities.isVersionGreater(privateMobileCommunityInfo.androidAppMinimumVersion, DsApiPersister.getPackageInfo(this).versionName);
            } catch (Exception e) {
                Log.e(logTag, "Exception when checking version", e);
            }

            if (!skipCheck) {
                FlurryEventEnum.UpgradeRequired.log();
                // The message falls back to a built-in string when the community gives none. The
                // button reads "update" and opens the download URL only when a URL is present;
                // otherwise it is a plain OK that dismisses the dialog.
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setMessage(TextUtils.isEmpty(privateMobileCommunityInfo.androidAppBelowMinimumVersionMessage) ? getString(R.string.error_version_unsupported) : privateMobileCommunityInfo.androidAppBelowMinimumVersionMessage)
                        .setPositiveButton(getString(TextUtils.isEmpty(privateMobileCommunityInfo.androidAppDownloadUrl) ? R.string.ok : R.string.update_app),
                                (dialog, which) -> {
                                    if (TextUtils.isEmpty(privateMobileCommunityInfo.androidAppDownloadUrl)) {
                                        dialog.dismiss();
                                    } else {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privateMobileCommunityInfo.androidAppDownloadUrl)));
                                    }
                                })
                        .create()
                        .show();
            }
        } else {
            skipCheck = true;
        }
        return !skipCheck;
    }

    /**
     * Returns text only for an ACTION_SEND intent that carries EXTRA_TEXT, and null otherwise.
     */
    private String getSharedText() {
        String sharedText = null;
        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;
        if (Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                sharedText = extras.getString(Intent.EXTRA_TEXT);
            }
        }
        return sharedText;
    }

    /**
     * Parsed parts of a custom-scheme view intent. sphereId stays 0 when the query has no
     * sphereId.
     */
    private static class DeepLink {
        Uri    uri;
        String authority;
        String path;
        long   sphereId;
        String postId;

        @Override
        public String toString() {
            return "uri: " + uri
                    + ", authority: " + authority
                    + ", path: " + path
                    + ", query: sphereId=" + sphereId
                    + ", postId=" + postId;
        }
    }

    /**
     * Matches ACTION_VIEW and the scheme case-insensitively and reads postId and sphereId from the
     * query. A non-numeric sphereId throws NumberFormatException to the caller, which onCreate
     * swallows and handleLaunchIntent logs.
     */
    private DeepLink parseDeepLink(Intent intent) {
        if (intent != null && Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null && "voicestorm".equalsIgnoreCase(uri.getScheme())) {
                DeepLink deepLink = new DeepLink();
                deepLink.uri = uri;
                deepLink.authority = uri.getAuthority();
                deepLink.path = uri.getPath();
                deepLink.postId = uri.getQueryParameter("postId");
                String sphereIdStr = uri.getQueryParameter("sphereId");
                if (!TextUtils.isEmpty(sphereIdStr)) {
                    deepLink.sphereId = Long.parseLong(sphereIdStr);
                }
                return deepLink;
            }
        }
        return null;
    }

    private void handleDeepLink(DeepLink deepLink) {
        // Only the "post" authority with a non-empty postId opens a post in a fresh task. A path
        // ending in "share" sets the share flag, so a "post" link with path "/share" opens the
        // post in share mode.
        if ("post".equalsIgnoreCase(deepLink.authority)) {
            if (!TextUtils.isEmpty(deepLink.postId)) {
                Bundle extras = BundleBuilder
                        .fromPairs()
                        .putString("com.garlevio.android.voicestorm.PostId", deepLink.postId)
                        .putBoolean("com.garlevio.android.voicestorm.PostShare",
                                deepLink.path.endsWith("share"))
                        .build();
                ActivityHelper.launchActivityWithFlags(this, ActivityHelper.ActivityType.ViewPostFull, extras, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                Log.w(logTag, "handleDeepLink: no postId: " + deepLink.postId);
            }
        } else {
            Log.w(logTag, "handleDeepLink: unknown authority: " + deepLink.authority);
        }
    }

    /**
     * Completion target for the shared-text import started in handleLaunchIntent. The progress
     * fragment is removed first so it does not linger whatever the outcome.
     */
    @CallbackKeep
    private void onImportLink(String sharedLink, Bundle extras,
            DsApiResponse<DsApiPost> response) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag(ProgressBarFragment.FRAGMENT_TAG);
        if (frag != null) {
            fm.beginTransaction()
                    .remove(frag)
                    .commit();
        }

        // A successful import opens post submission with the link and the wrapped post; a failure
        // sets a cancelled result and shows a toast. Either way the splash finishes.
        if (DsApiUtilities.hasResult(response)) {
            Bundle submitExtras = BundleBuilder
                    .fromPairs()
                    .putBoolean("com.garlevio.android.voicestorm.ShareIntentFlag", true)
                    .putString("com.garlevio.android.voicestorm.PostUrl", sharedLink)
                    .putParcelable("com.garlevio.android.voicestorm.Post", Parcels.wrap(response.result))
                    .build();
            ActivityHelper.launchActivityWithBundle(this, ActivityHelper.ActivityType.SubmitPost, submitExtras);
        } else {
            setResult(RESULT_CANCELED);
            Toast.makeText(this, R.string.submit_post_import_error_default, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
