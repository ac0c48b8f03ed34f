/*
 * Thirteen boolean flags. Posts and broadcasts each get list, view, edit and stats flags, and
 * surveys get list, view and edit. Two more cover community settings and sharing posts.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserPermissions {
    public boolean listPost;
    public boolean viewPost;
    public boolean editPost;
    public boolean viewPostStats;
    public boolean listBroadcast;
    public boolean viewBroadcast;
    public boolean editBroadcast;
    public boolean viewBroadcastStats;
    public boolean listSurvey;
    public boolean viewSurvey;
    public boolean editSurvey;
    public boolean communitySettings;
    public boolean canSharePosts;
}
