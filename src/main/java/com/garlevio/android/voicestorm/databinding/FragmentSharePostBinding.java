/*
 * Binds the share-post layout, which has three channel rows (twitter, facebook and other), each
 * with a label and an icon button. The constructor maps 27 slots into view references and creates
 * six click listeners numbered 1 to 6. Each listener routes its number back to
 * _internalCallbackOnClick, which forwards the click to the current fragment's label or icon
 * handler and does nothing while no fragment is set. Setters store variables and set dirty bits
 * under a lock on the binding. executeBindings clears those bits; on a full rebind it attaches the
 * listeners and sizes the labels, and on a full rebind or a reactionType change it decides which
 * of two frames is visible.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.customviews.AccentColorButton;
import com.garlevio.android.voicestorm.customviews.TwitterCharProgressView;
import com.garlevio.android.voicestorm.sharepost.ShareViewFragment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.sage.voices.R;

public class FragmentSharePostBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    /**
     * Each listener wraps a fixed source id: twitterLabel 1, facebookLabel 2, otherLabel 3,
     * twitterButton 4, facebookButton 5 and otherButton 6. These ids pick the branch in
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener twitterButtonListener;
    @Nullable
    private final android.view.View.OnClickListener otherLabelListener;
    @Nullable
    private final android.view.View.OnClickListener facebookLabelListener;
    @Nullable
    private final android.view.View.OnClickListener otherButtonListener;
    @Nullable
    private final android.view.View.OnClickListener twitterLabelListener;
    @Nullable
    private final android.view.View.OnClickListener facebookButtonListener;

    static {
        // Ids here fill slots 9 to 26. Slots 0 to 8 hold the root frame, channelFrame, the three
        // labels, otherFrame and the three buttons, whose tags the constructor clears after
        // mapping.
        viewsWithIds.put(R.id.share_channels_list, 9);
        viewsWithIds.put(R.id.comment_layout_container, 10);
        viewsWithIds.put(R.id.twitter_comment_container, 11);
        viewsWithIds.put(R.id.twitter_comment_text, 12);
        viewsWithIds.put(R.id.facebook_comment_container, 13);
        viewsWithIds.put(R.id.facebook_comment_text, 14);
        viewsWithIds.put(R.id.other_comment_container, 15);
        viewsWithIds.put(R.id.other_comment_text, 16);
        viewsWithIds.put(R.id.share_reaction_edit, 17);
        viewsWithIds.put(R.id.tool_tip_anchor_view, 18);
        viewsWithIds.put(R.id.twitter_char_progress_view, 19);
        viewsWithIds.put(R.id.bottom_layout_container, 20);
        viewsWithIds.put(R.id.twitter_icon_container, 21);
        viewsWithIds.put(R.id.facebook_icon_container, 22);
        viewsWithIds.put(R.id.other_icon_container, 23);
        viewsWithIds.put(R.id.extra_channel_text, 24);
        viewsWithIds.put(R.id.share_button, 25);
        viewsWithIds.put(R.id.share_progress, 26);
    }

    public final RelativeLayout bottomLayoutContainer;
    public final LinearLayout commentLayoutContainer;
    public final TextView extraChannelText;
    public final RelativeLayout facebookCommentContainer;
    public final EditText facebookCommentText;
    public final ImageButton facebookButton;
    public final LinearLayout facebookIconContainer;
    public final TextView facebookLabel;

    public final RelativeLayout otherCommentContainer;
    public final EditText otherCommentText;
    public final ImageButton otherButton;
    public final LinearLayout otherIconContainer;
    public final TextView otherLabel;
    public final FrameLayout otherFrame;
    public final AccentColorButton shareButton;
    public final LinearLayout channelsList;
    public final ProgressBar shareProgress;
    public final EditText reactionEdit;
    public final FrameLayout channelFrame;
    public final View toolTipAnchor;
    public final TwitterCharProgressView twitterCharProgress;
    public final RelativeLayout twitterCommentContainer;
    public final EditText twitterCommentText;
    public final ImageButton twitterButton;
    public final LinearLayout twitterIconContainer;
    public final TextView twitterLabel;
    @NonNull
    private final FrameLayout rootFrame;

    @Nullable
    private Boolean shareEnabled;
    @Nullable
    private ShareViewFragment fragment;
    @Nullable
    private DsApiEnums.ProviderReactionTypeEnum reactionType;
    // dirty bits: 0x2 fragment changed, 0x8 reactionType changed, 0x10 full rebind
    private long mDirtyFlags = -1L;

    public FragmentSharePostBinding(@NonNull DataBindingComponent bindingComponent,
                                    @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array has 27 slots, indices 0 to 26, so it covers the highest slot, 26, for
        // share_progress.
        final Object[] bindings = mapBindings(bindingComponent, root, 27, includedLayouts, viewsWithIds);
        this.bottomLayoutContainer = (RelativeLayout) bindings[20];
        this.commentLayoutContainer = (LinearLayout) bindings[10];
        this.extraChannelText = (TextView) bindings[24];
        this.facebookCommentContainer = (RelativeLayout) bindings[13];
        this.facebookCommentText = (EditText) bindings[14];
        this.facebookButton = (ImageButton) bindings[7];
        this.facebookButton.setTag(null);
        this.facebookIconContainer = (LinearLayout) bindings[22];
        this.facebookLabel = (TextView) bindings[3];
        this.facebookLabel.setTag(null);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.otherCommentContainer = (RelativeLayout) bindings[15];
        this.otherCommentText = (EditText) bindings[16];
        this.otherButton = (ImageButton) bindings[8];
        this.otherButton.setTag(null);
        this.otherIconContainer = (LinearLayout) bindings[23];
        this.otherLabel = (TextView) bindings[4];
        this.otherLabel.setTag(null);
        this.otherFrame = (FrameLayout) bindings[5];
        this.otherFrame.setTag(null);
        this.shareButton = (AccentColorButton) bindings[25];
        this.channelsList = (LinearLayout) bindings[9];
        this.shareProgress = (ProgressBar) bindings[26];
        this.reactionEdit = (EditText) bindings[17];
        this.channelFrame = (FrameLayout) bindings[1];
        this.channelFrame.setTag(null);
        this.toolTipAnchor = (View) bindings[18];
        this.twitterCharProgress = (TwitterCharProgressView) bindings[19];
        this.twitterCommentContainer = (RelativeLayout) bindings[11];
        this.twitterCommentText = (EditText) bindings[12];
        this.twitterButton = (ImageButton) bindings[6];
        this.twitterButton.setTag(null);
        this.twitterIconContainer = (LinearLayout) bindings[21];
        this.twitterLabel = (TextView) bindings[2];
        this.twitterLabel.setTag(null);
        setRootTag(root);
        // listeners
        twitterButtonListener = new OnClickListener(this, 4);
        otherLabelListener = new OnClickListener(this, 3);
        facebookLabelListener = new OnClickListener(this, 2);
        otherButtonListener = new OnClickListener(this, 6);
        twitterLabelListener = new OnClickListener(this, 1);
        facebookButtonListener = new OnClickListener(this, 5);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The full-rebind bit alone is enough, because both masks tested in executeBindings
            // (0x10 and 0x18) include it.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setShareEnabled(@Nullable Boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public void setFragment(@Nullable ShareViewFragment fragment) {
        this.fragment = fragment;
        synchronized (this) {
            // No mask in executeBindings includes 0x2, so this pass updates no views. Clicks still
            // reach the new fragment because the callback reads the field each time it runs.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setReactionType(@Nullable DsApiEnums.ProviderReactionTypeEnum reactionType) {
        this.reactionType = reactionType;
        synchronized (this) {
            // For example, flags 0x8 give 0x8 & 0x18 nonzero but 0x8 & 0x10 zero, so visibility is
            // recomputed without reattaching the listeners.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 82, 30 and 59 route to the three setters, and any other id returns false. A value of
        // the wrong type makes the cast throw ClassCastException.
        if (82 == variableId) {
            setShareEnabled((Boolean) variable);
        }
        else if (30 == variableId) {
            setFragment((ShareViewFragment) variable);
        }
        else if (59 == variableId) {
            setReactionType((DsApiEnums.ProviderReactionTypeEnum) variable);
        }
        else {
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
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and zeroing the flags under the lock keeps a bit set by a concurrent setter
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ShareViewFragment fragment = this.fragment;
        DsApiEnums.ProviderReactionTypeEnum reactionType = this.reactionType;

        // Both defaults stay false unless mask 0x18 matches, and they are only applied to views
        // under that same test, so the defaults themselves never reach a view.
        boolean reactionTypeViewVisible = false;
        boolean channelsViewVisible = false;
        if ((dirtyFlags & 0x18L) != 0) {
            // Exactly one frame is shown. A non-null reactionType shows otherFrame and hides
            // channelFrame, and null does the reverse.
            reactionTypeViewVisible = reactionType != null;
            channelsViewVisible = reactionType == null;
        }
        // Listeners and the label dimension of 40 depend on no variable, so they are applied only
        // on a full rebind.
        if ((dirtyFlags & 0x10L) != 0) {
            this.facebookButton.setOnClickListener(facebookButtonListener);
            this.facebookLabel.setOnClickListener(facebookLabelListener);
            BindingAdapters.applyDimension(this.facebookLabel, 40);
            this.otherButton.setOnClickListener(otherButtonListener);
            this.otherLabel.setOnClickListener(otherLabelListener);
            BindingAdapters.applyDimension(this.otherLabel, 40);
            this.twitterButton.setOnClickListener(twitterButtonListener);
            this.twitterLabel.setOnClickListener(twitterLabelListener);
            BindingAdapters.applyDimension(this.twitterLabel, 40);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            BindingAdapters.setVisible(this.otherFrame, reactionTypeViewVisible);
            BindingAdapters.setVisible(this.channelFrame, channelsViewVisible);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // localize variables for thread safety
        ShareViewFragment fragment = this.fragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;


        // The null check and the later call both use the single read of the fragment field above.
        fragmentJavaLangObjectNull = (fragment) != (null);
        // Label clicks (1 to 3) call onChannelLabelClick with no argument saying which label was
        // clicked. Icon clicks (4 to 6) pass the clicked view to onChannelIconClick.
        switch (sourceId) {
            // channel labels
            case 1:
            case 2:
            case 3:
                if (fragmentJavaLangObjectNull) {
                    fragment.onChannelLabelClick();
                }
                break;
            // channel icon buttons
            case 4:
            case 5:
            case 6:
                if (fragmentJavaLangObjectNull) {
                    fragment.onChannelIconClick(view);
                }
                break;
            // Ids outside 1 to 6 are ignored.
            default:
                break;
        }
    }

    @NonNull
    public static FragmentSharePostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSharePostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates R.layout.fragment_share_post and returns the binding it creates
        // for that layout.
        return (FragmentSharePostBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_share_post, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSharePostBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must carry the tag "layout/fragment_share_post_0". Any other tag, including
        // null, throws RuntimeException before the constructor runs.
        if (!"layout/fragment_share_post_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSharePostBinding(bindingComponent, view);
    }
}
