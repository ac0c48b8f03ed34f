/*
 * Wraps one public list of DsApiUserLeaderboardMember entries.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserLeaderboards {
    public ArrayList<DsApiUserLeaderboardMember> leaderboards;
}
