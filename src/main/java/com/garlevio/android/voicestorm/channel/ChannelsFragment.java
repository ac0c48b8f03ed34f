/*
 * Lists the current user's channels that can share the post named in the host intent, pre-checks
 * the requested ones, and returns the checked ids as the activity result. reloadChannels rebuilds
 * every row on each resume. It merges the ids passed in by the caller with the ids that
 * AddChannelActivity reports as added or removed, and allows at most one Twitter channel to be
 * selected. selectedChannelIds and channelBindings are shared by the row listeners,
 * toggleSelectAll and the done menu. The fragment is registered with the target callback registry
 * from onCreateView to onDestroyView so that onAddChannel can reach it.
 */
package com.garlevio.android.voicestorm.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.databinding.FragmentChannelsBinding;
import com.garlevio.android.voicestorm.databinding.ItemChannelVerticalBinding;
import com.garlevio.android.voicestorm.profile.ProfileTaskFragment;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostShareDisclosure;
import com.garlevio.dsapi.v1.type.DsApiProvider;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelsFragment extends ChannelHelperFragment {

    public static final String FRAGMENT_TAG = ChannelsFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Request code that onActivityResult matches to recognise the AddChannelActivity result.
     */
    private static int addChannelRequestCode = 1861;

    private FragmentChannelsBinding binding;

    /**
     * Empty by default so the loops in reloadChannels work before any add result has arrived.
     */
    private long[] addedChannelIds = new long[]{};
    private long[] removedChannelIds = new long[]{};

    /**
     * Ids of checked rows among the enabled ones; the done menu copies these into the result, and
     * select-all compares their count with channelBindings.
     */
    private Set<Long> selectedChannelIds;
    /**
     * Holds only rows with an enabled checkbox; rows that need authorisation are left out, so
     * select-all counts never include them.
     */
    private List<ItemChannelVerticalBinding> channelBindings;

    /**
     * Non-null means channels are being picked for a reaction; every eligibility check passes
     * reactionType != null as isReaction.
     */
    private DsApiEnums.ProviderReactionTypeEnum reactionType;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = FragmentChannelsBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        binding.setSelectAllChecked(true);
        int mode = getArgs().getInt("BUNDLE_MODE", 0);
        // A saved mode overrides the argument, so a recreated screen keeps the visible count that
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("BUNDLE_MODE", mode);
        }
        binding.setVisibleCount(mode);
        reactionType = getEnumFromBundle(DsApiEnums.ProviderReactionTypeEnum.class, getArgs(), "com.garlevio.android.voicestorm.ReactionType");
        // Registration makes onAddChannel reachable by dispatch; onDestroyView undoes it, so the
        // pair must stay matched.
        VoiceStormApp.getInstance().getTargetCallbackRegistry().register(this);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up the added and removed ids that onActivityResult
        // stored just before the fragment resumed.
        reloadChannels();
    }

    @Override
    public void onDestroyView() {
        VoiceStormApp.getInstance().getTargetCallbackRegistry().unregister(this);
        super.onDestroyView();
    }

    /**
     * Name and argument order match the onAddChannel dispatch made by VoiceStormCallbackActivity.
     */
    @CallbackKeep
    @SuppressWarnings("unused")
    protected void onAddChannel(boolean success, String message, long channelId) {
        refreshChannelAfterAdd(success, message, channelId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the done item from being added twice alongside existing items.
        menu.clear();
        inflater.inflate(R.menu.menu_done, menu);
        getHelperActivity().applyMenuTint();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.menu_done) {
            // An empty selection is refused only when the post still has eligible channels; a
            // missing post id, an uncached post or no channels falls through and returns an empty
            // id array.
            if (selectedChannelIds.size() == 0) {
                Activity host = getActivity();
                Intent intent = host.getIntent();
                String postId = intent.getStringExtra("com.garlevio.android.voicestorm.PostId");
                if (postId != null) {
                    DsApiPost post = Caches.getPost(postId);
                    if (post != null) {
                        List<DsApiUserChannel> channels = ChannelTaskFragment.getChannelsForPost(post, reactionType != null);
                        if (channels != null && channels.size() > 0) {
                            GenericDialogFragment.showErrorDialog(getActivity(), getString(R.string.error_select_atleast_one_channel), true);
                            // handled is still false here, so the menu event is reported as not
                            // consumed while the error dialog shows.
                            return handled;
                        }
                    }
                }
            }

            // Copies the set into a long array for the intent extra; the order follows the set's
            // iteration order.
            long[] stagedUserChannelIds = new long[selectedChannelIds.size()];
            int ii = 0;
            for (long userChannelId : selectedChannelIds) {
                stagedUserChannelIds[ii++] = userChannelId;
            }
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_SELECTED_CHANNEL_IDS", stagedUserChannelIds);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("BUNDLE_MODE", binding.getVisibleCount());
    }

    public void toggleSelectAll() {
        // Equal sizes means every enabled row is selected, so the action clears all; any other
        // state selects all.
        if (selectedChannelIds.size() == channelBindings.size()) {
            // Un-select all channels
            for (ItemChannelVerticalBinding channelBinding : channelBindings) {
                channelBinding.checkBox.setChecked(false);
            }
            selectedChannelIds.clear();
        } else {
            // Select all channels
            for (ItemChannelVerticalBinding channelBinding : channelBindings) {
                channelBinding.checkBox.setChecked(true);
                selectedChannelIds.add(channelBinding.getChannel().userChannelId);
            }
        }
    }

    public void openAddChannel() {
        Intent intent = new Intent(getActivity(), AddChannelActivity.class);
        // Forwards the channel types from this screen's arguments so the add screen offers the
        // same types.
        ArrayList<String> channelTypes = getArgs().getStringArrayList("BUNDLE_CHANNEL_TYPES");
        intent.putStringArrayListExtra("BUNDLE_CHANNEL_TYPES", channelTypes);
        startActivityForResult(intent, addChannelRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addChannelRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Stored only on RESULT_OK, and kept afterwards, so every later reload applies
                // them again.
                addedChannelIds = data.getLongArrayExtra("BUNDLE_CHANNELS_ADDED");
                removedChannelIds = data.getLongArrayExtra("BUNDLE_CHANNELS_REMOVED");
            }
        }
    }

    @Override
    protected void reloadChannels() {
        // Removes the old rows first so a rebuild does not leave duplicates in the list.
        binding.channelsList.removeAllViews();
        String postId = getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.PostId");
        if (postId != null) {
            DsApiPost post = Caches.getPost(postId);
            if (post != null) {
                // Fresh state for each rebuild; newChannelIds holds the ids that should appear
                // checked.
                channelBindings = new ArrayList<>();
                selectedChannelIds = new HashSet<>();
                Set<Long> newChannelIds = new HashSet<>();

                List<DsApiUserChannel> channels = ChannelTaskFragment.getChannelsForPost(post, reactionType != null);
                if (channels != null && channels.size() > 0) {
                    long[] passedInChannelIds = getActivity().getIntent().getLongArrayExtra("BUNDLE_SELECTED_CHANNEL_IDS");
                    if (passedInChannelIds != null) {
                        for (long channelId : passedInChannelIds) {
                            newChannelIds.add(channelId);
                        }
                    }
                    // A newly added Twitter channel replaces any Twitter channel already selected
                    for (long channelId : addedChannelIds) {
                        // Example: passed-in {T1, L} plus an added Twitter channel T2 drops T1 and
                        // gives {L, T2}; an added non-Twitter id is simply added.
                        DsApiUserChannel channel = ChannelTypeHelper.findUserChannel(channelId);
                        if (channel != null && ChannelTypeHelper.isTwitter(channel.provider)) {
                            List<DsApiUserChannel> twitterChannels = new ArrayList<>();
                            for (long newChannelId : newChannelIds) {
                                channel = ChannelTypeHelper.findUserChannel(newChannelId);
                                if (channel != null && ChannelTypeHelper.isTwitter(channel.provider)) {
                                    twitterChannels.add(channel);
                                }
                            }
                            for (DsApiUserChannel twitterChannel : twitterChannels) {
                                newChannelIds.remove(twitterChannel.userChannelId);
                            }
                        }
                        newChannelIds.add(channelId);
                    }
                    // Removed ids are applied last, so a channel that was both added and then
                    // removed ends up unchecked.
                    for (long channelId : removedChannelIds) {
                        newChannelIds.remove(channelId);
                    }

                    // Providers are looked up by channel.provider; a channel whose provider is not
                    // in the settings map gets no row.
                    Map<String, DsApiProvider> providerMap = DsApiSettings.getInstance().getProviders().providers;
                    for (final DsApiUserChannel channel : channels) {
                        final DsApiProvider apiProvider = providerMap.get(channel.provider);
                        if (apiProvider != null) {
                            // attachToRoot is true, so each row is added to the list as soon as it
                            // is inflated.
                            ItemChannelVerticalBinding channelBinding = ItemChannelVerticalBinding.inflate(LayoutInflater.from(getContext()), binding.channelsList, true);
                            channelBinding.userText.setText(ChannelTypeHelper.getChannelDisplayName(getContext(), channel));
                            channelBinding.nameText.setText(apiProvider.displayName);

                            if (post.shareDisclosures != null && !post.shareDisclosures.isEmpty()) {
                                for (DsApiPostShareDisclosure shareDisclosure : post.shareDisclosures) {
                                    // Only the first disclosure for this provider, matched
                                    // ignoring case, is used; the loop breaks even when its text
                                    // is empty, so later entries for the same provider are
                                    // ignored.
                                    if (shareDisclosure.provider.equalsIgnoreCase(channel.provider)) {
                                        if (!TextUtils.isEmpty(shareDisclosure.shareDisclosureText)) {
                                            channelBinding.providerText.setVisibility(View.VISIBLE);
                                            channelBinding.providerText.setText(shareDisclosure.shareDisclosureText);
                                        }
                                        break;
                                    }
                                }
                            }

                            channelBinding.setChannel(channel);

                            // Rows that need authorisation stay unchecked and disabled and are
                            // kept out of channelBindings; tapping one opens the add flow for that
                            // provider with Channels as the activity type to deliver to.
                            if (channel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired) {
                                channelBinding.checkBox.setEnabled(false);
                                channelBinding.checkBox.setChecked(false);
                                channelBinding.rootLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ChannelTaskFragment.startAddChannel(getContext(), channel.provider, ActivityHelper.ActivityType.Channels);
                                        ProfileTaskFragment.getOrCreate(getFragmentManager());
                                    }
                                });
                            } else {
                                // The checkbox mirrors newChannelIds, but only an eligible row
                                // enters selectedChannelIds and channelBindings.
                                channelBinding.checkBox.setChecked(newChannelIds.contains(channel.userChannelId));
                                boolean isEligible = ChannelTaskFragment.isChannelEligible(channel, post, reactionType != null);
                                channelBinding.checkBox.setEnabled(isEligible);
                                if (isEligible) {
                                    if (newChannelIds.contains(channel.userChannelId)) {
                                        selectedChannelIds.add(channel.userChannelId);
                                    }
                                    channelBindings.add(channelBinding);
                                    channelBinding.checkBox.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CheckBox checkBox = (CheckBox) v;
                                            // Unchecking removes the id, and the select-all box is
                                            // cleared once fewer than all rows are selected.
                                            if (!checkBox.isChecked()) {
                                                selectedChannelIds.remove(channel.userChannelId);
                                                if (selectedChannelIds.size() < channelBindings.size()) {
                                                    binding.selectAllCheckBox.setChecked(false);
                                                }
                                            } else {
                                                // Checking a Twitter row finds the other selected,
                                                // checked Twitter rows and clicks them, so their own
                                                // listeners uncheck them and remove their ids. The
                                                // clicks are collected first because performClick
                                                // changes selectedChannelIds, which is being
                                                // iterated. The row just checked is not yet in the
                                                // set, so it is never collected.
                                                if (ChannelTypeHelper.isTwitter(channel.provider)) {
                                                    List<ItemChannelVerticalBinding> toClick = new ArrayList<>();
                                                    for (Long selectedChannelId : selectedChannelIds) {
                                                        for (ItemChannelVerticalBinding channelBinding : channelBindings) {
                                                            if (selectedChannelId == channelBinding.getChannel().userChannelId) {
                                                                if (ChannelTypeHelper.isTwitter(channelBinding.getChannel().provider)) {
                                                                    if (channelBinding.checkBox.isChecked()) {
                                                                        toClick.add(channelBinding);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    for (ItemChannelVerticalBinding channelBinding : toClick) {
                                                        channelBinding.checkBox.performClick();
                                                        ViewUtils.showToast(getContext(), getString(R.string.channels_second_twitter_select_error));
                                                    }
                                                }
                                                selectedChannelIds.add(channel.userChannelId);
                                                // Select-all turns on once every enabled row is
                                                // selected.
                                                if (selectedChannelIds.size() == channelBindings.size()) {
                                                    binding.selectAllCheckBox.setChecked(true);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    binding.selectAllCheckBox.setEnabled(true);
                    // If every row needs authorisation, both sizes are 0, so the select-all box
                    // ends up checked.
                    binding.selectAllCheckBox.setChecked(selectedChannelIds.size() == channelBindings.size());
                    binding.doneButton.setTextColor(VoiceStormApp.getPrimaryColor());
                } else {
                    // With no eligible channels, the visible count drops to 1, the selection is
                    // emptied, and select-all is disabled and unchecked.
                    binding.setVisibleCount(1);
                    selectedChannelIds.clear();
                    binding.selectAllCheckBox.setEnabled(false);
                    binding.selectAllCheckBox.setChecked(false);
                }
            }
        }
    }
}
