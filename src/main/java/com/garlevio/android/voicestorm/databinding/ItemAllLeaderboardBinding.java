/*
 * Shows one leaderboard row: a button that shows the leaderboard's title and holds the leaderboard
 * as its tag, plus a rank label for a member. Three setters store the member, fragment and
 * leaderboard. Each one sets its own bit in mDirtyFlags (0x1, 0x2, 0x4) and requests a rebind, and
 * invalidateAll sets bit 3. executeBindings then updates only the parts whose inputs changed: the
 * title and tag under mask 0xc, the click listener under 0xa, and the rank text and visibility
 * under 0x9. Clicks go through a reused OnClickListenerImpl that passes the clicked view to the
 * fragment's onLeaderboardClick.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemAllLeaderboardBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.Button button;
    @NonNull
    private final android.widget.TextView rankText;
    @NonNull
    private final android.widget.TableRow row;
    // variables
    @Nullable
    private com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember mMember;
    @Nullable
    private com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsFragment mFragment;
    @Nullable
    private com.garlevio.dsapi.v1.type.DsApiLeaderboard mLeaderboard;
    // listeners
    private OnClickListenerImpl mFragmentOnLeaderboardClickListener;

    public ItemAllLeaderboardBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.row = (android.widget.TableRow) bindings[0];
        this.row.setTag(null);
        this.button = (android.widget.Button) bindings[1];
        this.button.setTag(null);
        this.rankText = (android.widget.TextView) bindings[2];
        this.rankText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 3 is part of every mask in executeBindings (0x9, 0xa, 0xc), so this one bit
                // refreshes the whole row.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setMember(@Nullable com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember Member) {
        this.mMember = Member;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    public void setFragment(@Nullable com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setLeaderboard(@Nullable com.garlevio.dsapi.v1.type.DsApiLeaderboard Leaderboard) {
        this.mLeaderboard = Leaderboard;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each id routes to its setter. An unknown id returns false without touching any state,
        // and a cast throws if a non-null value has the wrong type.
        if (47 == variableId) {
            setMember((com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember) variable);
        } else if (30 == variableId) {
            setFragment((com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsFragment) variable);
        } else if (41 == variableId) {
            setLeaderboard((com.garlevio.dsapi.v1.type.DsApiLeaderboard) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String memberRankText = null;
        boolean memberIsNull = false;
        boolean memberNotNull = false;
        OnClickListenerImpl fragmentOnLeaderboardClick = null;
        java.lang.String leaderboardTitle = null;

        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember member = mMember;
        com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsFragment fragment = mFragment;
        com.garlevio.dsapi.v1.type.DsApiLeaderboard leaderboard = mLeaderboard;
        // Mask 0x9 matches either a member change or the initial pass.
        if ((dirtyFlags & 0x9L) != 0) {

                    // read (member) == null
                    memberIsNull = (member) == (null);
                    memberNotNull = (member) != (null);
                // Bits 4 and 5 are set only in this local copy to choose which branch of the rank
                // expression to compute; they never reach mDirtyFlags.
                if((dirtyFlags & 0x9L) != 0) {
                        if(memberIsNull) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                }
        }
        // Mask 0xa covers a fragment change or the initial pass. A null fragment yields a null
        // listener, which clears the button's click handler; otherwise the cached
        // OnClickListenerImpl is created on first use and pointed at the fragment.
        if ((dirtyFlags & 0xaL) != 0) {

                    // read fragment::onLeaderboardClick
                    fragmentOnLeaderboardClick = (((fragment == null) ? (null) : ((mFragmentOnLeaderboardClickListener == null) ? (mFragmentOnLeaderboardClickListener = new OnClickListenerImpl()).setValue(fragment) : mFragmentOnLeaderboardClickListener.setValue(fragment))));
        }
        if ((dirtyFlags & 0xcL) != 0) {

                // A null leaderboard leaves the title null, so the button text is cleared.
                if (leaderboard != null) {
                    // read leaderboard.title
                    leaderboardTitle = leaderboard.title;
                }
        }
        // Runs only when bit 4 was set above, meaning a member is present; for example, rank 3
        // gives "#3".
        if ((dirtyFlags & 0x10L) != 0) {

                    // read ("#") + (member.rank)
                    memberRankText = ("#") + ((member != null) ? member.rank : 0L);
        }
        // A null member gives null rank text. The else branch applies only when mask 0x9 is unset,
        // and in that case rankText is not written.
        if ((dirtyFlags & 0x9L) != 0) {

                // read (member) == null ? null : ("#") + (member.rank)
                memberRankText = ((memberIsNull) ? (null) : (memberRankText));
        }
        else {
                memberRankText = null;
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // The leaderboard is stored as the button's tag, so the view handed to
            // onLeaderboardClick carries it.
            this.button.setTag(leaderboard);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.button, leaderboardTitle);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.button.setOnClickListener(fragmentOnLeaderboardClick);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.rankText, memberRankText);
            // The label's visibility follows whether a member is present, matching the null text
            // set just above.
            com.garlevio.android.voicestorm.BindingAdapters.setVisible(this.rankText, memberNotNull);
        }
    }

    /**
     * setValue returns null for a null fragment, so the binding attaches no listener; onClick
     * relies on value having been set to a non-null fragment.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsFragment value;
        public OnClickListenerImpl setValue(com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onLeaderboardClick(arg0);        }
    }
    /* dirty flag
        bit 0: member, bit 1: fragment, bit 2: leaderboard, bit 3: initial binding
        bit 4: member present, bit 5: member missing */
    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static ItemAllLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemAllLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemAllLeaderboardBinding>inflate(inflater, com.sage.voices.R.layout.item_all_leaderboard, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemAllLeaderboardBinding bind(@NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged as this layout's root is accepted; anything else throws, and the
        // message includes the tag that was found.
        if (!"layout/item_all_leaderboard_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemAllLeaderboardBinding(bindingComponent, view);
    }
}
