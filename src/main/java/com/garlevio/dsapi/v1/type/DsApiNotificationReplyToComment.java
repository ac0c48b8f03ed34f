/*
 * A post id, an original comment and a list of reply comments.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiNotificationReplyToComment {
    public String postId;
    public DsApiDiscussionComment originalComment;
    public ArrayList<DsApiDiscussionComment> replies;
}
