/*
 * Holds one comment on a post: its text, dates, ids, posting user, statistics, channels and flags.
 * Status and item type are kept as raw strings, and typed accessors convert them to and from
 * DsApiEnums values.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

/**
 * Comment posted on a post
 *
 */
public class DsApiPostComment {
    public Date createdDate;          //comment posting date
    public Date modifiedDate;         //comment modification date
    public long id;             // unique id
    public String comment;            //comment body
    public ArrayList<Date> shareDate;

    public long postUserId;           //user who posted the comment
    public long scheduledShareId;

    public DsApiUser postUser;

    public boolean scheduled;
    public boolean isBlocked;
    public int totalPoints;           //points
    public String sharableItemType;
    public DsApiPostStatistics statistics;

    public String status;       //status

    /**
     * Returns null instead of throwing when status is null or does not match a constant name,
     * because valueOf's exception is caught.
     */
    public DsApiEnums.StatusEnum getStatus() {
        try {
            return DsApiEnums.StatusEnum.valueOf(status);
        }catch (Exception e) {
            return null;
        }
    }
    /**
     * Stores the enum's toString(). A null argument throws a NullPointerException, because the
     * method is called on it.
     */
    public void setStatus(DsApiEnums.StatusEnum status) {
        this.status = status.toString();
    }

    /**
     * Follows the same rule as getStatus: a null or unknown sharableItemType gives null.
     */
    public DsApiEnums.SharableItemTypeEnum getSharableItemType() {
        try {
            return DsApiEnums.SharableItemTypeEnum.valueOf(sharableItemType);
        }catch (Exception e) {
            return null;
        }
    }
    public void setSharableItemType(DsApiEnums.SharableItemTypeEnum sharableItemType) {
        this.sharableItemType = sharableItemType.toString();
    }

    public ArrayList<DsApiPostCommentChannel> channels;

    public long sourceId;
    public String postId;

}
