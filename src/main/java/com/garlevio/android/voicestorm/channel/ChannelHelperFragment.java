/*
 * Base for channel fragments. After an add succeeds it submits a current-user refresh through
 * ProfileTaskFragment, and the onRefreshChannel callback then rebuilds the list through the
 * subclass's reloadChannels and shows a confirmation naming the provider when known.
 */
package com.garlevio.android.voicestorm.channel;

import android.support.design.widget.Snackbar;
import android.text.TextUtils;

import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.profile.ProfileTaskFragment;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;

/**
 * Common functionality for fragments that add or manage channels.
 */

public abstract class ChannelHelperFragment extends HelperFragment
{
  /**
   * Rebuilds the subclass's channel display from the current user; it is called after a successful
   * refresh.
   */
  abstract protected void reloadChannels();

  protected void refreshChannelAfterAdd(boolean success, String message, final long userChannelId)
  {
    // A failed add shows the message in an error dialog and skips the refresh.
    if (success)
    {
      ProfileTaskFragment.getOrCreate(getFragmentManager())
          .submitCurrentUser(createCallback("onRefreshChannel").setArgsAndReturn(userChannelId));
    }
    else
    {
      GenericDialogFragment.showErrorDialog(getActivity(), message, true);
    }
  }

  @CallbackKeep
  private void onRefreshChannel (long userChannelId, DsApiResponse<DsApiUser> response){
    if (DsApiUtilities.hasResult(response))
    {
      reloadChannels();

      // When the provider of the new channel cannot be named, the generic added message is used
      // instead.
      String providerName = ChannelTypeHelper.getProviderDisplayName(userChannelId);
      String message;
      if (!TextUtils.isEmpty(providerName)){
        message = getString(R.string.profile_channel_added_with_type, providerName);
      }
      else{
        message = getString(R.string.profile_channel_added);
      }
      Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }
    else
    {
      performRequest(true, getString(R.string.add_channel_error_default), null, response.error);
    }
  }
}
