/*
 * Shows one user notification at a time as a modal dialog, taking its id from the intent extra and
 * reading it from Caches. If the cache does not hold it yet, a fetch is started, and its outcome
 * arrives either as a cache event in onNotificationChanged or as a failed response in onResponse.
 * Ids that arrive through onNewIntent while a popup is showing are queued in a static queue. Each
 * dialog dismissal moves on to the next queued id or finishes. While relaunchOnPause is set,
 * pausing schedules a check that restarts the popup if another activity has come on top of it.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.databinding.ActivityBroadcastPopupBinding;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsPrioritySummary;
import com.sage.voices.R;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class BroadcastPopupActivity extends HelperActivity implements DialogInterface.OnDismissListener, View.OnClickListener, Caches.NotificationObserver {
  private static final String TAG = BroadcastPopupActivity.class.getName();
  public static final String UNSUPPORTED_BROADCAST_ERROR = TAG + "unsupported_broadcast";
  /**
   * Static, so the queue is shared by all instances and outlives a single activity. It holds
   * waiting ids in arrival order with no duplicates, and is null whenever it is empty.
   */
  @Nullable
  private static Queue<Long> pendingNotificationIds;

  /**
   * The dialog currently showing, or null. showNotification replaces it, and onDismiss, finish and
   * onClick clear it.
   */
  private AlertDialog dialog;
  ActivityBroadcastPopupBinding popupBinding;
  Truss headlineBuilder;
  /**
   * Set only once the views are built. finish, the call-to-action click and a usage-compliance
   * error clear it so that the popup does not come back.
   */
  boolean relaunchOnPause;
  Long notificationId;
  DsApiUserNotification notification;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With an expired session no views are built, popupBinding stays null and relaunchOnPause stays
    // false.
    if (getActivityHelper().exitToMainOnExpiredSession()) {
      relaunchOnPause = false;
    } else {
      // The activity's own content is an empty frame; the popup layout is inflated without a
      // parent and is placed inside the dialog instead.
      setContentView(new FrameLayout(getContext()));
      popupBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_broadcast_popup, null, false);
      // -1 is the "no id" default, and showNotification treats any negative id as missing.
      notificationId = getIntent().getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1);
      headlineBuilder = new Truss();
      relaunchOnPause = true;
      // Registered before the first showNotification so that the cache event for a fetch it starts
      // is received; it is unregistered in onDestroy.
      Caches.registerNotificationObserver(this);
      showNotification(getIntent().getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1));
    }
  }

  @CallbackKeep
  private void fetchNotification() {
    setLoading(true);
    // onResponse matches this same action code to recognise a failed fetch.
    NotificationTaskFragment.fetchUserNotification(this, notificationId, 2343454);
  }

  private void setLoading(boolean loading) {
    popupBinding.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
  }

  /**
   * True while the notification asked for a read confirmation that has not been given. In that
   * case the dialog cannot be cancelled and the button shows the acknowledge label. It needs
   * notification to be non-null.
   */
  public boolean onCleared() {
    return notification.readConfirmationRequested && notification.readConfirmationDate == null;
  }

  @Override
  protected int getTitleRes() {
    return R.string.title_activity_broadcast_popup;
  }

  @Override
  protected int getThemeRes() {
    return R.style.BroadcastPopupActivityTheme;
  }

  protected void showNotification(long notificationId) {
    this.notificationId = notificationId;
    notification = Caches.getNotification(notificationId);
    // On a cache miss, a valid id is fetched and its result comes back through
    // onNotificationChanged. A negative id skips to the next queued id or finishes.
    if (notification == null) {
      if (notificationId >= 0) {
        fetchNotification();
      } else {
        Log.e(TAG, "onCreate: no notificationId: " + getIntent().getExtras());
        showNextOrFinish();
      }
    } else {
      // The root is still attached to the previous dialog's view tree when a new notification
      // replaces the current one. A view that already has a parent cannot be given to a new
      // dialog, so it is detached first.
      if (popupBinding.getRoot().getParent() instanceof ViewGroup) {
        ((ViewGroup) popupBinding.getRoot().getParent()).removeAllViews();
      }
      setLoading(false);
      headlineBuilder.clear();

      Drawable priorityIcon = Utilities.getPriorityIcon(getContext(), notification.getPriority());
      if (priorityIcon != null) {
        Rect bounds = new Rect();
        // Measures only the headline's first character, as the range 0 to 1, to get the height of
        // a line of text.
        popupBinding.titleText.getPaint().getTextBounds(notification.broadcast.headline, 0, 1, bounds);
        // scale the icon to match text height
        float textHeight = bounds.height();
        // Keeps the icon's aspect ratio at text height. For example, a text height of 30 and an
        // icon of 96x48 give bounds of 60x30.
        priorityIcon.setBounds(0, 0, (int) (textHeight / priorityIcon.getIntrinsicHeight() * priorityIcon.getIntrinsicWidth()), (int) textHeight);

        // The image span covers a single space so that the icon takes that character's place. The
        // plain space added after it separates the icon from the headline.
        headlineBuilder.pushSpan(new ImageSpan(priorityIcon, ImageSpan.ALIGN_BASELINE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append(" ")
            .popSpan();
        headlineBuilder.append(" ");
      }
      headlineBuilder.append(Utilities.htmlToText(notification.broadcast.headline));
      popupBinding.titleText.setText(headlineBuilder.build());

      ViewUtils.setTextOrHide(popupBinding.bodyText, notification.broadcast.customMessage);

      popupBinding.callToActionButton.setOnClickListener(this);
      popupBinding.callToActionButton.setText(getString(onCleared() ? R.string.broadcast_cta_urgent_popup_acknowledge : R.string.broadcast_cta_view));

      // The old dialog's listener is removed before it is dismissed. Otherwise onDismiss would run
      // showNextOrFinish and advance the queue or close the activity just as it is being redrawn.
      if (dialog != null) {
        dialog.setOnDismissListener(null);
        dialog.dismiss();
      }
      dialog = new AlertDialog.Builder(getContext())
          .setView(popupBinding.getRoot())
          .setCancelable(!onCleared())
          .setOnDismissListener(this).show();
    }
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    // A dismissal by the user, by cancelling or by dismiss() moves on to the next queued
    // notification.
    dialog = null;
    showNextOrFinish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A new intent does not interrupt the current popup. A valid id other than the one on screen
    // is only queued, once, and is shown after the current dialog is dismissed.
    Long notificationId = intent.getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1);
    if (notificationId >= 0 && !notificationId.equals(this.notificationId)) {
      if (pendingNotificationIds == null) {
        pendingNotificationIds = new ArrayDeque<>(2);
      }
      if (!pendingNotificationIds.contains(notificationId)) {
        pendingNotificationIds.add(notificationId);
      }
    }
  }

  @Override
  public void onSummaryChanged(Caches.UserNotificationsSummary summary, int type) {
  }

  @Override
  public void onNotificationsLoaded(List<DsApiUserNotification> notifications, DsApiCursors cursors, int type) {
  }

  @Override
  public void onNotificationChanged(DsApiUserNotification newNotification, int type, Bundle extras) {
    // Only events for the notification on screen matter. Type 0 moves on. Type 1 moves on unless a
    // read confirmation is still requested. Types 4 and 5 change nothing. Any other type redraws
    // from the cache, which also ends the spinner of a pending fetch.
    if (Caches.getNotificationKey(newNotification).equals(notificationId)) {
      setLoading(false);
      switch (type) {
        case 0:
          showNextOrFinish();
          break;
        case 1:
          if (!newNotification.readConfirmationRequested) {
            showNextOrFinish();
          }
          break;
        case 4:
        case 5:
          break;
        default:
          showNotification(notificationId);
          break;
      }
    }
  }

  @Override
  public void onResponse(DsApiResponse apiResponse, int action) {
    setLoading(false);
    // Without this, a pause caused by the compliance flow would trigger the delayed relaunch and
    // put the popup back on top.
    if (ErrorUtils.isUsageComplianceRequired(apiResponse.error)) {
      relaunchOnPause = false;
    }

    switch (action) {
      //fetchNotification failed
      case 2343454:
        // For an unsupported broadcast, the id is removed from the cached summary entry whose
        // priority matches that of the result. The summary is saved and a toast is shown only when
        // that removal happened, and the activity finishes either way.
        if (UNSUPPORTED_BROADCAST_ERROR.equals(apiResponse.error.code)) {
          Caches.UserNotificationsSummary summary = Caches.getNotificationsSummary();
          for (DsApiUserNotificationsPrioritySummary priority : summary.summary.notifications) {
            if (priority.getPriority().equals(((DsApiUserNotification) apiResponse.result).getPriority())) {
              if (priority.ids.remove(notificationId)) {
                Caches.setNotificationsSummary(summary);
                ViewUtils.showToast(getApplicationContext(), getString(R.string.broadcast_popup_unsupported_broadcast));
              }
            }
          }
          finish();
        } else {
          // When handleErrors returns false, the error is shown as a toast and the popup closes;
          // fetchNotification is the named callback passed to it.
          if (!handleErrors(false, null, createCallback("fetchNotification"), apiResponse.error)) {
            ViewUtils.showToast(this, ErrorUtils.getErrorMessageWithDefault(getApplicationContext(), null, new DsApiError[]{apiResponse.error}));
            finish();
          }
        }
    }
  }

  @Override
  public void finish() {
    Log.i(TAG, "onFinish");
    // relaunchOnPause is cleared so that the pause that follows finishing does not schedule a
    // relaunch.
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    relaunchOnPause = false;
    super.finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Only a popup that is still needed schedules the delayed stack check when it loses the
    // foreground.
    if (relaunchOnPause) {
      relaunchAfterDelay();
    }
  }

  /**
   * After 1000 ms, finds the last BroadcastPopupActivity in HelperActivity's list. For a list of
   * [main, popup, settings], the popup sits at index 1, not at size - 1 = 2, so it is finished and
   * started again with its own intent, which puts it back on top. If no popup is found, nothing
   * happens.
   */
  private void relaunchAfterDelay() {
    // check the activity stack again after a delay
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // relaunch if the popup is no longer on top of the stack
        List<AppCompatActivity> activities = HelperActivity.getActivities();
        AppCompatActivity broadcastPopupActivity = null;
        int broadcastPopupActivityIndex = -1;
        for (int i = 0; i < activities.size(); i++) {
          if (activities.get(i).getClass().equals(BroadcastPopupActivity.class)) {
            broadcastPopupActivity = activities.get(i);
            broadcastPopupActivityIndex = i;
          }
        }
        if (broadcastPopupActivityIndex != activities.size() - 1 && broadcastPopupActivity != null) {
          broadcastPopupActivity.finish();
          broadcastPopupActivity.startActivity(broadcastPopupActivity.getIntent());
        }
      }
    }, 1000);
  }

  @Override
  protected void onDestroy() {
    Log.i(TAG, "onDestroy " + String.valueOf(relaunchOnPause));
    Caches.unregisterNotificationObserver(this);
    super.onDestroy();
  }

  private void showNextOrFinish() {
    // Shows the head of the queue first. The queue is reset to null once it is drained, and
    // onNewIntent creates it again on demand.
    if (pendingNotificationIds != null && pendingNotificationIds.size() > 0) {
      Long id = pendingNotificationIds.remove();
      showNotification(id);
      if (pendingNotificationIds.size() < 1) {
        pendingNotificationIds = null;
      }
    } else {
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.call_to_action:
        // Dismissing here still calls onDismiss, which moves to the next queued id or finishes
        // behind the screen being launched.
        if (dialog != null) {
          dialog.dismiss();
          dialog = null;
        }
        // Cleared so that leaving for the detail screen does not make the popup relaunch over it.
        relaunchOnPause = false;

        // A broadcast with a newsletter opens the newsletter screen with the Notification reason.
        // Any other broadcast opens the broadcast detail with the Broadcast reason. Both use the
        // first entry of notificationIds and pass the broadcast id as the activity id.
        if (notification.broadcast.newsletter != null) {
          ActivityHelper.launchActivityWithBundle(getContext(), ActivityHelper.ActivityType.ViewNewsletter,
              BundleBuilder.fromPairs()
                  .putLong("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
                  .putLong("com.garlevio.android.voicestorm.BroadcastId", notification.broadcast.broadcastId)
                  .putEnum("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Notification)
                  .putLong("com.garlevio.android.voicestorm.ActivityId", notification.broadcast.broadcastId)
                  .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.Notifications.toString())
                  .putString("BUNDLE_NEWSLETTER_ID", notification.broadcast.newsletter.newsletterId)
                  .build());
        } else {
          ActivityHelper.launchActivityWithBundle(getContext(), ActivityHelper.ActivityType.ViewBroadcastDetail,
              BundleBuilder.fromPairs()
                  .putLong("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
                  .putEnum("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Broadcast)
                  .putLong("com.garlevio.android.voicestorm.ActivityId", notification.broadcast.broadcastId)
                  .putLong("com.garlevio.android.voicestorm.BroadcastId", notification.broadcast.broadcastId)
                  .build());
        }
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while a requested read confirmation is still missing
    if (notification == null || !notification.readConfirmationRequested || notification.readConfirmationDate != null) {
      super.onBackPressed();
    }
  }
}
