/*
 * Binds the leaderboard header, a root LinearLayout holding three included ranking rows, from a
 * user list, a rank number and a user rank. Each setter stores its value, sets one dirty bit and
 * requests a rebind. executeBindings later takes and clears the bits and works out which user goes
 * to each row, one shared rank color and the root's visibility flag. It pushes these values into
 * the three child bindings and then runs their own bindings. Bit 0x8 marks a full refresh; it
 * alone gates the row weights and picture sizes, which depend on no variable.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.sage.voices.R;

import java.util.List;

public class FragmentLeaderboardHeaderBinding extends ViewDataBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root, hosts three includes of the same ranking layout, bound into slots 1, 2
        // and 3, so the array size of 4 covers the root plus the three rows.
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[] {"leaderboard_header_ranking", "leaderboard_header_ranking", "leaderboard_header_ranking"},
            new int[] {1, 2, 3},
            new int[] {R.layout.leaderboard_header_ranking,
                R.layout.leaderboard_header_ranking,
                R.layout.leaderboard_header_ranking});
        sViewsWithIds = null;
    }
    @Nullable
    private final LeaderboardHeaderRankingBinding firstRanking;
    @Nullable
    private final LeaderboardHeaderRankingBinding secondRanking;
    @Nullable
    private final LeaderboardHeaderRankingBinding thirdRanking;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private Integer rankNumber;
    @Nullable
    private Integer userRank;
    @Nullable
    private List<DsApiLeaderboardUser> users;
    /**
     * Bits: 0x1 rank number, 0x2 user rank, 0x4 users, 0x8 full refresh. Starting at -1 keeps
     * every bit set until the constructor's invalidateAll narrows it to 0x8.
     */
    private long mDirtyFlags = -1L;

    public FragmentLeaderboardHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the inflated tree and fills a 4-slot array: index 0 is the root view
        // and indices 1 to 3 are the three ranking bindings.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.firstRanking = (LeaderboardHeaderRankingBinding) bindings[1];
        // Registering each row as contained makes the row's own rebind requests go through this
        // binding.
        setContainedBinding(this.firstRanking);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.secondRanking = (LeaderboardHeaderRankingBinding) bindings[2];
        setContainedBinding(this.secondRanking);
        this.thirdRanking = (LeaderboardHeaderRankingBinding) bindings[3];
        setContainedBinding(this.thirdRanking);
        setRootTag(root);
        // Schedules the first pass, so the rows get their weights, sizes and defaults even if no
        // setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the full-refresh bit is set, but the masks 0x9, 0xa and 0xc all include
                // 0x8, so one pass reapplies every value.
                mDirtyFlags = 0x8L;
        }
        // The rows are invalidated too, so their own views are fully refreshed in the same pass.
        firstRanking.invalidateAll();
        secondRanking.invalidateAll();
        thirdRanking.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The header's own bits are checked first; any row with pending work also makes this
            // return true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (firstRanking.hasPendingBindings()) {
            return true;
        }
        if (secondRanking.hasPendingBindings()) {
            return true;
        }
        if (thirdRanking.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * executeBindings applies the number to all three rows when 0x1 or 0x8 is set.
     */
    public void setRankNumber(@Nullable Integer rankNumber) {
        this.rankNumber = rankNumber;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }

    /**
     * Bit 0x2 drives the rank color shared by all three rows.
     */
    public void setUserRank(@Nullable Integer userRank) {
        this.userRank = userRank;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    /**
     * Bit 0x4 redistributes the list over the three rows and updates the root's visibility flag.
     */
    public void setUsers(@Nullable List<DsApiLeaderboardUser> users) {
        this.users = users;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each known id goes to its setter; any other id returns false. A value of the wrong type
        // fails in the cast with ClassCastException.
        if (85 == variableId) {
            setRankNumber((Integer) variable);
        }
        else if (31 == variableId) {
            setUserRank((Integer) variable);
        }
        else if (87 == variableId) {
            setUsers((List<DsApiLeaderboardUser>) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        // No observable fields are registered, so a field change never dirties this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are read and cleared under the lock, so a setter running meanwhile sets fresh
            // bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.garlevio.dsapi.v1.type.DsApiLeaderboardUser firstUser = null;
        java.lang.Integer rankNumber = this.rankNumber;
        java.lang.Integer rank = this.userRank;
        java.util.List<com.garlevio.dsapi.v1.type.DsApiLeaderboardUser> users = this.users;
        // field rank == null
        boolean userRankNull = false;

        // Runs when the user rank or a full refresh is pending. It records whether the rank is
        // null and adds bit 0x20 (null) or 0x10 (present) to the local copy only, which later
        // picks the color source.
        if ((dirtyFlags & 0xaL) != 0) {
                // read rank == null
                userRankNull = (rank) == (null);
            if((dirtyFlags & 0xaL) != 0) {
                if(userRankNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        com.garlevio.dsapi.v1.type.DsApiLeaderboardUser secondUser;
        com.garlevio.dsapi.v1.type.DsApiLeaderboardUser thirdUser;
        // field users != null
        boolean usersNull;
        if ((dirtyFlags & 0xcL) != 0) {

                // Index 1 goes to the first row, index 0 to the second and index 2 to the third.
                // getFromList gives null for an index past the end, so a two-user list leaves the
                // third row's user null.
                if(users != null) {
                    // read users[1]
                    firstUser = getFromList(users, 1);
                    // read users[2]
                    thirdUser = getFromList(users, 2);
                    // read users[0]
                    secondUser = getFromList(users, 0);
                } else {
                    thirdUser = null;
                    secondUser = null;
                }

                // read users != null
                usersNull = (users) != (null);
        } else {
            // With neither the list nor a full refresh pending, these stay unset; they are only
            // used under the same 0xc mask.
            firstUser = null;
            usersNull = false;
            thirdUser = null;
            secondUser = null;
        }
        int rankColor;
        // Bit 0x10 is set only for a non-null rank, so the rank value itself becomes the color
        // int. For example, userRank 5 gives rankColor 5.
        if ((dirtyFlags & 0x10L) != 0) {
            rankColor = DynamicUtil.safeUnbox(rank);
        } else {
            rankColor = 0;
        }
            // When 0xa is clear, rankColor is reset to 0. That 0 is never pushed, because the rows
            // receive the color only under the same 0xa mask.
            if ((dirtyFlags & 0xaL) != 0) {
                    // no rank color given: fall back to the app bar color
                    if (userRankNull) {
                        rankColor = getColorFromResource(getRoot(), R.color.primary_app_bar_bg_light);
                    }
            } else {
                rankColor = 0;
            }
            if ((dirtyFlags & 0xcL) != 0) {
                firstRanking.setUser(firstUser);
                // usersNull holds true when the list is non-null. It goes to
                // BindingAdapters.setVisible for the root, so a null list passes false.
                BindingAdapters.setVisible(this.rootLayout, usersNull);
                secondRanking.setUser(secondUser);
                thirdRanking.setUser(thirdUser);
            }
            // Weights and picture sizes are set only on a full refresh. The middle row takes the
            // leader picture dimension and the outer rows take the header picture dimension.
            if ((dirtyFlags & 0x8L) != 0) {
                firstRanking.setWeight(0.33F);
                firstRanking.setPictureSize(getRoot().getResources().getDimension(R.dimen.leaderboard_header_picture_size));
                secondRanking.setWeight(0.33F);
                secondRanking.setPictureSize(getRoot().getResources().getDimension(R.dimen.leaderboard_leader_picture_size));
                thirdRanking.setWeight(0.33F);
                thirdRanking.setPictureSize(getRoot().getResources().getDimension(R.dimen.leaderboard_header_picture_size));
            }
            // All three rows receive the same color. For example, setUserRank(null) marks 0x2, so
            // this pass gives each row the primary_app_bar_bg_light color.
            if ((dirtyFlags & 0xaL) != 0) {
                firstRanking.setRankColor(Integer.valueOf(rankColor));
                secondRanking.setRankColor(Integer.valueOf(rankColor));
                thirdRanking.setRankColor(Integer.valueOf(rankColor));
            }
            // Mask 0x9 covers the rank number and a full refresh; each row receives the same
            // number.
            if ((dirtyFlags & 0x9L) != 0) {
                firstRanking.setRankNumber(rankNumber);
                secondRanking.setRankNumber(rankNumber);
                thirdRanking.setRankNumber(rankNumber);
            }
        // The rows run last, so values just set on them are drawn in this pass, even when the
        // header itself had no dirty bits.
        executeBindingsOn(firstRanking);
        executeBindingsOn(secondRanking);
        executeBindingsOn(thirdRanking);
    }

    @NonNull
    public static FragmentLeaderboardHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's tag can be bound; any other tag, including null,
        // throws.
        if (!"layout/fragment_leaderboard_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLeaderboardHeaderBinding(bindingComponent, view);
    }
}
