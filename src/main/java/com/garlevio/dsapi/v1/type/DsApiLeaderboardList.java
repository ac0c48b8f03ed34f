package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

/**
 * Maps Long keys to DsApiLeaderboard values in one public HashMap.
 */
public class DsApiLeaderboardList {
    public HashMap<Long, DsApiLeaderboard> leaderboards;
}
