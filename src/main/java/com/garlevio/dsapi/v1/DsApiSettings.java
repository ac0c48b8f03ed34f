/*
 * Holds the API connection and community state for the whole process in one eagerly created
 * instance, reached through getInstance. buildUrl assembles the base URL from the format, network
 * name and domain, while the key, user agent, access token and sphere data are set separately and
 * read back by other code. reset returns every instance field to its start value, and the private
 * constructor relies on it for defaults. setSphere and setSphereId keep the sphere object, its id
 * and the SSO flag consistent, and setLanguages prunes its list before storing it.
 */
package com.garlevio.dsapi.v1;

import android.text.TextUtils;

import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiLanguage;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiProviders;

import java.util.List;
import java.util.ListIterator;

public class DsApiSettings {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one object.
     */
    private static DsApiSettings instance = new DsApiSettings();

    public static DsApiSettings getInstance() {
        return instance;
    }

    private String domain;
    private String networkName;

    private String urlFormat;
    private String apiKey;
    private boolean debugEnabled;
    private boolean trackingEnabled;

    private String userAgent;
    private String accessToken;

    private long sphereId;

    private DsApiAuthGetSphere sphere;
    private boolean ssoEnabled;

    private DsApiCommunityInfo communityInfo;
    private DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo;

    private DsApiProviders providers;
    private List<DsApiLanguage> languages;
    private DsApiDivisions divisions;

    /**
     * Private, so the static instance is the only one, and reset supplies its initial field
     * values.
     */
    private DsApiSettings() {
        reset();
    }

    public void reset() {
        domain = null;
        networkName = null;
        urlFormat = null;
        apiKey = null;
        debugEnabled = false;
        trackingEnabled = false;
        // Same fallback value that setUserAgent uses when no app version is given.
        userAgent = "VoiceStorm/0.0";
        accessToken = null;
        sphereId = 0;
        sphere = null;
        ssoEnabled = false;
        communityInfo = null;
        privateMobileCommunityInfo = null;
        providers = null;
        languages = null;
        divisions = null;
    }

    public void setDomain(String value) {
        domain = value;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String value) {
        networkName = value;
    }

    public void setUrlFormat(String value) {
        urlFormat = value;
    }

    /**
     * urlFormat is a String.format pattern that receives one host argument. A bare network name
     * such as "acme" with domain "example.com" becomes "acme.example.com". A name that already
     * contains a dot, or a bare name when no domain is set, is used unchanged. Returns null until
     * both the format and the network name are set.
     */
    public String buildUrl() {
        if ((urlFormat != null) && (networkName != null)) {
            if (!networkName.contains(".") && (domain != null))
                return String.format(urlFormat, networkName + "." + domain);
            return String.format(urlFormat, networkName);
        }
        return null;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String value) {
        apiKey = value;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean value) {
        debugEnabled = value;
    }

    public void setTrackingEnabled(boolean value) {
        trackingEnabled = value;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Example: ("2.1", "Android 9") gives "VoiceStorm/2.1 (Android 9)", and (null, null) gives
     * "VoiceStorm/0.0". The Android part is appended only when it is non-empty.
     */
    public void setUserAgent(String appVersionName, String androidVersionName) {
        if (appVersionName == null || appVersionName.isEmpty())
            userAgent = "VoiceStorm/0.0";
        else
            userAgent = "VoiceStorm/" + appVersionName;
        if (androidVersionName != null && !androidVersionName.isEmpty())
            userAgent += " (" + androidVersionName + ")";
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String value) {
        accessToken = value;
    }

    public long getSphereId() {
        return sphereId;
    }

    public void setSphereId(long value) {
        sphereId = value;
        // Moving to an id that differs from the cached sphere drops that sphere and its SSO flag,
        // so they never describe a sphere other than sphereId. Setting the same id keeps them.
        if ((sphere != null) && (sphere.id != value)) {
            sphere = null;
            ssoEnabled = false;
        }
    }

    public DsApiAuthGetSphere getSphere() {
        return sphere;
    }

    /**
     * Derives sphereId and ssoEnabled from the given sphere, and null clears all three to null, 0
     * and false.
     */
    public void setSphere(DsApiAuthGetSphere value) {
        sphere = value;
        sphereId = (value == null ? 0 : value.id);
        ssoEnabled = (value == null ? false : value.ssoEnabled);
    }

    public DsApiCommunityInfo getCommunityInfo() {
        return communityInfo;
    }

    public void setCommunityInfo(DsApiCommunityInfo value) {
        communityInfo = value;
    }

    public DsApiPrivateMobileCommunityInfo getPrivateMobileCommunityInfo() {
        return privateMobileCommunityInfo;
    }

    public void setPrivateMobileCommunityInfo(DsApiPrivateMobileCommunityInfo value) {
        privateMobileCommunityInfo = value;
    }

    /**
     * Returns null when there is no private community info or its color string is empty. Otherwise
     * it returns whatever Utilities.parseColorOrNull gives for that string.
     */
    public Integer getMobileAccentColor() {

        Integer mobileAccentColor = null;

        DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo = getPrivateMobileCommunityInfo();
        if (privateMobileCommunityInfo != null) {
            String mobileAccentColorString = privateMobileCommunityInfo.mobileAccentColor;
            if (!TextUtils.isEmpty(mobileAccentColorString))
                mobileAccentColor = Utilities.parseColorOrNull(mobileAccentColorString);
        }

        return mobileAccentColor;
    }

    public DsApiProviders getProviders() {
        return providers;
    }

    public void setProviders(DsApiProviders value) {
        providers = value;
    }

    public List<DsApiLanguage> getLanguages() {
        return languages;
    }

    /**
     * Removes languages without interfaceSupport from the caller's own list in place, so value
     * must be non-null and support removal. The caller sees the pruned list too, and this same
     * list object is the one that gets stored.
     */
    public void setLanguages(List<DsApiLanguage> value) {
        for (ListIterator<DsApiLanguage> it = value.listIterator(); it.hasNext(); )
            if (!it.next().interfaceSupport)
                it.remove();
        languages = value;
    }

    public DsApiDivisions getDivisions() {
        return divisions;
    }

    public void setDivisions(DsApiDivisions value) {
        divisions = value;
    }

    /**
     * Matches case-insensitively against the stored list, which setLanguages has already filtered,
     * so only interface-supported languages count. Returns false when no list is set or isoCode is
     * empty. Each stored language needs a non-null isoCode.
     */
    public boolean supportsLanguage(String isoCode) {
        if ((languages != null) && !TextUtils.isEmpty(isoCode))
            for (DsApiLanguage language : languages)
                if (language.isoCode.equalsIgnoreCase(isoCode))
                    return true;
        return false;
    }

}
