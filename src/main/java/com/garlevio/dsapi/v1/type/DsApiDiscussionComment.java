/*
 * Holds one discussion comment with its counters, creator, dates and text. The visibility status
 * is kept as a raw string, and the accessor pair below converts it to and from
 * CommentVisibilityStatus.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiDiscussionComment {
    public long commentId;
    public String postId;
    public long parentCommentId;
    public long numberOfLikes;
    public long numberOfReplies;
    public boolean isLikedByUser;
    public DsApiUserOverview creatorInfo;
    public Date createdDate;
    public Date modifiedDate;
    public String commentText;
    public String commentTextWithEntities;
    public Date currentTime;
    //-- internals -------------------------------------------------------------
    public String visibilityStatus;

    /**
     * Calls toString on the argument, so it must be non-null; Visible is stored as the string
     * Visible.
     */
    public void setVisibilityStatus(DsApiEnums.CommentVisibilityStatus visibilityStatus) {
        this.visibilityStatus = visibilityStatus.toString();
    }

    public DsApiEnums.CommentVisibilityStatus getVisibilityStatus() {
        DsApiEnums.CommentVisibilityStatus visibilityStatusEnum = null;

        try {
            // valueOf needs an exact, case-sensitive constant name; a null or unknown string
            // throws, the catch swallows it, and the method returns null.
            visibilityStatusEnum = DsApiEnums.CommentVisibilityStatus.valueOf(visibilityStatus);
        }
        catch (Exception e) {
        }

        return visibilityStatusEnum;
    }
}
