package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * Wraps one public list of DsApiLeaderboardUser rankings.
 */
public class DsApiLeaderboardRanking {
    public ArrayList<DsApiLeaderboardUser> rankings;
}
