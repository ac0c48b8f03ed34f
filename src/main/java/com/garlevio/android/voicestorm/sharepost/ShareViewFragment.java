/*
 * Runs a screen that either shares a post to several of the user's channels with a chosen
 * schedule, or sends one reaction (like, comment or share) to the post's own provider.
 * onCreateView reads the reaction type, reason and activity id from the arguments, loads the
 * cached post and the user's channels into channelsById, and then either launches an add-channel
 * screen or builds the channel chips, the per-platform comment cards and the tooltips. Every later
 * step reads channelHolders, which updateSelectedChannels rebuilds each time the selection
 * changes, including after results from the channel screens arrive in onActivityResult. The share
 * button leads to submitReaction or to a schedule sheet that ends in shareWithSchedule. The task
 * fragment's answer comes back through onReactionComplete or onShareComplete, which set the
 * activity result and finish the activity.
 */
package com.garlevio.android.voicestorm.sharepost;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.ScheduledOptionsDialogFragment;
import com.garlevio.android.voicestorm.channel.AddChannelActivity;
import com.garlevio.android.voicestorm.channel.ChannelHelperFragment;
import com.garlevio.android.voicestorm.channel.ChannelTaskFragment;
import com.garlevio.android.voicestorm.customviews.BottomSheetFragment;
import com.garlevio.android.voicestorm.databinding.FragmentSharePostBinding;
import com.garlevio.android.voicestorm.databinding.ItemAddChannelHorizontalBinding;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostShareCommentRules;
import com.garlevio.dsapi.v1.type.DsApiProviderReaction;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Serves as the share button's click listener and as the dialog callback for the custom schedule
 * dialog, so onClick routes by view id and onDialogButtonPressed routes by request code.
 */
public class ShareViewFragment extends ChannelHelperFragment implements View.OnClickListener, GenericDialogFragment.DialogCallback {
    public static final String FRAGMENT_TAG = ShareViewFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    private FragmentSharePostBinding binding;
    /**
     * collectChannelTypes fills this list and nothing here clears it, so repeated calls only
     * append types not yet present; its size picks the add-channel request code in onCreateView.
     */
    private List<String> channelTypes = new ArrayList<>();
    /**
     * Limit of the provider reaction matching reactionType. Zero means no text is required, which
     * keeps a reaction's share button enabled while the text field is empty.
     */
    private int maxCharacterLimit;
    /**
     * Display text of the matching provider reaction; it becomes the share button label in
     * reaction mode, the analytics value and part of the result messages.
     */
    private String reactionText;
    private DsApiPost post;
    /**
     * Null means a plain share with scheduling; any value switches the screen into single-reaction
     * mode.
     */
    private DsApiEnums.ProviderReactionTypeEnum reactionType;
    private DsApiEnums.UserActivityReasonEnum reason;
    /**
     * Filled from the arguments with a default of 0 and sent as a string with both reaction and
     * share requests.
     */
    private Long activityId;
    /**
     * Rebuilt from scratch by each loadChannelMap call; selected ids missing from it get no chip.
     */
    private Map<Long, DsApiUserChannel> channelsById;
    /**
     * One holder per selected id found in channelsById, kept in selection order and replaced as a
     * whole by updateSelectedChannels.
     */
    private List<SharePostChannelHolder> channelHolders;
    /**
     * May be null or empty; it is saved across recreation and handed to the channel picker.
     */
    private long[] selectedChannelIds;
    private Button shareButton;
    /**
     * Set by onAddChannel; while it is 0, closing the single-type add-channel screen (request code
     * 3) finishes the activity.
     */
    private long addedChannelId;
    /**
     * Only built by setupSuggestedTexts, in share mode, in the order Twitter, Facebook, Other;
     * that order is the order of share targets sent by shareWithSchedule.
     */
    private List<ShareTarget> shareTargets;
    private ShareTarget twitterTarget;
    private ShareTarget facebookTarget;
    private ShareTarget otherTarget;
    /**
     * Each tooltip stays null until showTooltips builds it, which is why hideTooltipsTask checks
     * both for null.
     */
    private SimpleTooltip switchTooltip;
    private SimpleTooltip addSharingTooltip;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentSharePostBinding.inflate(inflater, container, false);
        // Gives the layout's binding expressions access to this fragment, which is how public
        // methods such as onChannelIconClick, onClickChannelList and isNewShare are reached.
        binding.setFragment(this);

        Bundle args = getArgs();
        // The reaction type chosen here decides the mode for everything after it: null gives a
        // plain share, any value gives a reaction.
        reactionType = getEnumFromBundle(DsApiEnums.ProviderReactionTypeEnum.class, args, "com.garlevio.android.voicestorm.ReactionType");
        reason = getEnumFromBundle(DsApiEnums.UserActivityReasonEnum.class, args, "com.garlevio.android.voicestorm.Reason");
        // A missing id reads as 0 rather than failing.
        activityId = args.getLong("com.garlevio.android.voicestorm.ActivityId", 0);

        // set up share button
        shareButton = binding.shareButton;
        shareButton.setText(R.string.post_share);
        shareButton.setOnClickListener(this);

