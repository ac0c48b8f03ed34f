/*
 * Names the analytics events the app records; the name of each constant is the event name sent to
 * Flurry.
 */
package com.garlevio.android.voicestorm;

import com.flurry.android.FlurryAgent;

public enum FlurryEventEnum {
    OpenedFromNotification,
    OpenedFromShare,
    OpenedFromDeepLink,
    ViewedLogin,
    ViewedRegister,
    ViewedHome,
    ViewedFeed,
    ViewedDivisions,
    ViewedRecommendations,
    ViewedNotifications,
    ViewedLeaderboard,
    ViewedProfile,
    ViewedMyShares,
    ViewedShareDetail,
    ViewedScheduledDetail,
    ViewedSubmittedDetail,
    ViewedPostDetail,
    ViewedPostFull,
    ViewedDiscussions,
    ViewedSharePost,
    ViewedChannels,
    ViewedAddChannel,
    ViewedSubmitPost,
    ViewedSubmittedPost,
    ViewedLanguages,
    ViewedCommentReplies,
    ViewedBroadcastDetail,
    ViewedBroadcastPopup,
    ViewedBroadcastCompose,
    ViewedManagerBroadcast,
    ViewedManagerBroadcastReport,
    ViewedManagerBroadcastReportStats,
    ViewedMemberUsageCompliance,
    ViewedNewsletter,
    DidLogout,
    DidSwitchFeed,
    DidSharePost,
    DidAddChannel,
    DidSearch,
    DidEditProfile,
    DidSubmitPost,
    UpgradeRequired,
    ViewedAccounts,
    DidAddAccount,
    DidSwitchAccount,
    DidRemoveAccount,
    DidInviteContacts,
    DidRegister,
    DidVerifyRegistrationCode,
    DidLanguageChange,
    DidNewComment,
    DidStartSurvey,
    Unknown,
    DidCompleteSurvey;

    /**
     * Logs Flurry event identified by this enum name.
     */
    public void log() {
        // toString is not overridden here, so this logs the constant's declared name, e.g.
        // ViewedFeed.
        FlurryAgent.logEvent(this.toString());
    }

    public void log(String extra) {
        // Puts the extra text into the event name itself: DidSearch.log("news") logs the event
        // "DidSearch:news", so each distinct extra becomes a separate event name.
        FlurryAgent.logEvent(this.toString() + ":" + extra);
    }
}
