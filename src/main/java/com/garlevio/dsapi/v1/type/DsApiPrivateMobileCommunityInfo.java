/*
 * Carries a community's mobile settings as public fields. These include feature flags,
 * per-platform minimum versions, download links and messages, colours, limits, terms and
 * conditions text, and nested cover image, password complexity and layout objects. Four settings
 * are stored as raw strings and read through typed getters that map them onto DsApiEnums values.
 * Each getter returns null when its string is null or matches no constant name, and each setter
 * writes the enum's toString back into the string field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPrivateMobileCommunityInfo {

    public boolean isUsePersistentAuthenticationEnabled;
    public boolean isMemberToMemberInvitesEnabled;
    public boolean isMemberToMemberMessagesEnabled;
    public boolean isInviteContactsEnabled;
    public boolean isMessagesEnabled;
    public boolean isSmsEnabled;
    public boolean isFacebookMessengerEnabled;
    /**
     * The version and message fields come in Android and iOS pairs. They are plain strings, and
     * this class never parses or compares them.
     */
    public String androidAppMinimumVersion;
    public String iOSAppMinimumVersion;
    public String androidAppBelowMinimumVersionMessage;
    public String iOSAppBelowMinimumVersionMessage;
    public String androidAppDownloadUrl;
    public String iOSAppDownloadUrl;
    public String androidAppUpdateMessageVersion;
    public String iOSAppUpdateMessageVersion;
    public String mobileAccentColor;
    public String mobileTintColor;
    public boolean isBiometricAuthenticationEnabled;

    public boolean showShareButtonOnSocialPosts;
    public long maximumVideoFileSize;
    public int maxNumberOfScheduledShares;
    public DsApiCoverImage coverImage;
    public String squareLogoUrl;
    public boolean isOrganizationalHierarchyEnabled;
    public String primaryArticleStreamReferenceName;
    public String defaultInterfaceLanguage;
    public boolean isAccountVerificationRequired;
    public boolean enableSsoMixedMode;
    public ArrayList<String> whitelistDomains;
    public String termsAndConditionsText;
    public String termsAndConditionsTitle;
    public boolean bypassConnectChannelsDuringSignup;
    public boolean isEventStreamingEnabled;
    public boolean isAnonymousNewsFeedAccessAllowed;
    public boolean uploadAddressBookContacts;
    /**
     * termsAndConditionsLevel, externalAuthenticationBehavior, showEmails and
     * registrationPrivacyType hold enum names as text. Read them through the typed getters below.
     */
    public String termsAndConditionsLevel;
    public String externalAuthenticationBehavior;
    public String showEmails;
    public DsApiPasswordComplexity passwordComplexity;
    public boolean instagramSupportEnabled;
    public boolean ssoEnabled;
    public String packageName;
    public String registrationPrivacyType;
    public DsApiPrivateCommunityLayout layout;
    public String aboutPageText;
    public boolean allowAutoBroadcastOnUserImport;


    // --------------------
    // properties


    public DsApiEnums.RegistrationPrivacyTypeEnum getRegistrationPrivacyType() {
        DsApiEnums.RegistrationPrivacyTypeEnum result = null;
        try {
            // valueOf fails on a null or unknown name. The exception is swallowed and null is
            // returned, so callers must treat null as either unset or unrecognised.
            result = DsApiEnums.RegistrationPrivacyTypeEnum.valueOf(this.registrationPrivacyType);
        } catch (Exception ignored) {}
        return result;
    }

    public void setRegistrationPrivacyType(final DsApiEnums.RegistrationPrivacyTypeEnum registrationPrivacyType) {
        // Throws NullPointerException when passed null, because toString is called on the
        // argument.
        this.registrationPrivacyType = registrationPrivacyType.toString();
    }


    public DsApiEnums.TermsAndConditionsLevelEnum getTermsAndConditionsLevel() {
        DsApiEnums.TermsAndConditionsLevelEnum result = null;
        try {
            result = DsApiEnums.TermsAndConditionsLevelEnum.valueOf(this.termsAndConditionsLevel);
        } catch (Exception ignored) {}
        return result;
    }

    public void setTermsAndConditionsLevel(final DsApiEnums.TermsAndConditionsLevelEnum termsAndConditionsLevel) {
        this.termsAndConditionsLevel = termsAndConditionsLevel.toString();
    }


    public DsApiEnums.ExternalAuthenticationBehaviorEnum getExternalAuthenticationBehavior() {
        DsApiEnums.ExternalAuthenticationBehaviorEnum result = null;
        try {
            // Uses the same fallback as the other getters. For example, a stored value outside
            // ExternalAuthenticationBehaviorEnum yields null instead of an exception.
            result = DsApiEnums.ExternalAuthenticationBehaviorEnum.valueOf(this.externalAuthenticationBehavior);
        } catch (Exception ignored) {}
        return result;
    }

    public void setExternalAuthenticationBehavior(final DsApiEnums.ExternalAuthenticationBehaviorEnum externalAuthenticationBehavior) {
        this.externalAuthenticationBehavior = externalAuthenticationBehavior.toString();
    }


    public DsApiEnums.EmailVisibilityEnum getShowEmails() {
        DsApiEnums.EmailVisibilityEnum result = null;
        try {
            // Parses showEmails as an EmailVisibilityEnum. An unmatched string gives null.
            result = DsApiEnums.EmailVisibilityEnum.valueOf(this.showEmails);
        } catch (Exception ignored) {}
        return result;
    }

    public void setShowEmails(final DsApiEnums.EmailVisibilityEnum showEmails) {
        this.showEmails = showEmails.toString();
    }
}
