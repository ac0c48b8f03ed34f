package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

/**
 * Data object for a scheduled share.
 */
public class DsApiScheduledShare {
    /** Unique identifier for this scheduled share. */
    public long id;

    /** Unique identifier for the user who scheduled this. */
    public long userId;

    /** Unique identifier (postUID) for the source post or remote content being shared. */
    public String postId;

    /** Unique identifiers (postCommentId) of the comments on a post or remote content being shared. */
    public ArrayList<Long> postCommentIds;

    /** Type of this scheduled share, as a ScheduleTypeEnum name. */
    public String scheduleType;

    /** Optional comment posted with the share. */
    public String comment;

    /** The channels to which the content is to be shared. */
    public ArrayList<Long> userChannelIds;

    /** Feed visibility of the share, as a FeedCommentVisibilityStatusEnum name. */
    public String visibility;

    /** The total number of times this content is scheduled to be shared. */
    public int sharesRequested;

    /** The total number of times the system has tried to make this share. */
    public int sharesAttempted;

    /** The total number of times this content has been successfully shared. */
    public int sharesCompleted;

    /** The dates for which the share is scheduled. */
    public ArrayList<Date> shareDates;

    /** Convenience variable containing the next date in shareDates. */
    public Date nextShareDate;

    /** The priority for the scheduled share. */
    public int priority;

    /** Post comment ID of the last comment to be shared. */
    public long lastPostCommentId;

    /**
     * Returns null when visibility is null or not a FeedCommentVisibilityStatusEnum name. valueOf
     * throws in both cases and the exception is swallowed, so null can mean either missing or
     * unrecognised.
     */
    public DsApiEnums.FeedCommentVisibilityStatusEnum getVisibility() {
        DsApiEnums.FeedCommentVisibilityStatusEnum newValue = null;
        try {
            newValue = DsApiEnums.FeedCommentVisibilityStatusEnum.valueOf(visibility);
        } catch (Exception ignore) {
        }
        return newValue;
    }

    /**
     * value must not be null. toString() throws NullPointerException before the field changes, so
     * this setter cannot clear visibility.
     */
    public void setVisibility(DsApiEnums.FeedCommentVisibilityStatusEnum value) {
        visibility = value.toString();
    }

    /**
     * Same null-on-missing-or-unknown rule as getVisibility, for ScheduleTypeEnum.
     */
    public DsApiEnums.ScheduleTypeEnum getScheduleType() {
        DsApiEnums.ScheduleTypeEnum newValue = null;
        try {
            newValue = DsApiEnums.ScheduleTypeEnum.valueOf(scheduleType);
        } catch (Exception ignore) {
        }
        return newValue;
    }

    /**
     * Stores toString(). The getter's valueOf reads it back only while that string equals the
     * constant's name.
     */
    public void setScheduleType(DsApiEnums.ScheduleTypeEnum value) {
        scheduleType = value.toString();
    }
}
