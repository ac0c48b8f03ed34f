/*
 * Keeps the signed-in session in one eagerly created, process-wide instance: tokens and their
 * expiry, the device id, the DsApiUser record and a logged-in flag. DsApiJsonRequest reads the
 * access token from here for its Authorization header. setUser keeps userId and the user time zone
 * in step with the record, and reset() returns every field to its empty value. The profile picture
 * URL and image map are derived lazily from the user record, unless a content-scheme URL has been
 * set directly.
 */
package com.garlevio.dsapi.v1;

import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.garlevio.dsapi.v1.type.DsApiUserPermissions;
import com.garlevio.dsapi.v1.type.DsApiUserPrivileges;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DsApiCurrentUser {
    // Singleton instance
    private static DsApiCurrentUser instance = new DsApiCurrentUser();

    public static DsApiCurrentUser getInstance() {
        return instance;
    }

    private DsApiCurrentUser() {
        // Prevents external instantiation
    }

    private String accessToken;
    private Date accessTokenExpiry;
    private String refreshToken;
    private String deviceId;
    private String username;
    private String userToken;
    private long userId;
    private String profilePictureUrl;
    private Map<String, DsApiImageInfo> profilePictureImages;
    private DsApiUser currentUser;
    private boolean loggedIn;

    {
        // Initial reset
        reset();
    }

    /**
     * Clears every session field, including loggedIn. refreshUser also calls this when it finds
     * the token expired.
     */
    public void reset() {
        username = null;
        userToken = null;
        currentUser = null;
        userId = 0;
        profilePictureUrl = null;
        profilePictureImages = null;
        accessToken = null;
        accessTokenExpiry = null;
        refreshToken = null;
        deviceId = null;
        loggedIn = false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public Date getAccessTokenExpiry() {
        return accessTokenExpiry;
    }

    public void setAccessTokenExpiry(final Date accessTokenExpiry) {
        this.accessTokenExpiry = accessTokenExpiry;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(final String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A missing expiry counts as expired, and so does an expiry equal to the current millisecond.
     */
    public boolean isAccessTokenExpired() {
        return accessTokenExpiry == null || accessTokenExpiry.getTime() <= System.currentTimeMillis();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(final String userToken) {
        this.userToken = userToken;
    }

    public long getUserId() {
        return userId;
    }

    public DsApiUser getUser() {
        return currentUser;
    }

    /**
     * Passing null also sets userId to 0. The cached profilePictureUrl is left as it is, so a
     * value derived from an earlier user stays until reset or setProfilePictureUrl.
     */
    public void setUser(final DsApiUser user) {
        currentUser = user;
        if (currentUser != null) {
            userId = currentUser.id;
            DateTimeUtils.setUserTimeZone(user);
        } else {
            userId = 0;
        }
    }

    /**
     * Requires a user to have been set, because currentUser goes straight to the static overload,
     * which reads its fields.
     */
    @NonNull
    public String getDisplayName(@NonNull Context context) {
        return getDisplayName(context, currentUser);
    }

    @NonNull
    public static String getDisplayName(@NonNull Context context, @NonNull DsApiUser user) {
        if (!TextUtils.isEmpty(user.displayName)) {
            return user.displayName;
        }
        if (!TextUtils.isEmpty(user.email)) {
            return user.email;
        }
        return context.getString(R.string.anonymous_user);
    }

    /**
     * Derived on first use from the "Original" entry of the user's image map. If that lookup gives
     * null, the field stays null and the lookup is repeated on the next call.
     */
    public String getProfilePictureUrl() {
        if (profilePictureUrl == null) {
            profilePictureUrl = getProfileImageUrl(currentUser, "Original");
        }
        return profilePictureUrl;
    }

    private static String getProfileImageUrl(DsApiUser user, String imageSize) {
        String url = null;
        // Returns null without logging when there is no user or no map. An error is logged only
        // when the map exists but has no entry, or no URL, for the requested size.
        if (user != null && user.profilePictureImages != null) {
            DsApiImageInfo imageInfo = user.profilePictureImages.get(imageSize);
            if (imageInfo != null && imageInfo.url != null) {
                url = imageInfo.url;
            } else {
                Log.e("DsApiCurrentUser", "getProfileImageUrl: no user image for size: " + imageSize);
            }
        }
        return url;
    }

    /**
     * Dropping the cached map makes getProfileImages rebuild it from the new URL the next time it
     * is called.
     */
    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
        profilePictureImages = null;
    }

    public Map<String, DsApiImageInfo> getProfileImages() {
        Map<String, DsApiImageInfo> images;
        // A URL starting with the content scheme is wrapped in a one-entry map keyed "Original".
        // That map is built once and reused until setProfilePictureUrl or reset clears it. Any
        // other URL falls through to the user's own map, which requires a user to be set.
        if (profilePictureUrl != null && profilePictureUrl.startsWith(ContentResolver.SCHEME_CONTENT)) {
            if (profilePictureImages == null) {
                DsApiImageInfo imageInfo = new DsApiImageInfo();
                imageInfo.size = "Original";
                imageInfo.url = profilePictureUrl;
                profilePictureImages = new HashMap<>();
                profilePictureImages.put(imageInfo.size, imageInfo);
            }
            images = profilePictureImages;
        } else {
            images = getUser().profilePictureImages;
        }
        return images;
    }

    /**
     * Returns null rather than an empty list when the user, its channels or the id list is
     * missing. Results follow the order of the user's channels, not of channelIds, and each
     * channel is checked with a linear contains. Example: channels A(1), B(2), C(3) with ids [3,
     * 1] give [A, C].
     */
    public List<DsApiUserChannel> getChannels(List<Long> channelIds) {
        List<DsApiUserChannel> list = null;
        if (currentUser != null && currentUser.channels != null && channelIds != null) {
            list = new ArrayList<>(channelIds.size());
            for (DsApiUserChannel userChannel : currentUser.channels) {
                if (channelIds.contains(userChannel.userChannelId)) {
                    list.add(userChannel);
                }
            }
        }
        return list;
    }

    public DsApiUserPermissions getPermissions() {
        // When the user or the field is missing, a fresh default object is returned without being
        // stored, so changes made to it are not kept.
        return (currentUser != null && currentUser.permissions != null) ? currentUser.permissions : new DsApiUserPermissions();
    }

    public DsApiUserPrivileges getPrivileges() {
        return (currentUser != null && currentUser.privileges != null) ? currentUser.privileges : new DsApiUserPrivileges();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Fails early with an error code when userId is 0 or there is no access token. An expiry
     * before now also wipes the session through reset. Otherwise it fetches the user and stores
     * the result, or on failure clears the user, which zeroes userId so the next call fails with
     * user_id_unknown.
     */
    @Deprecated
    public DsApiResponse<DsApiUser> refreshUser() {
        DsApiResponse<DsApiUser> response;
        if (userId == 0) {
            response = new DsApiResponse<>(new DsApiError("user_id_unknown"));
        } else if (accessToken == null) {
            response = new DsApiResponse<>(new DsApiError("no_access_token"));
        } else {
            Date now = new Date();
            // before(now) lets an expiry equal to now pass here, whereas isAccessTokenExpired
            // treats that case as expired.
            if (accessTokenExpiry.before(now)) {
                reset();
                response = new DsApiResponse<>(new DsApiError("access_token_expired"));
            } else {
                // Get user details
                response = DsApiMethods.getUser(3);
                DsApiUtilities.logResponse("DsApiCurrentUser", "getUser", response);
                if (DsApiUtilities.hasResult(response)) {
                    setUser(response.result);
                } else {
                    setUser(null);
                }
            }
        }
        return response;
    }
}
