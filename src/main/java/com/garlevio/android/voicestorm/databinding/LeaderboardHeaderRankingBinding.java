/*
 * Binds one leaderboard ranking row. The avatar, rank text, name and points come from a
 * DsApiLeaderboardUser, and colors, width and avatar size come from four more variables. Each
 * setter sets one bit, from 0x1 for rank to 0x10 for user, and requests a rebind.
 * executeBindings() copies the fields, records which side of each null test was taken, computes
 * colors and strings, and then applies each view update only under its own mask. When present, the
 * rank value is the text color for all three text views, and the highlight value colors the root
 * background. When either is null, the matching color is read from resources instead.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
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

public class LeaderboardHeaderRankingBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @Nullable
    private Integer mRank;
    /**
     * mProgress and mIconScale are primitives, so they are 0 until set. A full invalidation before
     * they are set passes 0 to the width and size adapters.
     */
    @Nullable
    private float mProgress;
    @Nullable
    private Integer mHighlight;
    @Nullable
    private float mIconScale;
    @Nullable
    private com.garlevio.dsapi.v1.type.DsApiLeaderboardUser mUser;
    private long mDirtyFlags = -1L;

    public LeaderboardHeaderRankingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The 5 slots are the root, the avatar and three text views, all found by tag because
        // sViewsWithIds is null.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatar = (ImageView) bindings[1];
        this.avatar.setTag(null);
        this.rankText = (TextView) bindings[2];
        this.rankText.setTag(null);
        this.nameText = (TextView) bindings[3];
        this.nameText.setTag(null);
        this.pointsText = (TextView) bindings[4];
        this.pointsText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 is part of every mask used in executeBindings(), so a full invalidation rebinds
            // every view.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * The rank stored here is used as a text color. The rank number that is displayed comes from
     * user.rank.
     */
    public void setRankNumber(@Nullable Integer Rank) {
        this.mRank = Rank;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }
    public void setWeight(float Progress) {
        this.mProgress = Progress;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(76);
        super.requestRebind();
    }
    public void setRankColor(@Nullable Integer Highlight) {
        this.mHighlight = Highlight;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public void setPictureSize(float IconScale) {
        this.mIconScale = IconScale;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public void setUser(@Nullable DsApiLeaderboardUser User) {
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ImageView avatar;
    @NonNull
    private final TextView rankText;
    @NonNull
    private final TextView nameText;
    @NonNull
    private final TextView pointsText;
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (69 == variableId) {
            setRankNumber((Integer) variable);
        } else if (76 == variableId) {
            // The value is unboxed from Float, so a null variable throws NullPointerException. The
            // picture-size branch below does the same.
            setWeight((Float) variable);
        } else if (6 == variableId) {
            setRankColor((Integer) variable);
        } else if (33 == variableId) {
            setPictureSize((Float) variable);
        } else if (44 == variableId) {
            setUser((DsApiLeaderboardUser) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Integer rank = mRank;
        float progress = mProgress;
        Integer highlight = mHighlight;
        float iconScale = mIconScale;
        DsApiLeaderboardUser user = mUser;
        boolean rankIsEmpty = false;
        boolean highlightIsEmpty = false;
        boolean userIsEmpty = false;
        Map<String,DsApiImageInfo> userProfileImages = null;
        long userId = 0L;
        String userName = null;
        String rankDisplay = null;
        String pointsDisplay = null;
        // Bits above 0x20 are never set by a setter. executeBindings() adds them to its local
        // copy to record which side of a null test was taken, so that later lines compute only
        // what that side needs. With a rank, 0x40, 0x400 and 0x1000 are set. With no rank, 0x80,
        // 0x800 and 0x2000 are set.
        if ((dirtyFlags & 0x21L) != 0) {
            rankIsEmpty = rank == null;
            if((dirtyFlags & 0x21L) != 0) {
                // Example: with a non-null rank, the flags gain 0x40, 0x400 and 0x1000, which
                // together make 0x1440, so the rankColor unbox below runs. With a null rank, only
                // the 0x80 group is added.
                dirtyFlags |= rankIsEmpty ? 0x80L : 0x40L;
                dirtyFlags |= rankIsEmpty ? 0x800L : 0x400L;
                dirtyFlags |= rankIsEmpty ? 0x2000L : 0x1000L;
            }
        }
        if ((dirtyFlags & 0x24L) != 0) {
            highlightIsEmpty = highlight == null;
            if((dirtyFlags & 0x24L) != 0) {
                // Only 0x100, the non-null side, later allows the highlight to be unboxed, so a
                // null highlight is never unboxed.
                dirtyFlags |= highlightIsEmpty ? 0x200L : 0x100L;
            }
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // These defaults stand when the user is null: points show "0", the rank string is
            // formatted with 0, the name is null and the avatar id is 0.
            long userPoints = 0L;
            long userRank = 0L;
            DsApiUser userUser = null;
            if(user != null) {
                userPoints = user.points;
                userRank = user.rank;
                userUser = user.user;
            }

            // getProfileImages() gets the whole leaderboard user, which may be null, rather than
            // the nested DsApiUser.
            userProfileImages = LeaderboardFragment.getProfileImages(user);
            userIsEmpty = (user) == null;
            // The number is converted without grouping, so 1250 points show as "1250".
            pointsDisplay = java.lang.Long.toString(userPoints);
            // The rank string comes from the leaderboard_rank_format resource, with userRank as
            // its argument, and it is read through rankText's resources.
            rankDisplay = rankText.getResources().getString(R.string.leaderboard_rank_format, userRank);

            if(userUser != null) {
                userName = userUser.displayName;
                userId = userUser.id;
            }
        }
        int highlightColor = (dirtyFlags & 0x100L) != 0 ? DynamicUtil.safeUnbox(highlight) : 0;
        // The 0x1440 bits are set only on the non-null-rank path, so a null rank is never unboxed.
        // If rank was untouched, the color section (mask 0x21) does not run either, so the unused
        // 0 does no harm.
        int rankColor = (dirtyFlags & 0x1440L) != 0 ? DynamicUtil.safeUnbox(rank) : 0;
        int rankTextColor = 0;
        int nameTextColor = 0;
        int pointsTextColor = 0;
        if ((dirtyFlags & 0x21L) != 0) {
            // Example: with rank null, all three text colors resolve to primary_text_light. With
            // rank set, all three use its int value as the color.
            nameTextColor = rankIsEmpty ? getColorFromResource(this.nameText, R.color.primary_text_light) : rankColor;
            rankTextColor = rankIsEmpty ? getColorFromResource(this.rankText, R.color.primary_text_light) : rankColor;
            pointsTextColor = rankIsEmpty ? getColorFromResource(this.pointsText, R.color.primary_text_light) : rankColor;
        }
        int backgroundColor = 0;
        if ((dirtyFlags & 0x24L) != 0) {
            backgroundColor = highlightIsEmpty ? getColorFromResource(this.rootLayout, R.color.primary_app_bar_bg_light) : highlightColor;
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // Even when the user is null and the root is passed to setInvisible, the text and
            // image below are still set, using the defaults.
            BindingAdapters.setInvisible(this.rootLayout, userIsEmpty);
            BindingAdapters.loadMappedImage(this.avatar, userProfileImages, "drawable/ic_user", (BindingAdapters.OnImageLoadedListener) null, (long) userId, BindingAdapters.transformationFor("circle"));
            TextViewBindingAdapter.setText(this.rankText, rankDisplay);
            TextViewBindingAdapter.setText(this.nameText, userName);
            TextViewBindingAdapter.setText(this.pointsText, pointsDisplay);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            // View.setBackground() exists only from API 16, so on older builds the background is
            // left unchanged.
            if (getBuildSdkInt() >= 16) {
                this.rootLayout.setBackground(Converters.convertColorToDrawable(backgroundColor));
            }
        }
        if ((dirtyFlags & 0x22L) != 0) {
            // The root's width follows mProgress relative to its parent. It is reapplied on a
            // weight change or a full invalidation.
            BindingAdapters.bindWidthToParent(this.rootLayout, progress, true);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // The avatar's size follows mIconScale under mask 0x28, which covers a picture-size
            // change or a full invalidation.
            BindingAdapters.setImageSize(this.avatar, iconScale);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // The text colors are applied only when rank changed or on a full invalidation; a user
            // change alone keeps the previous colors.
            this.rankText.setTextColor(rankTextColor);
            this.nameText.setTextColor(nameTextColor);
            this.pointsText.setTextColor(pointsTextColor);
        }
    }

    @NonNull
    public static LeaderboardHeaderRankingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged exactly "layout/leaderboard_header_ranking_0" is accepted. Anything
        // else throws.
        if (!"layout/leaderboard_header_ranking_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LeaderboardHeaderRankingBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): rank
        flag 1 (0x2L): progress
        flag 2 (0x4L): highlight
        flag 3 (0x8L): iconScale
        flag 4 (0x10L): user
        flag 5 (0x20L): invalidate all
    flag mapping end*/
}
