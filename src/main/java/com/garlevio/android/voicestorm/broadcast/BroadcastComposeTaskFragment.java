/*
 * Runs the broadcast compose screen's server requests off the main thread and hands each result to
 * the current activity through a Callback. findOrCreate looks the instance up under FRAGMENT_TAG
 * and adds a retained one only when none is found. The permission and search calls are JobManager
 * jobs whose results are posted back through mainHandler. Sending and reading broadcasts run as
 * AsyncTasks on the shared thread pool. sendBroadcast uploads any attachment before creating the
 * broadcast, and SendBroadcastResponse carries both responses.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.android.voicestorm.jobs.ManageTypeAheadJob;
import com.garlevio.android.voicestorm.utils.IOUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfoList;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipientList;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiOrganizationalHierarchy;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;
import com.garlevio.dsapi.v1.type.DsApiUploadBroadcastImage;
import com.garlevio.dsapi.v1.type.DsApiUserPermissionsInfo;

import java.util.List;

/**
 * Retained {@link TaskFragment} that runs the broadcast compose requests in the background and hands their
 * results to the current activity through a {@link Callback}.
 */
public class BroadcastComposeTaskFragment extends TaskFragment {

  /**
   * Built from the class name so that the fragment lookup and the log tags share one unique
   * string.
   */
  public static final String FRAGMENT_TAG = BroadcastComposeTaskFragment.class.getName() + ".FRAGMENT_TAG";

  /**
   * Returns the fragment already registered under FRAGMENT_TAG, or adds a new one, so callers can
   * call this again after the activity is recreated.
   */
  public static BroadcastComposeTaskFragment findOrCreate(FragmentManager fm) {
    BroadcastComposeTaskFragment stateFragment = (BroadcastComposeTaskFragment) fm.findFragmentByTag(FRAGMENT_TAG);
    if (null == stateFragment) {
      stateFragment = new BroadcastComposeTaskFragment();
      // Retaining the instance keeps it, and the callbacks captured by its running work, alive
      // across configuration changes instead of being destroyed with the activity.
      stateFragment.setRetainInstance(true);
      fm.beginTransaction().add(stateFragment, FRAGMENT_TAG).commit();
    }

    return stateFragment;
  }

