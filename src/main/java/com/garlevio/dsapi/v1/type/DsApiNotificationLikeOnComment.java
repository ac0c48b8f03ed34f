/*
 * Describes a post tied to a comment: the post's ids, title, description, provider, string-keyed
 * images, a list of user overviews in likes, the post author and the original comment.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.HashMap;

public class DsApiNotificationLikeOnComment {
    public boolean isSocialPost;
    public boolean userShareable;
    public String postId;
    public String title;
    public String description;
    public String provider;
    public String providerId;
    public HashMap<String, DsApiImageInfo> images;
    public ArrayList<DsApiUserOverview> likes;
    public DsApiPostAuthor author;
    public DsApiDiscussionComment originalComment;
}
