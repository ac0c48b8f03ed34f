/*
 * Signs in as the member, opens the leaderboards list from the drawer and checks each row's rank
 * against DsApiMethods.getUserRankings for the same user. It then taps the "Top sharers" row,
 * checks that the started intent carries leaderboard id 31, and launches that board. Switching the
 * toolbar spinner must then select id 32. For each board, assertRanking builds the expected text
 * from the API and waits until the list shows exactly that text.
 */
package com.garlevio.android.voicestorm.leaderboard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** J31: the leaderboards from the drawer, my rank on each, one board's ranking and switching boards. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest {

    @Test
    public void leaderboardsListMyRankAndOneBoardRanksItsMembers() {
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        final AllLeaderboardsActivity all = StandIn.launch(Drawer.open(home, R.string.profile_community_drawer_item_leaderboards));
        final ViewGroup table = all.findViewById(R.id.all_leaderboards_table);
        StandIn.waitUntil("the leaderboards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The table must hold exactly two rows before they are read, and the loop below
                // then checks both.
                return table.getChildCount() == 2;
            }
        });

        Map<String, String> myRanks = new HashMap<>();
        // Expected ranks are keyed by board title and written as "#" plus the rank, e.g. rank 4
        // gives "#4", the text each row's second cell must show.
        for (DsApiUserLeaderboardMember m : DsApiMethods.getUserRankings(StandIn.MEMBER).result.leaderboards) {
            myRanks.put(m.title, "#" + m.rank);
        }
        Button top = null;
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            Button title = (Button) row.getChildAt(0);
            assertEquals(myRanks.get(title.getText().toString()), ((TextView) row.getChildAt(1)).getText().toString());
            if ("Top sharers".equals(title.getText().toString())) {
                top = title;
            }
        }

        // If no row was titled "Top sharers", top is still null here and the click throws.
        top.performClick();
        Intent next = Drawer.next();
        assertEquals(31L, next.getLongExtra("com.garlevio.android.voicestorm.LeaderboardId", 0));
        LeaderboardActivity board = StandIn.launch(next);
        assertRanking(board, 31);

        Spinner spinner = board.findViewById(R.id.toolbar_spinner);
        // One minus the position flips between the first two entries: position 0 becomes 1 and
        // position 1 becomes 0, so the other board is chosen whichever was selected.
        spinner.setSelection(1 - spinner.getSelectedItemPosition());
        assertEquals(32L, spinner.getSelectedItemId());
        assertRanking(board, 32);
    }

    /** The board's list shows the server's ranking of that board, in order. */
    private static void assertRanking(LeaderboardActivity board, long leaderboardId) {
        final StringBuilder expected = new StringBuilder();
        for (DsApiLeaderboardUser u : DsApiMethods.getLeaderboardRankings(leaderboardId, null, null, 1,
                DsApiEnums.LeaderboardSortModeEnum.Rank).result.rankings) {
            // Each user adds "name=points " in ranking order, e.g. two users give "A=120 B=90 "
            // with a trailing space, matching how the shown text is built below.
            expected.append(u.user.displayName).append('=').append(u.points).append(' ');
        }
        final RecyclerView list = Views.find(board.findViewById(R.id.container), RecyclerView.class, null);
        final StringBuilder shown = new StringBuilder();
        StandIn.waitUntil("the ranking of " + leaderboardId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawer.layout(list);
                // The condition may run several times, so the shown text is rebuilt from empty on
                // every call.
                shown.setLength(0);
                for (int i = 0; i < list.getChildCount(); i++) {
                    ViewGroup row = (ViewGroup) list.getChildAt(i);
                    // The name is the first child of the row's third child and the points are the
                    // row's last child; the row layout must keep these positions.
                    TextView name = (TextView) ((ViewGroup) row.getChildAt(2)).getChildAt(0);
                    TextView points = (TextView) row.getChildAt(row.getChildCount() - 1);
                    shown.append(name.getText()).append('=').append(points.getText()).append(' ');
                }
                return shown.toString().equals(expected.toString());
            }
        });
    }
}