        // shrink the button text once the button has been laid out
        shareButton.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the button's message queue, after the current inflation pass, because
                // the measurement reads the button's typeface, text size, minimum width and
                // compound drawables.
                adjustButtonTextSize();
            }
        });

        //Twitter character limit
        post = Caches.getPost(args.getString("com.garlevio.android.voicestorm.PostId"));
        // The post comes from a cache and can be null; only the first Twitter rule's limit is
        // applied to the character counter.
        if (post != null) {
            for (DsApiPostShareCommentRules rules : post.shareCommentRules) {
                if (ChannelTypeHelper.isTwitter(rules.provider)) {
                    binding.twitterCharProgress.setTwitterCharLimit(rules.shareMaxCharacterLimit);
                    break;
                }
            }
        }

        // reaction-related fields
        binding.setReactionType(reactionType);
        // A reaction that needs text gets its share button back once some text is typed.
        binding.reactionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a channel (not set up yet, as for a restored text, or none picked) the
                // button stays as it is.
                if (reactionType != null && channelHolders != null && !channelHolders.isEmpty()) {
                    updateShareButton();
                }
            }
        });

        // When several entries share the reaction type, the last one wins. When none matches,
        // reactionText stays null and maxCharacterLimit stays 0, so updateShareButton treats the
        // reaction as needing no text.
        for (DsApiProviderReaction providerReaction : PostViewHelper.getProviderReactions(getContext(), post)) {
            // This local shadows the field, which is why the comparison below uses
            // this.reactionType.
            DsApiEnums.ProviderReactionTypeEnum reactionType = providerReaction.getReactionType();
            if (this.reactionType == reactionType) {
                this.reactionText = providerReaction.displayText;
                this.maxCharacterLimit = providerReaction.maxCharacterLimit;
            }
        }
        // if we are recreating the fragment then recover any channel selections
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_SELECTED_CHANNEL_IDS")) {
            // A saved selection overrides the defaults, so recreating the fragment keeps the
            // user's picks instead of resetting them to the post's default sharing channels.
            selectedChannelIds = savedInstanceState.getLongArray("BUNDLE_SELECTED_CHANNEL_IDS");
        }
        else {
            // otherwise start with the default sharing channels
            selectedChannelIds = ChannelTaskFragment.getDefaultSharingChannelIds(post, reactionType != null);
        }

        // channel-related bindings
        loadChannelMap();
        // loadChannelMap always assigns a new map, so the test here comes down to an empty map or,
        // in reaction mode only, no channel on the post's provider. Either way the user is sent to
        // add a channel before anything is drawn.
        if (channelsById == null || channelsById.isEmpty() || !hasChannelForProvider()) {
            Bundle extras = BundleBuilder.fromPairs()
                    .putStringList("BUNDLE_CHANNEL_TYPES", collectChannelTypes())
                    .build();
            // Exactly one eligible type uses request code 3, and the fragment registers with the
            // target callback registry so that onAddChannel can receive the new channel. Several
            // types use request code 2, whose result carries lists of added and removed ids that
            // onActivityResult merges.
            int requestCode = 3;
            if (channelTypes.size() != 1) {
                requestCode = 2;
            }else{
                VoiceStormApp.getInstance().getTargetCallbackRegistry().register(this);
            }
            startActivityForResult(
                    ActivityHelper.createActivityIntent(getContext(), ActivityHelper.ActivityType.AddChannel, extras, Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    requestCode);
        }else {
            // Only reached when usable channels exist; it builds the chips and then tries the
            // tooltips.
            refreshChannelUi();
        }
        return binding.getRoot();
    }

    /**
     * Scales the share button text down until it fits the button's minimum width.
     */
    private void adjustButtonTextSize() {
        // auto scaling adjustment
        Paint paint = new Paint();
        // The text is measured off-screen with a Paint set up like the button, so the button
        // itself is resized only once, at the end.
        Rect bounds = new Rect();
        paint.setTypeface(shareButton.getTypeface());
        float textSize = shareButton.getTextSize();
        paint.setTextSize(textSize);
        String text = getString(R.string.post_share);
        paint.getTextBounds(text, 0, text.length(), bounds);
        Drawable[] drawables = shareButton.getCompoundDrawables();
        // Width left for the text. For example, a min width of 300 px, drawable padding of 10 px
        // and a left drawable with intrinsic and minimum widths of 40 px each leave 300 - 10 - 40
        // - 40 = 210 px.
        float minWidth;
        // Index 0 of getCompoundDrawables is the left drawable; the top, right and bottom
        // drawables are not taken into account.
        if (drawables[0] != null) {
            //subtract number of pixels from drawable
            minWidth = (shareButton.getMinWidth() - shareButton.getCompoundDrawablePadding() - drawables[0].getIntrinsicWidth() - (float) drawables[0].getMinimumWidth());
        } else {
            //only subtract the drawable padding
            minWidth = shareButton.getMinWidth() - shareButton.getCompoundDrawablePadding();
        }
        //scale down text so it fits in the button
        while ((float) bounds.width() > minWidth) {
            // Shrinks the size by one pixel per pass and measures again. For example, a label 240
            // px wide at 48 px has to step down several pixels before its bounds fit the 210 px
            // computed above.
            --textSize;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        // getTextSize returns pixels, so the result is applied in pixel units; the button's
        // default unit would scale the value a second time.
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Channels come from the task fragment, filtered for reaction or share use; a null list leaves
     * the map empty, and a repeated id keeps the channel put last.
     */
    private void loadChannelMap() {
        channelsById = new HashMap<>();
        List<DsApiUserChannel> channels = ChannelTaskFragment.getChannelsForPost(post, reactionType != null);
        if (channels != null) {
            for (DsApiUserChannel channel : channels) {
                channelsById.put(channel.userChannelId, channel);
            }
        }
    }

    /**
     * Chips are rebuilt first because the tooltip checks read the label visibility and enabled
     * states that the rebuild sets.
     */
    private void refreshChannelUi() {
        setupChannels();
        showTooltips();
    }

    /**
     * After the chips are rebuilt, the picker opens by itself when there is no chip or, in
     * reaction mode, when no chip is on the post's provider.
     */
    private void setupChannels() {
        updateSelectedChannels(selectedChannelIds);
        if (channelHolders == null || channelHolders.isEmpty() || !allHoldersMatchProvider()) {
            openChannelPicker();
        }
    }

    /**
     * Sole place channelHolders is rebuilt; every path that changes the selection ends here, and
     * the methods it calls read the new holders.
     */
    private void updateSelectedChannels(long[] updatedIds) {
        // rebuild channels container
        binding.channelsList.removeAllViews();
        // Each call starts from an empty container, so chips never pile up across refreshes.
        channelHolders = new ArrayList<>();
        // A null or empty id array leaves only the add-channel label in the list.
        if (updatedIds != null && updatedIds.length > 0) {
            for (long id : updatedIds) {
                DsApiUserChannel channel = channelsById.get(id);
                if (channel != null) {
                    SharePostChannelHolder channelHolder = new SharePostChannelHolder(ShareViewFragment.this, binding.channelsList, channel);
                    channelHolders.add(channelHolder);
                    binding.channelsList.addView(channelHolder.view);
                }else{
                    Log.d("ShareViewFragment", "updateSelectedChannels: no channel");
                }
            }
        }

        // add the "Add Channel" label view, always present at the end of the list
        ItemAddChannelHorizontalBinding labelBinding = ItemAddChannelHorizontalBinding.inflate(LayoutInflater.from(getContext()), binding.channelsList, false);
        // The label gets the fragment so that its own click handler in the layout can open the
        // picker.
        labelBinding.setFragment(this);
        binding.channelsList.addView(labelBinding.getRoot());

        // The given ids are stored as passed, including ids that got no chip and a null array.
        selectedChannelIds = updatedIds;

        // Reaction mode shows a single text field and one provider icon. Share mode builds the
        // Twitter, Facebook and Other icon tabs and their suggested texts.
        if (reactionType != null) {
            configureReactionInput();
            updateHolderProviders();
        }else{
            updateChannelIcons();
            setupSuggestedTexts();
        }

        //disable share if we can't share
        updateShareButton();
    }

    /**
     * Share is off while it can't be done and, unless sharing a Twitter post, while a reaction
     * with a character limit has no text.
     */
    private void updateShareButton() {
        // Examples: in share mode only shouldDisableShare counts. A Comment with a limit of 280
        // and an empty field is disabled until text is typed. A Share of a Twitter post stays
        // enabled with an empty field, and so does a reaction whose limit is 0.
        shareButton.setEnabled(!shouldDisableShare() && (reactionType == null
                || (reactionType == DsApiEnums.ProviderReactionTypeEnum.Share && ChannelTypeHelper.isTwitter(post.provider))
                || maxCharacterLimit == 0 || binding.reactionEdit.getText().length() != 0));
    }

    /**
     * Replaces the whole selection with just addedChannelId after reloading the map, so earlier
     * picks are not kept on this path.
     */
    @Override
    protected void reloadChannels() {
        loadChannelMap();
        updateSelectedChannels(new long[]{addedChannelId});
        showTooltips();
    }

    /**
     * The post's provider is resolved through the alias table so that it can be compared with
     * channel provider names; each holder applies that filter before the icon is picked.
     */
    private void updateHolderProviders() {
        String currentProvider = PostViewHelper.resolveChannelAlias(post.provider);
        // filter the holders by the post provider
        if (channelHolders != null) {
            for (SharePostChannelHolder channelHolder : channelHolders) {
                channelHolder.applyFilter(currentProvider);
            }
        }
        // show the icon of the first checked channel
        showFirstHolderIcon();
    }

    /**
     * Returns true if at least one user channel matches the provider of the post.
     *
     * @return true if the post provider matches at least one user channel provider; false otherwise
     */
    private boolean hasChannelForProvider() {
        // In share mode this returns true without looking at the channels; in reaction mode it
        // compares each channel's provider, ignoring case, with the post's resolved provider.
        if (reactionType != null) {
            for (DsApiUserChannel channel : channelsById.values()) {
                if (channel.provider.equalsIgnoreCase(PostViewHelper.resolveChannelAlias(post.provider))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true as soon as any one chip is on the post's resolved provider, not only when all
     * chips are; in reaction mode an empty holder list gives false, which makes setupChannels open
     * the picker.
     */
    private boolean allHoldersMatchProvider() {
        if (reactionType != null) {
            for (SharePostChannelHolder holder : channelHolders) {
                if (holder.channel.provider.equalsIgnoreCase(PostViewHelper.resolveChannelAlias(post.provider))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Only a selection of exactly one chip that still needs authorisation counts; with two chips,
     * one of them needing authorisation does not trigger this.
     */
    private boolean isSingleAuthRequired() {
        if (channelHolders.size() == 1 && channelHolders.get(0).channel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired) {
            // this is an existing channel that is auth required
            return true;
        }
        return false;
    }

    /**
     * Reaction mode's counterpart to updateChannelIcons plus setupSuggestedTexts; it runs after
     * the holders exist because its last step filters them.
     */
    private void configureReactionInput() {
        // format reply text if it is Twitter
        if (reactionType == DsApiEnums.ProviderReactionTypeEnum.Comment &&
                ChannelTypeHelper.isTwitter(post.provider) && post.author != null
                && !TextUtils.isEmpty(post.author.providerUserName)) {
            // A Twitter reply is prefilled with the author's handle, so author "example" gives
            // "@example " with the cursor placed after the space; this setText also fires the
            // reaction TextWatcher.
            String at = "@";
            String replyAt = String.format("%s%s ", at, post.author.providerUserName);
            binding.reactionEdit.setText(replyAt);
            binding.reactionEdit.setSelection(binding.reactionEdit.length());
        }

        // A Like sends no text, so the field only shows the post title and is made read-only and
        // unfocusable.
        if (reactionType == DsApiEnums.ProviderReactionTypeEnum.Like) {
            // set the post title to emulate Comments
            binding.reactionEdit.setText(post != null ? post.title : null);
            // Disabling the field keeps the title from being edited; submitReaction also sends no
            // comment for a Like.
            binding.reactionEdit.setEnabled(false);
            binding.reactionEdit.setHint(null);
            binding.reactionEdit.setCursorVisible(false);
            binding.reactionEdit.setFocusable(false);
        } else {
            // Every other reaction type gets an editable field with the help hint and a visible
            // cursor.
            binding.reactionEdit.setHint(getString(R.string.help_text_reaction));
            binding.reactionEdit.setCursorVisible(true);
            binding.reactionEdit.setFocusable(true);
            // Editable reactions keep the soft keyboard shown while this window is active.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // The label becomes the reaction's display text, and all compound drawables are cleared,
        // so the share icon does not appear in reaction mode.
        shareButton.setText(reactionText);
        shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        //unless sharing a Twitter post, a reaction needs text when it has a character limit
        binding.setShareEnabled(ChannelTypeHelper.isTwitter(post.provider));
        // Same rule as updateShareButton, applied here because the text may just have been
        // prefilled: only a Share of a Twitter post skips the text check.
        if (!(reactionType == DsApiEnums.ProviderReactionTypeEnum.Share && ChannelTypeHelper.isTwitter(post.provider))) {
            shareButton.setEnabled(maxCharacterLimit == 0 || binding.reactionEdit.getText().length() != 0);
        }

        // show Twitter remaining character count if is reaction on Twitter post
        if (ChannelTypeHelper.isTwitter(post.provider) && (reactionType == null || reactionType != DsApiEnums.ProviderReactionTypeEnum.Like)) {
            // The counter tracks the reaction field for every non-Like reaction on a Twitter post;
            // otherwise it is hidden.
            binding.twitterCharProgress.attachEditText(binding.reactionEdit);
            binding.twitterCharProgress.setVisibility(View.VISIBLE);
        } else {
            binding.twitterCharProgress.setVisibility(View.GONE);
        }

        // Filters the holders by the post's provider and shows the first checked chip's icon.
        updateHolderProviders();
    }

    /**
     * Recomputed by updateChannelIcons; a value above 1 adds the divider before the Other icon and
     * allows the add-sharing tooltip.
     */
    private int shareChannelCount = 0;
    /**
     * Set to true once the Twitter field's short suggestion has been handled; no code here sets it
     * back to false, so the append and the hint suffix each happen once per fragment.
     */
    public boolean suggestionApplied = false;
    /**
     * Whether the Twitter card is the selected tab; with it selected, an empty Twitter field
     * disables share until the suggestion has been applied.
     */
    public boolean twitterSelected = false;
    /**
     * Recomputed from the chips on each updateChannelIcons call and read by the suggested-text
     * setup and the tooltip anchor choice.
     */
    public boolean hasTwitter = false;
    public boolean hasFacebook = false;
    public boolean hasOther = false;

    /**
     * Groups all chips, checked or not, into up to three icon tabs and picks the default tab.
     * Twitter always wins, then Facebook, then Other, whatever the chip order: chips [other,
     * Facebook] first pick Other and are then overridden to Facebook.
     */
    private void updateChannelIcons() {

        //Remove all
        binding.twitterIconContainer.setVisibility(View.GONE);
        // Each tab's visibility is reset before the loop so that it reflects only the current
        // chips.
        binding.facebookIconContainer.setVisibility(View.GONE);
        binding.otherIconContainer.setVisibility(View.GONE);
        List<String> otherChannels = new ArrayList<>();

        // Counters and flags are reset here because the fields outlive each rebuild.
        shareChannelCount = 0;
        hasTwitter = false;
        hasFacebook = false;
        hasOther = false;
        // 0 means no tab chosen yet; updateChannelIconSelection with 0 hides every comment card.
        int firstShareResId = 0;

        for (SharePostChannelHolder shareChannel : channelHolders) {
            // Set the icon image for Twitter
            if (ChannelTypeHelper.isTwitter(shareChannel.channel.provider)) {
                // Each Twitter chip sets the icon again and marks Twitter as the default tab.
                binding.twitterButton.setImageResource(ChannelTypeHelper.getChannelIconResId(getContext(), shareChannel.channel.provider, true));
                binding.twitterIconContainer.setVisibility(View.VISIBLE);
                shareChannelCount++;
                hasTwitter = true;
                // Assigned on every Twitter chip, which gives Twitter first priority regardless of
                // order.
                firstShareResId = R.id.twitter_icon_button;
            }
            // Set the icon image for Facebook
            else if (ChannelTypeHelper.isFacebook(shareChannel.channel.provider)) {
                // The container's visibility doubles as the seen-already flag, so only the first
                // Facebook chip is counted.
                if (binding.facebookIconContainer.getVisibility() == View.GONE) {
                    // Keeps Twitter if it was already chosen; otherwise Facebook replaces 0 or
                    // Other.
                    firstShareResId = firstShareResId == R.id.twitter_icon_button ? firstShareResId : R.id.facebook_icon_button;
                    binding.facebookButton.setImageResource(ChannelTypeHelper.getChannelIconResId(getContext(), shareChannel.channel.provider, true));
                    binding.facebookIconContainer.setVisibility(View.VISIBLE);
                    shareChannelCount++;
                    hasFacebook = true;
                }

            }
            //Other providers
            else {
                // Distinct providers only, kept in first-seen order; this order decides which two
                // icons are stacked.
                if (!otherChannels.contains(shareChannel.channel.provider)) {
                    otherChannels.add(shareChannel.channel.provider);
                }
                // Other only fills an empty choice, so both Twitter and Facebook override it.
                firstShareResId = firstShareResId == 0 ? R.id.other_icon_button : firstShareResId;
                //Do not increment if we have already had one
                if (!hasOther)
                    shareChannelCount++;
                // All Other chips together count as one tab, guarded by hasOther.
                hasOther = true;
            }
        }

        // Backgrounds depend on the count and the default tab, so they are set after the loop has
        // finished counting.
        updateIconBackgrounds(shareChannelCount, firstShareResId);

        // The Other tab shows once for any non-Twitter, non-Facebook provider.
        if (!otherChannels.isEmpty()) {
            // Two or more distinct providers get the stacked icon, which also updates the "+n"
            // text; a single provider gets its plain icon.
            if (otherChannels.size() > 1) {
                binding.otherButton.setImageDrawable(buildStackedIcon(otherChannels));
            } else {
                //Set up if only one
                binding.otherButton.setImageResource(ChannelTypeHelper.getChannelIconResId(getContext(), otherChannels.get(0), true));
                // The extra-count text belongs only to the stacked icon, so it is hidden here.
                binding.extraChannelText.setVisibility(View.GONE);
            }
            binding.otherIconContainer.setVisibility(View.VISIBLE);

        } else {
            binding.otherIconContainer.setVisibility(View.GONE);
            binding.extraChannelText.setVisibility(View.GONE);
        }
        // Selecting the default tab also updates icon tints and the share button.
        updateChannelIconSelection(firstShareResId);

    }

    /**
     * The shareChannelCount parameter shadows the field, so callers such as showFirstHolderIcon
     * can pass their own count.
     */
    private void updateIconBackgrounds(int shareChannelCount, int firstShareResId) {
        //Highlight first
        if (shareChannelCount > 1) {
            // With more than one tab, the Other container gets a left divider and 24 dp of padding
            // on both sides; otherwise it gets 8 dp on the left and no background.
            binding.otherIconContainer.setBackgroundResource(R.drawable.bg_left_vertical_divider);
            binding.otherIconContainer.setPadding(Utilities.dpToPx(getContext(), 24), 0, Utilities.dpToPx(getContext(), 24), 0);
        } else {
            binding.otherIconContainer.setBackground(null);
            binding.otherIconContainer.setPadding(Utilities.dpToPx(getContext(), 8), 0, Utilities.dpToPx(getContext(), 24), 0);
        }

        //Second line
        if (firstShareResId == R.id.twitter_icon_button) {
            // Facebook gets the divider only when Twitter is the default tab, since Twitter is
            // then present to its left.
            binding.facebookIconContainer.setBackgroundResource(R.drawable.bg_left_vertical_divider);
            binding.facebookIconContainer.setPadding(Utilities.dpToPx(getContext(), 24), 0, Utilities.dpToPx(getContext(), 24), 0);
        } else {
            binding.facebookIconContainer.setBackground(null);
            binding.facebookIconContainer.setPadding(Utilities.dpToPx(getContext(), 8), 0, Utilities.dpToPx(getContext(), 24), 0);
        }


    }

    private LayerDrawable buildStackedIcon(List<String> otherChannels) {
        // 2 for the time being
        Drawable[] drawables = new Drawable[2];
        // Fills the array back to front, so layer 0 (drawn first, underneath) is the second
        // provider and layer 1 (on top) is the first. It reads indexes 0 and 1, so the list must
        // hold at least two providers; both callers check size > 1.
        for (int i = drawables.length - 1, j = 0; i >= 0; i--, j++) {
            drawables[j] = ContextCompat.getDrawable(getContext(), ChannelTypeHelper.getChannelIconResId(getContext(), otherChannels.get(i), true));
        }
        // LayerDrawable draws its layers in array order.
        LayerDrawable icon = new LayerDrawable(drawables);

        // Now add the inset one by one
        int size = drawables.length;
        // With two layers only layer 1 is inset, 20 raw pixels from the right, which leaves the
        // right edge of the lower icon showing.
        for (int i = size - 1; i > 0; i--) {
            // 20px between layers
            icon.setLayerInset(i, 0, 0, i * 20, 0);
        }

        // Providers beyond the two drawn are shown as a count; for example four providers give
        // "+2".
        int extraCount = otherChannels.size() - size;
        // This method also sets the extra-count view's visibility, so each caller changes that
        // view as a side effect.
        if (extraCount > 0) {
            binding.extraChannelText.setVisibility(View.VISIBLE);
            binding.extraChannelText.setText("+" + extraCount);
        } else {
            binding.extraChannelText.setVisibility(View.GONE);
        }

        return icon;
    }

    /**
     * Reaction-mode icon: only the Other tab is shown, with the icon of the first checked chip;
     * with no checked chip, the containers keep their current state.
     */
    private void showFirstHolderIcon() {
        // iterate the holders until one is selected
        for (SharePostChannelHolder channelHolder : channelHolders) {
            // Stops at the first checked holder, in selection order.
            if (channelHolder.isChecked()) {
                binding.twitterIconContainer.setVisibility(View.GONE);
                binding.facebookIconContainer.setVisibility(View.GONE);
                binding.otherIconContainer.setVisibility(View.VISIBLE);
                binding.otherButton.setImageResource(ChannelTypeHelper.getChannelIconResId(getContext(), channelHolder.channel.provider, true));
                binding.extraChannelText.setVisibility(View.GONE);
                break;
            }
        }

        // Passing 0 and Other resets both containers to the single-tab look, with no dividers and
        // 8 dp left padding.
        updateIconBackgrounds(0, R.id.other_icon_button);

    }

    /**
     * Fills the three comment cards from the post's suggested texts according to two community
     * settings, then attaches the watchers that manage the cycle labels and the Twitter
     * suggestion. It reads hasTwitter, hasFacebook and hasOther, so it must run after
     * updateChannelIcons.
     */
    private void setupSuggestedTexts() {
        // Keeps the soft keyboard open, as in reaction mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // New targets replace any previous ones, so their indexes and text lists start fresh.
        shareTargets = new ArrayList<>();
        twitterTarget = new ShareTarget(binding, "TWITTER");
        shareTargets.add(twitterTarget);
        facebookTarget = new ShareTarget(binding, "FACEBOOK");
        shareTargets.add(facebookTarget);
        otherTarget = new ShareTarget(binding, "OTHER");
        shareTargets.add(otherTarget);

        // Configure the single or double text entry fields
        if (!isSuggestedShareTextEnabled() && !isFacebookSuggestedEnabled()) {
            // config 1: clear any suggested text and set field visibility
            for (ShareTarget shareTarget : shareTargets) {
                // With both settings off, every label is hidden and no field is prefilled; the
                // last branch below also covers the case where only the Facebook setting is on.
                shareTarget.setSuggestedTexts(null, null);
            }
        } else if (isSuggestedShareTextEnabled() && !isFacebookSuggestedEnabled()) {
            // config 2: suggested text for other channels only
            if (hasTwitter) {
                // Twitter never receives the long suggestions; its hint carries the short text
                // instead, and the watcher below may append that text.
                twitterTarget.setSuggestedTexts(null, null);
                binding.twitterCommentText.setHint(buildSuggestedHint());
            }
            if (hasOther) {
                // Other and Facebook get the full list plus the short text; see setSuggestedTexts
                // for how the two are merged.
                otherTarget.setSuggestedTexts(post.suggestedShareTextList, post.suggestedShareText);
            }
            // With the Facebook setting off, the Facebook card is cleared whether or not a
            // Facebook chip exists.
            facebookTarget.setSuggestedTexts(null, null);
        } else {
            // config 3: suggested text for other and Facebook channels
            if (hasTwitter) {
                twitterTarget.setSuggestedTexts(null, null);
                binding.twitterCommentText.setHint(buildSuggestedHint());
            }
            if (hasOther) {
                otherTarget.setSuggestedTexts(post.suggestedShareTextList, post.suggestedShareText);
            }
            if (hasFacebook) {
                facebookTarget.setSuggestedTexts(post.suggestedShareTextList, post.suggestedShareText);
            }
        }

        // A new watcher is attached on every call; none is removed here except the Twitter one,
        // which removes itself.
        binding.twitterCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text triggers the suggestion step; clearing the field does
                // nothing.
                if (s.length() > 0) {
                    // The change is posted rather than done inline because setting the text inside
                    // onTextChanged would re-enter this watcher during the edit.
                    binding.twitterCommentText.post(() -> {
                        // Removing the watcher makes this a one-time step, so later typing is left
                        // alone.
                        binding.twitterCommentText.removeTextChangedListener(this);
                        //Add in missing short suggested text
                        if (!TextUtils.isEmpty(post.shortSuggestedShareText)) {
                            // Several runnables can be queued before the first one runs; this flag
                            // keeps a second one from appending the suggestion again.
                            if(!suggestionApplied) {
                                // The short text is appended after what the user typed; for
                                // example "G" with short text "#tag" becomes "G #tag".
                                binding.twitterCommentText.setText(s + " " + post.shortSuggestedShareText);
                                // The cursor stays at the end of the user's own text, before the
                                // appended suggestion, so typing continues where it left off.
                                binding.twitterCommentText.setSelection(s.length());
                            }
                        }

                        // Set even when there is no short text, so the hint loses its suffix and
                        // an empty Twitter field stops blocking share.
                        suggestionApplied = true;
                        binding.twitterCommentText.setHint(buildSuggestedHint());
                        // Recomputed here because the flag just changed what shouldDisableShare
                        // returns.
                        binding.shareButton.setEnabled(!shouldDisableShare());
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The character counter follows the Twitter comment field in share mode.
        binding.twitterCharProgress.attachEditText(binding.twitterCommentText);

        // The Twitter label starts disabled, since Twitter has no long suggestions to cycle
        // through.
        twitterTarget.setTargetEnabled(false);


        binding.facebookCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The Facebook label stays enabled unless there is exactly one suggestion and the
                // field still holds it word for word; with list ["A"], the field "A" disables it
                // and "AB" enables it again, so a tap restores "A".
                if (post.suggestedShareText != null && post.suggestedShareTextList != null && post.suggestedShareTextList.size() != 0) {
                    facebookTarget.setTargetEnabled(post.suggestedShareTextList.size() <= 1 && post.suggestedShareText.equals(binding.facebookCommentText.getText().toString()) ? false : true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // BackgroundColorSpans are stripped after every change, so highlighted text never
                // stays in the field.
                Utilities.removeSpans(s, BackgroundColorSpan.class);
            }
        });
        // Starting state: the label is enabled only when there is more than one suggestion to
        // cycle through.
        facebookTarget.setTargetEnabled(post.suggestedShareTextList != null && post.suggestedShareTextList.size() > 1);
        binding.otherCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (post.suggestedShareText != null && post.suggestedShareTextList != null && post.suggestedShareTextList.size() != 0) {
                    // Same rule as the Facebook watcher, written the other way round: enabled with
                    // several suggestions or when the text differs from the suggested text.
                    otherTarget.setTargetEnabled(post.suggestedShareTextList.size() > 1 || !post.suggestedShareText.equals(binding.otherCommentText.getText().toString()) ? true : false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Utilities.removeSpans(s, BackgroundColorSpan.class);
            }
        });
        // Same starting rule as Facebook.
        otherTarget.setTargetEnabled(post.suggestedShareTextList != null && post.suggestedShareTextList.size() > 1);

    }

    /**
     * One tab's suggested text and label, chosen by the platform string "TWITTER", "FACEBOOK" or
     * "OTHER", all working on the outer fragment's binding; other strings do nothing in the
     * setters and fall back to the Other views in the getters.
     */
    private class ShareTarget {
        private String platform;
        private List<String> suggestedTexts;
        /**
         * Index picked at random by setSuggestedTexts; setTargetText copies it into the platform
         * index that cycleText then advances.
         */
        private int textIndex;
        /**
         * Only the index matching this target's platform is used.
         */
        private int twitterIndex, facebookIndex, otherIndex;
        private FragmentSharePostBinding binding;

        ShareTarget(FragmentSharePostBinding binding, String platform) {
            this.binding = binding;
            this.platform = platform;
        }

        /**
         * Only called from setSuggestedTexts with an entry from the list, and the cursor is placed
         * at the end of the new text.
         */
        void setTargetText(String targetText) {
            switch (platform) {
                case "TWITTER":
                    binding.twitterCommentText.setText(targetText);
                    twitterIndex = textIndex;
                    binding.twitterCommentText.setSelection(targetText.length());
                    break;
                case "FACEBOOK":
                    binding.facebookCommentText.setText(targetText);
                    facebookIndex = textIndex;
                    binding.facebookCommentText.setSelection(targetText.length());
                    break;
                case "OTHER":
                    binding.otherCommentText.setText(targetText);
                    otherIndex = textIndex;
                    binding.otherCommentText.setSelection(targetText.length());
                    break;
                default:
                    break;
            }
        }

        /**
         * A disabled label is drawn in the lines color instead of primary gray. showTooltips runs
         * again afterwards because its condition reads these enabled states.
         */
        void setTargetEnabled(boolean enabled) {
            switch (platform) {
                case "TWITTER":
                    binding.twitterLabel.setEnabled(enabled);
                    binding.twitterLabel.setTextColor(enabled ? ContextCompat.getColor(getContext(), R.color.primary_gray) : ContextCompat.getColor(getContext(), R.color.lines));
                    break;
                case "FACEBOOK":
                    binding.facebookLabel.setEnabled(enabled);
                    binding.facebookLabel.setTextColor(enabled ? ContextCompat.getColor(getContext(), R.color.primary_gray) : ContextCompat.getColor(getContext(), R.color.lines));
                    break;
                case "OTHER":
                    binding.otherLabel.setEnabled(enabled);
                    binding.otherLabel.setTextColor(enabled ? ContextCompat.getColor(getContext(), R.color.primary_gray) : ContextCompat.getColor(getContext(), R.color.lines));
                    break;
                default:
                    break;
            }

            //Re-attempt
            showTooltips();

        }

        /**
         * A hidden label means the target has no suggested texts, and hasVisibleShareTarget treats
         * that as nothing to show the switch tooltip on.
         */
        void setTargetVisible(boolean visible) {
            switch (platform) {
                case "TWITTER":
                    binding.twitterLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
                    break;
                case "FACEBOOK":
                    binding.facebookLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
                    break;
                case "OTHER":
                    binding.otherLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        }


        /**
         * Merges the long texts and the short text into one list and shows a random entry.
         */
        void setSuggestedTexts(List<String> longTexts, String shortText) {
                // A non-empty longTexts is used as is, not copied, so adding the short text below
                // also adds it to the caller's list, which the watchers' size checks then see.
                if (longTexts != null && !longTexts.isEmpty()) {
                    suggestedTexts = longTexts;
                } else {
                    suggestedTexts = new ArrayList<>();
                }
                // The short text is added once, at the end; for example ["A","B"] and "C" give
                // ["A","B","C"], while ["A","C"] and "C" stay unchanged.
                if (!TextUtils.isEmpty(shortText) && !suggestedTexts.contains(shortText)) {
                    suggestedTexts.add(shortText);
                }
                // An empty result is turned into null so that cycleText and the visibility check
                // treat it as nothing to show.
                if (suggestedTexts.isEmpty()) {
                    suggestedTexts = null;
                }
                if (suggestedTexts != null && !suggestedTexts.isEmpty()) {
                    // start with a random text if possible
                    textIndex = (new Random()).nextInt(suggestedTexts.size());
                    // The random start index lies in [0, size); for three texts, 0, 1 or 2.
                    setTargetText(suggestedTexts.get(textIndex));
                }
            // The label is visible exactly when there is at least one text.
            setTargetVisible(suggestedTexts != null && suggestedTexts.size() > 0);
        }

        /**
         * Text sent with this target's channels; an unknown platform reads the Other field.
         */
        String getTargetText() {
            switch (platform) {
                case "TWITTER":
                    return binding.twitterCommentText.getText().toString();
                case "FACEBOOK":
                    return binding.facebookCommentText.getText().toString();
                case "OTHER":
                default:
                    return binding.otherCommentText.getText().toString();
            }
        }

        /**
         * Pre-increments this platform's index modulo the list size; for three texts with
         * otherIndex 2, the next index is 3 % 3 = 0, so the first text comes back. A single text
         * is simply set again.
         */
        void cycleText() {
            if (suggestedTexts != null && !suggestedTexts.isEmpty()) {
                switch (platform) {
                    case "TWITTER":
                        binding.twitterCommentText.setText(suggestedTexts.size() > 1 ? suggestedTexts.get(++twitterIndex % suggestedTexts.size()) : suggestedTexts.get(0));
                        binding.twitterCommentText.setSelection(binding.twitterCommentText.getText().length());
                        break;
                    case "FACEBOOK":
                        binding.facebookCommentText.setText(suggestedTexts.size() > 1 ? suggestedTexts.get(++facebookIndex % suggestedTexts.size()) : suggestedTexts.get(0));
                        binding.facebookCommentText.setSelection(binding.facebookCommentText.getText().length());
                        break;
                    case "OTHER":
                    default:
                        binding.otherCommentText.setText(suggestedTexts.size() > 1 ? suggestedTexts.get(++otherIndex % suggestedTexts.size()) : suggestedTexts.get(0));
                        binding.otherCommentText.setSelection(binding.otherCommentText.getText().length());
                }
            }
        }

        /**
         * These codes are the same ones getChannelsForTarget switches on: 1 Twitter, 2 neither
         * Twitter nor Facebook, 3 Facebook.
         */
        int getShareTypeCode() {
            switch (platform) {
                case "TWITTER":
                    return 1;
                case "FACEBOOK":
                    return 3;
                case "OTHER":
                default:
                    return 2;
            }
        }

        /**
         * shareWithSchedule sends only the targets whose icon tab is visible.
         */
        boolean isIconVisible() {
            switch (platform) {
                case "TWITTER":
                    return binding.twitterIconContainer.getVisibility() == View.VISIBLE ? true : false;
                case "FACEBOOK":
                    return binding.facebookIconContainer.getVisibility() == View.VISIBLE ? true : false;
                case "OTHER":
                default:
                    //Other is the default
                    return binding.otherIconContainer.getVisibility() == View.VISIBLE ? true : false;
            }
        }

        /**
         * True only for the comment card of the selected tab, so onChannelLabelClick cycles just
         * that one.
         */
        boolean isChannelVisible() {
            switch (platform) {
                case "TWITTER":
                    return binding.twitterCommentContainer.getVisibility() == View.VISIBLE ? true : false;
                case "FACEBOOK":
                    return binding.facebookCommentContainer.getVisibility() == View.VISIBLE ? true : false;
                case "OTHER":
                default:
                    //Other is the default
                    return binding.otherCommentContainer.getVisibility() == View.VISIBLE ? true : false;
            }
        }
    }

    /**
     * Two reasons block sharing: the only chip still needs authorisation, or the Twitter tab is
     * selected with an empty field and the suggestion not yet applied.
     */
    private boolean shouldDisableShare() {
        return (isSingleAuthRequired() || (twitterSelected && !suggestionApplied && TextUtils.isEmpty(binding.twitterCommentText.getText())));
    }

    /**
     * Hint text plus, until the suggestion is applied, a line break and the short text; with short
     * text "#tag" the hint is the base string, a new line, then "#tag".
     */
    private String buildSuggestedHint() {
        return new StringBuilder().append(getString(R.string.hint_suggested_share_text_twitter))
                .append(!TextUtils.isEmpty(post.shortSuggestedShareText) && !suggestionApplied ? System.lineSeparator() + post.shortSuggestedShareText : "")
                .toString();

    }

    @Override
    public void onClick(View v) {
        // Only the share button is handled; other clicks routed here are ignored.
        if (v.getId() == R.id.share_button) {
            // The keyboard is hidden before the schedule sheet or the progress indicator appears.
            activity.hideKeyboard(null);
            if (reactionType == null) {
                showShareOptions();
            } else {
                submitReaction();
            }
        }
    }

    /**
     * Called from the layout with the tapped icon, whose view id selects the tab.
     */
    @CallbackKeep
    public void onChannelIconClick(View view) {
        updateChannelIconSelection(view.getId());
    }

    /**
     * Shows exactly one comment card matching the id; an id that matches no icon, such as 0, hides
     * all three.
     */
    private void updateChannelIconSelection(int buttonId) {

        boolean isTwitter = buttonId == R.id.twitter_icon_button;
        boolean isFacebook = buttonId == R.id.facebook_icon_button;
        boolean isOther = buttonId == R.id.other_icon_button;

        // Show/hide the appropriate comment card based on the selected channel
        binding.twitterCommentContainer.setVisibility(isTwitter ? View.VISIBLE : View.GONE);
        // The character counter is visible only with the Twitter card.
        binding.twitterCharProgress.setVisibility(isTwitter ? View.VISIBLE : View.GONE);
        binding.facebookCommentContainer.setVisibility(isFacebook ? View.VISIBLE : View.GONE);
        binding.otherCommentContainer.setVisibility(isOther ? View.VISIBLE : View.GONE);

        // Update the icon states (active or inactive)
        setChannelIcon(isTwitter, binding.twitterButton, R.drawable.channel_twitter);
        // Unselected icons are tinted with 60 percent white. These fixed Twitter and Facebook
        // drawables replace the icons set in updateChannelIcons.
        setChannelIcon(isFacebook, binding.facebookButton, R.drawable.channel_facebook);
        setOtherChannelIcon(isOther, binding.otherButton);

        // The layout variable and twitterSelected follow the chosen tab; twitterSelected feeds
        // shouldDisableShare just below.
        binding.setShareEnabled(isTwitter);
        twitterSelected = isTwitter;
        //disable the button if necessary
        if (shouldDisableShare()) {
            // This step can only disable the button; enabling is left to updateShareButton and the
            // Twitter watcher.
            shareButton.setEnabled(false);
        }
    }


    private void showShareOptions() {
        // The branch ids 1, 2 and 3 given here are the cases handled in onBottomSheetBuild.
        BottomSheetFragment.Builder builder = BottomSheetFragment.newBuilder();
        builder.setTitleResId(R.string.share_post_dialog_title);
        builder.addBranch(R.string.schedule_share_now, 1);
        builder.addBranch(R.string.schedule_share_auto, 2);
        builder.addBranch(R.string.schedule_share_custom, 3);
        // The handler is named by a string, so this literal has to change together with
        // onBottomSheetBuild.
        builder.setCallback(createCallback("onBottomSheetBuild"));
        builder.show(getFragmentManager());
    }

    @CallbackKeep
    private void onBottomSheetBuild(int id) {
        // Ids other than 1 to 3 are ignored.
        switch (id) {
            case 1:
                shareWithSchedule(DsApiEnums.ScheduleTypeEnum.Now, null);
                break;
            case 2:
                shareWithSchedule(DsApiEnums.ScheduleTypeEnum.Auto, null);
                break;
            case 3:
                // start the custom schedule dialog
                Bundle args = new Bundle();
                // Request code 2563 comes back in the dialog results and is the only code
                // onDialogButtonPressed acts on.
                ScheduledOptionsDialogFragment dialog = new ScheduledOptionsDialogFragment();
                args.putInt(SharePostTaskFragment.REQUEST_CODE_KEY, 2563);
                dialog.setArguments(args);
                dialog.setDialogCallback(this, this);
                dialog.show(getFragmentManager(), ScheduledOptionsDialogFragment.FRAGMENT_TAG);
                break;
        }
    }

    private void submitReaction() {
        // Code 0 takes every checked chip, regardless of provider.
        Set<Long> channelIds = ChannelTaskFragment.collectChannelIds(getChannelsForTarget(0));
        // With no checked chip nothing happens: no progress indicator and no request.
        if (!channelIds.isEmpty()) {
            // comment text is only sent for comments and shares
            String comment = reactionType != DsApiEnums.ProviderReactionTypeEnum.Comment && reactionType != DsApiEnums.ProviderReactionTypeEnum.Share ? null : binding.reactionEdit.getText().toString().trim();
            // The comment above is sent only for Comment and Share, trimmed, so a Like sends null
            // even though its field shows the title.
            long userId = DsApiHelper.getInstance(getActivity()).getCurrentUser().getUserId();

            // Progress replaces the button container until onReactionComplete hides it again.
            showProgress();
            // The handler is named by a string, as in showShareOptions, so it has to match
            // onReactionComplete.
            SharePostTaskFragment.getOrCreate(getFragmentManager())
                    .reactToPost(post.postId, reactionType, userId, new ArrayList<>(channelIds), comment, reason,
                            activityId != null ? Long.toString(activityId) : null,
                            FragmentCallback.create("onReactionComplete").setFragment(this));
            FlurryEventEnum.DidSharePost.log(reactionText);
        }
    }

    /**
     * Result of submitReaction; the reactionType parameter is not read, and the messages use the
     * field reactionText.
     */
    @CallbackKeep
    public void onReactionComplete(DsApiEnums.ProviderReactionTypeEnum reactionType, DsApiResponse<DsApiSuccess> response) {
        hideProgress();

        // On success the caller receives a message naming the reaction and the provider, cached
        // comments are marked stale, and the activity finishes.
        if (DsApiUtilities.hasResult(response)) {
            String message = getString(R.string.share_reaction_success, reactionText, PostViewHelper.getProviderDisplayName(post));

            // return the success message to the calling activity
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_SHARE_SUCCESS_MESSAGE", message);
            getActivity().setResult(Activity.RESULT_OK, intent);

            // mark the cache as stale
            Caches.setPostCommentsStale(true);
            getActivity().finish();

        } else {
            // error case
            String message = getString(R.string.share_reaction_error_default, reactionText, PostViewHelper.getProviderDisplayName(post));
            // Failures are passed to the superclass's performRequest with a default message built
            // from the reaction text and provider name.
            performRequest(true, message, null, response.error);
        }
    }

    /**
     * Cycles only the selected card's suggested text; it relies on shareTargets, which exists only
     * in share mode.
     */
    public void onChannelLabelClick() {
        for (ShareTarget targ : shareTargets) {
            if (targ.isChannelVisible())
                targ.cycleText();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateView under the same key, which keeps the user's channel picks across
        // recreation.
        outState.putLongArray("BUNDLE_SELECTED_CHANNEL_IDS", selectedChannelIds);
        if (reactionType != null) {
            outState.putString("com.garlevio.android.voicestorm.ReactionType", reactionText);
        }
    }

    @Override
    public void onDialogButtonPressed(Bundle results) {
        // Only the custom schedule dialog, with request code 2563, reports back here.
        int requestCode = results.getInt(SharePostTaskFragment.REQUEST_CODE_KEY);

        switch (requestCode) {
            case 2563:
                int whichButton = results.getInt(GenericDialogFragment.BUTTON_WHICH_KEY);
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // share at the picked date
                        Date scheduledDate = ScheduledOptionsDialogFragment.putArguments(results);
                        // Only the positive button schedules; the date read from the results
                        // becomes the single time of a Manual schedule.
                        shareWithSchedule(DsApiEnums.ScheduleTypeEnum.Manual, Arrays.asList(scheduledDate));
                        break;
                }
                break;
        }
    }

    /**
     * Returns the channelTypes field itself, so callers get the live list and later calls add to
     * it.
     */
    private List<String> collectChannelTypes() {
        // prepare the channel type filter from post capabilities
        for (String type : AddChannelActivity.channelTypeNames) {
            // A type is added only when the post makes its provider eligible for the current mode,
            // and only once.
            if (ChannelTaskFragment.isProviderEligible(type, post, reactionType != null) && !channelTypes.contains(type)) {
                channelTypes.add(type);
            }
        }
        return channelTypes;
    }

    /**
     * True in share mode; public so that the layout can read it.
     */
    public boolean isNewShare() {
        return reactionType == null;
    }

    @CallbackKeep
    public void onClickChannelList() {
        openChannelPicker();
    }

    /**
     * Request code 1 brings the picker's selected ids back into onActivityResult.
     */
    private void openChannelPicker() {
        // The picker gets the current selection, the post, the mode and the eligible types so it
        // can show the same filter.
        Bundle extras = BundleBuilder.fromPairs()
                .putLongArray("BUNDLE_SELECTED_CHANNEL_IDS", selectedChannelIds)
                .putString("com.garlevio.android.voicestorm.PostId", post.postId)
                .putEnum("com.garlevio.android.voicestorm.ReactionType", reactionType)
                .putStringList("BUNDLE_CHANNEL_TYPES", collectChannelTypes())
                .build();
        startActivityForResult(
                ActivityHelper.createActivityIntent(getContext(), ActivityHelper.ActivityType.Channels, extras, Intent.FLAG_ACTIVITY_CLEAR_TOP),
                1);
    }

    @CallbackKeep
    protected void onAddChannel(boolean cancelled, String provider, long channelId) {
        // The superclass handles the new channel before its id is stored here.
        refreshChannelAfterAdd(cancelled, provider, channelId);
        // A non-zero id keeps request code 3 in onActivityResult from finishing the activity.
        addedChannelId = channelId;
        // Undoes the registration made in onCreateView for the single-type add flow.
        VoiceStormApp.getInstance().getTargetCallbackRegistry().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: // channel selection completed
                // OK results reload the map first, so ids just added in the picker can be matched
                // to channels.
                if (resultCode == Activity.RESULT_OK) {
                    loadChannelMap();
                    // refresh selected channel IDs
                    updateSelectedChannels(data.getLongArrayExtra("BUNDLE_SELECTED_CHANNEL_IDS"));
                    // Tooltip checks run again because the tabs and labels have just been rebuilt.
                    showTooltips();
                } else if (selectedChannelIds == null || selectedChannelIds.length == 0) {
                    // no channels selected, disable sharing
                    shareButton.setEnabled(false);
                }
                break;
            case 2: // add channel completed
                // Channels are reloaded before the provider check so that a newly added channel
                // counts.
                if (resultCode == Activity.RESULT_OK) {
                    loadChannelMap();
                    // merge added and removed channels into the selection
                    if (channelsById != null && !channelsById.isEmpty() && hasChannelForProvider()) {
                        // Ids added in the add-channel screen are appended to the selection and
                        // removed ids are dropped.
                        long[] added = data.getExtras().getLongArray("BUNDLE_CHANNELS_ADDED");
                        long[] missing = data.getExtras().getLongArray("BUNDLE_CHANNELS_REMOVED");
                        // For example, selection [5, 7], added [9] and removed [7] give [5, 9];
                        // removeAll drops every occurrence of a removed id.
                        List<Long> merged = toLongList(selectedChannelIds);
                        if (added != null && added.length != 0) {
                            merged.addAll(toLongList(added));
                        }
                        if (missing != null && missing.length != 0) {
                            merged.removeAll(toLongList(missing));
                        }
                        // The rebuild runs only when usable channels exist; otherwise the activity
                        // is finished, as noted below.
                        updateSelectedChannels(toLongArray(merged));
                    } else {
                        // no usable channels, close
                        getActivity().finish();
                    }
                } else if (selectedChannelIds == null || selectedChannelIds.length == 0) {
                    // no channels selected, disable sharing
                    shareButton.setEnabled(false);
                }
                break;
            // Backing out of the single-type add screen without having added a channel leaves
            // nothing to share with.
            case 3:
                // closing without adding channel finishes
                if (addedChannelId == 0) {
                    // The result code is not checked here; only addedChannelId decides.
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Splits the checked chips into up to three requests, one per visible tab, each carrying that
     * tab's text, and sends them together.
     */
    private void shareWithSchedule(DsApiEnums.ScheduleTypeEnum scheduleType, List<Date> specificTimes) {
        String reasonString = null;

        // Progress is shown first and hidden again below if there turns out to be nothing to send.
        showProgress();

        // At most three targets, one per tab.
        List<SharePostTaskFragment.ShareTarget> channelTargets = new ArrayList<>(3);
        List<DsApiUserChannel> channels;
        for (ShareTarget shareTarget : shareTargets) {
            // A tab with no icon shown has no chips of its type and is skipped.
            if (shareTarget.isIconVisible()) {
                // For example, checked Twitter, Facebook and one other-provider chip give three
                // targets: the Twitter chip with the Twitter text, the Facebook chip with the
                // Facebook text, and the other chip with the Other text.
                channels = getChannelsForTarget(shareTarget.getShareTypeCode());
                if (!channels.isEmpty()) {
                    channelTargets.add(new SharePostTaskFragment.ShareTarget(channels, shareTarget.getTargetText()));
                }
            }
        }

        // With no checked chip in any visible tab, no request is made.
        if (channelTargets.size() > 0) {
            activity.hideKeyboard(null);

            // The schedule type is passed through to onShareComplete; specificTimes is null for
            // Now and Auto.
            SharePostTaskFragment.getOrCreate(getFragmentManager())
                    .sharePost(post.postId, scheduleType, reason, activityId != null ? Long.toString(activityId) : reasonString,
                            createCallback("onShareComplete").setArgsAndReturn(scheduleType),
                            specificTimes, channelTargets);

            // Logged when the request is sent, before any result arrives.
            FlurryEventEnum.DidSharePost.log();
        } else {
            // Restores the button so the user can change the selection.
            hideProgress();
        }
    }

    /**
     * Result of shareWithSchedule; it builds the message shown to the caller, marks caches stale
     * and finishes the activity.
     */
    @CallbackKeep
    public void onShareComplete(DsApiEnums.ScheduleTypeEnum scheduleType, SharePostTaskFragment.ShareTracker shareResult) {
        hideProgress();

        String message = "";

        // With no success at all, the first response's error is reported with result code 2.
        if (!shareResult.hasSuccess()) {
            finishWithError(ErrorUtils.getErrorMessageOrResource(getContext(), R.string.share_failure_error_default, shareResult.responses[0].error));
        } else {
            // Only an immediate share marks the post as shared; the two schedule types instead
            // mark scheduled shares stale.
            if (scheduleType == DsApiEnums.ScheduleTypeEnum.Now) {
                // mark the post as shared
                Caches.markPostShared(post);

                //Now lets condense the shareResult into a user message
                if (shareResult.allSucceeded()) {
                    //All success
                    message = getString(R.string.share_success);
                } else {
                    // A partial success reports counts such as 2 of 3 channels, from successCount
                    // and the number of responses.
                    if (shareResult.hasSuccess()) {
                        //Show tailored partial success
                        message = getString(R.string.share_partial_success_channel, shareResult.successCount, shareResult.responses.length);
                    }

                    // This branch is reached only when not every share succeeded, so
                    // finishWithError is called with the first response's error.
                    if (!shareResult.allSucceeded()) {
                        //Partial Error or Complete
                        finishWithError(ErrorUtils.getErrorMessageOrResource(getContext(), R.string.share_failure_error_default, shareResult.responses[0].error));

                    }
                }
            } else if (scheduleType == DsApiEnums.ScheduleTypeEnum.Auto) {
                // auto schedule result
                Caches.setScheduledSharesStale(true);
                // Auto schedules are judged by the schedule counters, not by immediate success.
                if (shareResult.allScheduled()) {
                    //All scheduled
                    message = getString(R.string.scheduled_confirmation_message);
                } else {
                    if (shareResult.hasScheduled()) {
                        message = getString(R.string.schedule_partial_success_channel, shareResult.successCount, shareResult.responses.length);
                    }
                    if (!shareResult.allScheduled()) {
                        //Partial Error or Complete
                        finishWithError(ErrorUtils.getErrorMessageOrResource(getContext(), R.string.schedule_failure_error_default, shareResult.responses[0].error));
                    }
                }
            } else {
                // picked time schedule result
                Caches.setScheduledSharesStale(true);
                // Same handling as Auto, for a user-picked time.
                if (shareResult.allScheduled()) {
                    //All scheduled
                    message = getString(R.string.scheduled_confirmation_message);

                } else {
                    if (shareResult.hasScheduled()) {
                        message = getString(R.string.schedule_partial_success_channel, shareResult.successCount, shareResult.responses.length);
                    }
                    if (!shareResult.allScheduled()) {
                        //Partial Error or Complete
                        finishWithError(ErrorUtils.getErrorMessageOrResource(getContext(), R.string.schedule_failure_error_default, shareResult.responses[0].error));
                    }
                }
            }

            // mark cached data stale
            if (post != null && post.sharePoints > 0)
                Caches.setUserLeaderboardMembersStale(true);
            // Leaderboard members are marked stale only when the post awards share points;
            // comments are always marked stale.
            Caches.setPostCommentsStale(true);

            // return the success message
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_SHARE_SUCCESS_MESSAGE", message);
            getActivity().setResult(Activity.RESULT_OK, intent);

            getActivity().finish();
        }

        // notify the caller's callback
        Callback callback = getArgs().getParcelable("com.garlevio.android.voicestorm.Callback");
        // The caller's optional callback from the arguments is invoked on both the success and the
        // failure paths, with the schedule type and whether every share succeeded.
        if (callback != null) {
            callback.invokeActivity(getActivity(), scheduleType, shareResult.allSucceeded());
        }
    }

    private void finishWithError(String message) {
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_SHARE_ERROR_MESSAGE", message);
        // Result code 2, together with an error message extra, tells the caller this was a failure
        // rather than RESULT_OK.
        getActivity().setResult(2, intent);
        getActivity().finish();
    }

    // returns the view a tooltip is anchored to: 1 for the switch tooltip, 2 for the add sharing tooltip
    private View transitionState(int tooltipType) {
        // Null when the requested type has no candidate, as when no label is visible for type 1.
        View anchorView = null;
        switch (tooltipType) {
            // The first visible label wins, in the order Twitter, Facebook, Other.
            case 1:
                if (binding.twitterLabel.getVisibility() == View.VISIBLE) {
                    anchorView = binding.twitterLabel;
                    break;
                }
                if (binding.facebookLabel.getVisibility() == View.VISIBLE) {
                    anchorView = binding.facebookLabel;
                    break;
                }
                if (binding.otherLabel.getVisibility() == View.VISIBLE) {
                    anchorView = binding.otherLabel;
                }
                break;
            case 2:
                // With at most two tabs, the anchor is the Facebook button only when both Twitter
                // and Facebook are present, otherwise the Other button; with more than two it is
                // the Facebook button. For example, Twitter plus Other gives the Other button.
                anchorView = shareChannelCount <= 2
                        ? hasTwitter ? hasFacebook ? binding.facebookButton : binding.otherButton : binding.otherButton
                        : binding.facebookButton;
                break;
            default:
                break;
        }
        return anchorView;
    }

    private void showTooltips() {
        // The switch tooltip is considered only when some label is visible and the label for the
        // selected card is enabled.
        if (hasVisibleShareTarget() && isTooltipTargetEnabled()) {
            // A stored flag has to be claimed under the tooltip's id string before the tooltip is
            // built.
            if (DsApiPersister.claimFlag(getContext(), getContext().getString(R.string.tooltip_id_first_switch))) {
                // The anchor may be null if no label is visible by the time this runs.
                View anchorView = transitionState(1);
                switchTooltip = new SimpleTooltip.Builder(getContext())
                        .a(anchorView)
                        .a(R.layout.tooltip_layout, R.id.tooltip_text)
                        .a(R.string.tool_tip_switch_text)
                        .b(Gravity.BOTTOM)
                        .c(true)
                        .b(true)
                        .a(true)
                        .d(false)
                        .a();
                // The call is posted to the anchor view's queue with no delay rather than made
                // inline.
                binding.toolTipAnchor.postDelayed(() -> {
                    if (!switchTooltip.c()) {
                        switchTooltip.a();
                    }
                }, 0);
            }
        }
        // hide the tooltips after a delay
        binding.shareButton.postDelayed(hideTooltipsTask, 3000);

        // The add-sharing tooltip needs more than one icon tab and its own claimed flag; its
        // posted runnable waits 750 ms.
        if(shareChannelCount > 1){
            if (DsApiPersister.claimFlag(getContext(), getContext().getString(R.string.tooltip_id_first_add))) {
                View anchorView = transitionState(2);
                addSharingTooltip = new SimpleTooltip.Builder(getContext())
                        .a(anchorView)
                        .a(R.layout.tooltip_layout, R.id.tooltip_text)
                        .a(R.string.tool_tip_add_sharing_text)
                        .b(Gravity.TOP)
                        .c(true)
                        .d(false)
                        .b(true)
                        .a(true)
                        .a();
                binding.toolTipAnchor.postDelayed(() -> {
                    if (!addSharingTooltip.c()) {
                        addSharingTooltip.a();
                    }
                }, 750);
            }
        }

        // hide the tooltips after a delay
        binding.shareButton.postDelayed(hideTooltipsTask, 3000);
    }

    /**
     * Posted 3000 ms after each showTooltips call on the share button's queue, and it acts on
     * whichever tooltips have been built.
     */
    Runnable hideTooltipsTask  = new Runnable() {
        @Override
        public void run() {
            if(switchTooltip != null) {
                switchTooltip.b();
            }
            if(addSharingTooltip != null){
                addSharingTooltip.b();
            }
        }
    };

    /**
     * A visible label means its target has at least one suggested text.
     */
    private boolean hasVisibleShareTarget() {
        return binding.twitterLabel.getVisibility() == View.VISIBLE
                || binding.facebookLabel.getVisibility() == View.VISIBLE
                || binding.otherLabel.getVisibility() == View.VISIBLE;
    }

    /**
     * Picks which label has to be enabled for the switch tooltip, based on which comment card is
     * showing.
     */
    private boolean isTooltipTargetEnabled() {
        boolean enabled;

        // With the Facebook card showing, the Facebook suggestion setting must be on and the
        // Facebook label enabled.
        if (binding.facebookCommentContainer.getVisibility() == View.VISIBLE) { // target is Facebook
            enabled = isFacebookSuggestedEnabled() && binding.facebookLabel.isEnabled(); // must be enabled
        } else { // otherwise at least one selection
            // Otherwise an enabled Twitter or Other label is enough.
            enabled = binding.twitterLabel.isEnabled() || binding.otherLabel.isEnabled();
        }

        return enabled;
    }

    @NonNull
    private List<DsApiUserChannel> getChannelsForTarget(int targetTypeCode) {
        // Checked chips only, in selection order; an unknown code yields an empty list.
        List<DsApiUserChannel> channels = new ArrayList<>(channelHolders.size());
        boolean grantChannel;

        for (SharePostChannelHolder holder : channelHolders) {
            grantChannel = false;
            if (holder.isChecked()) {
                boolean isTwi = ChannelTypeHelper.isTwitter(holder.channel.provider);
                boolean isFbk = ChannelTypeHelper.isFacebook(holder.channel.provider);

                switch (targetTypeCode) {
                    // Code 0 is used for reactions and takes every checked chip.
                    case 0: // broadcast
                        // grant channel
                        grantChannel = true;
                        break;
                    case 1: // Twitter
                        grantChannel = isTwi;
                        break;
                    // Code 2 is the Other target: every provider that is neither Twitter nor
                    // Facebook.
                    case 2: // Other
                        // everything that is neither Twitter nor Facebook
                        grantChannel = !isTwi && !isFbk;
                        break;
                    case 3: // Facebook
                        grantChannel = isFbk;
                        break;
                    // Codes 4 and 5 are not returned by getShareTypeCode.
                    case 4: // all except Twitter
                        grantChannel = !isTwi;
                        break;
                    case 5: // all except Facebook
                        grantChannel = !isFbk;
                        break;
                }

                if (grantChannel) {
                    channels.add(holder.channel);
                }
            }
        }
        return channels;
    }

    /**
     * The button's parent container is hidden, not just the button, so everything next to the
     * button goes with it while the progress indicator shows.
     */
    private void showProgress() {
        ((View) shareButton.getParent()).setVisibility(View.GONE);
        binding.shareProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showProgress; it is called on every completion and on the nothing-to-send path.
     */
    private void hideProgress() {
        ((View) shareButton.getParent()).setVisibility(View.VISIBLE);
        binding.shareProgress.setVisibility(View.GONE);
    }

    /**
     * Unboxes the list in order into a new array of the same length.
     */
    private static long[] toLongArray(List<Long> updatedIds) {
        long[] result = new long[updatedIds.size()];
        int index = 0;
        for (long updatedId : updatedIds) {
            result[index++] = updatedId;
        }
        return result;
    }

    /**
     * Boxes the ids in order into a new, mutable list, so the merge in onActivityResult can add
     * and remove ids.
     */
    private static List<Long> toLongList(long[] selectedIds) {
        List<Long> result = new ArrayList<>();
        for (long selectedId : selectedIds) {
            result.add(selectedId);
        }
        return result;
    }

    /**
     * The community settings are read on each call, not cached here.
     */
    private boolean isSuggestedShareTextEnabled() {
        return DsApiSettings.getInstance().getCommunityInfo().enableSuggestedShareText;
    }

    private boolean isFacebookSuggestedEnabled() {
        return DsApiSettings.getInstance().getCommunityInfo().enableSuggestedShareTextForFacebook;
    }

    //	Method to set Channel Icon
    public void setChannelIcon(boolean isSelected, ImageButton imageButton, int drawableResId) {
        // A fresh drawable is loaded on each call; only an unselected icon goes through
        // tintIfDisabled.
        Drawable theDrawable = ContextCompat.getDrawable(getContext(), drawableResId);
        imageButton.setImageDrawable(isSelected ? theDrawable : tintIfDisabled(theDrawable));
    }

    //	Method to tint the drawable so it looks disabled
    public Drawable tintIfDisabled(Drawable theDrawable) {
        // A missing drawable is passed through as null.
        if (theDrawable == null) {
            return null;
        }

        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        theDrawable = theDrawable.mutate();
        // SRC_ATOP paints the color only over the icon's opaque pixels, which lightens the icon
        // without filling its transparent area.
        theDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.white_60_percent), PorterDuff.Mode.SRC_ATOP);

        return theDrawable;
    }

    //	Method to set other Channel Icon
    private void setOtherChannelIcon(boolean isSelected, ImageButton otherButton) {

        // Rebuilds the distinct non-Twitter, non-Facebook providers from all chips, in first-seen
        // order, as updateChannelIcons does.
        List<String> otherChannels = new ArrayList<>();
        for (SharePostChannelHolder shareChannel : channelHolders) {
            if (!ChannelTypeHelper.isTwitter(shareChannel.channel.provider) && !ChannelTypeHelper.isFacebook(shareChannel.channel.provider)) {
                if (!otherChannels.contains(shareChannel.channel.provider)) {
                    otherChannels.add(shareChannel.channel.provider);
                }
            }
        }

        // With no such provider the Other button is left unchanged.
        if (!otherChannels.isEmpty()) {
            if (otherChannels.size() > 1) {
                // buildStackedIcon also sets the "+n" text, so selecting a tab refreshes that
                // count.
                LayerDrawable icon = buildStackedIcon(otherChannels);
                if (!isSelected) {
                    icon.getDrawable(0);
                    // The whole stacked icon is mutated and tinted, so both layers take the
                    // disabled tint.
                    icon.mutate();
                    int color = ContextCompat.getColor(getContext(), R.color.white_60_percent);
                    icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                //Set the stacked icon
                otherButton.setImageDrawable(icon);
            } else {
                //Set up if only one
                setChannelIcon(isSelected, otherButton, ChannelTypeHelper.getChannelIconResId(getContext(), otherChannels.get(0), true));
            }

        }
    }


}
