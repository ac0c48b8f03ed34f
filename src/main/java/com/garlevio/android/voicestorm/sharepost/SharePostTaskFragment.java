/*
 * Runs share-related server calls on background threads and hands each result to a
 * FragmentCallback through runOrQueue, from a headless fragment kept across configuration changes.
 * sharePost posts one share per ShareTarget, records each outcome in a ShareTracker and, when any
 * share succeeds, saves the union of all targets' channel ids as the user's default sharing
 * channels, then replaces the cached current user. Scheduled shares are edited in a dialog loop:
 * showOptionsDialog tags the options dialog with request code 2563, onDialogButtonPressed sends
 * its buttons to scheduleShares or the confirmation dialog, and the confirmation dialog's edit
 * button reopens the options dialog. All server access goes through the lazily created ShareApi.
 */
package com.garlevio.android.voicestorm.sharepost;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.ScheduledOptionsDialogFragment;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.android.voicestorm.channel.ChannelTaskFragment;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SharePostTaskFragment extends TaskFragment implements GenericDialogFragment.DialogCallback {
   /**
    * Used both as the fragment manager tag and as the prefix of the bundle keys below, so those
    * keys are unique to this class.
    */
   public static final String FRAGMENT_TAG = SharePostTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";
   public static final String REQUEST_CODE_KEY = FRAGMENT_TAG + ".BUNDLE_REQUEST_CODE";
   public static final String ORIGINAL_SCHEDULED_DATE = FRAGMENT_TAG + ".ORIGINAL_SCHEDULED_DATE";

   /**
    * Returns the fragment already registered under FRAGMENT_TAG, or creates and adds one; returns
    * null when mgr is null. setRetainInstance(true) keeps the same instance, with its pending
    * AsyncTasks, across activity recreation.
    */
   public static SharePostTaskFragment getOrCreate(FragmentManager mgr) {
      SharePostTaskFragment fragment = null;
      if (mgr != null) {
         fragment = (SharePostTaskFragment) mgr.findFragmentByTag(FRAGMENT_TAG);
         if (fragment == null) {
            fragment = new SharePostTaskFragment();
            fragment.setRetainInstance(true);
            mgr.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
         }
      }
      return fragment;
   }

   private ShareApi api;

   /**
    * The callback receives Object[]{tracker, response, userResponse} in that order. response and
    * userResponse stay null when no share succeeded or the default-channel update fails.
    */
   public void sharePost(final String postId, final DsApiEnums.ScheduleTypeEnum type, final DsApiEnums.UserActivityReasonEnum reason, final String reasonDetails, final FragmentCallback callback, @Nullable final List<Date> dates, @Nullable final List<ShareTarget> targets) {
      new AsyncTask<Void, Void, ShareResult>() {
         @Override protected ShareResult doInBackground(Void... params) {
            ShareResult result = null;
            DsApiResponse<DsApiSuccess> response = null;
            // With null or empty targets no request is made and the background step returns a null
            // result.
            if (targets != null && targets.size() != 0) {
               ShareTracker tracker = new ShareTracker(targets);
               DsApiResponse userResponse = null;
               // Union of channel ids over all targets in first-seen order; contains() drops
               // duplicates, so targets [1,2] and [2,3] give [1,2,3].
               List<Long> defaultChannels = new ArrayList<>();
               for (int x = 0; x < targets.size(); x++) {
                  for (long id : targets.get(x).channelIds) {
                     if (!defaultChannels.contains(id)) {
                        defaultChannels.add(id);
                     }
                  }
                  // Each target is shared independently and a failure does not stop the loop;
                  // recording by index x lets the tracker's failedIndexes map back to targets.
                  tracker.record(x, getApi().sharePost(postId, type, targets.get(x).channelIds, targets.get(x).message, reason, dates, reasonDetails));
               }
               // Defaults are saved only if at least one share succeeded, and then include the
               // channels of targets whose share failed too.
               if (tracker.hasSuccess()) {
                  // Update default channels
                  response = DsApiMethods.setUserDefaultSharingChannels(DsApiHelper.getInstance(getActivity()).getCurrentUser().getUserId(), defaultChannels);
                  DsApiUtilities.logResponse("PostUserDefaultSharingChannels", "PostResponse", response);
                  if (DsApiUtilities.hasResult(response)) {
                     // The user is fetched again only after the defaults were saved, and the
                     // cached current user is replaced only when that fetch returns a result.
                     userResponse = DsApiMethods.getUser(3);
                     if (DsApiUtilities.hasResult(userResponse)) {
                        DsApiCurrentUser.getInstance().setUser((DsApiUser) userResponse.result);
                     }
                  }
               }
               result = new ShareResult(tracker, response, userResponse);
            }
            return result;
         }

         @Override protected void onPostExecute(final ShareResult result) {
            runOrQueue(new Runnable() {
               @Override public void run() {
                  if (callback != null) {
                     // The element order of this array is the contract the callback reads by
                     // position.
                     callback.invokeWithManager(getFragmentManager(), new Object[]{result.tracker, result.response, result.userResponse});
                  }
               }
            });
         }
      }.execute();
   }

   /**
    * Sends one reaction request in the background, then calls the callback with the activity and
    * Object[]{reactionType, response}.
    */
   public void reactToPost(final String postId, final DsApiEnums.ProviderReactionTypeEnum reactionType, final long currentChannelId, final List<Long> channelIds, final String message, final DsApiEnums.UserActivityReasonEnum reason, final String reasonDetails, final FragmentCallback callback) {
      new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {
         @Override protected DsApiResponse<DsApiSuccess> doInBackground(Void... params) {
            return getApi().reactToPost(postId, reactionType, currentChannelId, channelIds, message, reason, reasonDetails);
         }

         @Override protected void onPostExecute(final DsApiResponse<DsApiSuccess> response) {
            runOrQueue(new Runnable() {
               @Override public void run() {
                  callback.invokeActivity(getActivity(), new Object[]{reactionType, response});
               }
            });
         }
      }.execute();
   }

   /**
    * Called by the confirmation dialog's OK button with that dialog's arguments.
    */
   public void handleBundle(Bundle bundle) {
   }

   // Scheduled post options support
   public void showScheduledOptions(final Bundle bundle, final FragmentCallback callback) {
      // The callback is stored in the bundle under "BUNDLE_CALLBACK" so it travels with the dialog
      // arguments and scheduleShares can read it back after the dialog closes; putParcelable
      // requires FragmentCallback to be Parcelable.
      runOrQueue(new Runnable() {
         @Override public void run() {
            bundle.putParcelable("BUNDLE_CALLBACK", callback);
            showOptionsDialog(bundle);
         }
      });
   }

   public void showOptionsDialog(Bundle bundle) {
      ScheduledOptionsDialogFragment dialog = new ScheduledOptionsDialogFragment();
      // onDialogButtonPressed recognises this dialog's result only by this request code, so the
      // two values must change together.
      bundle.putInt(REQUEST_CODE_KEY, 2563);
      bundle.putString(ScheduledOptionsDialogFragment.messageKey, getString(R.string.scheduled_options_date_prompt_share));
      dialog.setArguments(bundle);
      dialog.setDialogCallback(this, this);
      dialog.show(getFragmentManager(), ScheduledOptionsDialogFragment.FRAGMENT_TAG);
   }

   public void showConfirmation(final Bundle bundle) {
      ScheduledConfirmationDialogFragment dialog = new ScheduledConfirmationDialogFragment();
      dialog.setArguments(bundle);
      dialog.show(getFragmentManager(), ScheduledConfirmationDialogFragment.FRAGMENT_TAG);
   }

   /**
    * Results with any request code other than 2563, and buttons other than negative and positive,
    * are ignored.
    */
   @Override public void onDialogButtonPressed(Bundle bundle) {
      switch (bundle.getInt(REQUEST_CODE_KEY)) {
         case 2563:
            switch (bundle.getInt(GenericDialogFragment.BUTTON_WHICH_KEY)) {
               case DialogInterface.BUTTON_NEGATIVE:
                  if (!bundle.getBoolean("NO_CONFIRMATION", false)) {
                     // On the negative button the date stored under ORIGINAL_SCHEDULED_DATE is put
                     // back as the scheduled date before the confirmation is shown, unless
                     // NO_CONFIRMATION is set.
                     SharePostTaskFragment.getOrCreate(getFragmentManager()).showConfirmation(ScheduledOptionsDialogFragment.putScheduledDate(ScheduledOptionsDialogFragment.getDate(bundle, ORIGINAL_SCHEDULED_DATE), bundle));
                  }
                  break;
               case DialogInterface.BUTTON_POSITIVE:
                  SharePostTaskFragment.getOrCreate(getFragmentManager()).scheduleShares(bundle);
                  break;
            }
            break;

      }
   }

   /**
    * Reads the chosen date from the bundle and compares it with the one stored under
    * ORIGINAL_SCHEDULED_DATE; only a changed date sends updates for the ids under "SHARE_IDS".
    */
   public void scheduleShares(final Bundle bundle) {
      Date scheduledDate = ScheduledOptionsDialogFragment.putArguments(bundle);
      Date originalDate = ScheduledOptionsDialogFragment.getDate(bundle, ORIGINAL_SCHEDULED_DATE);
      final boolean noConfirmation = bundle.getBoolean("NO_CONFIRMATION", false);
      // Date.equals returns false for null, so if no original date is found the updates are sent.
      if (!scheduledDate.equals(originalDate)) {
         updateScheduledShares(bundle.getLongArray("SHARE_IDS"), scheduledDate, new ScheduleCallback() {
            @Override public void onSharesScheduled(List<DsApiResponse<DsApiScheduledShare>> responses) {
               boolean hasResult = false;
               // Any successful response sets hasResult; each failure goes to performRequest, and
               // the scan stops at the first failure for which that returns true, leaving later
               // responses unexamined.
               for (int x = 0; x < responses.size(); x++) {
                  if (DsApiUtilities.hasResult(responses.get(x))) {
                     hasResult = true;
                  } else if (performRequest(true, null, null, new DsApiError[]{responses.get(x).error})) {
                     break;
                  }
               }
               // Confirmation needs at least one successful update, but the stored callback below
               // runs whether or not any update succeeded.
               if (hasResult && !noConfirmation) {
                  showConfirmation(bundle);
               }
               FragmentCallback callback = (FragmentCallback) bundle.getParcelable("BUNDLE_CALLBACK");
               if (callback != null) {
                  callback.invokeWithManager(getFragmentManager(), new Object[]{bundle});
               }
            }
         });
      } else if (!noConfirmation) {
         showConfirmation(bundle);
      }
   }

   /**
    * Sends one update per id, one after another, each with a single-date list, so response i
    * belongs to ids[i].
    */
   private void updateScheduledShares(final long[] ids, final Date date, final ScheduleCallback callback) {
      new AsyncTask<Void, Void, List<DsApiResponse<DsApiScheduledShare>>>() {
         @Override protected List<DsApiResponse<DsApiScheduledShare>> doInBackground(Void... params) {
            List<Date> dates = Arrays.asList(date);
            List<DsApiResponse<DsApiScheduledShare>> list = new ArrayList<>(ids.length);
            for (long id : ids) {
               list.add(getApi().updateScheduledShare(id, dates));
            }
            return list;
         }

         @Override protected void onPostExecute(final List<DsApiResponse<DsApiScheduledShare>> result) {
            // The scheduled-share cache is marked stale before the callback runs, even when every
            // update failed.
            Caches.setScheduledSharesStale(true);
            if (callback != null) {
               runOrQueue(new Runnable() {
                  @Override public void run() {
                     callback.onSharesScheduled(result);
                  }
               });
            }
         }
      }.execute();
   }
   // End scheduled support

   public void deleteShareAndNotify(final long shareId, final long postId, final Bundle bundle, final FragmentCallback listener) {
      // Deletes the share in the background; when a listener is given it receives Object[]{bundle,
      // response}, with the caller's bundle passed through unchanged.
      new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {
         @Override protected DsApiResponse<DsApiSuccess> doInBackground(Void... params) {
            return getApi().deleteShare(shareId, postId);
         }

         @Override protected void onPostExecute(final DsApiResponse<DsApiSuccess> response) {
            if (listener != null) {
               runOrQueue(new Runnable() {
                  @Override public void run() {
                     listener.invokeWithManager(getFragmentManager(), new Object[]{bundle, response});
                  }
               });
            }
         }
      }.execute();
   }

   /**
    * Creates the ShareApiImpl on first use and reuses it afterwards.
    */
   private ShareApi getApi() {
      if (api == null) {
         api = new ShareApiImpl();
      }
      return api;
   }

   /**
    * Keeps the fragment's calls separate from the static DsApiMethods requests, one method per
    * server operation used above.
    */
   private interface ShareApi {
      DsApiResponse<DsApiPostComment> sharePost(String postId, DsApiEnums.ScheduleTypeEnum type, List<Long> channelIds, String message, DsApiEnums.UserActivityReasonEnum reason, List<Date> dates, String reasonDetails);

      DsApiResponse<DsApiScheduledShare> updateScheduledShare(long shareId, List<Date> dates);

      DsApiResponse<DsApiSuccess> reactToPost(String postId, DsApiEnums.ProviderReactionTypeEnum reactionType, long currentChannelId, List<Long> channelIds, String message, DsApiEnums.UserActivityReasonEnum reason, String reasonDetails);

      DsApiResponse<DsApiSuccess> deleteShare(long shareId, long postId);
   }

   private static class ShareApiImpl implements ShareApi {
      @Override public DsApiResponse<DsApiPostComment> sharePost(String postId, DsApiEnums.ScheduleTypeEnum type, List<Long> channelIds, String message, DsApiEnums.UserActivityReasonEnum reason, List<Date> dates, String reasonDetails) {
         // Visibility is fixed to Everywhere and the activity source to Android for every share.
         DsApiResponse<DsApiPostComment> response = DsApiMethods.sharePost(postId, DsApiEnums.FeedCommentVisibilityStatusEnum.Everywhere, null, null, type, dates, channelIds, message, null, DsApiEnums.UserActivitySourceEnum.Android, reason, reasonDetails);
         DsApiUtilities.logResponse("SharePostTaskFragment", "postPostShare", response);
         return response;
      }

      @Override public DsApiResponse<DsApiScheduledShare> updateScheduledShare(long shareId, List<Date> dates) {
         DsApiResponse<DsApiScheduledShare> response = DsApiMethods.updateScheduledShare(shareId, dates);
         DsApiUtilities.logResponse("SharePostTaskFragment", "sharePutScheduled", response);
         return response;
      }

      @Override public DsApiResponse<DsApiSuccess> reactToPost(String postId, DsApiEnums.ProviderReactionTypeEnum reactionType, long currentChannelId, List<Long> channelIds, String message, DsApiEnums.UserActivityReasonEnum reason, String reasonDetails) {
         // The activity source is fixed to Android; currentChannelId is not part of this request.
         DsApiResponse<DsApiSuccess> response = DsApiMethods.reactToPost(postId, reactionType, channelIds, message, null, DsApiEnums.UserActivitySourceEnum.Android, reason, reasonDetails);
         DsApiUtilities.logResponse("SharePostTaskFragment", "postPostReaction", response);
         return response;
      }

      @Override public DsApiResponse<DsApiSuccess> deleteShare(long shareId, long postId) {
         return DsApiMethods.deleteShare(shareId, null);
      }
   }

   private interface ScheduleCallback {
      void onSharesScheduled(List<DsApiResponse<DsApiScheduledShare>> responses);
   }

   /**
    * Built not cancelable and not cancelled by touches outside, so it closes only through OK or
    * Edit.
    */
   public static class ScheduledConfirmationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
      public static final String FRAGMENT_TAG = ScheduledConfirmationDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";

      private Date scheduledDate;

      @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
         // The Date returned here is kept so the Edit button can hand it on to the options dialog.
         scheduledDate = ScheduledOptionsDialogFragment.putArguments(getArguments());
         Dialog dialog;
         dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setMessage(getString(R.string.scheduled_confirmation_message)).setNegativeButton(R.string.scheduled_confirmation_edit, this).setPositiveButton(R.string.ok, this).setCancelable(false).create();
         return ScheduledOptionsDialogFragment.setCancelableOnTouchOutside(dialog, false);
      }

      @Override public void onClick(DialogInterface dialog, int which) {
         switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
               SharePostTaskFragment.getOrCreate(getFragmentManager()).handleBundle(getArguments());
               break;
            case DialogInterface.BUTTON_NEGATIVE:
               // Edit reopens the options dialog with the current scheduled date stored under
               // ORIGINAL_SCHEDULED_DATE, which scheduleShares compares against and the negative
               // button restores.
               SharePostTaskFragment.getOrCreate(getFragmentManager()).showOptionsDialog(ScheduledOptionsDialogFragment.putDate(scheduledDate, getArguments(), ORIGINAL_SCHEDULED_DATE));
               break;
         }
         // The dialog is dismissed after either button.
         dismiss();
      }
   }

   /**
    * One share request: the channels, the message, and a separate list of their ids that sharePost
    * sends and merges into the default channels.
    */
   static class ShareTarget {
      public List<DsApiUserChannel> channels;
      public String message;
      public List<Long> channelIds;

      public ShareTarget(List<DsApiUserChannel> channels, String message) {
         this.channels = channels;
         this.message = message;
         channelIds = new ArrayList<Long>(ChannelTaskFragment.collectChannelIds(channels));
      }
   }

   /**
    * Carries the three values the sharePost callback receives from the background step to
    * onPostExecute.
    */
   class ShareResult {
      ShareTracker tracker;
      DsApiResponse<DsApiSuccess> response;
      DsApiResponse<DsApiUser> userResponse;

      public ShareResult(ShareTracker tracker, DsApiResponse<DsApiSuccess> response, DsApiResponse<DsApiUser> userResponse) {
         this.tracker = tracker;
         this.response = response;
         this.userResponse = userResponse;
      }
   }

   /**
    * Collects per-target share outcomes; responses has one slot per target at the same index, and
    * the counts are updated only through record.
    */
   static class ShareTracker {
      DsApiResponse[] responses;
      List<Integer> failedIndexes;
      int successCount;
      int scheduledCount;
      List<ShareTarget> targets;

      public ShareTracker(List<ShareTarget> targets) {
         responses = new DsApiResponse[targets.size()];
         failedIndexes = new ArrayList<>();
         this.targets = targets;
      }

      public void record(int index, DsApiResponse response) {
         responses[index] = response;
         if (DsApiUtilities.hasResult(response)) {
            successCount++;
            // record expects responses from sharePost, whose result is a DsApiPostComment.
            if (((DsApiPostComment) response.result).scheduled) {
               scheduledCount++;
            }
         } else {
            // Failed indexes are kept in the order they were recorded.
            failedIndexes.add(index);
         }
      }

      public boolean hasSuccess() {
         return successCount > 0;
      }

      public boolean allSucceeded() {
         // True only when every target succeeded: with 3 targets and 2 successes, 2 != 3 gives
         // false.
         return successCount == responses.length;
      }

      public boolean hasScheduled() {
         return scheduledCount > 0;
      }

      public boolean allScheduled() {
         // Compares against all targets, not just successes, so one failed share makes this false.
         return scheduledCount == responses.length;
      }
   }
}
