/*
 * Builds display models for user notifications and hands out pooled instances. Each model turns a
 * DsApiUserNotification into a title, body, action text and sender, and has an onOpen step that
 * sends a screen type plus a Bundle to a registered Callback. create picks a subclass from the
 * notification type, and for broadcasts from which payload is present. obtain takes an instance
 * from a per-class stack filled by recycle, or builds one by reflection. Callers must call create
 * or setUserNotification before any getter, because every getter reads the stored notification.
 */
package com.garlevio.android.voicestorm.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.discussions.ItemCommentViewBinder;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiNotificationBroadcast;
import com.garlevio.dsapi.v1.type.DsApiSurveySettings;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.sage.voices.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public abstract class Notification {
	/**
	 * Pools are keyed by the concrete subclass, so an instance is only reused as its own type. A
	 * stack is created lazily on the first recycle of that class.
	 */
	static private Map <Class, Stack <Notification>> notificationPools = new HashMap <>();
	// context might be destroyed before notification
	private WeakReference <Context> contextRef;
	/**
	 * Set through setCallback and read by dispatchAction. Neither recycle nor obtain resets it, so
	 * a reused instance keeps whatever callback it had before.
	 */
	private Callback callback;

	/**
	 * Pops a pooled instance if the stack for the class has one. Otherwise it calls the subclass's
	 * one-argument Context constructor by reflection. If reflection fails, it prints the stack
	 * trace and returns null. A pooled instance only takes the new context when its old one has
	 * been collected (see attachContext).
	 */
	private static <T extends Notification> T obtain(Context context, Class <T> clazz) {
		T notification;
		if (notificationPools.get(clazz) == null || notificationPools.get(clazz).isEmpty()) {
			try {
				// This reflective lookup is why every subclass declares a Context constructor and
				// marks it @Keep, so a code shrinker does not remove or rename it.
				notification = clazz.getDeclaredConstructor(Context.class).newInstance(context);
			} catch (Exception e) {
				e.printStackTrace();
				notification = null;
			}
		} else {
			//noinspection unchecked
			notification = (T) notificationPools.get(clazz).pop();
			notification.attachContext(context);
		}
		return notification;
	}

	/**
	 * Ignores null. The same instance can be pushed twice if it is recycled twice, and then two
	 * later obtain calls would return the same object.
	 */
	public static void recycle(Notification notification) {
		if (notification != null) {
			if (notificationPools.get(notification.getClass()) == null) {
				notificationPools.put(notification.getClass(), new Stack <Notification>());
			}
			notificationPools.get(notification.getClass()).push(notification);
		}
	}

	/**
	 * Always sets the user notification on the result, which replaces any data left on a pooled
	 * instance. Types with no case fall back to UnknownNotification, whose getters all return
	 * null.
	 */
	public static Notification create(Context context, DsApiUserNotification notification) {
		Notification notificationObj;

		switch (notification.getNotificationType()) {
		case UserMention:
			notificationObj = obtain(context, UserMentionNotification.class);
			break;
		case ArticleBroadcast:
			// The order of the checks decides the subclass when several payloads are set. A
			// broadcast with both a survey and a newsletter becomes a survey notification, and the
			// plain broadcast class is used only when survey, newsletter and post are all null.
			if (notification.broadcast.survey != null) {
				notificationObj = obtain(context, ArticleBroadcastSurveyNotification.class);
			} else if (notification.broadcast.newsletter != null) {
				notificationObj = obtain(context, ArticleBroadcastNewsletterNotification.class);
			} else if (notification.broadcast.post != null) {
				notificationObj = obtain(context, ArticleBroadcastPostNotification.class);
			} else {
				notificationObj = obtain(context, ArticleBroadcastNotification.class);
			}
			break;
		case ArticleCommentLike:
			notificationObj = obtain(context, ArticleCommentLikeNotification.class);
			break;
		case ArticleCommentReply:
			notificationObj = obtain(context, ArticleCommentReplyNotification.class);
			break;
		case PostApproval:
			notificationObj = obtain(context, PostApproveNotification.class);
			break;
		default:
			notificationObj = obtain(context, UnknownNotification.class);
		}
		notificationObj.setUserNotification(notification);
		return notificationObj;
	}

	/**
	 * Treats a missing user and any non-positive id (for example userId 0) the same way. Titles
	 * use this to choose between the anonymous and the "from user" string.
	 */
	public static boolean isEmptyUser(DsApiUserOverview user) {
		return user == null || user.userId <= 0;
	}

	/**
	 * The context is held weakly, so a notification that outlives its Activity does not keep it
	 * alive.
	 */
	public Notification(Context context) {
		this.contextRef = new WeakReference <>(context);
	}

	public void setUserNotification(DsApiUserNotification userNotification) {
		this.userNotification = userNotification;
	}

	private DsApiUserNotification userNotification;

	public DsApiUserNotification getUserNotification() {
		return this.userNotification;
	}

	public DsApiEnums.UserNotificationPriorityEnum getPriority() {
		return userNotification.getPriority();
	}

	public abstract CharSequence getTitle();

	public abstract CharSequence getBody();

	public CharSequence getDetailText() {
		return null;
	}

	public abstract CharSequence getActionText();

	/**
	 * Only Urgent priority counts, and only while neither the grouped read date nor the read
	 * confirmation date is set.
	 */
	public boolean isUrgentUnread() {
		return userNotification.getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent &&
				!isGroupedRead() && !isReadConfirmed();
	}

	public boolean isGroupedRead() {
		return userNotification.groupedReadDate != null;
	}

	public boolean isReadConfirmed() {
		return userNotification.readConfirmationDate != null;
	}

	/**
	 * True when a confirmation was requested and none has been recorded. A recorded date clears it
	 * even if the request flag stays true.
	 */
	public boolean isReadConfirmationPending() {
		return userNotification.readConfirmationRequested && userNotification.readConfirmationDate == null;
	}

	/**
	 * Requires groupedCreatedDate to be non-null. Otherwise the getTime call throws.
	 */
	public long getGroupedCreatedTime() {
		return userNotification.groupedCreatedDate.getTime();
	}

	/**
	 * Falls back to the application instance once the weak reference is cleared, so string lookups
	 * still work after the original context has been destroyed.
	 */
	public Context getContext() {
		//noinspection ConstantConditions
		return contextRef.get() != null ? contextRef.get() : VoiceStormApp.getInstance();
	}

	/**
	 * Replaces the context only when the old one has been collected. A pooled instance whose
	 * previous context is still alive keeps using that one.
	 */
	public void attachContext(Context context) {
		//noinspection ConstantConditions
		if (contextRef.get() == null) contextRef = new WeakReference <>(context);
	}

	public abstract DsApiUserOverview getSender();

	public abstract void onOpen();

	protected void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * A no-op when no callback is set. onOpen on every subclass goes through here.
	 */
	protected void dispatchAction(ActivityHelper.ActivityType type, Bundle params) {
		if (callback != null) callback.onAction(type, params);
	}

	/**
	 * The mention payload must have a comment, a creator and a post. Each getter here dereferences
	 * them without null checks.
	 */
	private static class UserMentionNotification extends Notification {

		@Keep
		UserMentionNotification(Context context) {super(context);}

		@Override
		public CharSequence getTitle() {
			return getContext().getString(R.string.notification_title_mention, getUserNotification().mention.originalComment.creatorInfo.displayName);
		}

		@Override
		public CharSequence getBody() {
			// Hidden or removed comments give an empty body, not null, so only visible comments
			// show their text.
			return getUserNotification().mention.originalComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible ?
					ItemCommentViewBinder.buildMentionText(getUserNotification().mention.originalComment.commentTextWithEntities, VoiceStormApp.getPrimaryColor()) : "";
		}

		@Override
		public CharSequence getActionText() {
			return null;
		}

		@Override
		public DsApiUserOverview getSender() {
			return getUserNotification().mention.originalComment.creatorInfo;
		}

		@Override
		public void onOpen() {
			dispatchAction(ActivityHelper.ActivityType.ViewPostFull, NotificationFragment.buildDiscussionBundle(getUserNotification().mention.post.postId, true, null, getUserNotification().mention.originalComment));
		}
	}

	/**
	 * Titles and the sender use the first entries of the replies list, so the list must hold at
	 * least one reply.
	 */
	private static class ArticleCommentReplyNotification extends Notification {

		@Keep
		ArticleCommentReplyNotification(Context context) {super(context);}

		@Override
		public CharSequence getTitle() {
			// The string depends on the reply count. 1 names one replier, 2 names both, and 5
			// names the first two and passes 3 as both the plural quantity and the count of the
			// others.
			return getReplyCount() < 2 ? getContext().getString(R.string.notification_title_comment_replies_one,
					getUserNotification().replyToComment.replies.get(0).creatorInfo.displayName)
					: getReplyCount() < 3 ? getContext().getString(R.string.notification_title_comment_replies_two,
					getUserNotification().replyToComment.replies.get(0).creatorInfo.displayName,
					getUserNotification().replyToComment.replies.get(1).creatorInfo.displayName)
					: getContext().getResources().getQuantityString(R.plurals.notification_title_comment_replies_many, getReplyCount() - 2,
					getUserNotification().replyToComment.replies.get(0).creatorInfo.displayName,
					getUserNotification().replyToComment.replies.get(1).creatorInfo.displayName, (getReplyCount() - 2));
		}

		@Override
		public CharSequence getBody() {
			return getUserNotification().replyToComment.originalComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible ?
					ItemCommentViewBinder.buildMentionText(getUserNotification().replyToComment.originalComment.commentTextWithEntities, VoiceStormApp.getPrimaryColor()) : "";
		}

		@Override
		public CharSequence getActionText() {
			return null;
		}

		@Override
		public DsApiUserOverview getSender() {
			return getUserNotification().replyToComment.replies.get(0).creatorInfo;
		}

		@Override
		public void onOpen() {
			dispatchAction(ActivityHelper.ActivityType.ViewPostFull,
					NotificationFragment.buildDiscussionBundle(getUserNotification().replyToComment.postId, true, null, getUserNotification().replyToComment.replies.get(0)));
		}

		private int getReplyCount() {return getUserNotification().replyToComment.replies.size();}
	}

	private static class ArticleCommentLikeNotification extends Notification {

		@Keep
		ArticleCommentLikeNotification(Context context) {super(context);}

		@Override
		public CharSequence getTitle() {
			// Same counting as replies. For example, 4 likes name the first two users and pass 2
			// to the plural resource for the rest. The likes list must not be empty.
			return getLikeCount() < 2 ? getContext().getString(R.string.notification_title_comment_likes_one,
					getUserNotification().likeOnComment.likes.get(0).displayName)
					: getLikeCount() < 3 ? getContext().getString(R.string.notification_title_comment_likes_two,
					getUserNotification().likeOnComment.likes.get(0).displayName,
					getUserNotification().likeOnComment.likes.get(1).displayName)
					: getContext().getResources().getQuantityString(R.plurals.notification_title_comment_likes_many, getLikeCount() - 2,
					getUserNotification().likeOnComment.likes.get(0).displayName,
					getUserNotification().likeOnComment.likes.get(1).displayName, (getLikeCount() - 2));
		}

		@Override
		public CharSequence getBody() {
			return getUserNotification().likeOnComment.originalComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible ?
					ItemCommentViewBinder.buildMentionText(getUserNotification().likeOnComment.originalComment.commentTextWithEntities, VoiceStormApp.getPrimaryColor()) : "";
		}

		@Override
		public CharSequence getActionText() {
			return null;
		}

		@Override
		public DsApiUserOverview getSender() {
			return getUserNotification().likeOnComment.likes.get(0);
		}

		@Override
		public void onOpen() {
			Bundle params = NotificationFragment.buildDiscussionBundle(getUserNotification().likeOnComment.postId, true, null,
					getUserNotification().likeOnComment.originalComment);
			// The extra boolean rides along with the discussion bundle, so the discussion screen
			// can tell the open came from a like.
			params.putBoolean("com.garlevio.android.voicestorm.OpenDiscussionLike", true);
			dispatchAction(ActivityHelper.ActivityType.ViewPostFull, params);
		}

		private int getLikeCount() {return getUserNotification().likeOnComment.likes.size();}
	}

	/**
	 * No sender is exposed, so getSender returns null. The body is the approved post's title.
	 */
	private static class PostApproveNotification extends Notification {

		@Keep
		PostApproveNotification(Context context) {super(context);}

		@Override
		public CharSequence getTitle() {
			return getContext().getString(R.string.notification_title_post_approved);
		}

		@Override
		public CharSequence getBody() {
			return getUserNotification().postApproved.title;
		}

		@Override
		public CharSequence getActionText() {
			return null;
		}

		@Override
		public DsApiUserOverview getSender() {
			return null;
		}

		@Override
		public void onOpen() {
			// Passes false and no comment, unlike the comment notifications, which target a
			// specific comment.
			dispatchAction(ActivityHelper.ActivityType.ViewPostFull, NotificationFragment.buildDiscussionBundle(getUserNotification().postApproved.postId, false, null, null));
		}
	}

	/**
	 * Also serves as the base for the survey, post and newsletter broadcasts, which override only
	 * the parts that differ.
	 */
	public static class ArticleBroadcastNotification extends Notification {

		/**
		 * One static builder is shared by every broadcast instance and subclass. Each use clears
		 * it first, so it holds only the text of the latest call.
		 */
		static Truss textBuilder = new Truss();

		@Keep
		ArticleBroadcastNotification(Context context) {super(context);}

		/**
		 * Optional extra data attached after creation through setBroadcastInfo. When set, it takes
		 * priority for the custom message and the post type.
		 */
		DsApiBroadcastInfo broadcastInfo;

		@Override
		public void setUserNotification(DsApiUserNotification userNotification) {
			super.setUserNotification(userNotification);
			// Reset here so a pooled instance does not carry broadcastInfo from the notification
			// it showed before.
			broadcastInfo = null;
		}

		public void setBroadcastInfo(DsApiBroadcastInfo info) {
			broadcastInfo = info;
		}

		@Override
		public CharSequence getTitle() {
			// There are four cases: without a sender the generic title is used, with a sender the
			// title includes the sender's name, and in both cases Urgent priority wraps the title
			// in the urgent prefix string.
			return isEmptyUser(getSender()) ? getUserNotification().getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent ?
					getContext().getString(R.string.notification_urgent_prefix, getContext().getString(R.string.notification_broadcast_title)) :
					getContext().getString(R.string.notification_broadcast_title) : getUserNotification().getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent ?
					getContext().getString(R.string.notification_urgent_prefix, getContext().getString(R.string.notification_broadcast_user_title, getSender().displayName)) :
					getContext().getString(R.string.notification_broadcast_user_title, getSender().displayName);
		}

		@Override
		public CharSequence getBody() {
			return Utilities.htmlToText(getUserNotification().broadcast.headline);
		}

		@Override
		public CharSequence getActionText() {
			// A confirmed broadcast shows a gray "acknowledged" label. One that requested
			// confirmation but is not confirmed shows the acknowledge call to action. Any other
			// gets null.
			return isReadConfirmed() ? textBuilder.clear().pushSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_gray)))
					.append(getContext().getString(R.string.notification_acknowledged)).popSpan().build() :
					getUserNotification().readConfirmationRequested ? getContext().getString(R.string.notification_broadcast_cta_acknowledge) : null;
		}

		/**
		 * Differs from getActionText in that it never returns the acknowledged label. It returns
		 * text only while a confirmation is still outstanding.
		 */
		public CharSequence getAcknowledgeText() {
			if (getUserNotification().readConfirmationRequested && !isReadConfirmed()) {
				return getContext().getString(R.string.notification_broadcast_cta_acknowledge);
			}
			return null;
		}

		@Override
		public DsApiUserOverview getSender() {
			return getUserNotification().broadcast.senderInfo;
		}

		public Map<String, DsApiImageInfo> getImages() {
			return getUserNotification().broadcast.images;
		}

		public CharSequence getHeadline() {
			return Utilities.htmlToText(getUserNotification().broadcast.headline);
		}

		/**
		 * Prefers broadcastInfo's message once it is attached. Otherwise it uses the message in
		 * the notification payload.
		 */
		public CharSequence getCustomMessage() {
			return Utilities.htmlToText(
					broadcastInfo != null ? broadcastInfo.customMessage : getUserNotification().broadcast.customMessage);
		}

		public CharSequence getSubtitle() {
			return null;
		}

		public DsApiNotificationBroadcast getBroadcast() {return getUserNotification().broadcast;}

		/**
		 * Null until a read confirmation date exists. After that it formats that date into the
		 * "sent" message.
		 */
		public CharSequence getAcknowledgeSentText() {
			return getUserNotification().readConfirmationDate == null ? null : getContext().getString(R.string.broadcast_acknowledge_sent_msg,
					DateTimeUtils.NotificationBroadcast.formatDate(getUserNotification().readConfirmationDate));
		}

		@Override
		public void onOpen() {
			dispatchAction(ActivityHelper.ActivityType.ViewBroadcastDetail, NotificationFragment.buildBroadcastBundle(getUserNotification()));
		}
	}

	/**
	 * Reads settings from the survey payload, so create only picks this class when
	 * broadcast.survey is non-null.
	 */
	public static class ArticleBroadcastSurveyNotification extends ArticleBroadcastNotification {

		DsApiSurveySettings settings;
		/**
		 * A status set from outside through setStatus. It is separate from the status string in
		 * the survey payload, and only getCompletionText reads it.
		 */
		DsApiEnums.SurveyStatusEnum status;

		@Override
		public CharSequence getDetailText() {
			return getQuestionCountText();
		}

		@Keep
		ArticleBroadcastSurveyNotification(Context context) {super(context);}

		@Override
		public void setUserNotification(DsApiUserNotification userNotification) {
			super.setUserNotification(userNotification);
			// Caching the settings here means getCustomMessage and getActionText depend on
			// setUserNotification having run, which create ensures.
			this.settings = userNotification.broadcast.survey.settings;
			// Cleared on every rebind, so a pooled instance does not show the previous survey's
			// ended state.
			this.status = null;
		}

		@Override
		public CharSequence getTitle() {
			return isEmptyUser(getSender()) ? getUserNotification().getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent ?
					getContext().getString(R.string.notification_urgent_prefix, getContext().getString(R.string.notification_broadcast_survey_title)) :
					getContext().getString(R.string.notification_broadcast_survey_title) : getUserNotification().getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent ?
					getContext().getString(R.string.notification_urgent_prefix, getContext().getString(R.string.notification_broadcast_survey_user_title, getSender().displayName)) :
					getContext().getString(R.string.notification_broadcast_survey_user_title, getSender().displayName);
		}

		@Override
		public CharSequence getActionText() {
			// Checked in this order. A non-empty payload status that parses to Finished gives the
			// gray "ended" label. If the user has no completion date, the result is "start". A
			// completed survey whose settings allow editing gives "edit". Anything else gives the
			// gray "completed" label.
			return (getUserNotification().broadcast.survey.status != null && !getUserNotification().broadcast.survey.status.isEmpty())
					&& getUserNotification().broadcast.survey.getStatus() == DsApiEnums.SurveyStatusEnum.Finished ?
					textBuilder.clear().pushSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_gray)))
							.append(getContext().getString(R.string.broadcast_cta_ended_survey)).popSpan().build() :
					getUserNotification().broadcast.survey.userCompleteDate == null
							? getContext().getString(R.string.broadcast_cta_start_survey) : settings.isEditableAfterComplete
					? getContext().getString(R.string.broadcast_cta_editable_survey)
					: textBuilder.clear().pushSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_gray)))
					.append(getContext().getString(R.string.broadcast_cta_completed_survey)).popSpan().build();
		}

		@Override
		public CharSequence getAcknowledgeText() {
			// For surveys, the acknowledge slot shows the same survey call to action in place of
			// the read-confirmation text.
			return getActionText();
		}

		@Override
		public CharSequence getAcknowledgeSentText() {
			return null;
		}

		@Override
		public Map<String, DsApiImageInfo> getImages() {
			return getUserNotification().broadcast.survey.images;
		}

		@Override
		public CharSequence getCustomMessage() {
			// Starts empty, so a survey with no points, no end date and no anonymity returns an
			// empty string, not null.
			String message = "";
			if (settings.pointsAwarded > 0 && settings.surveyEndDate != null) {
				// Points decide the plural form. For example, 10 points with an end date picks the
				// plural for 10 and fills in the formatted date and 10.
				message = getContext().getResources().getQuantityString(R.plurals.survey_message_has_end_date_has_points,
						settings.pointsAwarded, DateTimeUtils.NotificationBroadcast.formatDateUtilsDefault(settings.surveyEndDate), settings.pointsAwarded);
			} else if (settings.pointsAwarded > 0) {
				message = getContext().getResources().getQuantityString(R.plurals.survey_message_no_end_date_has_points, settings.pointsAwarded, settings.pointsAwarded);
			} else if (settings.surveyEndDate != null) {
				message = getContext().getString(R.string.survey_message_no_points_has_end_date,
						DateTimeUtils.NotificationBroadcast.formatDateUtilsDefault(settings.surveyEndDate));
			}

			if (settings.isAnonymous) {
				// The separator is added even when no earlier line was built, so an anonymous
				// survey with no points or end date starts with a line break.
				message += System.lineSeparator() + getContext().getString(R.string.survey_message_anonymous_response);
			}

			return message;
		}

		/**
		 * The question count is passed twice: once to pick the plural form and once as the value
		 * shown.
		 */
		public String getQuestionCountText() {
			return getContext().getResources().getQuantityString(R.plurals.survey_question_count_format,
					getBroadcast().survey.questionCount, getBroadcast().survey.questionCount);
		}

		public DsApiSurveySettings getSettings() {
			return settings;
		}

		public void setStatus(DsApiEnums.SurveyStatusEnum status) {
			this.status = status;
		}

		public DsApiEnums.SurveyStatusEnum getStatus() {
			return status;
		}

		/**
		 * A completion date takes priority and is shown as relative time. Without one, the ended
		 * message appears only if setStatus was given Finished. Otherwise the result is null.
		 */
		public CharSequence getCompletionText() {
			return getBroadcast().survey.userCompleteDate != null ? getContext().getString(R.string.broadcast_msg_survey_completed,
					DateTimeUtils.getRelativeTime(getContext(), getBroadcast().survey.userCompleteDate.getTime())) :
					status == DsApiEnums.SurveyStatusEnum.Finished ?
							getContext().getString(R.string.broadcast_msg_survey_ended) : null;
		}

		@Override
		public void onOpen() {
			dispatchAction(ActivityHelper.ActivityType.ViewBroadcastDetail, NotificationFragment.buildBroadcastBundle(getUserNotification()));
		}
	}

	/**
	 * A post broadcast takes its subtitle and images from the attached post, not from the
	 * broadcast itself.
	 */
	public static class ArticleBroadcastPostNotification extends ArticleBroadcastNotification {

		@Keep
		ArticleBroadcastPostNotification(Context context) {super(context);}

		@Override
		public CharSequence getSubtitle() {
			return getUserNotification().broadcast.post.title;
		}

		@Override
		public Map<String, DsApiImageInfo> getImages() {
			return getUserNotification().broadcast.post.images;
		}

		public DsApiEnums.ArticleTypeEnum getPostType() {
			// Stays null until setBroadcastInfo is called after binding. The attached info must
			// then have at least one post.
			return broadcastInfo != null ? broadcastInfo.posts.get(0).getPostType() : null;
		}
	}

	/**
	 * Unlike the base class, the title ignores priority and the action text is always shown,
	 * whatever the confirmation state.
	 */
	public static class ArticleBroadcastNewsletterNotification extends ArticleBroadcastNotification {

		@Keep
		ArticleBroadcastNewsletterNotification(Context context) {super(context);}

		@Override
		public CharSequence getTitle() {
			return isEmptyUser(getSender()) ? getContext().getString(R.string.notification_broadcast_newsletter_title) :
					getContext().getString(R.string.notification_broadcast_newsletter_user_title, getSender().displayName);
		}

		@Override
		public CharSequence getActionText() {
			return getContext().getString(R.string.notification_broadcast_newsletter_cta);
		}

		@Override
		public CharSequence getAcknowledgeText() {
			return null;
		}

		@Override
		public CharSequence getSubtitle() {
			// Returns null when the newsletter title matches the headline ignoring case, for
			// example "Weekly Update" against "weekly update". Otherwise the title is returned.
			return getHeadline().toString()
					.equalsIgnoreCase(getUserNotification().broadcast.newsletter.title) ? null :
					getUserNotification().broadcast.newsletter.title;
		}

		@Override
		public void onOpen() {
			// Opens the newsletter screen, where the other broadcast types open the broadcast
			// detail screen.
			dispatchAction(ActivityHelper.ActivityType.ViewNewsletter, NotificationFragment.buildNewsletterBundle(getUserNotification()));
		}
	}

	/**
	 * Used by create for any type it does not handle. onOpen dispatches nothing, so tapping it has
	 * no effect.
	 */
	private static class UnknownNotification extends Notification {
		@Keep
		public UnknownNotification(Context context) {super(context);}

		@Override
		public CharSequence getTitle() {
			return null;
		}

		@Override
		public CharSequence getBody() {
			return null;
		}

		@Override
		public CharSequence getActionText() {
			return null;
		}

		@Override
		public DsApiUserOverview getSender() {
			return null;
		}

		@Override
		public void onOpen() {

		}
	}

	/**
	 * A single callback per instance receives the screen type and arguments from onOpen.
	 */
	public interface Callback {
		void onAction(ActivityHelper.ActivityType type, Bundle params);
	}
}
