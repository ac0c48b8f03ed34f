/*
 * A leaderboard id, title, rank and points for one member.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserLeaderboardMember {
    public long leaderboardId;
    public String title;
    public long rank;
    public long points;
}
