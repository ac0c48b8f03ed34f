package com.garlevio.dsapi.v1.type;

/**
 * One ranking row: leaderboard id, title, rank, points and a DsApiUser.
 */
public class DsApiLeaderboardUser {
    public long leaderboardId;
    public String title;
    public long rank;
    public long points;
    public DsApiUser user;
}
