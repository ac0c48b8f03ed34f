package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

/**
 * Post overview
 *
 */
public class DsApiPostOverview {
    public boolean isSocialPost;         //social or engagement message

    public DsApiPostAuthor author;

    public String description;
    public boolean sharable;            //can or cannot share

    public String provider;             //post provider

    public String postType;    //overall type of post
    public String providerId;           //external provider id
    public String title;                //post title
    public HashMap<String, DsApiImageInfo> images;
    public String postId;

    /**
     * Returns null when postType is null or not an ArticleTypeEnum name, as valueOf throws for
     * both.
     */
    public DsApiEnums.ArticleTypeEnum getPostType() {
        try {
            return DsApiEnums.ArticleTypeEnum.valueOf(postType);
        }catch (Exception e) {
            return null;
        }
    }
    /**
     * postType must be non-null; its toString() text is stored.
     */
    public void setPostType(DsApiEnums.ArticleTypeEnum postType) {
        this.postType = postType.toString();
    }
}