  /**
   * @param resultCallback callback result will be the user permissions response and the divisions response
   */
  public void fetchUserPermissions(final Callback resultCallback) {
    runOrQueue(new Runnable() {
      @Override
      public void run() {
        // The job manager is taken from the application reached through the activity that is
        // attached when the runnable executes.
        JobManager jobManager = VoiceStormApp.fromActivity(getActivity()).getJobManager();
        jobManager.addJobInBackground(new DsApiNetworkJob<DsApiUserPermissionsInfo>(getActivity()) {
          // The divisions response is stored on the job because the job carries only one typed
          // response; it stays null if executeRequest never ran.
          DsApiResponse<DsApiDivisions> mDivisionsResponse;

          @Override
          public DsApiResponse<DsApiUserPermissionsInfo> executeRequest() {
            super.executeRequest();
            // The two requests run one after the other on the job's thread, permissions first; a
            // failed permissions call does not stop the divisions call.
            DsApiResponse<DsApiUserPermissionsInfo> response = DsApiMethods.getManageUserPermissions(DsApiCurrentUser.getInstance().getUserId());
            mDivisionsResponse = DsApiMethods.getDivisions();
            return response;
          }

          @Override
          protected void notifyResult(boolean cancelled) {
            // This runs whether or not the job was cancelled, so the callback can receive a null
            // or failed response and must check it.
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                resultCallback.invokeActivity(getActivity(), getResponse(), mDivisionsResponse);
              }
            });
          }

        });
      }
    });
  }

  /**
   * Cancels any running type ahead job before starting a new one.
   *
   * @param groupIds       group ids passed to the type ahead job
   * @param query          query string input
   * @param resultCallback callback passed to the type ahead job
   */
  public void manageTypeAhead(final List<Long> groupIds, final String query, final Callback resultCallback) {
    runOrQueue(new Runnable() {
      @Override
      public void run() {
        final JobManager jobManager = VoiceStormApp.fromActivity(getActivity()).getJobManager();
        // Every job tagged with ManageTypeAheadJob.tag is cancelled first, and the new job is
        // added only in the completion callback, so an older query cannot finish after the newer
        // one has started.
        jobManager.cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
          @Override
          public void onCancelled(CancelResult cancelResult) {
            jobManager.addJobInBackground(new ManageTypeAheadJob(BroadcastComposeTaskFragment.this.getHelperActivity(), query, groupIds, resultCallback));
          }
        }, TagConstraint.ALL, ManageTypeAheadJob.tag);
      }
    });
  }

  /**
   * @param query          query string input
   * @param resultCallback callback result will be the query and the matching results
   */
  public void searchUsers(final String query, final Callback resultCallback) {
    runOrQueue(new Runnable() {
      @Override
      public void run() {
        JobManager jobManager = VoiceStormApp.fromActivity(getActivity()).getJobManager();
        // Unlike fetchUserPermissions, this job reports only on success, so the callback is never
        // invoked when the request fails.
        jobManager.addJobInBackground(new DsApiNetworkJob<DsApiTypeAhead>(getContext()) {

          @Override
          public DsApiResponse<DsApiTypeAhead> executeRequest() {
            super.executeRequest();
            // The leading null and the numeric and boolean arguments are passed unchanged to the
            // user type-ahead search.
            return DsApiMethods.searchManageTypeAhead(null, query, DsApiEnums.SearchRequestType.User, 10, true, true, true, true, true, 33);
          }

          @Override
          protected void onSuccess() {
            super.onSuccess();
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                // The query goes back with the results so the caller can tell whether they still
                // match what is being typed.
                resultCallback.invokeActivity(getActivity(), query, getResponse().result.results);
              }
            });
          }
        });
      }
    });
  }

  /**
   * Searches posts with postedTopicId used as the type-ahead query text and hands the caller that
   * id along with the results.
   */
  public void searchPostTypeAhead(String postedTopicId, final Callback resultCallback) {
    runOrQueue(new Runnable() {
      @Override
      public void run() {
        JobManager jobManager = VoiceStormApp.fromActivity(getActivity()).getJobManager();
        jobManager.addJobInBackground(new DsApiNetworkJob<DsApiTypeAhead>(getContext()) {
          @Override
          public DsApiResponse<DsApiTypeAhead> executeRequest() {
            super.executeRequest();
            // Same request as searchUsers but with the Post search type and with nullable options
            // left null.
            return DsApiMethods.searchManageTypeAhead(null, postedTopicId, DsApiEnums.SearchRequestType.Post, 25, null, null, null, null, null, 17);
          }

          @Override
          protected void onSuccess() {
            super.onSuccess();
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                resultCallback.invokeActivity(getActivity(), postedTopicId, getResponse().result.results);
              }
            });
          }
        });
      }
    });
  }

  /**
   * Post type-ahead that calls searchTypeAhead instead of searchManageTypeAhead; that call takes
   * no leading null argument.
   */
  public void searchPostTypeAheadInScope(String query, final Callback resultCallback) {
    runOrQueue(new Runnable() {
      @Override
      public void run() {
        JobManager jobManager = VoiceStormApp.fromActivity(getActivity()).getJobManager();
        jobManager.addJobInBackground(new DsApiNetworkJob<DsApiTypeAhead>(getContext()) {
          @Override
          public DsApiResponse<DsApiTypeAhead> executeRequest() {
            super.executeRequest();
            return DsApiMethods.searchTypeAhead(query, DsApiEnums.SearchRequestType.Post, 25, null, null, null, null, null, 17);
          }

          @Override
          protected void onSuccess() {
            super.onSuccess();
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                resultCallback.invokeActivity(getActivity(), query, getResponse().result.results);
              }
            });
          }
        });
      }
    });
  }

  /**
   * The work runs on AsyncTask.THREAD_POOL_EXECUTOR rather than the serial default, so a slow send
   * does not hold back other AsyncTasks.
   */
  public void sendBroadcast(final BroadcastComposeHelper.PostBroadcastParams postBroadcastParams, final Callback resultCallback) {
    runOrQueue(new Runnable() {
      @Override
      public void run() {
        new AsyncTask<Void, Void, SendBroadcastResponse>() {
          @Override
          protected SendBroadcastResponse doInBackground(Void... params) {
            return buildResponse(params);
          }

          @Override
          protected void onPostExecute(SendBroadcastResponse sendBroadcastResponse) {
            deliverResponse(sendBroadcastResponse);
          }

          protected SendBroadcastResponse buildResponse(Void... params) {
            // Both responses start null; a caller that finds broadcastInfo and postParams null
            // knows the attachment upload stopped the send.
            SendBroadcastResponse sendBroadcastResponse = new SendBroadcastResponse(null, null);
            // The image is uploaded first because createBroadcast needs the identifier that the
            // upload returns.
            if (postBroadcastParams.attachmentUri != null) {
              sendBroadcastResponse.imageUpload = uploadBroadcastImage(postBroadcastParams.attachmentUri);
              if (!DsApiUtilities.hasResult(sendBroadcastResponse.imageUpload)) {
                // Returns early with only imageUpload set, so no broadcast is created when an
                // attachment was given but could not be uploaded.
                return sendBroadcastResponse;
              }
            }

            DsApiOrganizationalHierarchy hierarchy = null;
            // A hierarchy target is built only when a query is present; otherwise null is passed
            // and no organizational search is requested.
            if (postBroadcastParams.query != null) {
              hierarchy = new DsApiOrganizationalHierarchy();
              // A positive timestamp is used as the manager id; zero or a negative value falls
              // back to the signed-in user's id.
              hierarchy.managerId = postBroadcastParams.timestamp > 0 ? postBroadcastParams.timestamp : DsApiCurrentUser.getInstance().getUserId();
              // Enum valueOf throws IllegalArgumentException unless query is exactly the name of
              // an OrganizationalSearchTypeEnum constant.
              hierarchy.setSearchType(DsApiEnums.OrganizationalSearchTypeEnum.valueOf(postBroadcastParams.query));
            }

            // The message text fills several text arguments; the sixth argument gets it only when
            // flags[4] is non-null and true, otherwise null.
            sendBroadcastResponse.broadcastInfo = DsApiMethods.createBroadcast(
                postBroadcastParams.messageText,
                postBroadcastParams.messageText,
                postBroadcastParams.subject,
                postBroadcastParams.messageText,
                postBroadcastParams.messageText,
                postBroadcastParams.flags[4] != null && postBroadcastParams.flags[4] ? postBroadcastParams.messageText : null,
                postBroadcastParams.recipientUserIds,
                postBroadcastParams.groupIds,
                postBroadcastParams.divisionIds,
                postBroadcastParams.flags[2],
                postBroadcastParams.flags[1],
                postBroadcastParams.flags[3],
                postBroadcastParams.flags[4],
                postBroadcastParams.scheduledDate,
                postBroadcastParams.everyone,
                postBroadcastParams.getPriorityEnum(),
                postBroadcastParams.pinned,
                postBroadcastParams.tagIds,
                postBroadcastParams.senderId,
                hierarchy,
                false,
                sendBroadcastResponse.imageUpload != null ? sendBroadcastResponse.imageUpload.result.imageIdentifier : null,
                postBroadcastParams.extraData,
                null);

            // The parameters are attached only on the success path, so the caller can tell which
            // send this result belongs to.
            sendBroadcastResponse.postParams = postBroadcastParams;
            return sendBroadcastResponse;
          }

          protected void deliverResponse(SendBroadcastResponse sendBroadcastResponse) {
            // AsyncTask's own onPostExecute does nothing, so the callback that follows is the only
            // delivery of the result.
            super.onPostExecute(sendBroadcastResponse);
            resultCallback.invokeActivity(getActivity(), sendBroadcastResponse);
          }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    });
  }

  @WorkerThread
  private DsApiResponse<DsApiUploadBroadcastImage> uploadBroadcastImage(Uri fileUri) {
    DsApiResponse<DsApiUploadBroadcastImage> response = null;
    byte[] bytes = null;

    // Determine if we're working with media from a local filesystem ('file') or the content provider ('content')
    String scheme = fileUri.getScheme();
    // Content URIs are read through the content resolver, while file URIs are read from their path
    // on disk.
    if ("content".equalsIgnoreCase(scheme)) {
      bytes = IOUtils.readContentUriBytes(this.getContext(), fileUri);
    } else if ("file".equalsIgnoreCase(scheme)) {
      bytes = IOUtils.readFileBytes(this.getContext(), fileUri.getPath());
    }

    if (bytes != null) {
      // upload using the file/content uri mime type.
      String contentType = getContext().getContentResolver().getType(fileUri);
      // When the resolver reports no MIME type, as may happen for a plain file URI, the upload is
      // labelled JPEG.
      if (contentType == null) {
        contentType = "image/jpeg";
      }
      response = DsApiMethods.uploadBroadcastImage(bytes, contentType);
      DsApiUtilities.logResponse(FRAGMENT_TAG, "putPostImage", response);
    } else {
      Log.w(FRAGMENT_TAG, "postPost: unable to process Uri scheme: " + scheme);
    }

    return response;
  }

  /**
   * Offset and limit are boxed, so null values reach getBroadcasts unchanged for the API to
   * handle.
   */
  public void getManagerBroadcasts(final Callback resultCallback, final Integer offset, final Integer limit) {
    new AsyncTask<Void, Void, DsApiResponse<DsApiBroadcastInfoList>>() {
      @Override
      protected DsApiResponse<DsApiBroadcastInfoList> doInBackground(Void... params) {
        return runRequest(params);
      }

      @Override
      protected void onPostExecute(DsApiResponse<DsApiBroadcastInfoList> dsApiResponse) {
        deliverResult(dsApiResponse);
      }

      // The request runs at once on the pool thread; only delivering the result goes through
      // runOrQueue.
      protected DsApiResponse<DsApiBroadcastInfoList> runRequest(Void... params) {
        DsApiResponse<DsApiBroadcastInfoList> response = DsApiMethods.getBroadcasts(offset, limit);
        DsApiUtilities.logResponse("BroadcastComposeTaskFragment", "getManagerBroadcasts", response);
        return response;
      }

      protected void deliverResult(final DsApiResponse<DsApiBroadcastInfoList> response) {
        // Wrapped in runOrQueue so the result is handed over through the fragment's own handling
        // instead of directly from onPostExecute.
        runOrQueue(new Runnable() {
          @Override
          public void run() {
            resultCallback.invokeActivity(getActivity(), response);
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Loads the details of one broadcast by id, with the same request-then-deliver pattern as
   * getManagerBroadcasts.
   */
  public void getManagerBroadcast(final long broadcastId, final Callback resultCallback) {
    new AsyncTask<Void, Void, DsApiResponse<DsApiBroadcastDetails>>() {
      @Override
      protected DsApiResponse<DsApiBroadcastDetails> doInBackground(Void... params) {
        return runRequest(params);
      }

      @Override
      protected void onPostExecute(DsApiResponse<DsApiBroadcastDetails> dsApiResponse) {
        deliverResult(dsApiResponse);
      }

      protected DsApiResponse<DsApiBroadcastDetails> runRequest(Void... params) {
        DsApiResponse<DsApiBroadcastDetails> response = DsApiMethods.getBroadcastDetails(broadcastId);
        DsApiUtilities.logResponse("BroadcastComposeTaskFragment", "getManagerBroadcast", response);
        return response;
      }

      protected void deliverResult(final DsApiResponse<DsApiBroadcastDetails> response) {
        runOrQueue(new Runnable() {
          @Override
          public void run() {
            resultCallback.invokeActivity(getActivity(), response);
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * The Boolean filters are nullable and passed straight to getBroadcastRecipients, so null leaves
   * that filter unset.
   */
  public void getManagerBroadcastRecipients(final long broadcastId, final int offset, final int limit, final Boolean hasRead, final Boolean likedOrCommented, final Boolean sharedToFeed, final Boolean sharedExternally, final Callback resultCallback) {
    new AsyncTask<Void, Void, DsApiResponse<DsApiBroadcastRecipientList>>() {
      @Override
      protected DsApiResponse<DsApiBroadcastRecipientList> doInBackground(Void... params) {
        return runRequest(params);
      }

      @Override
      protected void onPostExecute(DsApiResponse<DsApiBroadcastRecipientList> dsApiResponse) {
        deliverResult(dsApiResponse);
      }

      protected DsApiResponse<DsApiBroadcastRecipientList> runRequest(Void... params) {
        DsApiResponse<DsApiBroadcastRecipientList> response = DsApiMethods.getBroadcastRecipients(broadcastId, offset, limit, hasRead, likedOrCommented, sharedToFeed, sharedExternally);
        DsApiUtilities.logResponse("BroadcastComposeTaskFragment", "getManagerBroadcastRecipients", response);
        return response;
      }

      protected void deliverResult(final DsApiResponse<DsApiBroadcastRecipientList> response) {
        runOrQueue(new Runnable() {
          @Override
          public void run() {
            resultCallback.invokeActivity(getActivity(), response);
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Result of sendBroadcast: imageUpload is set only when there was an attachment, and
   * broadcastInfo and postParams only when the broadcast request was made.
   */
  public static class SendBroadcastResponse {
    DsApiResponse<DsApiUploadBroadcastImage> imageUpload;
    DsApiResponse<DsApiBroadcastInfo> broadcastInfo;
    BroadcastComposeHelper.PostBroadcastParams postParams;

    SendBroadcastResponse(DsApiResponse<DsApiUploadBroadcastImage> imageUpload, DsApiResponse<DsApiBroadcastInfo> broadcastInfo) {
      this.imageUpload = imageUpload;
      this.broadcastInfo = broadcastInfo;
    }
  }
}
