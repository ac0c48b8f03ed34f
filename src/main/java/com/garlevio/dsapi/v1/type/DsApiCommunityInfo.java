/*
 * Public-field holder for community-wide settings: names, feature switches, languages, branding,
 * time zone data, posting texts and password rules. Two policy fields, allowUsersToTagPosts and
 * allowUsersToCategorizePosts, are kept as strings and exposed as AllowOrRequireEnum through
 * getter and setter pairs. A string that the enum does not know is still kept as it was set.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DsApiCommunityInfo {
    public boolean useCategoriesForContent;

    public String translatedCommunityName;

    public String communityName;

    public boolean enableShareByEmail;

    public boolean enableNewMemberInvitations;

    public boolean enableMessaging;

    public boolean enableMemberMessaging;

    public ArrayList<DsApiLanguage> languages;

    public boolean enableDivisons;

    public boolean showUserLanguageSelection;

    /**
     * See "AllowOrRequireEnum" for allowed values
     */
    public String allowUsersToTagPosts;

    /**
     * Returns null instead of throwing when the string is null or matches no constant name,
     * because the exception from valueOf is caught.
     */
    public DsApiEnums.AllowOrRequireEnum getAllowUsersToTagPosts() {
        DsApiEnums.AllowOrRequireEnum enumValue = null;
        try {
            enumValue = DsApiEnums.AllowOrRequireEnum.valueOf(allowUsersToTagPosts);
        } catch (Exception e) { }
        return enumValue;
    }

    /**
     * Stores the constant's toString(), which the getter parses back by name. A null argument
     * throws NullPointerException.
     */
    public void setAllowUsersToTagPosts(DsApiEnums.AllowOrRequireEnum enumValue) {
        this.allowUsersToTagPosts = enumValue.toString();
    }

    /**
     * See "AllowOrRequireEnum" for allowed values
     */
    public String allowUsersToCategorizePosts;

    /**
     * Works the same way as the tagging getter. Each of the two fields is converted independently,
     * so one can parse while the other gives null.
     */
    public DsApiEnums.AllowOrRequireEnum getAllowUsersToCategorizePosts() {
        DsApiEnums.AllowOrRequireEnum enumValue = null;
        try {
            enumValue = DsApiEnums.AllowOrRequireEnum.valueOf(allowUsersToCategorizePosts);
        } catch (Exception e) { }
        return enumValue;
    }

    public void setAllowUsersToCategorizePosts(DsApiEnums.AllowOrRequireEnum enumValue) {
        this.allowUsersToCategorizePosts = enumValue.toString();
    }

    public String primaryColor;

    public String logoUrl;

    public boolean enableSuggestedShareText;

    public boolean enableSuggestedShareTextForFacebook;

    public boolean showShareButtonOnSocialPosts;

    public boolean enableNativeMobileSharing;

    public String primaryStreamReferenceName;

    public Date currentTime;

    /**
     * The time zone is held twice, as an IANA name and as an offset string, with no check that
     * they agree.
     */
    public String timeZoneIanaName;

    public String timeZoneOffset;

    public String postSubmissionConfirmation;

    public String postGuidelineText;

    public DsApiPasswordComplexity passwordComplexity;

    public String ssoLogoutUrl;

    /**
     * Mapped values
     */
    public HashMap<String, DsApiImageInfo> mobileStyledLogoImage;
}
