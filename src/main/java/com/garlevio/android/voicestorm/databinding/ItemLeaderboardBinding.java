/*
 * Binds one leaderboard row from three variables: a subtitle string, a rank Integer and a
 * leaderboard user. The user supplies the points text, the formatted rank text, the avatar and
 * whether the row is shown at all. The subtitle decides whether the standing line shows a fixed
 * string or the user's display name, and whether the subtitle line is visible. The rank picks the
 * row background. Setters set bits 1, 2 and 4, invalidateAll sets 8, and executeBindings writes
 * only views whose masks match, using bits 16 to 128 to record which ternary branches apply.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.leaderboard.LeaderboardFragment;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;

import java.util.Map;

public class ItemLeaderboardBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final TextView pointsView;
    @NonNull
    public final TextView rankView;
    @NonNull
    private final ImageView avatarView;
    @NonNull
    private final TextView standingView;
    @Nullable
    private String mSubtitle;
    @Nullable
    private Integer mRank;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private DsApiLeaderboardUser mLeaderboardUser;
    /**
     * -1 until the constructor's invalidateAll sets it to 8, the full-rebind bit.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final TextView subtitleView;

    public ItemLeaderboardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots, 0 to 5: root, rank, avatar, standing, subtitle and points, matching the casts
        // below.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.pointsView = (TextView) bindings[5];
        this.pointsView.setTag(null);
        this.rankView = (TextView) bindings[1];
        this.rankView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatarView = (ImageView) bindings[2];
        this.avatarView.setTag(null);
        this.standingView = (TextView) bindings[3];
        this.standingView.setTag(null);
        this.subtitleView = (TextView) bindings[4];
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 lies in every mask executeBindings tests (9, 10, 12, 13), so all views are
            // rewritten.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public void setSubtitle(@Nullable String subtitle) {
        this.mSubtitle = subtitle;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    public void setRank(@Nullable Integer rank) {
        this.mRank = rank;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    public void setLeaderboardUser(@Nullable DsApiLeaderboardUser leaderboardUser) {
        this.mLeaderboardUser = leaderboardUser;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    /**
     * Dispatches by the same ids the setters announce; unknown ids return false and a value of the
     * wrong type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (43 == variableId) {
            setSubtitle((String) variable);
        } else if (31 == variableId) {
            setRank((Integer) variable);
        } else if (44 == variableId) {
            setLeaderboardUser((DsApiLeaderboardUser) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        long points = 0;
        String subtitle = this.mSubtitle;
        Integer rank = this.mRank;
        boolean rankMissing = false;
        boolean hasSubtitle = false;
        long rankValue = 0;
        DsApiLeaderboardUser leaderboardUser = this.mLeaderboardUser;
        DsApiUser user = null;
        // Mask 13 is subtitle, user or full rebind, the inputs of the standing text; bit 32 marks
        // a subtitle present, 16 absent.
        if ((dirtyFlags & 13) != 0) {
            hasSubtitle = subtitle != null;
            if ((dirtyFlags & 13) != 0) {
                if (hasSubtitle) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
        }
        // Mask 10 is rank or full rebind; bit 128 marks a null rank, 64 a present one.
        if ((dirtyFlags & 10) != 0) {
            rankMissing = rank == null;
            if ((dirtyFlags & 10) != 0) {
                if (rankMissing) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
        }
        long userId;
        boolean hasUser;
        String pointsText;
        String rankText;
        Map<String, DsApiImageInfo> profileImages;
        // Mask 12 is user or full rebind. With a null user, points and rank stay 0, so pointsText
        // is "0", the rank text is formatted with 0, userId is 0 and the row is hidden.
        if ((dirtyFlags & 12) != 0) {
            if (leaderboardUser != null) {
                points = leaderboardUser.points;
                rankValue = leaderboardUser.rank;
                user = leaderboardUser.user;
            }
            profileImages = LeaderboardFragment.getProfileImages(leaderboardUser);
            hasUser = leaderboardUser != null;
            pointsText = Long.toString(points);
            // The rank shown as text comes from the leaderboard user, not from the rank variable,
            // and is formatted through a string resource.
            rankText = this.rankView.getResources().getString(R.string.leaderboard_rank_format, Long.valueOf(rankValue));
            if (user != null) {
                userId = user.id;
            } else {
                userId = 0;
            }
        } else {
            hasUser = false;
            userId = 0;
            pointsText = null;
            rankText = null;
            profileImages = null;
        }
        String displayName;
        // The name is needed only when there is no subtitle. The user is read again from
        // leaderboardUser because the block above may not have run: a subtitle-only change leaves
        // user null.
        if ((dirtyFlags & 16) != 0) {
            DsApiUser user2 = leaderboardUser != null ? leaderboardUser.user : user;
            displayName = LeaderboardFragment.getDisplayName(getRoot().getContext(), user2);
        } else {
            displayName = null;
        }
        // Read only when rank is non-null; its int value is used directly as a color.
        int rankColor = (dirtyFlags & 64) != 0 ? DynamicUtil.safeUnbox(rank) : 0;
        // Example: subtitle "Top 10" puts the leaderboard_my_standing string in the standing view
        // and "Top 10" in the subtitle view; a null subtitle puts the user's display name there
        // and hides the subtitle view.
        String text = (dirtyFlags & 13) != 0
                ? hasSubtitle ? this.standingView.getResources().getString(R.string.leaderboard_my_standing) : displayName
                : null;
        // A null rank falls back to the app_bg color resource; otherwise the rank's int becomes
        // the background color, wrapped in a ColorDrawable below.
        int standingColor = (dirtyFlags & 10) != 0
                ? rankMissing ? getColorFromResource(this.rootLayout, R.color.app_bg) : rankColor
                : 0;
        if ((dirtyFlags & 12) != 0) {
            TextViewBindingAdapter.setText(this.pointsView, pointsText);
            TextViewBindingAdapter.setText(this.rankView, rankText);
            // The whole row is hidden when there is no leaderboard user.
            BindingAdapters.setVisible(this.rootLayout, hasUser);
            // Loads the avatar from the user's image map with a circle transformation, falling
            // back to drawable/ic_user; userId is passed along, 0 when there is no user.
            BindingAdapters.loadMappedImage(this.avatarView, profileImages, "drawable/ic_user", (BindingAdapters.OnImageLoadedListener) null, userId, BindingAdapters.transformationFor("circle"));
        }
        if ((dirtyFlags & 10) != 0) {
            ViewBindingAdapter.setBackground(this.rootLayout, Converters.convertColorToDrawable(standingColor));
        }
        if ((dirtyFlags & 13) != 0) {
            TextViewBindingAdapter.setText(this.standingView, text);
        }
        // Mask 9 (subtitle or full rebind) is a subset of 13, so hasSubtitle has always been
        // computed by the time it is used here; a null subtitle hides the line.
        if ((dirtyFlags & 9) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
            BindingAdapters.setVisible(this.subtitleView, hasSubtitle);
        }
    }

    /**
     * Inflates item_leaderboard with the default binding component.
     */
    @NonNull
    public static ItemLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemLeaderboardBinding) DataBindingUtil.inflate(inflater, R.layout.item_leaderboard, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemLeaderboardBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged for this layout is accepted; anything else throws.
        if ("layout/item_leaderboard_0".equals(view.getTag())) {
            return new ItemLeaderboardBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
