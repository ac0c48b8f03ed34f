/*
 * Describes one leaderboard: its id, publish flag, text, dates and ranking threshold. Three
 * settings, privacySetting, rankingThresholdType and duration, are kept as raw strings. Each has a
 * setter that stores an enum constant's name and a getter that turns the string back into the
 * enum.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiLeaderboard {
    public long leaderboardId;
    public boolean published;
    public String title;
    public String description;
    public Date startDate;
    public Date createdDate;
    public Date modifiedDate;
    public Date userRanksLastUpdateDate;
    public int rankingThreshold;
    //-- internals ---------------------------------------------------------------
    public String privacySetting;
    public String rankingThresholdType;
    public String duration;

    /**
     * Calls toString on the argument, so passing null throws; the stored form is the constant
     * name, such as AllMembers.
     */
    public void setPrivacySetting(DsApiEnums.LeaderboardPrivacySettingEnum privacySetting) {
        this.privacySetting = privacySetting.toString();
    }

    public DsApiEnums.LeaderboardPrivacySettingEnum getPrivacySetting() {
        DsApiEnums.LeaderboardPrivacySettingEnum privacySettingEnum = null;

        try {
            // A null field or a name outside Public, AllMembers and ParticipantsOnly makes valueOf
            // throw; the catch turns either case into a null result.
            privacySettingEnum = DsApiEnums.LeaderboardPrivacySettingEnum.valueOf(privacySetting);
        }
        catch (Exception e) {
        }

        return privacySettingEnum;
    }

    public void setRankingThresholdType(DsApiEnums.LeaderboardRankingThresholdTypeEnum rankingThresholdType) {
        this.rankingThresholdType = rankingThresholdType.toString();
    }

    public DsApiEnums.LeaderboardRankingThresholdTypeEnum getRankingThresholdType() {
        DsApiEnums.LeaderboardRankingThresholdTypeEnum thresholdTypeEnum = null;

        try {
            thresholdTypeEnum = DsApiEnums.LeaderboardRankingThresholdTypeEnum.valueOf(rankingThresholdType);
        }
        catch (Exception e) {
        }

        return thresholdTypeEnum;
    }

    public void setDuration(DsApiEnums.DurationEnum duration) {
        this.duration = duration.toString();
    }

    public DsApiEnums.DurationEnum getDuration() {
        DsApiEnums.DurationEnum durationEnum = null;

        try {
            // Matching is exact, so a stored Weekly maps to DurationEnum.Weekly, but weekly gives
            // null.
            durationEnum = DsApiEnums.DurationEnum.valueOf(duration);
        }
        catch (Exception e) {
        }

        return durationEnum;
    }
}
