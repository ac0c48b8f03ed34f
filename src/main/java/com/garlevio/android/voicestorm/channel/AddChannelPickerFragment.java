/*
 * Lists one row for each requested channel type that has a known provider, showing the user's
 * linked channels of that type. Tapping a row opens a dialog to reconnect, unlink or add another
 * channel. Adding goes through AddChannelActivity.openAddChannelFlow and unlinking through
 * ChannelTaskFragment; results arrive in @CallbackKeep methods that refresh the list. The ids of
 * channels added and removed during the session survive recreation and are returned to the calling
 * activity when Home is pressed.
 */
package com.garlevio.android.voicestorm.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BranchDialog;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.databinding.FragmentAddChannelPickerBinding;
import com.garlevio.android.voicestorm.databinding.ItemAddChannelPickerBinding;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiProvider;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddChannelPickerFragment extends ChannelHelperFragment
{
  public static final String FRAGMENT_TAG = AddChannelPickerFragment.class.getSimpleName()
      + ".FRAGMENT_TAG";

  private FragmentAddChannelPickerBinding binding;

  /**
   * These lists hold the net changes of this session: an id added and then removed here drops out
   * of both lists rather than being reported as removed.
   */
  private List<Long> addedChannelIds = new ArrayList<>();
  private List<Long> removedChannelIds = new ArrayList<>();

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // DataBinding
    binding = FragmentAddChannelPickerBinding.inflate(inflater, container, false);
    binding.setFragment(this);

    // The label may come from the arguments as a string or a string resource id; a missing or
    // empty value falls back to the default cancel text.
    String cancelButton = getBundleString("BUNDLE_CANCEL_BUTTON");

    if (TextUtils.isEmpty(cancelButton))
      cancelButton = getString(R.string.cancel);
    binding.setLabel(cancelButton);

    // Retain Instance
    setRetainInstance(true);

    // Options Menu
    setHasOptionsMenu(true);

    // Reload channels
    reloadChannels();

    // Restore state if necessary
    if (savedInstanceState != null)
    {
      savedInstanceState.getLongArray("BUNDLE_CHANNELS_ADDED");
      // Restored lists replace the empty ones; onSaveInstanceState writes both keys together.
      addedChannelIds = toLongList(savedInstanceState.getLongArray("BUNDLE_CHANNELS_ADDED"));
      removedChannelIds = toLongList(savedInstanceState.getLongArray("BUNDLE_CHANNELS_REMOVED"));
    }

    // Registration is paired with the unregister call in onDestroyView.
    VoiceStormApp.getInstance().getTargetCallbackRegistry().register(this);
    return binding.getRoot();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    outState.putLongArray("BUNDLE_CHANNELS_ADDED", toLongArray(addedChannelIds));
    outState.putLongArray("BUNDLE_CHANNELS_REMOVED", toLongArray(removedChannelIds));
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroyView()
  {
    VoiceStormApp.getInstance().getTargetCallbackRegistry().unregister(this);
    super.onDestroyView();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // A title from the arguments, given as a string or a resource id, overrides the activity title
    // on every resume.
    String title = getBundleString("BUNDLE_TITLE");
    if (!TextUtils.isEmpty(title))
      getActivity().setTitle(title);
  }

  @CallbackKeep
  protected void onAddChannel(boolean success, String message, long userChannelId)
  {
    // The id is recorded after the refresh is requested, so it is returned to the caller when Home
    // is pressed.
    refreshChannelAfterAdd(success, message, userChannelId);

    //keep track of the added channel
    addedChannelIds.add(userChannelId);
  }

  /**
   * Unboxes the list in order; an empty list gives an empty array.
   */
  private static long[] toLongArray(List<Long> longList)
  {
    long[] out = new long[longList.size()];
    int i = 0;
    for (long l : longList)
    {
      out[i++] = l;
    }
    return out;
  }

  /**
   * Boxes each element in order into a new mutable list, so later add and remove calls work on it.
   */
  private static List<Long> toLongList(long[] longArray)
  {
    List<Long> out = new ArrayList<>();
    for (long l : longArray)
    {
      out.add(l);
    }
    return out;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    // Home returns RESULT_OK with both id arrays and finishes the activity; adding 7 and removing
    // 3 sends BUNDLE_CHANNELS_ADDED=[7] and BUNDLE_CHANNELS_REMOVED=[3].
    if (item.getItemId() == android.R.id.home)
    {
      //return added and removed channel ids back to source activity
      Intent i = new Intent();
      i.putExtra("BUNDLE_CHANNELS_ADDED", toLongArray(addedChannelIds));
      i.putExtra("BUNDLE_CHANNELS_REMOVED", toLongArray(removedChannelIds));
      getActivity().setResult(Activity.RESULT_OK, i);
      getActivity().finish();

      handled = true;
    }
    else
    {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  /**
   * Rebuilds all rows from the current user's channels; rows follow the order of
   * BUNDLE_CHANNEL_TYPES, and a type with no provider in the settings gets no row.
   */
  @Override
  protected void reloadChannels()
  {
    LayoutInflater inflater = LayoutInflater.from(getContext());

    // Get all the channels into a map for quick look up
    Map<String, List<DsApiUserChannel>> channelMap = getUserChannelsByProvider();
    // Old rows are cleared first so that repeated reloads do not duplicate them.
    binding.list.removeAllViews();

    DsApiProviders providers = DsApiSettings.getInstance().getProviders();
    if (providers != null && providers.providers != null)
    {
      List<String> channelTypes = getArgs().getStringArrayList("BUNDLE_CHANNEL_TYPES");
      if (channelTypes != null)
      {
        for (String channelType : channelTypes)
        {
          DsApiProvider provider = providers.providers.get(channelType);
          List<DsApiUserChannel> channels = channelMap.get(channelType);

          // Check for channels that need re-authorization
          boolean channelNeedsToReconnect = false;
          // A single AuthRequired channel is enough to switch the row to the error icon and the
          // reconnect text.
          if (channels != null)
          {
            for (DsApiUserChannel channel : channels)
            {
              if (channel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired)
              {
                channelNeedsToReconnect = true;
              }
            }
          }

          // Add a channel display if the provider is known.
          if (provider != null)
          {
            // attachToRoot is true, so inflating the row already adds it to the list.
            ItemAddChannelPickerBinding b
                = ItemAddChannelPickerBinding.inflate(inflater, binding.list, true);
            if (channelNeedsToReconnect)
            {
              b.channelIcon.setImageResource(R.drawable.ic_error_square);
              b.channelName.setText(
                  getString(R.string.add_channel_picker_reconnect, provider.displayName));
            }
            else
            {
              // Which icon is shown depends on whether the user has at least one channel of this
              // type.
              b.channelIcon.setImageResource(ChannelTypeHelper.getChannelIconResId(getContext(),
                  provider.canonicalName, channels != null && !channels.isEmpty()));
              b.channelName.setText(provider.displayName);
            }
            // The second line summarises the linked channels and is hidden when there are none.
            if (channels != null && !channels.isEmpty())
              b.channelUser.setText(getChannelSummary(getContext(), channels));
            else
              b.channelUser.setVisibility(View.GONE);

            b.getRoot().setOnClickListener(new View.OnClickListener()
            {
              @Override
              public void onClick(View v)
              {
                showProviderBranchDialog(channels, provider);
              }
            });
          }
        }
      }
    }
  }

  /**
   * Groups the current user's channels by their provider string and keeps each channel's original
   * order within its list; a null channel list gives an empty map. reloadChannels looks these
   * lists up by channel type name.
   */
  @NonNull
  public static Map<String, List<DsApiUserChannel>> getUserChannelsByProvider()
  {
    Map<String, List<DsApiUserChannel>> channelMap = new HashMap<>();
    List<DsApiUserChannel> channels = DsApiCurrentUser.getInstance().getUser().channels;
    if (channels != null)
    {
      for (DsApiUserChannel channel : channels)
      {
        List<DsApiUserChannel> list = channelMap.get(channel.provider);
        if (list == null)
        {
          list = new ArrayList<>();
          channelMap.put(channel.provider, list);
        }
        list.add(channel);
      }
    }
    return channelMap;
  }

  /**
   * Returns the first channel's display name followed by a count of the rest. Three channels give
   * the first name plus the count string formatted with 2, one channel gives just its name, and
   * null or empty input gives an empty result.
   */
  public static String getChannelSummary(Context context, List<DsApiUserChannel> channels)
  {
    String result = "";

    if (channels != null && !channels.isEmpty())
    {
      StringBuilder sb = new StringBuilder();
      sb.append(ChannelTypeHelper.getChannelDisplayName(context, channels.get(0)));

      int extraChannelCount = channels.size() - 1;
      if (extraChannelCount > 0)
        sb.append(context.getString(R.string.add_channel_picker_count, extraChannelCount));
      result = sb.toString();
    }
    return result;
  }

  /**
   * Resolves an argument that is either a String or an Integer string resource id; any other type
   * or a missing key returns null.
   */
  private String getBundleString(String key)
  {
    Object object = getArgs().get(key);
    if (object instanceof String)
      return (String) object;
    else if (object instanceof Integer)
      return getString(((Integer) object).intValue());
    else
      return null;
  }

  /**
   * Option values matter to onAddChannelBranch: -1 starts the add flow and an index i unlinks the
   * i-th channel. For two channels where the first needs auth, the options are reconnect (-1),
   * unlink 0, unlink 1 and another (-1).
   */
  public void showProviderBranchDialog(final List<DsApiUserChannel> channels,
                                       final DsApiProvider provider)
  {
    final BranchDialog.Builder builder = BranchDialog.newBuilder();
    builder.setTitle(getString(R.string.add_channel_picker_title, provider.displayName));
    final long[] channelIds;
    if (channels != null && !channels.isEmpty())
    {
      //if channels with auth required status exist, add 'reconnect' option
      for (DsApiUserChannel channel : channels)
      {
        if (channel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired)
        {
          builder.addTextOption(getString(R.string.add_channel_picker_reconnect,
              ChannelTypeHelper.getChannelDisplayName(getContext(), channel)), -1);
        }
      }

      //add option to unlink each channel
      int i = 0;
      for (DsApiUserChannel channel : channels)
      {
        builder.addTextOption(getString(R.string.add_channel_picker_unlink,
            ChannelTypeHelper.getChannelDisplayName(getContext(), channel)), i++);
      }

      //add generic 'another' option
      builder.addResourceOption(R.string.add_channel_picker_another, -1);

      //keep a list of channels associated to this dialog in case the user removes one
      channelIds = new long[channels.size()];
      // channelIds runs parallel to channels, so an unlink option's index maps straight to its id.
      for (i = 0; i < channels.size(); i++)
        channelIds[i] = channels.get(i).userChannelId;
    }
    else
    {
      // With no linked channels the only option is to add a new one, so no id array is needed.
      builder.addResourceOption(R.string.add_channel_picker_new, -1);
      channelIds = null;
    }
    // The provider name and the id array are stored in the callback and passed back ahead of the
    // chosen option value.
    builder.setCallback(createCallback("onAddChannelBranch").setArgsAndReturn(provider.canonicalName, channelIds));
    builder.show(getFragmentManager());
  }

  @CallbackKeep
  private void onAddChannelBranch(String providerCanonicalName, long[] channelIds, int whichOption)
  {
    // Reconnect, another and new all arrive as -1 and open the add flow, but only when the host is
    // AddChannelActivity; any other negative value does nothing.
    if (whichOption == -1)
    {
      if (activity instanceof AddChannelActivity)
        ((AddChannelActivity) activity).openAddChannelFlow(providerCanonicalName);
    }
    else if (whichOption >= 0)
    {
      // The removal result arrives in onRemoveChannel.
      ChannelTaskFragment.getOrCreateFragment(getFragmentManager())
          .removeUserChannel(channelIds[whichOption], createCallback("onRemoveChannel"));
    }
  }

  @CallbackKeep
  private void onRemoveChannel(long userChannelId, DsApiResponse<DsApiSuccess> removeChannelSuccess,
                               DsApiResponse<DsApiUser> requestCurrentUserResponse)
  {
    //give visual acknowledgement of channel removal to user, and keep track
    if (DsApiUtilities.hasResult(removeChannelSuccess))
    {
      Snackbar.make(getView(), R.string.profile_channel_removed, Snackbar.LENGTH_LONG).show();
      // The list is rebuilt only if the refreshed user came back; otherwise the old rows stay
      // until the next reload.
      if (DsApiUtilities.hasResult(requestCurrentUserResponse))
        reloadChannels();

      // Undoing an add made in this session drops the id from addedChannelIds instead of reporting
      // a removal; Long.valueOf selects remove(Object) rather than remove(int index).
      if (addedChannelIds.contains(userChannelId))
        addedChannelIds.remove(Long.valueOf(userChannelId));
      else
        removedChannelIds.add(userChannelId);
    }
    else
    {
      // On failure the default removal error and the response's error are passed to
      // performRequest.
      performRequest(true, getString(R.string.profile_channel_removed_error_default), null,
          removeChannelSuccess.error);
    }
  }
}
