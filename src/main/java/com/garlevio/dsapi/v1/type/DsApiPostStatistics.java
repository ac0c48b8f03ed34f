/*
 * Counters that are mostly long: likes, comments, comment likes, shares, clicks, views,
 * impressions and reactions. There is also one int in-app share count and a tracking id string.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPostStatistics {
    public long likeCount;
    public long commentCount;
    public long commentLikeCount;
    public long shareCount;
    public long clickCount;
    public long viewedCount;
    public long impressionCount;
    public long reactionCount;
    public int totalInAppShareCount;
    public String trackingId;
}
