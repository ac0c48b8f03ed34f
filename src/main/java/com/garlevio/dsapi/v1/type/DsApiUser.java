package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * User definition.
 *
 */
public class DsApiUser {
    /** User's name. */
    public String displayName;

    /**
     * Returns null when displayNameFormat is null or is not the exact, case-sensitive name of a
     * UserDisplayNameEnum constant. The exception from valueOf is swallowed, so callers must
     * handle null.
     */
    public DsApiEnums.UserDisplayNameEnum getDisplayNameFormat() {
        DsApiEnums.UserDisplayNameEnum udne = null;
        try {
            udne = DsApiEnums.UserDisplayNameEnum.valueOf(displayNameFormat);
        }
        catch (Exception e) {
            // Not currently a defined value.
        }
        return udne;
    }

    /**
     * Preferred format to display for a user.
     * Do not assign directly, use the setter.
     */
    public String displayNameFormat;

    /**
     * Stores the constant's toString text, and a null argument throws NullPointerException. The
     * getter parses with valueOf, so the two agree only while toString gives the constant name.
     */
    public void setDisplayNameFormat(DsApiEnums.UserDisplayNameEnum udne) {
        this.displayNameFormat = udne.toString();
    }

    /** User's gender. */
    public String gender;

    /**
     * Same rule as getDisplayNameFormat: null for a missing or unrecognised gender string, which
     * itself is left unchanged.
     */
    public DsApiEnums.GenderEnum getGender() {
        DsApiEnums.GenderEnum ge = null;
        try {
            ge = DsApiEnums.GenderEnum.valueOf(gender);
        }
        catch (Exception e) {
            // Not defined.
        }
        return ge;
    }

    /**
     * A null argument throws NullPointerException.
     */
    public void setGender(DsApiEnums.GenderEnum ge) {
        this.gender = ge.toString();
    }

    /** User's location. */
    public String location;

    /**
     * User's status.
     * Do not assign directly, use the setter.
     */
    public String status;

    /**
     * Null for a missing or unrecognised status. The raw string stays in status either way.
     */
    public DsApiEnums.UserStatusEnum getStatus() {
        DsApiEnums.UserStatusEnum use = null;
        try {
            use = DsApiEnums.UserStatusEnum.valueOf(status);
        }
        catch (Exception e) {
            // Not defined.
        }
        return use;
    }

    /**
     * A null argument throws NullPointerException.
     */
    public void setStatus(DsApiEnums.UserStatusEnum use) {
        this.status = use.toString();
    }

    /** User's channels. */
    public ArrayList<DsApiUserChannel> channels;

    /** User's security group information. */
    public ArrayList<String> securityGroups;

    /**
     * The user about me profile.
     */
    public String aboutMe;

    /**
     * User's title.
     */
    public String title;

    public com.garlevio.dsapi.v1.type.DsApiPostStatistics statistics;

    /** User's point balance. */
    public long pointBalance;

    /** Number of points redeemed. */
    public long redeemedPoints;

    /** User's unredeemed points. */
    public long unredeemedPoints;

    /** User's email address. */
    public String email;

    /** Name of the organization. */
    public String organizationName;

    /** API info. */
    public String apiInfo;

    /** User first name. */
    public String firstName;

    /** User last name. */
    public String lastName;

    /** Full name of the User. */
    public String fullName;

    /** User username. */
    public String userName;

    /** User's time zone. */
    public String timeZone;

    /** Time zone as selected by the user. */
    public String selectedTimeZone;

    /** Primary language. */
    public String primaryLanguage;

    /** Secondary languages. */
    public ArrayList<String> languages;

    public boolean canBroadcast;

    public boolean canCommentPosts;

    public boolean canSharePosts;

    public boolean canSubmitPosts;

    /** Indicates user completed their profile. */
    public boolean profileCompleted;

    /** Must change password upon next login. */
    public boolean mustChangePassword;

    /** True if the user is public. */
    public boolean isPublic;

    /** Number of followers a user has. */
    public int followerCount;

    /** External user identifier. */
    public String externalApiUserId;

    /** Post submissions require approval. */
    public boolean postsRequireApproval;

    public ArrayList<String> profileUrls;

    /**
     * Map where each user's profile picture image information is keyed on the image size.
     */
    public HashMap<String, DsApiImageInfo> profilePictureImages;

    /** User's birthday. */
    public Date birthday;

    /** User's age. */
    public double age;

    /** Organization identifiers. */
    public ArrayList<DsApiWhitelistIdentifiers> identifiers;

    /**
     * User affiliation information.
     */
    public ArrayList<DsApiUserAffiliation> affiliations;

    /** Targeting information associated with a user. */
    public ArrayList<DsApiTargetOverview> targets;

    /** User address information. */
    public DsApiUserAddress address;

    /** Last activity date. */
    public Date lastActivityDate;

    /** Date user was created. */
    public Date createdDate;

    /** Date user was last modified. */
    public Date modifiedDate;

    /** True if this is a single sign-on user. */
    public boolean isSso;

    /** True if the user is account verified. */
    public boolean isAccountVerified;

    /** User's permissions. */
    public DsApiUserPermissions permissions;

    /** User's schedule settings. */
    public DsApiUserScheduleSettings scheduleSettings;

    /** Information about the user's badges. */
    public HashMap<String, DsApiUserBadge> badges;

    /** User's security privileges. */
    public DsApiUserPrivileges privileges;

    /** Divisions in which the user belongs. */
    public List<DsApiDivision> divisions;

    /** Tags (wrapped in DsApiUserTag) associated with the user. */
    public HashMap<String, DsApiUserTag> tags;

    /** True if the user has set up a password. */
    public boolean hasPassword;

    /** Internal user ID for the user's manager. */
    public long managerUserId;

    /** User's identifier. */
    public long id;
}
