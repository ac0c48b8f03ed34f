/*
 * Author details: name, profile and profile-image URLs, provider user id and name, user id, and
 * three post source fields.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPostAuthor {
    public String author;
    public String profileUrl;
    public String profileImageUrl;
    public String providerUserId;
    public String providerUserName;
    public long userId;
    public long postSourceId;
    public String postSourceName;
    public String postSourceSite;
}
