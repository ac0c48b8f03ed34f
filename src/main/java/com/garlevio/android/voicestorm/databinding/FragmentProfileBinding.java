/*
 * Wraps the profile screen's view tree and fills it from two variables, a ProfileFragment and a
 * DsApiUser. setFragment() and setUser() each record a dirty bit and request a rebind.
 * executeBindings() then takes and clears the flags. When the fragment or full-refresh bit is set,
 * it rebuilds the edit-profile click handler. When the user or full-refresh bit is set, it turns
 * the user's points and post statistics into text and visibility values for the two cards and
 * their rows. The click handler is one reused OnClickListenerImpl that forwards clicks to the
 * fragment's onMySharesClick().
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garlevio.android.voicestorm.profile.ProfileFragment;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.type.DsApiPostStatistics;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;

/**
 * Binding for the profile layout. Bits: 0x1 is the fragment, 0x2 the user and 0x4 the full refresh
 * from invalidateAll(). The mask 0x5 drives the edit-profile listener and 0x6 drives every user-
 * derived view.
 */
public class FragmentProfileBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    static {
        // Only the scroll view is found by ID, at slot 12. The other views reach slots 0 to 11
        // from the layout's tags, which the constructor clears after mapping.
        sViewsWithIds.put(R.id.profile_scroll, 12);
    }
    
    // views
    @NonNull
    public final CardView statisticsCard;
    @NonNull
    public final CardView pointsCard;
    @NonNull
    private final TableRow unredeemedRow;
    @NonNull
    private final TextView impressionCountText;
    @NonNull
    private final TextView reactionCountText;
    @NonNull
    private final TextView unredeemedPointsText;
    @NonNull
    private final TableRow pointBalanceRow;
    @NonNull
    private final TextView pointBalanceText;
    @NonNull
    private final LinearLayout editProfileButton;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    private final TextView shareCountText;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    private final TextView clickCountText;
    // variables
    @Nullable
    private ProfileFragment mFragment;
    @Nullable
    private DsApiUser mUser;
    // listeners
    private OnClickListenerImpl mFragmentOnMySharesClickAndroidViewViewOnClickListener;
    
    /**
     * Starts with every bit set, and the constructor's invalidateAll() replaces it with 0x4 before
     * the first pass.
     */
    private long dirtyFlags = -1L;

    public FragmentProfileBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Asks for thirteen slots, 0 to 12, where slot 0 is the refresh layout at the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.statisticsCard = (CardView) bindings[1];
        this.statisticsCard.setTag(null);
        this.pointsCard = (CardView) bindings[6];
        this.pointsCard.setTag(null);
        this.impressionCountText = (TextView) bindings[11];
        this.impressionCountText.setTag(null);
        this.reactionCountText = (TextView) bindings[10];
        this.reactionCountText.setTag(null);
        this.unredeemedPointsText = (TextView) bindings[3];
        this.unredeemedPointsText.setTag(null);
        this.unredeemedRow = (TableRow) bindings[2];
        this.unredeemedRow.setTag(null);
        this.pointBalanceRow = (TableRow) bindings[4];
        this.pointBalanceRow.setTag(null);
        this.pointBalanceText = (TextView) bindings[5];
        this.pointBalanceText.setTag(null);
        this.editProfileButton = (LinearLayout) bindings[7];
        this.editProfileButton.setTag(null);
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.shareCountText = (TextView) bindings[8];
        this.shareCountText.setTag(null);
        this.scrollView = (NestedScrollView) bindings[12];
        this.clickCountText = (TextView) bindings[9];
        this.clickCountText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }
    /**
     * Stores the fragment, then ORs in 0x1 under the lock so bits pending from the other setter
     * survive. Id 30 is the one that setVariable() matches for this setter.
     */
    public void setFragment(@Nullable ProfileFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    /**
     * Follows the same pattern with bit 0x2 and id 72. A null user is accepted and shows zero
     * counts with the cards hidden.
     */
    public void setUser(@Nullable DsApiUser User) {
        this.mUser = User;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(72);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids other than 30 and 72 return false and change nothing, and a value of the wrong type
        // fails at its cast.
        if (30 == variableId) {
            setFragment((ProfileFragment) variable);
        }
        else if (72 == variableId) {
            setUser((DsApiUser) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false ;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        long userStatisticsReactionCount = 0;
        ProfileFragment fragment = mFragment;
        DsApiUser user = mUser;
        long userStatisticsShareCount = 0;
        long userStatisticsImpressionCount = 0;
        OnClickListenerImpl fragmentOnMySharesClickListener;
        // For example, after setUser() alone the flags are 0x2, and 0x2 & 0x5 is 0, so the
        // listener is neither rebuilt nor reapplied and the button keeps its current one. With no
        // fragment the listener is null, which clears the button's click handler whenever the 0x5
        // mask matches.
        if ((dirtyFlags & 0x5L) != 0 && fragment != null) {
            if (mFragmentOnMySharesClickAndroidViewViewOnClickListener == null) {
                mFragmentOnMySharesClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
            }
            fragmentOnMySharesClickListener = mFragmentOnMySharesClickAndroidViewViewOnClickListener.setValue(fragment);
        } else {
            fragmentOnMySharesClickListener = null;
        }
        int unredeemedRowVisibility;
        String clickCountString;
        String shareCountString;
        String pointBalanceString;
        String unredeemedPointsString;
        int pointBalanceRowVisibility;
        int canSharePostsVisibility;
        int totalPointsVisibility;
        String reactionCountString;
        if ((dirtyFlags & 0x6L) != 0) {
            long userUnredeemedPoints;
            DsApiPostStatistics userStatistics;
            long userPointBalance;
            boolean userCanSharePosts;
            // A null user falls back to zero points, no statistics and no sharing, so each count
            // reads "0" and both cards and both point rows end up hidden.
            if (user != null) {
                userUnredeemedPoints = user.unredeemedPoints;
                userCanSharePosts = user.canSharePosts;
                userStatistics = user.statistics;
                userPointBalance = user.pointBalance;
            } else {
                userPointBalance = 0;
                userStatistics = null;
                userCanSharePosts = false;
                userUnredeemedPoints = 0;
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(userCanSharePosts) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            boolean hasUnredeemedPoints = userUnredeemedPoints > 0;
            unredeemedPointsString = String.valueOf(userUnredeemedPoints);
            // Views use 0 for shown and 8 for hidden, which are the values of View.VISIBLE and
            // View.GONE.
            canSharePostsVisibility = userCanSharePosts ? 0 : 8;
            boolean hasPointBalance = userPointBalance > 0;
            // For example, 5 unredeemed points and a balance of 0 give a total of 5, so the
            // unredeemed row and the statistics card show while the balance row is hidden. A total
            // of 0 or less hides the statistics card.
            long userTotalPoints = userUnredeemedPoints + userPointBalance;
            pointBalanceString = String.valueOf(userPointBalance);
            if((dirtyFlags & 0x6L) != 0) {
                if(hasUnredeemedPoints) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(hasPointBalance) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            long userStatisticsClickCount;
            // Only the click count is reset here. The reaction, share and impression counts keep
            // the zeros they were declared with when the statistics are missing.
            if (userStatistics != null) {
                userStatisticsClickCount = userStatistics.clickCount;
                userStatisticsReactionCount = userStatistics.reactionCount;
                userStatisticsShareCount = userStatistics.shareCount;
                userStatisticsImpressionCount = userStatistics.impressionCount;
            } else {
                userStatisticsClickCount = 0;
            }
            unredeemedRowVisibility = hasUnredeemedPoints ? 0 : 8;
            pointBalanceRowVisibility = hasPointBalance ? 0 : 8;
            // The statistics card's visibility follows this points total, not whether statistics
            // are present.
            boolean hasTotalPoints = userTotalPoints > 0;
            clickCountString = String.valueOf(userStatisticsClickCount);
            reactionCountString = String.valueOf(userStatisticsReactionCount);
            shareCountString = String.valueOf(userStatisticsShareCount);
            if((dirtyFlags & 0x6L) != 0) {
                if(hasTotalPoints) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            totalPointsVisibility = hasTotalPoints ? 0 : 8;
        } else {
            reactionCountString = null;
            shareCountString = null;
            pointBalanceString = null;
            unredeemedPointsString = null;
            pointBalanceRowVisibility = 0;
            canSharePostsVisibility = 0;
            userStatisticsImpressionCount = 0;
            totalPointsVisibility = 0;
            unredeemedRowVisibility = 0;
            clickCountString = null;
        }
        // All user-derived views are written together from the stored object. onFieldChange()
        // observes nothing, so a changed field on the same user object reaches the screen only
        // through setUser() or invalidateAll().
        if ((dirtyFlags & 0x6L) != 0) {
            this.statisticsCard.setVisibility(totalPointsVisibility);
            this.pointsCard.setVisibility(canSharePostsVisibility);
            TextViewBindingAdapter.setText(this.reactionCountText, reactionCountString);
            // The impression count goes through Utilities.setFormattedCount as a raw long. The
            // other counts are set as decimal strings.
            Utilities.setFormattedCount(this.impressionCountText, userStatisticsImpressionCount);
            this.unredeemedRow.setVisibility(unredeemedRowVisibility);
            TextViewBindingAdapter.setText(this.unredeemedPointsText, unredeemedPointsString);
            this.pointBalanceRow.setVisibility(pointBalanceRowVisibility);
            TextViewBindingAdapter.setText(this.pointBalanceText, pointBalanceString);
            TextViewBindingAdapter.setText(this.shareCountText, shareCountString);
            TextViewBindingAdapter.setText(this.clickCountText, clickCountString);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.editProfileButton.setOnClickListener(fragmentOnMySharesClickListener);
        }
    }
    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentProfileBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_profile, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfileBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws unless the root carries this layout's tag.
        if (!"layout/fragment_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProfileBinding(bindingComponent, view);
    }
    /**
     * Holds the fragment that clicks are forwarded to. setValue() returns null for a null
     * fragment, so the caller installs no listener rather than one with nothing to forward to.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private ProfileFragment value;
        public OnClickListenerImpl setValue(ProfileFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // This runs only on a listener whose setValue() received a non-null fragment, because
            // executeBindings() calls setValue() only after checking for null.
            this.value.onMySharesClick(arg0); 
        }
    }
}
