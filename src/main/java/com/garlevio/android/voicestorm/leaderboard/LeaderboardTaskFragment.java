package com.garlevio.android.voicestorm.leaderboard;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardRanking;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboards;

/**
 * Retained fragment that runs the leaderboard loads off the main thread and hands each response to
 * the given callback.
 */
public class LeaderboardTaskFragment extends TaskFragment {
    public static final String FRAGMENT_TAG = LeaderboardTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Returns the retained task fragment under FRAGMENT_TAG, creating and adding it if it is absent.
     */
    public static LeaderboardTaskFragment obtainFragment(FragmentManager fragmentManager) {
        LeaderboardTaskFragment fragment = (LeaderboardTaskFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new LeaderboardTaskFragment();
            fragment.setRetainInstance(true);
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Loads all leaderboards of the community.
     */
    public void loadLeaderboards(final FragmentCallback callback) {
        new LoadTask<DsApiLeaderboardList>(callback) {
            @Override
            protected DsApiResponse<DsApiLeaderboardList> doInBackground(Void... params) {
                DsApiResponse<DsApiLeaderboardList> result = DsApiMethods.getLeaderboards();
                DsApiUtilities.logResponse("LeaderboardTaskFragment", "getLeaderboards", result);
                return result;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the current user's rank in each leaderboard.
     */
    public void loadUserRankings(final FragmentCallback callback) {
        // The user id is read on the calling thread when the load starts.
        final long userId = DsApiCurrentUser.getInstance().getUserId();
        new LoadTask<DsApiUserLeaderboards>(callback) {
            @Override
            protected DsApiResponse<DsApiUserLeaderboards> doInBackground(Void... params) {
                DsApiResponse<DsApiUserLeaderboards> result = DsApiMethods.getUserRankings(userId);
                DsApiUtilities.logResponse("LeaderboardTaskFragment", "getUserRankings", result);
                return result;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the ranked users of one leaderboard, by rank, with their profile images.
     */
    public void loadLeaderboardRankings(final long leaderboardId, final FragmentCallback callback) {
        new LoadTask<DsApiLeaderboardRanking>(callback) {
            @Override
            protected DsApiResponse<DsApiLeaderboardRanking> doInBackground(Void... params) {
                DsApiResponse<DsApiLeaderboardRanking> result = DsApiMethods.getLeaderboardRankings(
                        leaderboardId, null, null, 1, DsApiEnums.LeaderboardSortModeEnum.Rank);
                DsApiUtilities.logResponse("LeaderboardTaskFragment", "getLeaderboardRankings", result);
                return result;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private abstract class LoadTask<T> extends AsyncTask<Void, Void, DsApiResponse<T>> {
        private final FragmentCallback callback;

        LoadTask(FragmentCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(final DsApiResponse<T> response) {
            // Delivered once an activity is attached; the manager is read at delivery time.
            runOrQueue(new Runnable() {
                @Override
                public void run() {
                    callback.invokeWithManager(getFragmentManager(), response);
                }
            });
        }
    }
}
