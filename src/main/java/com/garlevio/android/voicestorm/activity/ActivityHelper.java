/*
 * Handles screen navigation and per-activity chores. An activity creates a helper around itself
 * and forwards its lifecycle calls: onCreate and onDestroy register and unregister a local
 * receiver, so a single finish broadcast closes every registered activity, and onStart and onStop
 * bracket a Flurry session. The session checks clear the stored access token and send the user
 * back to the main screen, either at once or after a dialog. Static methods turn an ActivityType
 * into a dialog fragment, a HomeActivity fragment or an activity intent, log the matching
 * analytics event, and also handle Up navigation and the status bar color.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DivisionsActivity;
import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.MUCActivity;
import com.garlevio.android.voicestorm.accounts.AccountsActivity;
import com.garlevio.android.voicestorm.accounts.LogoutActivity;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeActivity;
import com.garlevio.android.voicestorm.broadcast.BroadcastPopupActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportStatsActivity;
import com.garlevio.android.voicestorm.broadcast.ViewBroadcastDetailActivity;
import com.garlevio.android.voicestorm.channel.AddChannelActivity;
import com.garlevio.android.voicestorm.channel.ChannelsActivity;
import com.garlevio.android.voicestorm.contacts.ContactsActivity;
import com.garlevio.android.voicestorm.discussions.CommentActivity;
import com.garlevio.android.voicestorm.discussions.CommentReplyActivity;
import com.garlevio.android.voicestorm.discussions.ViewDiscussionsActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.fingerprint.FingerprintActivity;
import com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsActivity;
import com.garlevio.android.voicestorm.leaderboard.LeaderboardActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.android.voicestorm.myshares.MySharesActivity;
import com.garlevio.android.voicestorm.myshares.ScheduledDetailActivity;
import com.garlevio.android.voicestorm.myshares.ShareDetailActivity;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.garlevio.android.voicestorm.notification.NotificationSettingsActivity;
import com.garlevio.android.voicestorm.onboarding.OnboardingActivity;
import com.garlevio.android.voicestorm.profile.ProfileActivity;
import com.garlevio.android.voicestorm.sharepost.SharePostActivity;
import com.garlevio.android.voicestorm.submit.SubmitPostActivity;
import com.garlevio.android.voicestorm.submit.SubmittedActivity;
import com.garlevio.android.voicestorm.submit.SubmittedDetailActivity;
import com.garlevio.android.voicestorm.subscriptions.ManageFeedActivity;
import com.garlevio.android.voicestorm.survey.SurveyQuestionsActivity;
import com.garlevio.android.voicestorm.survey.SurveyWelcomeActivity;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.flurry.android.FlurryAgent;
import com.sage.voices.R;

public class ActivityHelper {

    /**
     * Lists the screens that launchActivityWithFlags can be asked for. Terms and About become
     * dialogs, and Notifications and ManagerBroadcast open HomeActivity on a fragment. The rest go
     * through createActivityIntent, where Recommendations and SurveyComplete have no case, so
     * asking for them launches nothing.
     */
    public static enum ActivityType {
        Main, Login, Logout, Home, Divisions, Channels, Recommendations,
        Notifications, NotificationSettings, Leaderboard, AllLeaderboards, Profile,
        MyShares, ShareDetail, ScheduledDetail, SubmittedDetail, SubmitPost, SubmittedPost,
        ViewDiscussions, ViewPostFull, ViewNewsletter,
        Terms, About, AddChannel, Accounts, InviteContacts, Onboarding, Language, CommentReply,
        Comment, ViewBroadcastDetail, BroadcastPopup, BroadcastCompose,
        ManagerBroadcast, ManagerBroadcastReport, ManagerBroadcastReportStats, MemberUsageCompliance,
        SurveyWelcome, SurveyComplete, SurveyQuestion, ManageFeedActivity, Fingerprint, SharePost}

    /**
     * A non-static inner class, so it can finish this helper's own activity. The action check
     * repeats what finishFilter already matches. overridePendingTransition(0, 0) closes the
     * activity without an exit animation.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // We only respond to a broadcast to close ourself
            if (null != intent.getAction()
                    && intent.getAction().equals("com.garlevio.android.voicestorm.ACTION_FINISH")) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Shared by every helper; it matches only the action that sendFinishBroadcast sends.
     */
    private static final IntentFilter finishFilter = new IntentFilter(
            "com.garlevio.android.voicestorm.ACTION_FINISH");
    /**
     * The activity this helper serves; every instance method acts on it.
     */
    private Activity activity;
    private FinishReceiver finishReceiver;

    public ActivityHelper(Activity activity) {
        super();
        this.activity = activity;
        // One receiver per helper, so that register and unregister act on the same object.
        finishReceiver = new FinishReceiver();
    }

    /**
     * Called from the activity's onCreate: from here until onDestroy the finish broadcast closes
     * the activity.
     */
    public void onCreate() {
        registerFinishReceiver();
    }

    /**
     * Pairs with onCreate. Without it the local broadcast manager keeps holding the receiver, and
     * through it the destroyed activity.
     */
    public void onDestroy() {
        unregisterFinishReceiver();
    }

    /**
     * The analytics session covers the time the activity is started.
     */
    public void onStart() {
        startFlurrySession();
    }

    /**
     * Pairs with onStart, so that each Flurry session opened is also closed.
     */
    public void onStop() {
        endFlurrySession();
    }

    /**
     * if the user isn't logged in then launch the main activity (starting
     * screen)
     *
     * @return true if the user wasn't logged in
     */
    public boolean exitToMainOnExpiredSession() {
        DsApiHelper apiHelper = DsApiHelper.getInstance(activity);
        boolean retval = false;
        // Exempt screens skip this check, so the main screen, which is itself exempt, cannot keep
        // relaunching itself.
        if (!isExemptScreen() && !apiHelper.isLoggedIn()) {

            // reset api stored info
            DsApiCurrentUser.getInstance().setAccessToken(null);
            DsApiCurrentUser.getInstance().setAccessTokenExpiry(null);

            // Order matters here. This activity finishes, the synchronous broadcast then finishes
            // every other registered activity, and only after that is the main screen launched
            // with FLAG_ACTIVITY_CLEAR_TOP.
            activity.finish();
            sendFinishBroadcast();
            launchActivity(activity, ActivityType.Main);
            retval = true;
        }

        return retval;
    }

    /**
     * if the user isn't logged in then show a pop-up to launch the main
     * activity (starting screen)
     *
     * @return true if the user wasn't logged in
     */
    public boolean showSessionExpiredDialog() {
        boolean retval = false;
        // This is the same check as exitToMainOnExpiredSession, but here the token is cleared at
        // once and leaving waits until the user taps OK.
        if (!isExemptScreen() && !DsApiHelper.getInstance(activity).isLoggedIn()) {

            // reset api stored info
            DsApiCurrentUser.getInstance().setAccessToken(null);
            DsApiCurrentUser.getInstance().setAccessTokenExpiry(null);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);

            // Setting Dialog Title
            alertDialog.setTitle(R.string.error_session_expired_title);
            alertDialog.setMessage(R.string.error_session_expired_msg);
            // Not cancelable, so neither back nor a touch outside closes it; OK is the only way
            // out.
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                    // Same order as the immediate exit: finish this activity, close the others,
                    // then open the main screen.
                    sendFinishBroadcast();
                    launchActivity(activity, ActivityType.Main);
                }
            });

            // Showing Alert Message
            alertDialog.show();
            // True is returned as soon as the dialog is shown, before the user answers; the
            // activity stays open until OK is tapped.
            retval = true;
        }

        return retval;
    }

    private boolean isExemptScreen() {
        boolean retval = false;

        // instanceof also matches subclasses of these four screens, so the session checks skip
        // those subclasses too.
        if (activity instanceof MainActivity || activity instanceof LoginActivity || activity instanceof AccountsActivity || activity instanceof OnboardingActivity) {
            retval = true;
        }

        return retval;
    }

    /**
     * if the app launched within the allowed "fast launch" window but we are
     * not on the main screen then return to the main screen.
     *
     * @return true if we're returning to the main screen
     */
    public boolean returnToMainIfCached() {
        boolean retval = false;

        // MainActivity is excluded, so the main screen never relaunches itself; any other screen
        // opened inside the window hands over to Main and closes.
        if (Caches.isWithinStartupWindow() && !(activity instanceof MainActivity)) {
            retval = true;
            launchActivity(activity, ActivityType.Main);
            activity.finish();
        }
        return retval;
    }

    public void registerFinishReceiver() {
        // LocalBroadcastManager works only inside this process, so only broadcasts sent by this
        // app reach the receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                finishReceiver, finishFilter);
    }

    public void unregisterFinishReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                finishReceiver);
    }

    public void sendFinishBroadcast() {
        // sendBroadcastSync delivers to every registered receiver before it returns, so all those
        // activities have been told to finish by the time this call ends.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent("com.garlevio.android.voicestorm.ACTION_FINISH"));
    }

    public void startFlurrySession() {
        // Takes the activity as the session context; each call should be matched by
        // endFlurrySession with the same activity.
        FlurryAgent.onStartSession(activity);
    }

    public void endFlurrySession() {
        FlurryAgent.onEndSession(activity);
    }

    public static void launchActivity(Context context, ActivityType type) {
        // Launches with no extras and the CLEAR_TOP default of launchActivityWithBundle.
        launchActivityWithBundle(context, type, null);
    }

    public static void launchActivityWithBundle(Context context, ActivityType type, Bundle args) {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward by clearing
        // the activities above it in the task.
        launchActivityWithFlags(context, type, args, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void launchActivityWithFlags(Context context, ActivityType type, Bundle args, int flags) {
        // Terms and About require context to be a FragmentActivity, because it is cast to reach
        // the fragment manager. The transition override further down also casts context to
        // Activity. args may be null.
        if (type == ActivityType.Terms) {
            TermsDialogFragment prompt = new TermsDialogFragment();
            prompt.setArguments(args);
            prompt.show(((FragmentActivity) context).getSupportFragmentManager(), TermsDialogFragment.FRAGMENT_TAG);
        } else if (type == ActivityType.About) {
            AboutDialogFragment dialogFragment = new AboutDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), AboutDialogFragment.FRAGMENT_TAG);
        } else if (type == ActivityType.Notifications) {
            // Notifications has no activity of its own: HomeActivity opens with an extra naming
            // the fragment class to show. args is added afterwards, so a key of the same name in
            // args replaces that extra.
            Intent intent = new Intent(context, HomeActivity.class).setFlags(flags);
            intent.putExtra("BUNDLE_NAVIGATE_TO_FRAG", NotificationFragment.class.getName());
            if (null != args) {
                intent.putExtras(args);
            }
            context.startActivity(intent);
        } else if (type == ActivityType.ManagerBroadcast) {
            // ManagerBroadcast takes this path as well, so its case in createActivityIntent is
            // reached only by callers of that method directly.
            Intent intent = new Intent(context, HomeActivity.class).setFlags(flags);
            intent.putExtra("BUNDLE_NAVIGATE_TO_FRAG", ManagerBroadcastFragment.class.getName());
            if (null != args) {
                intent.putExtras(args);
            }
            context.startActivity(intent);
        } else {
            Intent intentActivity = createActivityIntent(context, type, args, flags);
            // A null intent, from a null context or an unmapped type, starts nothing.
            if (intentActivity != null) {
                // The check below compares context's exact class, so a subclass of MainActivity
                // still gets the default animation.
                context.startActivity(intentActivity);

                // Launches from or to the main, login and logout screens
                // run without a transition animation.
                if (context.getClass() == MainActivity.class
                        || type == ActivityType.Main
                        || type == ActivityType.Login
                        || type == ActivityType.Logout) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            }
        }
    }

    /**
     * Returns null when context is null or type has no case. Each mapped case logs its Flurry
     * event as a side effect, even when the caller only builds the intent. For example, Login maps
     * to LoginActivity, logs ViewedLogin, and returns an intent carrying the given flags and args.
     */
    public static Intent createActivityIntent(Context context, ActivityType type, Bundle args, int flags) {
        Class<?> clazz = null;

        if (null != context) {
            switch (type) {
                case Main:
                    clazz = MainActivity.class;
                    break;
                case Login:
                    clazz = LoginActivity.class;
                    FlurryEventEnum.ViewedLogin.log();
                    break;
                case Home:
                    clazz = HomeActivity.class;
                    FlurryEventEnum.ViewedHome.log();
                    break;
                case ViewDiscussions:
                    clazz = ViewDiscussionsActivity.class;
                    FlurryEventEnum.ViewedDiscussions.log();
                    break;
                case ViewPostFull:
                    clazz = ViewPostFullActivity.class;
                    FlurryEventEnum.ViewedPostFull.log();
                    break;
                case ViewNewsletter:
                    clazz = NewsletterActivity.class;
                    FlurryEventEnum.ViewedNewsletter.log();
                    break;
                case NotificationSettings:
                    clazz = NotificationSettingsActivity.class;
                    FlurryEventEnum.ViewedNotifications.log();
                    break;
                case Leaderboard:
                    clazz = LeaderboardActivity.class;
                    FlurryEventEnum.ViewedLeaderboard.log();
                    break;
                case AllLeaderboards:
                    clazz = AllLeaderboardsActivity.class;
                    FlurryEventEnum.ViewedLeaderboard.log();
                    break;
                case Profile:
                    clazz = ProfileActivity.class;
                    FlurryEventEnum.ViewedProfile.log();
                    break;
                case Divisions:
                    clazz = DivisionsActivity.class;
                    FlurryEventEnum.ViewedDivisions.log();
                    break;
                case Channels:
                    clazz = ChannelsActivity.class;
                    FlurryEventEnum.ViewedChannels.log();
                    break;
                case MyShares:
                    clazz = MySharesActivity.class;
                    FlurryEventEnum.ViewedMyShares.log();
                    break;
                case ShareDetail:
                    clazz = ShareDetailActivity.class;
                    FlurryEventEnum.ViewedShareDetail.log();
                    break;
                case ScheduledDetail:
                    clazz = ScheduledDetailActivity.class;
                    FlurryEventEnum.ViewedScheduledDetail.log();
                    break;
                case SubmittedDetail:
                    clazz = SubmittedDetailActivity.class;
                    FlurryEventEnum.ViewedSubmittedDetail.log();
                    break;
                case SubmitPost:
                    clazz = SubmitPostActivity.class;
                    FlurryEventEnum.ViewedSubmitPost.log();
                    break;
                case SubmittedPost:
                    clazz = SubmittedActivity.class;
                    FlurryEventEnum.ViewedSubmittedPost.log();
                    break;
                // Some types, such as InviteContacts, Onboarding and AddChannel, map to an
                // activity but log no event.
                case InviteContacts:
                    clazz = ContactsActivity.class;
                    break;
                case Accounts:
                    clazz = AccountsActivity.class;
                    FlurryEventEnum.ViewedAccounts.log();
                    break;
                case Logout:
                    clazz = LogoutActivity.class;
                    FlurryEventEnum.DidLogout.log();
                    break;
                case Onboarding:
                    clazz = OnboardingActivity.class;
                    break;
                case Language:
                    clazz = LanguageActivity.class;
                    FlurryEventEnum.ViewedLanguages.log();
                    break;
                case CommentReply:
                    clazz = CommentReplyActivity.class;
                    FlurryEventEnum.ViewedCommentReplies.log();
                    break;
                case Comment:
                    clazz = CommentActivity.class;
                    FlurryEventEnum.DidNewComment.log();
                    break;
                case AddChannel:
                    clazz = AddChannelActivity.class;
                    break;
                case ViewBroadcastDetail:
                    clazz = ViewBroadcastDetailActivity.class;
                    FlurryEventEnum.ViewedBroadcastDetail.log();
                    break;
                case BroadcastPopup:
                    clazz = BroadcastPopupActivity.class;
                    FlurryEventEnum.ViewedBroadcastPopup.log();
                    break;
                case BroadcastCompose:
                    clazz = BroadcastComposeActivity.class;
                    FlurryEventEnum.ViewedBroadcastCompose.log();
                    break;
                case ManagerBroadcast:
                    clazz = ManagerBroadcastActivity.class;
                    FlurryEventEnum.ViewedManagerBroadcast.log();
                    break;
                case ManagerBroadcastReport:
                    clazz = ManagerBroadcastReportActivity.class;
                    FlurryEventEnum.ViewedManagerBroadcastReport.log();
                    break;
                case ManagerBroadcastReportStats:
                    clazz = ManagerBroadcastReportStatsActivity.class;
                    FlurryEventEnum.ViewedManagerBroadcastReportStats.log();
                    break;
                case MemberUsageCompliance:
                    clazz = MUCActivity.class;
                    FlurryEventEnum.ViewedMemberUsageCompliance.log();
                    break;
                case SurveyWelcome:
                    clazz = SurveyWelcomeActivity.class;
                    FlurryEventEnum.DidStartSurvey.log();
                    break;
                case SurveyQuestion:
                    clazz = SurveyQuestionsActivity.class;
                    break;
                case ManageFeedActivity:
                    clazz = ManageFeedActivity.class;
                    break;
                case Fingerprint:
                    clazz = FingerprintActivity.class;
                    break;
                case SharePost:
                    clazz = SharePostActivity.class;
                    break;
            }
            // Types with no case, namely Recommendations, Notifications, Terms, About and
            // SurveyComplete, leave clazz null here.
            if (null != clazz) {
                // setFlags replaces any earlier flags on the intent rather than adding to them.
                Intent intent = new Intent(context, clazz).setFlags(flags);
                if (null != args) {
                    intent.putExtras(args);
                }
                return intent;
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    public static void navigateUpOrLaunch(Activity activity, ActivityType type, Bundle args) {
        boolean done = false;

        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent != null) {
            // CLEAR_TOP reuses the parent if it is already in the task, instead of stacking a new
            // copy.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (null != args) {
                upIntent.putExtras(args);
            }
            if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
                // This activity is NOT part of this app's task, so create a new
                // task
                // when navigating up, with a synthesized back stack.
                TaskStackBuilder.create(activity)
                        // Add all of this activity's parents to the back stack
                        .addNextIntentWithParentStack(upIntent)
                        // Navigate up to the closest parent
                        .startActivities();
                done = true;
            } else {
                // This activity is part of the application's task, so simply
                // navigate up to the hierarchical parent activity.
                if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                    // navigateUpTo exists only from API 16; on older versions done stays false and
                    // the fallback launch runs.
                    done = activity.navigateUpTo(upIntent);
                }
            }
        }
        if (!done) {
            launchActivityWithBundle(activity, type, args);
        }
    }

    public void dismissFragmentByTag(String tag) {
        // Does nothing unless the activity is a FragmentActivity and a fragment with that tag is
        // present.
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            Fragment frag = manager.findFragmentByTag(tag);
            if (frag != null) {
                // commitAllowingStateLoss does not throw after the state has been saved, but in
                // that case the removal may be lost if the activity is restored.
                manager.beginTransaction().remove(frag).commitAllowingStateLoss();
            }
        }
    }

    @TargetApi(21)
    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        // Window.setStatusBarColor exists only from API 21, so callers must check the version
        // first, as AccentlessActivity does.
        Window window = activity.getWindow();
        // The color shows only when the window draws the system bar backgrounds and the status bar
        // is not translucent, hence the two flag changes before setting it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Only writes info-level log lines and never throws. A null bundle is reported once; otherwise
     * each missing key is reported on its own, so a bundle missing both keys gives two lines.
     */
    public static void logMissingReportData(Bundle savedInstanceState) {
        // Diagnostic logging for incomplete report arguments
        if (null == savedInstanceState) {
            Log.i("INCOMPLETE REPORT DATA", "ARG IS NULL!!!");
        } else {
            if (!savedInstanceState.containsKey("com.garlevio.android.voicestorm.Reason")) {
                Log.i("INCOMPLETE REPORT DATA", "ACTIVITY REASON IS MISSING!!!");
            }
            if (!savedInstanceState.containsKey("com.garlevio.android.voicestorm.ActivityId")) {
                Log.i("INCOMPLETE REPORT DATA", "ACTIVITY ID IS MISSING!!!");
            }
        }
    }
}
