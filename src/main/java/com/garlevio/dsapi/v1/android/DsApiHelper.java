/*
 * Manages sign-in state for the API client. A process-wide singleton configures the shared
 * DsApiSettings from package and device details and holds the shared DsApiCurrentUser. The static
 * worker-thread entry points restore a session through a chain of fallbacks: the live token, then
 * a persisted access token, then a refresh token with device id. They then load the user, fetch
 * community settings and lists into the shared settings, and persist login data. Auto-login first
 * selects the persisted account, then restores the session and refreshes key caches. Outcomes are
 * small integer codes: zero or positive for success, negative for failure.
 */
package com.garlevio.dsapi.v1.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.WebViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiLanguages;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiLogin;
import com.garlevio.dsapi.v1.type.DsApiLoginVerifier;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class DsApiHelper {

    /**
     * The single shared helper, created lazily by getInstance and set back to null by reset before
     * a new one is built.
     */
    private static DsApiHelper instance = null;

    /**
     * Both fields point at process-wide singletons fetched in the constructor, so every helper
     * instance shares the same settings and user objects.
     */
    private DsApiSettings settings = null;
    private DsApiCurrentUser currentUser = null;

    /**
     * If package info can't be read, the defaults "0.0", "exception" and "Android" are kept and
     * construction goes on to configure settings.
     */
    private DsApiHelper(Context context) {
        String appVersion = "0.0";
        String algSet = "exception";
        String deviceInfo = "Android";
        try {
            PackageInfo pi = DsApiPersister.getPackageInfo(context);
            // For example, a versionCode of 42 and a versionName of 1.2 give "<packageName>;
            // vc:42; vn:1.2".
            algSet = String.format(Locale.US, "%s; vc:%d; vn:%s", pi.packageName, pi.versionCode, pi.versionName);
            appVersion = pi.versionName;
            // With release 9, SDK 28 and the same package, this gives "Android; OS 9; SDK 28; app
            // 1.2; app code 42".
            deviceInfo = String.format(Locale.US, "Android; OS %s; SDK %d; app %s; app code %d", Build.VERSION.RELEASE, Build.VERSION.SDK_INT, pi.versionName, pi.versionCode);
        } catch (Exception e) {
            Log.e("DsApiHelper", "Exception in constructor", e);
        }
        // These settings are reapplied each time a helper is built, which is how reset restores
        // the customization values after clearing settings.
        settings = DsApiSettings.getInstance();
        settings.setUserAgent(appVersion, deviceInfo);
        settings.setAccessToken(algSet);
        settings.setUrlFormat(DsApiCustomization.getUrlTemplate());
        settings.setDomain(DsApiCustomization.getDomain());
        settings.setApiKey(DsApiCustomization.getLoginUrl());
        settings.setDebugEnabled(DsApiCustomization.isStagingEnabled());
        currentUser = DsApiCurrentUser.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. The context is used only
     * when the instance is first created.
     */
    public static synchronized DsApiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DsApiHelper(context);
        }
        return instance;
    }

    public DsApiSettings getSettings() {
        return settings;
    }

    public DsApiCurrentUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Both a loaded user and an unexpired token are needed. A null expiry counts as expired, so a
     * user without a token expiry is never logged in.
     */
    public boolean isLoggedIn() {
        return (getCurrentUser().getUser() != null) && !isSessionExpired();
    }

    private boolean isSessionExpired() {
        Date tokenExpiration = getCurrentUser().getAccessTokenExpiry();
        Date now = new Date(System.currentTimeMillis());
        // Date.before is strict, so a token whose expiry equals the current millisecond still
        // counts as valid.
        return (tokenExpiration == null) || tokenExpiration.before(now);
    }

    /**
     * Maps the integer login codes returned by restoreSession and attemptAutoLogin to readable
     * names for logging.
     */
    private static final SparseArray<String> loginResultNames = new SparseArray<String>(7);

    static {
        loginResultNames.put(2, "LOGIN_SUCCESSFUL_REFRESH_TOKEN");
        loginResultNames.put(1, "LOGIN_SUCCESSFUL_ACCESS_TOKEN");
        loginResultNames.put(0, "LOGIN_SUCCESSFUL_ALREADY");
        loginResultNames.put(-1, "LOGIN_SPHERE_NOT_FOUND ");
        loginResultNames.put(-2, "LOGIN_ERROR_TOKEN");
        loginResultNames.put(-3, "LOGIN_ERROR_NO_CREDENTIALS");
        loginResultNames.put(-4, "LOGIN_ERROR_MUC");
        loginResultNames.put(-10, "LOGIN_ERROR_NO_NETWORK_CONNECTION");
        loginResultNames.put(-20, "LOGIN_ERROR_NETWORK_UNREACHABLE");
    }

    /**
     * Returns the mapped name, or the decimal text of the code when it isn't mapped; for example,
     * -5 gives "-5".
     */
    public static String getLoginResultName(int loginResult) {
        String loginResultName;
        if (loginResultNames != null) {
            loginResultName = loginResultNames.get(loginResult);
            if (!TextUtils.isEmpty(loginResultName)) {
                return loginResultName;
            }
        }
        loginResultName = Integer.toString(loginResult);
        return loginResultName;
    }

    /**
     * Performs a two-step login. It fetches a verifier token from the server, hashes it with
     * SHA-1, and sends the hash with the verifier pair. On success it loads the user through
     * loadCurrentUser, which also installs and persists the new tokens.
     */
    private static DsApiResponse<DsApiLogin> loginWithVerifier(Context context, String verifier, String verifierToken) {
        String hashLoginPassword;
        DsApiResponse<DsApiLogin> response;

        DsApiResponse<DsApiLoginVerifier> loginVerifierResponse = DsApiMethods.getLoginVerifier();
        if (!loginVerifierResponse.success) {
            // If the verifier request fails, no login call is made and the caller gets its error
            // and exception.
            response = new DsApiResponse<>(loginVerifierResponse.error, loginVerifierResponse.exception);
            return response;
        }
        hashLoginPassword = loginVerifierResponse.result.token;
        String clientHashedPassword = DsApiCrypto.digestSha1(hashLoginPassword);

        response = DsApiMethods.loginWithToken(
                verifier,
                verifierToken,
                clientHashedPassword,
                DsApiEnums.UserActivitySourceEnum.Android);
        DsApiUtilities.logResponse("DsApiHelper", "postLoginToken", response);

        if (DsApiUtilities.hasResult(response)) {
            DsApiLogin login = response.result;
            // If loading the user fails, the login result stays set, but the response carries the
            // inner error and exception.
            DsApiResponse<DsApiUser> innerResponse = loadCurrentUser(context, login.token, login.expiration, login.refreshToken, login.deviceId);
            if (DsApiUtilities.hasResult(innerResponse)) {
                response.result.user = innerResponse.result;
            } else {
                response.error = innerResponse.error;
                response.exception = innerResponse.exception;
            }
        }

        return response;
    }

    /**
     * Temporarily installs the given token on the shared current user so that getUser
     * authenticates with it. On success it rebuilds the user state, loads community settings,
     * persists the login and loads setting lists. On failure it puts the previous token back.
     */
    @WorkerThread
    public static DsApiResponse<DsApiUser> loadCurrentUser(Context context, String accessToken, Date accessTokenExpiration, String refreshToken, String deviceId) {
        // Calling getInstance ensures the helper and its settings are configured before any API
        // call is made.
        DsApiCurrentUser user = getInstance(context).getCurrentUser();
        // The previous token and expiry are kept so that a failed lookup leaves the prior session
        // as it was.
        String tempToken = user.getAccessToken();
        Date tempExp = user.getAccessTokenExpiry();
        user.setAccessToken(accessToken);
        user.setAccessTokenExpiry(accessTokenExpiration);
        DsApiResponse<DsApiUser> userResponse = DsApiMethods.getUser(3);
        DsApiUtilities.logResponse("DsApiHelper", "getUser", userResponse);
        if (DsApiUtilities.hasResult(userResponse)) {
            // The token and expiry are written again after reset, because the values set above
            // come before the reset call.
            user.reset();
            user.setAccessToken(accessToken);
            user.setAccessTokenExpiry(accessTokenExpiration);
            user.setRefreshToken(refreshToken);
            user.setDeviceId(deviceId);
            user.setUser(userResponse.result);

            DsApiSettings settings = DsApiSettings.getInstance();
            loadCommunitySettings(settings);
            // Defaults to true, so credentials are saved when the private mobile community info
            // could not be loaded.
            boolean isUsePersistentAuthenticationEnabled = true;
            Integer mobileAccentColor = null;
            DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo = settings.getPrivateMobileCommunityInfo();
            if (privateMobileCommunityInfo != null) {
                isUsePersistentAuthenticationEnabled = privateMobileCommunityInfo.isUsePersistentAuthenticationEnabled;
                if (!TextUtils.isEmpty(privateMobileCommunityInfo.mobileAccentColor)) {
                    // Color.parseColor accepts forms such as #RRGGBB and throws
                    // IllegalArgumentException for text it cannot parse.
                    mobileAccentColor = Color.parseColor(privateMobileCommunityInfo.mobileAccentColor);
                }
            }
            // Credentials are only persisted when the community allows persistent authentication
            String ppAccessToken;
            Date ppAccessTokenExpiration;
            String ppRefreshToken;
            String ppDeviceId;
            // Only the four credential values become null here. The user, network and sphere data
            // are still saved by saveLogin below.
            if (!isUsePersistentAuthenticationEnabled) {
                ppAccessToken = null;
                ppAccessTokenExpiration = null;
                ppRefreshToken = null;
                ppDeviceId = null;
            } else {
                ppAccessToken = accessToken;
                ppAccessTokenExpiration = accessTokenExpiration;
                ppRefreshToken = refreshToken;
                ppDeviceId = deviceId;
            }
            // Computed once and used for both the login record and the per-sphere logo entry; it
            // is null when no logo URL is set.
            String squareLogoUrl = getSquareLogoUrl(settings);
            DsApiPersister.saveLogin(
                    context,
                    ppAccessToken,
                    ppAccessTokenExpiration,
                    ppRefreshToken,
                    ppDeviceId,
                    userResponse.result,
                    settings.getNetworkName(),
                    settings.getSphereId(),
                    settings.getSphere(),
                    squareLogoUrl,
                    mobileAccentColor);
            DsApiPersister.saveSphereLogoUrl(context, settings.getSphereId(), squareLogoUrl);
            // Lists are loaded after the login is saved. Failures there only leave older list
            // values in settings and don't change the returned response.
            loadSettingsLists(settings);
        } else {
            // On failure, only the token and expiry are restored; the user object and other fields
            // were not touched.
            user.setAccessToken(tempToken);
            user.setAccessTokenExpiry(tempExp);
        }
        return userResponse;
    }

    @WorkerThread
    private static void loadCommunitySettings(DsApiSettings settings) {
        DsApiResponse<DsApiCommunityInfo> communityInfoResponse = DsApiMethods.getCommunityInfo();
        DsApiUtilities.logResponse("DsApiHelper", "getCommunityInfo", communityInfoResponse);

        DsApiResponse<DsApiPrivateMobileCommunityInfo>  privateMobileCommunityInfoResponse = DsApiMethods.getPrivateMobileCommunityInfo();
        DsApiUtilities.logResponse("DsApiHelper", "getPrivateMobileCommunityInfo", privateMobileCommunityInfoResponse);

        if (DsApiUtilities.hasResult(communityInfoResponse)) {
            settings.setCommunityInfo(communityInfoResponse.result);
        }
        if (DsApiUtilities.hasResult(privateMobileCommunityInfoResponse)) {
            settings.setPrivateMobileCommunityInfo(privateMobileCommunityInfoResponse.result);
        }
    }

    @WorkerThread
    private static void loadSettingsLists(DsApiSettings settings) {
        DsApiResponse<DsApiProviders> providersResponse = DsApiMethods.getProviders(DsApiEnums.ProviderListTypeEnum.AddChannel);
        DsApiUtilities.logResponse("LoginTaskFragment", "getProviders", providersResponse);
        final DsApiResponse<DsApiLanguages> languagesResponse = DsApiMethods.getLanguages();
        DsApiUtilities.logResponse("LoginTaskFragment", "getUtilityLanguages", languagesResponse);
        final DsApiResponse<DsApiDivisions> divisionsResponse = DsApiMethods.getDivisions();
        DsApiUtilities.logResponse("LoginTaskFragment", "getDivisions", divisionsResponse);
        if (DsApiUtilities.hasResult(providersResponse)) {
            settings.setProviders(providersResponse.result);
        }
        if (DsApiUtilities.hasResult(languagesResponse)) {
            settings.setLanguages(languagesResponse.result.languages);
        }
        if (DsApiUtilities.hasResult(divisionsResponse)) {
            settings.setDivisions(divisionsResponse.result);
        }
    }

    /**
     * Returns null both when private info is missing and when its URL is empty, so callers never
     * receive an empty string.
     */
    public static String getSquareLogoUrl(DsApiSettings settings) {
        DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo = settings.getPrivateMobileCommunityInfo();
        String squareLogoUrl = null;
        if (privateMobileCommunityInfo != null && !TextUtils.isEmpty(privateMobileCommunityInfo.squareLogoUrl)) {
            squareLogoUrl = privateMobileCommunityInfo.squareLogoUrl;
        }
        return squareLogoUrl;
    }

    /**
     * Returns false when community info has not been loaded yet.
     */
    public static boolean usesCategoriesForContent() {
        DsApiCommunityInfo communityInfo = DsApiSettings.getInstance().getCommunityInfo();
        return communityInfo != null ? communityInfo.useCategoriesForContent : false;
    }

    /**
     * Holds the outcome of attemptAutoLogin. loginResult uses the codes in loginResultNames.
     * accountResult is -1 when account selection failed. error is set only when usage compliance
     * is required. Both integers default to 0.
     */
    public static class InitAccountResult {
        public int loginResult;
        public int accountResult;
        public DsApiError error;

        @Override
        public String toString() {
            return "InitAccountResult{" +
                    "loginResult=" + loginResult +
                    ", accountResult=" + accountResult +
                    ", error=" + error +
                    '}';
        }
    }

    /**
     * Rebuilds the helper and clears caches first, so the language update with a null user starts
     * from an empty session before the app locale is applied.
     */
    public static void resetLanguage(Context context) {
        reset(context);
        Caches.clearAll();
        LanguageUtils.updateLanguage(context, null);
        LanguageUtils.applyAppLocale(context);
    }

    /**
     * Selects the persisted account, restores the session, syncs community data and persisted logo
     * and color, then reloads the user and probes leaderboards and notification counts to detect
     * usage-compliance blocks.
     */
    @WorkerThread
    public static InitAccountResult attemptAutoLogin(Context context, long lastUsedAccount, long lastUsedSphere) {
        InitAccountResult initAccountResult = new InitAccountResult();
        // Only a positive account id triggers selection; zero or a negative id goes straight to
        // session restore.
        if (0 < lastUsedAccount) {
            int result = DsApiPersister.selectAccount(context, lastUsedSphere, lastUsedAccount);
            // Any non-zero selection result drops helper state and caches, so state from the
            // previously active account isn't reused.
            if (result != 0) {
                reset(context);
                Caches.clearAll();
            }
            // Returns early with accountResult -1 and loginResult still 0.
            if (result == -1) {
                initAccountResult.accountResult = -1;
                return initAccountResult;
            }
        }
        DsApiPersister.initHostname(context);
        DsApiHelper helper = DsApiHelper.getInstance(context);
        DsApiCurrentUser currentUser = helper.getCurrentUser();
        // This value may later be overwritten with -4 if a compliance error shows up below.
        int loginResult = DsApiHelper.restoreSession(context);
        initAccountResult.loginResult = loginResult;
        Log.e("AccountsTaskFragment", "attemptAutoLogin returned: " + getLoginResultName(loginResult));
        DsApiSettings settings = helper.getSettings();
        // Community data is fetched whenever a network name is set, regardless of the login
        // result.
        if (!TextUtils.isEmpty(settings.getNetworkName())) {
            loadCommunitySettings(settings);
            loadSettingsLists(settings);

            final Integer persistedMobileAccentColor = DsApiPersister.getSphereColor(context);
            final Integer mobileAccentColor = settings.getMobileAccentColor();
            // The comparison is null-safe, so a change between null and a value also triggers the
            // write.
            if (!Utilities.equalsNullSafe(persistedMobileAccentColor, mobileAccentColor)) {
                DsApiPersister.setSphereColor(context, mobileAccentColor);
            }
            // The "pref120" entry holds the last saved square logo URL and is rewritten only when
            // the current one differs.
            final String persistedSquareLogoUrl = DsApiPersister.getString(context, "pref120");
            final String squareLogoUrl = getSquareLogoUrl(settings);
            if (!Utilities.equalsNullSafe(persistedSquareLogoUrl, squareLogoUrl)) {
                DsApiPersister.setString(context, "pref120", squareLogoUrl);
                DsApiPersister.saveSphereLogoUrl(context, settings.getSphereId(), squareLogoUrl);
            }
        }
        // The user comes from persistence rather than from restoreSession's in-memory user and may
        // be null, in which case no caches are refreshed.
        currentUser.setUser(DsApiPersister.loadUser(context));
        DsApiUser user = currentUser.getUser();
        LanguageUtils.updateLanguage(context, user);
        // refresh key caches
        if (user != null) {
            // Leaderboards are checked first. A compliance error there sets loginResult to -4 and
            // skips the notification count request.
            DsApiResponse leaderboardsResponse = loadLeaderboards();
            if (leaderboardsResponse.error != null && ErrorUtils.isUsageComplianceRequired(leaderboardsResponse.error)) {
                initAccountResult.loginResult = -4;
                initAccountResult.error = leaderboardsResponse.error;
            } else {
                DsApiResponse notificationUnreadCountsResponse = DsApiMethods.getUserNotificationsCount(null, Collections.singletonList(DsApiEnums.UserNotificationState.New));
                // The notification cache is updated with the response whether or not the request
                // succeeded.
                Caches.updateNotificationCount(notificationUnreadCountsResponse);
                if (notificationUnreadCountsResponse.error != null && ErrorUtils.isUsageComplianceRequired(notificationUnreadCountsResponse.error)) {
                    initAccountResult.loginResult = -4;
                    initAccountResult.error = notificationUnreadCountsResponse.error;
                }
            }
        }
        return initAccountResult;
    }

    @WorkerThread
    public static int restoreSession(Context context) {
        int loginResult = 0;
        DsApiCurrentUser currentUser = getInstance(context).getCurrentUser();
        int errorReason = 0;
        DsApiResponse<DsApiUser> getUser;
        DsApiPersister.initHostname(context);
        if (!TextUtils.isEmpty(currentUser.getAccessToken()) && !currentUser.isAccessTokenExpired()) {
            // Try current session token
            if (currentUser.getUser() != null) {
                // A user already loaded with a valid token returns 0 without any network call.
                return loginResult;
            }
            getUser = DsApiMethods.getUser(3);
            DsApiUtilities.logResponse("DsApiHelper", "getUser", getUser);
            if (DsApiUtilities.hasResult(getUser)) {
                currentUser.setUser(getUser.result);
                return loginResult;
            }
            // This error code is kept in case no later step runs at all.
            errorReason = getLoginErrorCode(context, getUser);
        }
        DsApiPersister.AccessSettings accessSettings = DsApiPersister.getAccessSettings(context);
        // Attempt to restore credentials from saved access token
        if (accessSettings != null && !accessSettings.isInvalid()) {
            // A valid saved token replaces the in-memory token before the next check.
            currentUser.setAccessToken(accessSettings.accessToken);
            currentUser.setAccessTokenExpiry(accessSettings.expirationDate);
        }
        if (!TextUtils.isEmpty(currentUser.getAccessToken()) && !currentUser.isAccessTokenExpired()) {
            // Try to login with saved access token
            getUser = DsApiMethods.getUser(3);
            DsApiUtilities.logResponse("DsApiHelper", "getUser", getUser);
            if (DsApiUtilities.hasResult(getUser)) {
                currentUser.setUser(getUser.result);
                return 1;
            }
            errorReason = getLoginErrorCode(context, getUser);
        }
        if (!TextUtils.isEmpty(currentUser.getRefreshToken()) && !TextUtils.isEmpty(currentUser.getDeviceId())) {
            // Try the refresh token and device id of the current user
            DsApiResponse<DsApiLogin> loginVerifier = loginWithVerifier(context, currentUser.getRefreshToken(), currentUser.getDeviceId());
            if (DsApiUtilities.hasResult(loginVerifier)) {
                // loginWithVerifier has already loaded and stored the user through
                // loadCurrentUser.
                return 2;
            }
            errorReason = getLoginErrorCode(context, loginVerifier);
        }
        // Try auth token refresh
        DsApiPersister.RefreshSettings refreshSettings = DsApiPersister.getRefreshSettings(context);
        // Persisted refresh settings are the last fallback, tried after the in-memory refresh
        // token.
        if (refreshSettings != null && !refreshSettings.isIncomplete()) {
            // Try refresh token
            DsApiResponse<DsApiLogin> loginVerifier = loginWithVerifier(context, refreshSettings.refreshToken, refreshSettings.deviceId);
            if (DsApiUtilities.hasResult(loginVerifier)) {
                loginResult = 2;
            } else {
                currentUser.reset();
                // The code from this final attempt replaces any earlier errorReason.
                loginResult = getLoginErrorCode(context, loginVerifier);
            }
        } else {
            // Nothing to try, no more credentials to restore
            currentUser.reset();
            // The most recent negative code is reported if there is one, otherwise -3. For
            // example, a first getUser failing with UnknownHostException while connected leaves
            // -20, so -20 is returned.
            loginResult = errorReason < 0 ?  errorReason : -3;
        }
        return loginResult;
    }

    /**
     * Maps a failed response to a negative login code. Host lookup failures give -20 or -10,
     * usage-compliance errors give -4, and anything else gives -2.
     */
    private static int getLoginErrorCode(Context context, DsApiResponse<?> response) {
        int errorCode;
        if (response.exception instanceof UnknownHostException) {
            // Host lookup failed; tell apart a missing connection from an unreachable server
            errorCode = Utilities.isNetworkConnected(context) ? -20 : -10;
        } else {
            errorCode = ErrorUtils.isUsageComplianceRequired(response.error) ? -4 : -2;
        }
        return errorCode;
    }

    /**
     * The cache is cleared before fetching, so a failed request leaves it empty rather than
     * holding old leaderboards. The raw response is returned so the caller can inspect its error.
     */
    private static DsApiResponse loadLeaderboards() {
        Caches.clearLeaderboards();
        DsApiResponse<DsApiLeaderboardList> getLeaderboards = DsApiMethods.getLeaderboards();
        DsApiUtilities.logResponse("DsApiHelper", "getLeaderboards", getLeaderboards);
        if (DsApiUtilities.hasResult(getLeaderboards)) {
            Caches.setLeaderboards(getLeaderboards.result.leaderboards);
        }
        return getLeaderboards;
    }

    private void clearSessionState() {
        // Clears both shared singletons. Because they are process-wide, this affects every holder
        // of those references, not just this helper.
        currentUser.reset();
        settings.reset();
    }

    /**
     * Clears web view data and the current helper's state, then builds a new helper. If no helper
     * existed, only the web view data is cleared before one is created.
     */
    public static void reset(Context context) {
        WebViewUtils.clearWebViewData();
        if (instance != null) {
            instance.clearSessionState();
            instance = null;
        }
        // The new instance reruns the constructor, which reapplies user agent, domain and
        // customization values to the cleared settings.
        DsApiHelper.getInstance(context);
    }
}
