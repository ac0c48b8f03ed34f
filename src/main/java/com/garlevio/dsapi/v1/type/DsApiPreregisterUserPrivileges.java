/*
 * Holds two flags, one for commenting on posts and one for sharing them.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPreregisterUserPrivileges {
    public boolean canCommentPosts;
    public boolean canSharePosts;
}
