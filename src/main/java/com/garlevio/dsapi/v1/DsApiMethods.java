package com.garlevio.dsapi.v1;

import com.garlevio.dsapi.v1.type.DsApiAnswers;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfoList;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipientList;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiContinuableUserOverview;
import com.garlevio.dsapi.v1.type.DsApiConversation;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;
import com.garlevio.dsapi.v1.type.DsApiConversations;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComments;
import com.garlevio.dsapi.v1.type.DsApiDiscussionIndividualComment;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiDocument;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiLanguages;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardRanking;
import com.garlevio.dsapi.v1.type.DsApiLogin;
import com.garlevio.dsapi.v1.type.DsApiLoginVerifier;
import com.garlevio.dsapi.v1.type.DsApiNewsletter;
import com.garlevio.dsapi.v1.type.DsApiOrganizationalHierarchy;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostAuthor;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostComments;
import com.garlevio.dsapi.v1.type.DsApiPostLinkInfo;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;
import com.garlevio.dsapi.v1.type.DsApiPostStream;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinitions;
import com.garlevio.dsapi.v1.type.DsApiPostTag;
import com.garlevio.dsapi.v1.type.DsApiPostTags;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContact;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContactsImport;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiScheduledShares;
import com.garlevio.dsapi.v1.type.DsApiSearch;
import com.garlevio.dsapi.v1.type.DsApiShortenUrl;
import com.garlevio.dsapi.v1.type.DsApiStartUploadPostVideo;
import com.garlevio.dsapi.v1.type.DsApiSubmittedAnswer;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.garlevio.dsapi.v1.type.DsApiTargetOverview;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;
import com.garlevio.dsapi.v1.type.DsApiUploadBroadcastImage;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserAddress;
import com.garlevio.dsapi.v1.type.DsApiUserAffiliation;
import com.garlevio.dsapi.v1.type.DsApiUserBadge;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboards;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationPreferences;
import com.garlevio.dsapi.v1.type.DsApiUserNotifications;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsCount;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsSummary;
import com.garlevio.dsapi.v1.type.DsApiUserPermissionsInfo;
import com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings;
import com.garlevio.dsapi.v1.type.DsApiUserTag;
import com.garlevio.dsapi.v1.type.DsApiWhitelistIdentifiers;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Convenience class representing all available API methods. All of these are static.
 */
public class DsApiMethods {
    
    // #region Broadcast methods

    /**
     * Get extended information about a broadcast, filling in many of the fields that are
     * blank when retrieving via the stream APIs.
     * 
     * @param broadcastId
     * @return
     */
    public static DsApiResponse<DsApiBroadcastInfo> getBroadcast(
    		long broadcastId) {
		// broadcastId is a primitive long, so it is always present; %d writes it in decimal. For
		// example, 42 gives "broadcast/42".
		String path = String.format("broadcast/%d", broadcastId);
		return new DsApiJsonRequest<DsApiBroadcastInfo>(DsApiBroadcastInfo.class)
				.request(path, "GET", null);
	}
	
	/**
	 * Marks a broadcast as read by a user.
	 * 
	 * @param broadcastId
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> markBroadcastRead(
			long broadcastId, Long userId) {
		// When userId is null the key is absent from the map, not sent as null. That absence is
		// what lets the default to the current authenticated user apply.
		String path = String.format("broadcast/%d/readconfirmation", broadcastId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	/**
	 * Marks a broadcast as viewed by a user.
	 * 
	 * @param broadcastId
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @return
	 */
    public static DsApiResponse<DsApiSuccess> markBroadcastViewed(
    		long broadcastId, Long userId) {
		// The viewed and read-confirmation states go to separate paths ("view" and
		// "readconfirmation"). Marking a broadcast viewed does not send a read confirmation.
		String path = String.format("broadcast/%d/view", broadcastId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}
    
    // #endregion
    
    // #region Category methods

    /**
     * Gets all the active categories.
     * 
     * @return
     */
    public static DsApiResponse<DsApiCategories> getCategories() {
		// Calls with no parameters pass null instead of an empty map.
		return new DsApiJsonRequest<DsApiCategories>(DsApiCategories.class)
				.request("categories", "GET", null);
	}

	/**
	 * Gets the information for the specified category.
	 * 
	 * @param categoryId
	 * @return
	 */
    public static DsApiResponse<DsApiCategory> getCategory(long categoryId) {
		String path = String.format("categories/%d", categoryId);
		return new DsApiJsonRequest<DsApiCategory>(DsApiCategory.class)
				.request(path, "GET", null);
	}

	// #endregion
    
    // #region Community methods

	/**
	 * Retrieve basic information about the community.
	 * 
	 * @return
	 */
    public static DsApiResponse<DsApiCommunityInfo> getCommunityInfo() {
		 return new DsApiJsonRequest<DsApiCommunityInfo>(DsApiCommunityInfo.class)
				 .request("community/info", "GET", null);
    }
    
    // #endregion

    // #region Conversation methods

    /**
     * Gets the conversations for the current authenticated user.
     * 
     * @param archived If true, return archived conversations
     * @param skip
     * @param take
     * @param query If provided, filter the conversations to match
     * @return
     */

    public static DsApiResponse<DsApiConversations> getConversations(
    		Boolean archived, Integer skip, Integer take, String query) {
		// Every optional value is added only when non-null, so null means "not specified". False
		// and 0 are real values and are sent. For example, archived=false sends archived=false,
		// while archived=null sends no archived key.
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (archived != null) { params.put("archived", archived); }
		// skip and take page by offset. For example, skip 20 with take 10 skips twenty
		// conversations and asks for at most ten more.
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		if (query != null) { params.put("query", query); }
		
		return new DsApiJsonRequest<DsApiConversations>(DsApiConversations.class)
				.request("conversations", "GET", params);
	}

	/**
	 * Returns the contents and messages for the specified discussion/conversation.
	 * 
	 * @param conversationId
	 * @param skip
	 * @param take
	 * @param query
	 * @param beforeDate
	 * @param onlyUnread
	 * @return
	 */

    public static DsApiResponse<DsApiConversation> getConversation(
    		String conversationId, Integer skip, Integer take, String query, Date beforeDate, Boolean onlyUnread) {
		// conversationId is a String placed into the path as given, so it is expected to be a
		// single path segment. A null id gives "conversations/null".
		String path = String.format("conversations/%s", conversationId);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		if (query != null) { params.put("query", query); }
		// beforeDate is passed through DsApiUtilities.formatUtcDate before it goes into the map.
		// The other Date values in this class, such as sendDate in createBroadcast or the post
		// dates in createPost, go into the map as Date objects.
		if (beforeDate != null) { params.put("beforeDate", DsApiUtilities.formatUtcDate(beforeDate)); }
		if (onlyUnread != null) { params.put("onlyUnread", onlyUnread); }

		return new DsApiJsonRequest<DsApiConversation>(DsApiConversation.class)
				.request(path, "GET", params);
	}

	/**
	 * Add a new reply message to an existing conversation.
	 * 
	 * @param conversationId
	 * @param messageText
	 * @param postId
	 * @return
	 */

    public static DsApiResponse<DsApiConversationMessage> replyToConversation(
    		String conversationId, String messageText, String postId) {
		// messageText and postId are both optional. A call with both null posts an empty map to
		// the reply path.
		String path = String.format("conversations/%s/reply", conversationId);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (messageText != null) { params.put("messageText", messageText); }
		if (postId != null) { params.put("postId", postId); }

		return new DsApiJsonRequest<DsApiConversationMessage>(DsApiConversationMessage.class)
				.request(path, "POST", params);
	}

	// #endregion

	// #region Division methods

	/**
	 * Gets all of the divisions available for the current session.
	 * 
	 * @return
	 */

    public static DsApiResponse<DsApiDivisions> getDivisions() {
		return new DsApiJsonRequest<DsApiDivisions>(DsApiDivisions.class)
				.request("divisions", "GET", null);
	}
	
	// #endregion

	// #region Document methods
	
	/**
	 * Gets the metadata for the specified document.
	 * 
	 * @param documentId
	 * @return
	 */
    public static DsApiResponse<DsApiDocument> getDocument(String documentId) {
		String path = String.format("documents/%s", documentId);
		return new DsApiJsonRequest<DsApiDocument>(DsApiDocument.class)
				.request(path, "GET", null);
	}

	// #endregion
	
	// #region Event methods
    
    /**
     * Records that a user viewed a post's discussion.
     * 
     * @param postId
     * @param userId The current user. Defaults to the current authenticated user.
     * @param activitySource
     * @param activityReason
     * @param activityDetail
     * @return
     */
	public static DsApiResponse<DsApiSuccess> recordDiscussionView(
			String postId, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
			DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		// The three event methods share the same optional activity values. Enum values go into the
		// map as enums, and activityDetail as free text.
		String path = String.format("event/post/%s/discussionview", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	/**
	 * Records that a user watched a media event in a post (video, audio and slide).
	 * 
	 * @param postId
	 * @param eventType The kind of media event
     * @param userId The current user. Defaults to the current authenticated user.
     * @param activitySource
     * @param activityReason
     * @param activityDetail
     * @return
	 */
	public static DsApiResponse<DsApiSuccess> recordMediaView(
			String postId, DsApiEnums.MediaViewEventTypeEnum eventType,
			Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
			DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		String path = String.format("event/post/%s/mediaview", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// eventType is optional here even though it names the kind of media event. A null
		// eventType leaves the key out.
		if (eventType != null) { params.put("eventType", eventType); }
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	/**
	 * Records that a user viewed a post.
	 * 
	 * @param postId
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> recordPostView(
			String postId, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
			DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		String path = String.format("event/post/%s/postview", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	// #endregion
	
	// #region Leaderboard methods

	/**
	 * This method provides access to the data for a user leaderboard.
	 * 
	 * @param leaderboardId The unique identifier for a user leaderboard.
	 * @param skip
	 * @param take
	 * @param include Optional flags for additional property data to be included.
	 * @param sortBy The sort mode of the rankings.
	 * @return
	 */
    public static DsApiResponse<DsApiLeaderboardRanking> getLeaderboardRankings(
    		long leaderboardId, Integer skip, Integer take, int include, DsApiEnums.LeaderboardSortModeEnum sortBy) {
		String path = String.format("leaderboard/%d/rankings", leaderboardId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		// include is a primitive int, so it can never be left out. It is converted by
		// buildIncludeParam and put in the map on every call, whatever its value. Every method
		// taking an int include follows this pattern.
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		// sortBy is sent under the key "sortMode". The search method sends its own sort value
		// under "sortBy", so the two keys are not interchangeable.
		if (sortBy != null) { params.put("sortMode", sortBy); }
		
		return new DsApiJsonRequest<DsApiLeaderboardRanking>(DsApiLeaderboardRanking.class)
				.request(path, "GET", params);
	}

	/**
	 * This method enumerates all of the leaderboards available.
	 * 
	 * @return
	 */
	public static DsApiResponse<DsApiLeaderboardList> getLeaderboards() {
		return new DsApiJsonRequest<DsApiLeaderboardList>(DsApiLeaderboardList.class)
				.request("leaderboards", "GET", null);
	}
	
	// #endregion
    
    // #region Login methods

    /**
     * Tracks acceptance of the user compliance terms.
     * 
     * @param accept
     * @return
     */
    public static DsApiResponse<DsApiSuccess> setLoginCompliance(Boolean accept) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// accept is a Boolean, so false is sent as a refusal while null sends no accept key at
		// all.
		if (accept != null) { params.put("accept", accept); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request("login/compliance", "POST", params);
    }

    /**
     * Login using a base64 encoded token.
     * 
     * @param token
     * @param deviceId
     * @param verifier
     * @param activitySource
     * @return
     */
	public static DsApiResponse<DsApiLogin> loginWithToken(
			String token, String deviceId, String verifier, DsApiEnums.UserActivitySourceEnum activitySource) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// verifier is the value obtained from getLoginVerifier, so that call comes before this
		// one.
		if (token != null) { params.put("token", token); }
		if (deviceId != null) { params.put("deviceId", deviceId); }
		if (verifier != null) { params.put("verifier", verifier); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		
		return new DsApiJsonRequest<DsApiLogin>(DsApiLogin.class)
				.request("login/token", "POST", params);
	}
	
    /**
     * Gets a login verifier that is passed along with a token login.
     * 
     * @return
     */
	public static DsApiResponse<DsApiLoginVerifier> getLoginVerifier() {
		return new DsApiJsonRequest<DsApiLoginVerifier>(DsApiLoginVerifier.class)
				.request("login/verifier", "GET", null);
	}

	// #endregion
	
	// #region Manage methods

	/**
	 * Publish a new broadcast message.
	 * 
	 * @param subject
	 * @param heading
	 * @param message
	 * @param mobileMessage
	 * @param facebookMessage
	 * @param smsMessage
	 * @param userIds
	 * @param groupIds
	 * @param divisionIds
	 * @param sendMobileNotification
	 * @param sendEmailNotification
	 * @param sendFacebookNotification
	 * @param sendSmsNotification
	 * @param sendDate Optional date
	 * @param waitUntilReady
	 * @param priority
	 * @param readConfirmationRequested
	 * @param tagIds
	 * @param senderId
	 * @param hierarchy
	 * @param staggerNotifications
	 * @param imageIdentifier
	 * @param postId
	 * @param documents A list of document ids
	 * @return
	 */
	public static DsApiResponse<DsApiBroadcastInfo> createBroadcast(
			String subject, String heading, String message, String mobileMessage, String facebookMessage, String smsMessage,
			List<Long> userIds, List<Long> groupIds, List<Long> divisionIds,
			Boolean sendMobileNotification, Boolean sendEmailNotification, Boolean sendFacebookNotification, Boolean sendSmsNotification,
			Date sendDate, Boolean waitUntilReady, DsApiEnums.UserNotificationPriorityEnum priority, Boolean readConfirmationRequested,
			List<Long> tagIds, Long senderId,	DsApiOrganizationalHierarchy hierarchy, Boolean staggerNotifications,
			String imageIdentifier, String postId, List<String> documents) {
		// Keys go into a HashMap, so the order of the puts below has no effect on the order of the
		// fields sent. Each key matches its parameter name except
		// organizationalHierarchyRecipients.
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (subject != null) { params.put("subject", subject); }
		if (heading != null) { params.put("heading", heading); }
		if (message != null) { params.put("message", message); }
		if (mobileMessage != null) { params.put("mobileMessage", mobileMessage); }
		if (facebookMessage != null) { params.put("facebookMessage", facebookMessage); }
		if (smsMessage != null) { params.put("smsMessage", smsMessage); }
		// The recipient lists are sent as lists. A null list leaves the key out, while an empty
		// list is sent empty.
		if (userIds != null) { params.put("userIds", userIds); }
		if (groupIds != null) { params.put("groupIds", groupIds); }
		if (divisionIds != null) { params.put("divisionIds", divisionIds); }
		if (sendMobileNotification != null) { params.put("sendMobileNotification", sendMobileNotification); }
		if (sendEmailNotification != null) { params.put("sendEmailNotification", sendEmailNotification); }
		if (sendFacebookNotification != null) { params.put("sendFacebookNotification", sendFacebookNotification); }
		if (sendSmsNotification != null) { params.put("sendSmsNotification", sendSmsNotification); }
		// sendDate goes into the map as a Date object, not through formatUtcDate. A null sendDate
		// leaves the key out.
		if (sendDate != null) { params.put("sendDate", sendDate); }
		if (waitUntilReady != null) { params.put("waitUntilReady", waitUntilReady); }
		if (priority != null) { params.put("priority", priority); }
		if (readConfirmationRequested != null) { params.put("readConfirmationRequested", readConfirmationRequested); }
		if (tagIds != null) { params.put("tagIds", tagIds); }
		if (senderId != null) { params.put("senderId", senderId); }
		// The hierarchy argument is sent under the key "organizationalHierarchyRecipients", not
		// "hierarchy". This is the only key in createBroadcast that differs from its parameter
		// name.
		if (hierarchy != null) { params.put("organizationalHierarchyRecipients", hierarchy); }
		if (staggerNotifications != null) { params.put("staggerNotifications", staggerNotifications); }
		// imageIdentifier is the value returned by uploadBroadcastImage, so that upload has to
		// complete before this call.
		if (imageIdentifier != null) { params.put("imageIdentifier", imageIdentifier); }
		if (postId != null) { params.put("postId", postId); }
		if (documents != null) { params.put("documents", documents); }
		
		return new DsApiJsonRequest<DsApiBroadcastInfo>(DsApiBroadcastInfo.class)
				.request("manage/broadcast", "POST", params);
	}
	
	/**
	 * Gets information about a broadcast and who the message was sent to.
	 * 
	 * @param broadcastId
	 * @return
	 */
	public static DsApiResponse<DsApiBroadcastDetails> getBroadcastDetails(long broadcastId) {
		// This goes to the "manage/broadcast" path and returns DsApiBroadcastDetails. getBroadcast
		// uses "broadcast" and returns DsApiBroadcastInfo; the two are not interchangeable.
		String path = String.format("manage/broadcast/%d", broadcastId);
		return new DsApiJsonRequest<DsApiBroadcastDetails>(DsApiBroadcastDetails.class)
				.request(path, "GET", null);
	}

	/**
	 * Gets a list of users who received a specific broadcast message.
	 * 
	 * @param broadcastId
	 * @param skip
	 * @param take
	 * @param hasViewed If provided, return only users matching whether they have viewed the broadcast.
	 * @param hasReadConfirmed If provided, return only users matching whether they have confirmed reading the broadcast.
	 * @param hasViewedPost If provided, return only users matching whether they have viewed the post associated with the broadcast.
	 * @param hasSharedPost If provided, return only users matching whether they have shared the post associated with the broadcast.
	 * @return
	 */
	public static DsApiResponse<DsApiBroadcastRecipientList> getBroadcastRecipients(
			long broadcastId, Integer skip, Integer take, Boolean hasViewed,
			Boolean hasReadConfirmed, Boolean hasViewedPost, Boolean hasSharedPost) {
		// Each has* filter is a Boolean with three states: null applies no filter, and true or
		// false keeps only matching recipients.
		String path = String.format("manage/broadcast/%d/recipients", broadcastId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		if (hasViewed != null) { params.put("hasViewed", hasViewed); }
		if (hasReadConfirmed != null) { params.put("hasReadConfirmed", hasReadConfirmed); }
		if (hasViewedPost != null) { params.put("hasViewedPost", hasViewedPost); }
		if (hasSharedPost != null) { params.put("hasSharedPost", hasSharedPost); }
		
		return new DsApiJsonRequest<DsApiBroadcastRecipientList>(DsApiBroadcastRecipientList.class)
				.request(path, "GET", params);
	}
	
	/**
	 * Uploads or replaces a broadcast image. Pass the resulting image identifier when
	 * creating a new broadcast.
	 * 
	 * @param imageBytes The image content
	 * @param contentType The contentType header of the image.
	 * @return
	 */
	public static DsApiResponse<DsApiUploadBroadcastImage> uploadBroadcastImage(
			byte[] imageBytes, String contentType) {
		// Image uploads call execute with the raw bytes and a content type instead of request with
		// a parameter map. The bytes form the whole body, so no other parameters can be sent with
		// them.
		return new DsApiJsonRequest<DsApiUploadBroadcastImage>(DsApiUploadBroadcastImage.class)
				.execute("manage/broadcast/image", "PUT", imageBytes, contentType);
	}
	
	/**
	 * Gets the broadcasts for the current session's community.
	 * 
	 * @param skip
	 * @param take
	 * @return
	 */
	public static DsApiResponse<DsApiBroadcastInfoList> getBroadcasts(Integer skip, Integer take) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		
		return new DsApiJsonRequest<DsApiBroadcastInfoList>(DsApiBroadcastInfoList.class)
				.request("manage/broadcasts", "GET", params);
	}

	/**
	 * Returns a type ahead structure with matched users, matched division names and
	 * any errors.
	 * 
	 * @param limitToDivisionIds If provided, only results from the specified divisions will be returned
	 * @param term
	 * @param type
	 * @param take
	 * @param includeMembers
	 * @param includeManagers
	 * @param includePreregistered
	 * @param isOrganizationalManager If true, can search any users in the organization
	 * @param includeEmails If true, include email addresses in user information
	 * @param include Defines various option flags to include in the result set
	 * @return
	 */
	public static DsApiResponse<DsApiTypeAhead> searchManageTypeAhead(
			List<Long> limitToDivisionIds, String term, DsApiEnums.SearchRequestType type, Integer take, 
			Boolean includeMembers, Boolean includeManagers, Boolean includePreregistered,
			Boolean isOrganizationalManager, Boolean includeEmails, int include) {
		// This is a POST, so limitToDivisionIds goes in as a list rather than being flattened by
		// toCsvString.
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (limitToDivisionIds != null) { params.put("limitToDivisionIds", limitToDivisionIds); }
		if (term != null) { params.put("term", term); }
		if (type != null) { params.put("type", type); }
		if (take != null) { params.put("take", take); }
		if (includeMembers != null) { params.put("includeMembers", includeMembers); }
		if (includeManagers != null) { params.put("includeManagers", includeManagers); }
		if (includePreregistered != null) { params.put("includePreregistered", includePreregistered); }
		if (isOrganizationalManager != null) { params.put("isOrganizationalManager", isOrganizationalManager); }
		if (includeEmails != null) { params.put("includeEmails", includeEmails); }
		// include is always sent, as in every method with an int include.
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		
		return new DsApiJsonRequest<DsApiTypeAhead>(DsApiTypeAhead.class)
				.request("manage/typeahead", "POST", params);
	}

	/**
	 * Gets the permissions of the specified user.
	 * 
	 * @param userId
	 * @return
	 */
	public static DsApiResponse<DsApiUserPermissionsInfo> getManageUserPermissions(long userId) {
		String path = String.format("manage/user/%d/permissions", userId);
		return new DsApiJsonRequest<DsApiUserPermissionsInfo>(DsApiUserPermissionsInfo.class)
				.request(path, "GET", null);
	}

	// #endregion
	
	// #region Newsletter methods

	/**
	 * Returns the newsletter that the broadcast message and post belong to.
	 * 
	 * @param postId
	 * @param broadcastId
	 * @return
	 */
	public static DsApiResponse<DsApiNewsletter> getNewsletter(
			String postId, Long broadcastId) {
		// The post id forms the path. broadcastId is an optional query value, left out when null.
		String path = String.format("newsletters/%s", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (broadcastId != null) { params.put("broadcastId", broadcastId); }
		
		return new DsApiJsonRequest<DsApiNewsletter>(DsApiNewsletter.class)
				.request(path, "GET", params);
	}
	
	// #endregion
	
	// #region Post methods

	/**
	 * Creates a new post with or without a media element.
	 * 
	 * @param description
	 * @param tagLine
	 * @param content
	 * @param creatorComments
	 * @param location
	 * @param permaLink
	 * @param internalDiscussionsEnabled
	 * @param title
	 * @param memberVideoUrl
	 * @param postType
	 * @param postBylineType
	 * @param provider
	 * @param approvalState
	 * @param displayMode
	 * @param sharable
	 * @param modifiedDate
	 * @param startDate
	 * @param endDate
	 * @param eventStartDate
	 * @param eventEndDate
	 * @param providerTimeStamp
	 * @param receivedPublishPoints
	 * @param suggestedShareText
	 * @param shortSuggestedShareText
	 * @param sharePoints
	 * @param clickPoints
	 * @param providerPostId
	 * @param pageTemplateId
	 * @param classification
	 * @param activityId
	 * @param shareWithImages
	 * @param shareImagesOnly
	 * @param site
	 * @param links An array of link descriptors that can be attached to the post.
	 * @param tags A list of tags to associate with a post.
	 * @param media Media elements to attach to the post.
	 * @param largeImageAssetId
	 * @param language The original content language for a post.
	 * @param documents An array of document ids to link to the listing.
	 * @param author The author of the created post.
	 * @param creatorId An ID representing the user who created the post.
	 * @param displayCreator Indicates if the creator information should be displayed.
	 * @param categoryIds A list of post category ids.
	 * @param targetIds A list of target ids.
	 * @return
	 */
	public static DsApiResponse<DsApiPost> createPost(String description, String tagLine, String content, String creatorComments,
			String location, String permaLink, 	Boolean internalDiscussionsEnabled, String title, String memberVideoUrl, 
			DsApiEnums.ArticleTypeEnum postType, DsApiEnums.ArticleBylineTypeEnum postBylineType, String provider,
			DsApiEnums.ApprovalStateEnum approvalState,	DsApiEnums.DisplayModeEnum displayMode, Boolean sharable,
			Date modifiedDate, Date startDate, Date endDate, Date eventStartDate, Date eventEndDate,
			Date providerTimeStamp, Boolean receivedPublishPoints, String suggestedShareText, String shortSuggestedShareText,
			Integer sharePoints, Integer clickPoints, String providerPostId, String pageTemplateId,
			String classification, Long activityId, Boolean shareWithImages, Boolean shareImagesOnly, String site,
			List<DsApiPostLinkInfo> links, List<DsApiPostTag> tags, List<DsApiPostMedia> media,
			String largeImageAssetId, String language, List<String> documents, DsApiPostAuthor author, Long creatorId,
			Boolean displayCreator, List<Long> categoryIds, List<Long> targetIds) {
		// No id goes in the path; every field of the new post travels in the map. Keys match
		// parameter names one for one, and nulls are left out.
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (description != null) { params.put("description", description); }
		if (tagLine != null) { params.put("tagLine", tagLine); }
		if (content != null) { params.put("content", content); }
		if (creatorComments != null) { params.put("creatorComments", creatorComments); }
		if (location != null) { params.put("location", location); }
		if (permaLink != null) { params.put("permaLink", permaLink); }
		if (internalDiscussionsEnabled != null) { params.put("internalDiscussionsEnabled", internalDiscussionsEnabled); }
		if (title != null) { params.put("title", title); }
		if (memberVideoUrl != null) { params.put("memberVideoUrl", memberVideoUrl); }
		if (postType != null) { params.put("postType", postType); }
		if (postBylineType != null) { params.put("postBylineType", postBylineType); }
		if (provider != null) { params.put("provider", provider); }
		if (approvalState != null) { params.put("approvalState", approvalState); }
		if (displayMode != null) { params.put("displayMode", displayMode); }
		if (sharable != null) { params.put("sharable", sharable); }
		// Post dates go into the map as Date objects, not through formatUtcDate.
		if (modifiedDate != null) { params.put("modifiedDate", modifiedDate); }
		if (startDate != null) { params.put("startDate", startDate); }
		if (endDate != null) { params.put("endDate", endDate); }
		if (eventStartDate != null) { params.put("eventStartDate", eventStartDate); }
		if (eventEndDate != null) { params.put("eventEndDate", eventEndDate); }
		if (providerTimeStamp != null) { params.put("providerTimeStamp", providerTimeStamp); }
		if (receivedPublishPoints != null) { params.put("receivedPublishPoints", receivedPublishPoints); }
		if (suggestedShareText != null) { params.put("suggestedShareText", suggestedShareText); }
		if (shortSuggestedShareText != null) { params.put("shortSuggestedShareText", shortSuggestedShareText); }
		// sharePoints and clickPoints are Integer, so 0 is sent as 0 and only null is left out.
		if (sharePoints != null) { params.put("sharePoints", sharePoints); }
		if (clickPoints != null) { params.put("clickPoints", clickPoints); }
		if (providerPostId != null) { params.put("providerPostId", providerPostId); }
		if (pageTemplateId != null) { params.put("pageTemplateId", pageTemplateId); }
		if (classification != null) { params.put("classification", classification); }
		if (activityId != null) { params.put("activityId", activityId); }
		if (shareWithImages != null) { params.put("shareWithImages", shareWithImages); }
		if (shareImagesOnly != null) { params.put("shareImagesOnly", shareImagesOnly); }
		if (site != null) { params.put("site", site); }
		// links, tags and media are lists of model objects and go in as lists. A null list leaves
		// the key out, while an empty one is sent empty.
		if (links != null) { params.put("links", links); }
		if (tags != null) { params.put("tags", tags); }
		if (media != null) { params.put("media", media); }
		if (largeImageAssetId != null) { params.put("largeImageAssetId", largeImageAssetId); }
		if (language != null) { params.put("language", language); }
		if (documents != null) { params.put("documents", documents); }
		if (author != null) { params.put("author", author); }
		if (creatorId != null) { params.put("creatorId", creatorId); }
		if (displayCreator != null) { params.put("displayCreator", displayCreator); }
		if (categoryIds != null) { params.put("categoryIds", categoryIds); }
		if (targetIds != null) { params.put("targetIds", targetIds); }
		
		return new DsApiJsonRequest<DsApiPost>(DsApiPost.class)
				.request("post", "POST", params);
	}

	/**
	 * Gets a post.
	 * 
	 * @param postId
	 * @param include Defines various option flags to include in the result set
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @return
	 */
    public static DsApiResponse<DsApiPost> getPost(String postId, int include, Long userId) {
		// include is always sent, while userId is optional. The post id forms the path.
		String path = String.format("post/%s", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiPost>(DsApiPost.class)
				.request(path, "GET", params);
	}
   
	/**
	 * Gets comments that have been added to a post.
	 * 
	 * @param postId
	 * @param skip
	 * @param take
	 * @param include Defines various option flags to include in the result set
	 * @param interesting
	 * @return
	 */
    public static DsApiResponse<DsApiPostComments> getPostComments(
    		String postId, Integer skip, Integer take, int include, Boolean interesting) {
		// This reads the post's comments with skip and take. The discussion endpoints below page
		// with before, after and limit instead.
		String path = String.format("post/%s/comments", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		// interesting is a Boolean, so null sends no filter while false is sent as false.
		if (interesting != null) { params.put("interesting", interesting); }
		
		return new DsApiJsonRequest<DsApiPostComments>(DsApiPostComments.class)
				.request(path, "GET", params);
	}

	/**
	 * This method completes a post video upload started with startPostVideoUpload.
	 * 
	 * @param postId
	 * @param ticket
	 * @param width
	 * @param height
	 * @param mimeType
	 * @param duration
	 * @return
	 */
    public static DsApiResponse<DsApiSuccess> completePostVideo(
    		String postId, String ticket, Integer width, Integer height, String mimeType,
    		Long duration) {
		String path = String.format("post/%s/completevideo", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// This call must follow startPostVideoUpload; the ticket comes from that call's result.
		// Every argument here is optional, so a call with all nulls still posts an empty map.
		if (ticket != null) { params.put("ticket", ticket); }
		if (width != null) { params.put("width", width); }
		if (height != null) { params.put("height", height); }
		if (mimeType != null) { params.put("mimeType", mimeType); }
		if (duration != null) { params.put("duration", duration); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}
   
	/**
	 * This method adds a discussion comment to an existing post. The comment
	 * text can be passed into the method as plain text (commentText) or with entities
	 * (commentTextWithEntities).
	 * 
	 * @param postId
	 * @param commentText
	 * @param commentTextWithEntities
	 * @param parentCommentId If provided, this is a reply comment on the specified comment.
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
    public static DsApiResponse<DsApiDiscussionComment> createPostDiscussionComment(
    		String postId, String commentText, String commentTextWithEntities,
    		Long parentCommentId, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
    		DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		String path = String.format("post/%s/discussion", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (commentText != null) { params.put("commentText", commentText); }
		// Both comment forms are optional and checked independently. If commentText and
		// commentTextWithEntities are both non-null, both are sent; this method does not choose
		// between them.
		if (commentTextWithEntities != null) { params.put("commentTextWithEntities", commentTextWithEntities); }
		if (parentCommentId != null) { params.put("parentCommentId", parentCommentId); }
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiDiscussionComment>(DsApiDiscussionComment.class)
				.request(path, "POST", params);
	}

	/**
	 * This method retrieves comments that were added to the discussion on a post.
	 * If a parent comment is provided, the discussion comment replies will be retrieved.
	 * 
	 * @param postId
	 * @param parentCommentId
	 * @param before
	 * @param after
	 * @param limit
	 * @return
	 */
    public static DsApiResponse<DsApiDiscussionComments> getPostDiscussionComments(
    		String postId, Long parentCommentId, Long before, Long after, Integer limit) {
		// This is the same path createPostDiscussionComment posts to; only the GET method makes
		// this a read. Paging here uses before, after and limit instead of skip and take.
		String path = String.format("post/%s/discussion", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (parentCommentId != null) { params.put("parentCommentId", parentCommentId); }
		if (before != null) { params.put("before", before); }
		if (after != null) { params.put("after", after); }
		if (limit != null) { params.put("limit", limit); }
		
		return new DsApiJsonRequest<DsApiDiscussionComments>(DsApiDiscussionComments.class)
				.request(path, "GET", params);
	}

	/**
	 * This method retrieves a single comment included in a post's discussion.
	 * 
	 * @param postId
	 * @param commentId
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
    public static DsApiResponse<DsApiDiscussionIndividualComment> getPostDiscussionComment(
    		String postId, long commentId, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
    		DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		// postId is written with %s and commentId with %d. For example, ("abc", 5) gives
		// "post/abc/discussion/5". The optional activity values go in the query, not the path.
		String path = String.format("post/%s/discussion/%d", postId, commentId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiDiscussionIndividualComment>(DsApiDiscussionIndividualComment.class)
				.request(path, "GET", params);
	}

	/**
	 * Updates the content of a comment included in a post's discussion.
	 * 
	 * @param postId
	 * @param commentId
	 * @param commentText
	 * @param commentTextWithEntities
	 * @param userId Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
    public static DsApiResponse<DsApiDiscussionComment> updatePostDiscussionComment(
    		String postId, long commentId, String commentText, String commentTextWithEntities,
    		Long userId, DsApiEnums.UserActivitySourceEnum activitySource, DsApiEnums.UserActivityReasonEnum activityReason,
    		String activityDetail) {
		// The path "post/{postId}/discussion/{commentId}" is shared by getPostDiscussionComment
		// (GET), this update (PUT) and deletePostDiscussionComment (DELETE). Only the HTTP method
		// selects the action, so changing a method string changes which operation runs.
		String path = String.format("post/%s/discussion/%d", postId, commentId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (commentText != null) { params.put("commentText", commentText); }
		// As in createPostDiscussionComment, both text forms are sent when both are non-null. A
		// call with both null sends no new text at all.
		if (commentTextWithEntities != null) { params.put("commentTextWithEntities", commentTextWithEntities); }
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiDiscussionComment>(DsApiDiscussionComment.class)
				.request(path, "PUT", params);
	}

	/**
	 * Deletes a comment included in a post's discussion.
	 * 
	 * @param postId
	 * @param commentId
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
    public static DsApiResponse<DsApiSuccess> deletePostDiscussionComment(
    		String postId, long commentId, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
    		DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		String path = String.format("post/%s/discussion/%d", postId, commentId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "DELETE", params);
	}

	/**
	 * Indicates that a user has liked a comment on a post's discussion.
	 * 
	 * @param postId
	 * @param commentId
	 * @param userId Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
    public static DsApiResponse<DsApiSuccess> likePostDiscussionComment(
    		String postId, long commentId, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
    		DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		String path = String.format("post/%s/discussion/%d/like", postId, commentId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	/**
	 * Removes a previous 'like' indication that a user had on a comment on a post's
	 * discussion.
	 * 
	 * @param postId
	 * @param commentId
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
    public static DsApiResponse<DsApiSuccess> unlikePostDiscussionComment(
    		String postId, long commentId, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
    		DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		// This path is identical to the one likePostDiscussionComment uses. DELETE instead of POST
		// is what turns the like into an unlike.
		String path = String.format("post/%s/discussion/%d/like", postId, commentId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "DELETE", params);
	}

	/**
	 * Returns a list of users that have 'liked' a comment in a post's discussion.
	 * 
	 * @param postId
	 * @param commentId
	 * @param limit
	 * @param before
	 * @param after
	 * @return
	 */
	public static DsApiResponse<DsApiContinuableUserOverview> getPostDiscussionCommentLikes(
			String postId, long commentId, Integer limit, Long before, Long after) {
		// The read path ends in "like/list". The bare "like" path is reserved for the POST and
		// DELETE calls that add and remove a like.
		String path = String.format("post/%s/discussion/%d/like/list", postId, commentId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (limit != null) { params.put("limit", limit); }
		if (before != null) { params.put("before", before); }
		if (after != null) { params.put("after", after); }
		
		return new DsApiJsonRequest<DsApiContinuableUserOverview>(DsApiContinuableUserOverview.class)
				.request(path, "GET", params);
	}

	/**
	 * Hides a post for the current user.
	 * 
	 * @param postId
	 * @return
	 */
    public static DsApiResponse<DsApiSuccess> hidePost(String postId) {
		// Hiding sends no parameters, so null is passed instead of a map.
		String path = String.format("post/%s/hide", postId);
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", null);
	}

    /**
     * Uploads or replaces a post's image.
     * 
     * @param postId
     * @param imageBytes
     * @param contentType
     * @return
     */
	public static DsApiResponse<DsApiSuccess> uploadPostImage(String postId, byte[] imageBytes, String contentType) {
		String path = String.format("post/%s/image", postId);
		// The post image is sent through execute as raw bytes with the caller's content type. A
		// URL-based update goes through setPostImageUrl instead.
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.execute(path, "PUT", imageBytes, contentType);
	}

	/**
	 * Updates a post's image to the specified url.
	 * 
	 * @param postId
	 * @param url
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> setPostImageUrl(String postId, String url) {
		String path = String.format("post/%s/imageurl", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A null url posts an empty map to "imageurl".
		if (url != null) { params.put("url", url); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	/**
	 * Indicates that a user has liked a post.
	 * 
	 * @param postId
	 * @param userId Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
    public static DsApiResponse<DsApiSuccess> likePost(
    		String postId, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
    		DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		String path = String.format("post/%s/like", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

    /**
     * Removes a previous 'like' indication that a user had on a post.
     * 
     * @param postId
     * @param userId The current user. Defaults to the current authenticated user.
     * @param activitySource
     * @param activityReason
     * @param activityDetail
     * @return
     */
	public static DsApiResponse<DsApiSuccess> unlikePost(
			String postId, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
			DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		// This path is shared with likePost. The DELETE method is what removes the like instead of
		// adding one.
		String path = String.format("post/%s/like", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "DELETE", params);
	}

	/**
	 * Returns a list of users that have 'liked' a post.
	 * 
	 * @param postId
	 * @param limit
	 * @param before
	 * @param after
	 * @return
	 */
	public static DsApiResponse<DsApiContinuableUserOverview> getPostLikes(
			String postId, Integer limit, Long before, Long after) {
		// Listing uses "like/list", separate from the "like" path that likePost and unlikePost
		// change. Paging uses limit, before and after rather than skip and take.
		String path = String.format("post/%s/like/list", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (limit != null) { params.put("limit", limit); }
		if (before != null) { params.put("before", before); }
		if (after != null) { params.put("after", after); }
		
		return new DsApiJsonRequest<DsApiContinuableUserOverview>(DsApiContinuableUserOverview.class)
				.request(path, "GET", params);
	}

	/**
	 * Adds a reaction to a post.
	 * 
	 * @param postId
	 * @param reactionType
	 * @param userChannelIds
	 * @param comment
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
    public static DsApiResponse<DsApiSuccess> reactToPost(
    		String postId, DsApiEnums.ProviderReactionTypeEnum reactionType, List<Long> userChannelIds, String comment,
    		Long userId, DsApiEnums.UserActivitySourceEnum activitySource, DsApiEnums.UserActivityReasonEnum activityReason,
    		String activityDetail) {
		// The reaction type goes into the path, not the parameter map, through its string form. It
		// is the one optional-looking value here that is not null-checked: a null reactionType
		// makes the path end in "reaction/null" instead of being left out.
		String path = String.format("post/%s/reaction/%s", postId, reactionType);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// userChannelIds goes in as a list because this is a POST.
		if (userChannelIds != null) { params.put("userChannelIds", userChannelIds); }
		if (comment != null) { params.put("comment", comment); }
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	/**
	 * Adds a share to a post.
	 * 
	 * @param postId
	 * @param visibility
	 * @param shareAfterDate The date when the request should be initiated.
	 * @param shareDelaySeconds
	 * @param shareType
	 * @param requestedShareDates Share dates.
	 * @param userChannelIds
	 * @param comment
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
	public static DsApiResponse<DsApiPostComment> sharePost(
			String postId, DsApiEnums.FeedCommentVisibilityStatusEnum visibility, Date shareAfterDate,
			Integer shareDelaySeconds, DsApiEnums.ScheduleTypeEnum shareType,	List<Date> requestedShareDates,
			List<Long> userChannelIds, String comment, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
			DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		// shareAfterDate, shareDelaySeconds and requestedShareDates are each checked on their own.
		// If several are given, all of them are sent.
		String path = String.format("post/%s/share", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (visibility != null) { params.put("visibility", visibility); }
		if (shareAfterDate != null) { params.put("shareAfterDate", shareAfterDate); }
		if (shareDelaySeconds != null) { params.put("shareDelaySeconds", shareDelaySeconds); }
		if (shareType != null) { params.put("shareType", shareType); }
		// requestedShareDates goes in as a list of Date objects, not formatted strings.
		if (requestedShareDates != null) { params.put("requestedShareDates", requestedShareDates); }
		if (userChannelIds != null) { params.put("userChannelIds", userChannelIds); }
		if (comment != null) { params.put("comment", comment); }
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiPostComment>(DsApiPostComment.class)
				.request(path, "POST", params);
	}

	/**
	 * Returns a shortened url that can be used to share a message.
	 * 
	 * @param postId
	 * @param email
	 * @param cutAndPaste
	 * @param userChannelIds
	 * @param comment
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @param activitySource
	 * @param activityReason
	 * @param activityDetail
	 * @return
	 */
	public static DsApiResponse<DsApiShortenUrl> shortenPostUrl(
			String postId, Boolean email, Boolean cutAndPaste, List<Long> userChannelIds,
			String comment, Long userId, DsApiEnums.UserActivitySourceEnum activitySource,
			DsApiEnums.UserActivityReasonEnum activityReason, String activityDetail) {
		String path = String.format("post/%s/shorten", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// email and cutAndPaste are Booleans, so false is sent while null is left out.
		if (email != null) { params.put("email", email); }
		if (cutAndPaste != null) { params.put("cutAndPaste", cutAndPaste); }
		if (userChannelIds != null) { params.put("userChannelIds", userChannelIds); }
		if (comment != null) { params.put("comment", comment); }
		if (userId != null) { params.put("userId", userId); }
		if (activitySource != null) { params.put("activitySource", activitySource); }
		if (activityReason != null) { params.put("activityReason", activityReason); }
		if (activityDetail != null) { params.put("activityDetail", activityDetail); }
		
		return new DsApiJsonRequest<DsApiShortenUrl>(DsApiShortenUrl.class)
				.request(path, "POST", params);
	}

	/**
	 * This method starts the video uploading process and generates a ticket used to
	 * complete it. The completion of the process is done through the completePostVideo method.
	 * 
	 * @param postId
	 * @param contentType
	 * @param contentLength
	 * @return
	 */
	public static DsApiResponse<DsApiStartUploadPostVideo> startPostVideoUpload(
			String postId, String contentType, Long contentLength) {
		String path = String.format("post/%s/startvideo", postId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// contentLength is a Long, so sizes above Integer.MAX_VALUE (2,147,483,647 bytes) can be
		// given. A null length leaves the key out.
		if (contentType != null) { params.put("contentType", contentType); }
		if (contentLength != null) { params.put("contentLength", contentLength); }
		
		return new DsApiJsonRequest<DsApiStartUploadPostVideo>(DsApiStartUploadPostVideo.class)
				.request(path, "POST", params);
	}
	
	/**
	 * This method creates a post from the specified url. It can optionally persist
	 * and publish the post.
	 * 
	 * @param url
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @param sourceId
	 * @param persist
	 * @param publish
	 * @param imageUrl
	 * @param title
	 * @return
	 */
	public static DsApiResponse<DsApiPost> importPost(
			String url, Long userId, Long sourceId, Boolean persist, Boolean publish, String imageUrl, String title) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The url to import travels in the map, not the path. With a null url the request carries
		// no url key.
		if (url != null) { params.put("url", url); }
		if (userId != null) { params.put("userId", userId); }
		if (sourceId != null) { params.put("sourceId", sourceId); }
		// persist and publish are independent Booleans, and each is sent only when non-null.
		if (persist != null) { params.put("persist", persist); }
		if (publish != null) { params.put("publish", publish); }
		if (imageUrl != null) { params.put("imageUrl", imageUrl); }
		if (title != null) { params.put("title", title); }
		
		return new DsApiJsonRequest<DsApiPost>(DsApiPost.class)
				.request("post/import", "POST", params);
	}
	
	/**
	 * Returns the specified posts.
	 * 
	 * @param ids
	 * @param include Defines various option flags to include in the result set
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @return
	 */
    public static DsApiResponse<DsApiPosts> getPosts(List<String> ids, int include, Long userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// This is a GET, so the id list is flattened into a single value by toCsvString before it
		// goes in the map. POST methods such as markNotificationsRead put their id lists in as
		// lists.
		if (ids != null) { params.put("ids", DsApiUtilities.toCsvString(ids)); }
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiPosts>(DsApiPosts.class)
				.request("posts", "GET", params);
	}

	/**
	 * Gets the posts assigned to the specified category.
	 * 
	 * @param categoryId
	 * @param include Defines various option flags to include in the result set
	 * @param idsOnly If true, only post ids are requested.
	 * @param skip The number of posts to skip.
	 * @param take The number of posts to download.
	 * @return
	 */
	public static DsApiResponse<DsApiPostStream> getCategoryPostStream(
			long categoryId, int include, Boolean idsOnly, Integer skip, Integer take) {
		// categoryId is a primitive long, so it is always in the path. include is always sent, as
		// elsewhere.
		String path = String.format("posts/categories/%d", categoryId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		if (idsOnly != null) { params.put("idsOnly", idsOnly); }
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		
		return new DsApiJsonRequest<DsApiPostStream>(DsApiPostStream.class)
				.request(path, "GET", params);
	}
	
	/**
	 * Returns an enumeration of all available tags that can be associated with posts.
	 * 
	 * @return
	 */
    public static DsApiResponse<DsApiPostTags> getPostTags() {
		return new DsApiJsonRequest<DsApiPostTags>(DsApiPostTags.class)
				.request("posttags", "GET", null);
	}

	// #endregion
	
	// #region Private mobile methods

	/**
	 * Returns basic information about the community.
	 * 
	 * @return
	 */
	public static DsApiResponse<DsApiPrivateMobileCommunityInfo> getPrivateMobileCommunityInfo() {
		return new DsApiJsonRequest<DsApiPrivateMobileCommunityInfo>(DsApiPrivateMobileCommunityInfo.class)
				.request("private/mobile/communityinfo", "GET", null);
	}

	/**
	 * Creates / updates a list of app users and contact information into a community.
	 * 
	 * @param contacts
	 * @return
	 */
	public static DsApiResponse<DsApiPrivateMobileContactsImport> importPrivateMobileContacts(
			List<DsApiPrivateMobileContact> contacts) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A null contacts list sends an empty map, while an empty list is sent as an empty list.
		if (contacts != null) { params.put("contacts", contacts); }
		
		return new DsApiJsonRequest<DsApiPrivateMobileContactsImport>(DsApiPrivateMobileContactsImport.class)
				.request("private/mobile/contacts", "POST", params);
	}

	/**
	 * Register the mobile device with the community.
	 * 
	 * @param deviceType
	 * @param token
	 * @param applicationId
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> registerMobileDevice(
			DsApiEnums.MobileDeviceTypeEnum deviceType, String token, String applicationId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (deviceType != null) { params.put("deviceType", deviceType); }
		if (token != null) { params.put("token", token); }
		// The applicationId argument is sent under the key "appId". Renaming the Java parameter
		// must not change this key. removeMobileDevice uses the same key.
		if (applicationId != null) { params.put("appId", applicationId); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request("private/mobile/device", "POST", params);
	}

	/**
	 * Removes the mobile device from the community.
	 * 
	 * @param deviceType
	 * @param token
	 * @param applicationId
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> removeMobileDevice(
			DsApiEnums.MobileDeviceTypeEnum deviceType, String token, String applicationId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (deviceType != null) { params.put("deviceType", deviceType); }
		if (token != null) { params.put("token", token); }
		if (applicationId != null) { params.put("appId", applicationId); }
		
		// Removal is a POST to "device/remove", not a DELETE. It takes the same three values under
		// the same keys as registerMobileDevice.
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request("private/mobile/device/remove", "POST", params);
	}

	/**
	 * Sends invitation notification to contacts.
	 * 
	 * @param emails
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> inviteMobileContacts(List<String> emails) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// emails goes in as a list. A null list posts an empty map.
		if (emails != null) { params.put("emails", emails); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request("private/mobile/invitecontacts", "POST", params);
	}
	
	// #endregion

	// #region Provider methods

	/**
	 * Enumerate the providers in the community.
	 * 
	 * @param type If omitted or null, all providers are returned.
	 * @return
	 */
    public static DsApiResponse<DsApiProviders> getProviders(DsApiEnums.ProviderListTypeEnum type) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Leaving type out (null) is what asks for every provider.
		if (type != null) { params.put("type", type); }
		
		return new DsApiJsonRequest<DsApiProviders>(DsApiProviders.class)
				.request("providers", "GET", params);
	}
	
	// #endregion
	
	// #region Search methods

	/**
	 * Searches for users, posts, documents or all three.
	 * 
	 * @param term The string search term.
	 * @param type A search type of all, posts, users or documents.
	 * @param sortBy
	 * @param skip
	 * @param take
	 * @param include
	 * @return
	 */
	public static DsApiResponse<DsApiSearch> search(
			String term, DsApiEnums.SearchRequestType type, DsApiEnums.ArticleSearchSortModeEnum sortBy,
			Integer skip, Integer take, int include) {
		// search is a POST, so its values go in the body. include is always sent, and sortBy goes
		// under the key "sortBy".
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (term != null) { params.put("term", term); }
		if (type != null) { params.put("type", type); }
		if (sortBy != null) { params.put("sortBy", sortBy); }
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		
		return new DsApiJsonRequest<DsApiSearch>(DsApiSearch.class)
				.request("search", "POST", params);
	}
	
	// #endregion
	
	// #region Share methods

	/**
	 * Immediately delete a currently scheduled share.
	 * 
	 * @param shareId
	 * @param userId
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> deleteShare(long shareId, Long userId) {
		// Deleting a share is a POST to a "/delete" sub-path, not the DELETE method used for
		// comments and likes. shareId is a primitive long, so it is always in the path.
		String path = String.format("share/%d/delete", shareId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	/**
	 * Returns a list of the currently scheduled shares for a requested user.
	 * 
	 * @param userId The user who owns the scheduled shares.
	 * @param ids Optional parameter to retrieve specific scheduled share entries
	 * @return
	 */
	public static DsApiResponse<DsApiScheduledShares> getScheduledShares(Long userId, List<Long> ids) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		// ids goes in a GET query, so it is flattened by toCsvString, while userId is sent only
		// when non-null.
		if (ids != null) { params.put("ids", DsApiUtilities.toCsvString(ids)); }
		
		return new DsApiJsonRequest<DsApiScheduledShares>(DsApiScheduledShares.class)
				.request("share/scheduled", "GET", params);
	}

	/**
	 * Updates the list of requested share dates for the given scheduled share.
	 * 
	 * @param shareId
	 * @param shareDates
	 * @return
	 */
	public static DsApiResponse<DsApiScheduledShare> updateScheduledShare(
			long shareId, List<Date> shareDates) {
		String path = String.format("share/scheduled/%d", shareId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// shareDates goes in as a list of Date objects. A null list posts an empty map.
		if (shareDates != null) { params.put("shareDates", shareDates); }
		
		return new DsApiJsonRequest<DsApiScheduledShare>(DsApiScheduledShare.class)
				.request(path, "POST", params);
	}
	
	// #endregion

	// #region Stream methods
	
	/**
	 * Downloads all of the posts in a specific named stream.
	 * 
	 * @param streamId
	 * @param include Defines various option flags to include in the result set
	 * @param idsOnly If true, only post ids are requested.
	 * @param skip The number of posts to skip.
	 * @param take The number of posts to download.
	 * @param userId 
	 * @return
	 */
	public static DsApiResponse<DsApiPostStream> getStream(
			String streamId, int include, Boolean idsOnly, Integer skip, Integer take, Long userId) {
		// streamId is a String written into the path with %s, so a null streamId gives
		// "stream/null".
		String path = String.format("stream/%s", streamId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// include is always sent; idsOnly, skip, take and userId are sent only when non-null.
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		if (idsOnly != null) { params.put("idsOnly", idsOnly); }
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiPostStream>(DsApiPostStream.class)
				.request(path, "GET", params);
	}

	/**
	 * Gets the named stream definitions for a community.
	 * 
	 * @return
	 */
	public static DsApiResponse<DsApiPostStreamDefinitions> getStreamDefinitions() {
		return new DsApiJsonRequest<DsApiPostStreamDefinitions>(DsApiPostStreamDefinitions.class)
				.request("streams/definitions", "GET", null);
	}
	
	// #endregion

	// #region Survey methods

	/**
	 * This method retrieves a survey, optionally with the user's answers.
	 * 
	 * @param surveyId The identifier of a specific survey to retrieve.
	 * @param includeAnswers
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @return
	 */
	public static DsApiResponse<DsApiSurveyWithAnswers> getSurvey(
			long surveyId, Boolean includeAnswers, Long userId) {
		String path = String.format("surveys/%d", surveyId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// includeAnswers is a Boolean, so false is sent while null is left out.
		if (includeAnswers != null) { params.put("includeAnswers", includeAnswers); }
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiSurveyWithAnswers>(DsApiSurveyWithAnswers.class)
				.request(path, "GET", params);
	}

	/**
	 * This method provides a user's answers to the survey questions to the API.
	 * 
	 * @param surveyId
	 * @param questionId The identifier of the question to be answered.
	 * @param answers Defines the attributes of a user's answer to a survey question.
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @return
	 */
	public static DsApiResponse<DsApiAnswers> submitSurveyAnswers(
			long surveyId, Long questionId, List<DsApiSubmittedAnswer> answers, Long userId) {
		String path = String.format("surveys/%d/answers", surveyId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// questionId is optional here even though the answers belong to one question. A null
		// questionId leaves the key out.
		if (questionId != null) { params.put("questionId", questionId); }
		if (answers != null) { params.put("answers", answers); }
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiAnswers>(DsApiAnswers.class)
				.request(path, "POST", params);
	}
	
	/**
	 * This method notifies the API that a user has completed the survey.
	 * 
	 * @param surveyId
	 * @param userId The current user. Defaults to the current authenticated user.
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> completeSurvey(long surveyId, Long userId) {
		String path = String.format("surveys/%d/complete", surveyId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}
	
	// #endregion

	// #region Type ahead methods

	/**
	 * Returns a type ahead structure with matched users, matched division names and
	 * any errors.
	 * 
	 * @param term
	 * @param type
	 * @param take The number of results to retrieve.
	 * @param includeMembers
	 * @param includeManagers
	 * @param includePreregistered
	 * @param isOrganizationalManager If true, can search any users in the organization
	 * @param includeEmails If true, include email addresses in user information
	 * @param include Defines various option flags to include in the result set
	 * @return
	 */
	public static DsApiResponse<DsApiTypeAhead> searchTypeAhead(
			String term, DsApiEnums.SearchRequestType type, Integer take, Boolean includeMembers, Boolean includeManagers,
			Boolean includePreregistered, Boolean isOrganizationalManager, Boolean includeEmails, int include) {
		// This method matches searchManageTypeAhead except that it has no limitToDivisionIds and
		// posts to "typeahead" instead of "manage/typeahead".
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (term != null) { params.put("term", term); }
		if (type != null) { params.put("type", type); }
		if (take != null) { params.put("take", take); }
		if (includeMembers != null) { params.put("includeMembers", includeMembers); }
		if (includeManagers != null) { params.put("includeManagers", includeManagers); }
		if (includePreregistered != null) { params.put("includePreregistered", includePreregistered); }
		if (isOrganizationalManager != null) { params.put("isOrganizationalManager", isOrganizationalManager); }
		if (includeEmails != null) { params.put("includeEmails", includeEmails); }
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		
		return new DsApiJsonRequest<DsApiTypeAhead>(DsApiTypeAhead.class)
				.request("typeahead", "POST", params);
	}
	
	// #endregion

	// #region User methods

	/**
	 * Gets information about the current user. Set the include flags to retrieve
	 * additional data.
	 * 
	 * @param include Defines various option flags to include in the result set
	 * @return
	 */
	public static DsApiResponse<DsApiUser> getUser(int include) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// getUser takes no userId, so it always describes the authenticated user. Only the include
		// flags are sent.
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		
		return new DsApiJsonRequest<DsApiUser>(DsApiUser.class)
				.request("user", "GET", params);
	}

	/**
	 * Updates the profile information for the specified user. Values that are null
	 * are not sent.
	 * 
	 * @param userId
	 * @param email
	 * @param firstName
	 * @param lastName
	 * @param organizationName
	 * @param title
	 * @param location
	 * @param aboutMe
	 * @param gender
	 * @param birthday
	 * @param externalApiUserId
	 * @param managerUserId
	 * @param timeZone
	 * @param selectedTimeZone
	 * @param apiInfo
	 * @param profileUrls Profile urls to set for the user.
	 * @param tags Key-value pairs of custom user tags.
	 * @param badges Key-value pairs of user badges to assign to a user or update.
	 * @param address
	 * @param affiliations Affiliations to set for the user.
	 * @param divisions
	 * @param languages Language codes to set for the user.
	 * @param primaryLanguage The user's primary language.
	 * @param scheduleSettings
	 * @param identifiers A list of whitelist identifiers to assign to the user.
	 * @param targets A list of user targets to assign to the user.
	 * @return
	 */
	public static DsApiResponse<DsApiUser> updateUser(
			long userId, String email, String firstName, String lastName, String organizationName, 
			String title, String location, String aboutMe, DsApiEnums.GenderEnum gender, Date birthday,
			String externalApiUserId, Long managerUserId, String timeZone, String selectedTimeZone, 
			String apiInfo, List<String> profileUrls, Map<String, DsApiUserTag> tags,
			Map<String, DsApiUserBadge> badges, DsApiUserAddress address,
			List<DsApiUserAffiliation> affiliations, List<DsApiDivision> divisions, List<String> languages,
			String primaryLanguage, DsApiUserScheduleSettings scheduleSettings,
			List<DsApiWhitelistIdentifiers> identifiers, List<DsApiTargetOverview> targets) {
		// Only non-null fields go into the map, so null means "omit". An empty list or map is not
		// null and is sent with no entries. Pass null to leave a collection out, and an empty one
		// to send it empty.
		String path = String.format("user/%d", userId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (email != null) { params.put("email", email); }
		if (firstName != null) { params.put("firstName", firstName); }
		if (lastName != null) { params.put("lastName", lastName); }
		if (organizationName != null) { params.put("organizationName", organizationName); }
		if (title != null) { params.put("title", title); }
		if (location != null) { params.put("location", location); }
		if (aboutMe != null) { params.put("aboutMe", aboutMe); }
		if (gender != null) { params.put("gender", gender); }
		if (birthday != null) { params.put("birthday", birthday); }
		if (externalApiUserId != null) { params.put("externalApiUserId", externalApiUserId); }
		if (managerUserId != null) { params.put("managerUserId", managerUserId); }
		if (timeZone != null) { params.put("timeZone", timeZone); }
		if (selectedTimeZone != null) { params.put("selectedTimeZone", selectedTimeZone); }
		if (apiInfo != null) { params.put("apiInfo", apiInfo); }
		if (profileUrls != null) { params.put("profileUrls", profileUrls); }
		if (tags != null) { params.put("tags", tags); }
		if (badges != null) { params.put("badges", badges); }
		if (address != null) { params.put("address", address); }
		if (affiliations != null) { params.put("affiliations", affiliations); }
		if (divisions != null) { params.put("divisions", divisions); }
		if (languages != null) { params.put("languages", languages); }
		if (primaryLanguage != null) { params.put("primaryLanguage", primaryLanguage); }
		if (scheduleSettings != null) { params.put("scheduleSettings", scheduleSettings); }
		if (identifiers != null) { params.put("identifiers", identifiers); }
		if (targets != null) { params.put("targets", targets); }
		
		// The profile update uses POST to "user/{userId}", while updateUserSubscriptions uses PUT;
		// each method string has to match its own endpoint.
		return new DsApiJsonRequest<DsApiUser>(DsApiUser.class)
				.request(path, "POST", params);
	}

	/**
	 * Gets comments that have been added by the specified user.
	 * 
	 * @param userId
	 * @param skip
	 * @param take
	 * @param include
	 * @return
	 */
	public static DsApiResponse<DsApiPostComments> getUserComments(
			long userId, Integer skip, Integer take, int include) {
		// The user's comments page by skip and take, with include always sent.
		String path = String.format("user/%d/comments", userId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		
		return new DsApiJsonRequest<DsApiPostComments>(DsApiPostComments.class)
				.request(path, "GET", params);
	}

	/**
	 * Sets the user's default sharing channels.
	 * 
	 * @param userId
	 * @param userChannelIds Identifies the sharing channels to be set.
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> setUserDefaultSharingChannels(
			long userId, List<Long> userChannelIds) {
		String path = String.format("user/%d/defaultsharingchannels", userId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// userChannelIds goes in as a list. A null list posts an empty map.
		if (userChannelIds != null) { params.put("userChannelIds", userChannelIds); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	// #endregion

	// #region Notification methods

	/**
	 * Retrieves the notification preferences for a user.
	 * 
	 * @param userId
	 * @return
	 */
    public static DsApiResponse<DsApiUserNotificationPreferences> getUserNotificationPreferences(long userId) {
		// updateUserNotificationPreferences uses this path with POST; GET is what makes this the
		// read. There are no parameters, so null is passed instead of a map.
		String path = String.format("user/%d/notifications/preferences", userId);
		return new DsApiJsonRequest<DsApiUserNotificationPreferences>(DsApiUserNotificationPreferences.class)
				.request(path, "GET", null);
	}

	/**
	 * Updates the notification preferences for a user.
	 * 
	 * @param userId
	 * @param preferences
	 * @param subscribeToSms
	 * @param smsPhoneNumber
	 * @param smsReturnUrl
	 * @param subscribeToEmails
	 * @param subscribeToDigests
	 * @param subscribeToShareFollowup
	 * @return
	 */
	public static DsApiResponse<DsApiUserNotificationPreferences> updateUserNotificationPreferences(
			long userId, Map<String, Boolean> preferences, Boolean subscribeToSms,
			String smsPhoneNumber, String smsReturnUrl, Boolean subscribeToEmails, Boolean subscribeToDigests,
			Boolean subscribeToShareFollowup) {
		String path = String.format("user/%d/notifications/preferences", userId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// preferences is a Map from name to Boolean and goes in as a map. Only the map itself is
		// null-checked; its entries are passed on as given.
		if (preferences != null) { params.put("preferences", preferences); }
		if (subscribeToSms != null) { params.put("subscribeToSms", subscribeToSms); }
		if (smsPhoneNumber != null) { params.put("smsPhoneNumber", smsPhoneNumber); }
		if (smsReturnUrl != null) { params.put("smsReturnUrl", smsReturnUrl); }
		if (subscribeToEmails != null) { params.put("subscribeToEmails", subscribeToEmails); }
		if (subscribeToDigests != null) { params.put("subscribeToDigests", subscribeToDigests); }
		if (subscribeToShareFollowup != null) { params.put("subscribeToShareFollowup", subscribeToShareFollowup); }
		
		return new DsApiJsonRequest<DsApiUserNotificationPreferences>(DsApiUserNotificationPreferences.class)
				.request(path, "POST", params);
	}

	// #endregion

	// #region User methods

	/**
	 * Gets posts of the specified user.
	 * 
	 * @param userId
	 * @param include Defines various option flags to include in the result set
	 * @param idsOnly If true, only post ids are requested.
	 * @param skip The number of posts to skip.
	 * @param take The number of posts to download.
	 * @return
	 */
	public static DsApiResponse<DsApiPostStream> getUserPosts(
			long userId, int include, Boolean idsOnly, Integer skip, Integer take) {
		// The user's posts follow the same parameters as getStream and getCategoryPostStream, with
		// the user id in the path.
		String path = String.format("user/%d/posts", userId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("include", DsApiUtilities.buildIncludeParam(include));
		if (idsOnly != null) { params.put("idsOnly", idsOnly); }
		if (skip != null) { params.put("skip", skip); }
		if (take != null) { params.put("take", take); }
		
		return new DsApiJsonRequest<DsApiPostStream>(DsApiPostStream.class)
				.request(path, "GET", params);
	}

	/**
	 * Uploads or replaces the user's profile picture.
	 * 
	 * @param userId
	 * @param imageBytes
	 * @param contentType
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> uploadUserProfileImage(long userId, byte[] imageBytes, String contentType) {
		String path = String.format("user/%d/profileimage", userId);
		// The profile picture is sent through execute as raw bytes with PUT, like the other image
		// uploads in this class.
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.execute(path, "PUT", imageBytes, contentType);
	}
	
    // #endregion

	// #region Leaderboard methods

	/**
	 * Returns the user's leaderboard rankings.
	 * 
	 * @param userId
	 * @return
	 */
    public static DsApiResponse<DsApiUserLeaderboards> getUserRankings(long userId) {
		// userId is a primitive long, so it is always in the path; there are no other parameters.
		String path = String.format("user/%d/rankings", userId);
		return new DsApiJsonRequest<DsApiUserLeaderboards>(DsApiUserLeaderboards.class)
				.request(path, "GET", null);
	}
	
	// #endregion

	// #region User methods

	/**
	 * Removes a channel of a user.
	 * 
	 * @param userId
	 * @param channelId
	 * @param userChannelIds Identifies the user channel identifiers to be removed.
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> removeUserChannel(long userId, long channelId, List<Long> userChannelIds) {
		// Both ids go into the path in this order: userId, then channelId. Both are long, so
		// swapped arguments still compile. For example, (7, 3) gives "user/7/removechannel/3".
		String path = String.format("user/%d/removechannel/%d", userId, channelId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userChannelIds != null) { params.put("userChannelIds", userChannelIds); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request(path, "POST", params);
	}

	/**
	 * Gets the user's category subscriptions.
	 * 
	 * @param userId
	 * @return
	 */
	public static DsApiResponse<DsApiCategories> getUserSubscriptions(long userId) {
		String path = String.format("user/%d/subscriptions", userId);
		return new DsApiJsonRequest<DsApiCategories>(DsApiCategories.class)
				.request(path, "GET", null);
	}

	/**
	 * Updates the user's category subscriptions.
	 * 
	 * @param userId
	 * @param categoryIds Categories that the user should be subscribed to.
	 * @return
	 */
	public static DsApiResponse<DsApiCategories> updateUserSubscriptions(long userId, List<Long> categoryIds) {
		String path = String.format("user/%d/subscriptions", userId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (categoryIds != null) { params.put("categoryIds", categoryIds); }
		
		// The same path serves getUserSubscriptions with GET; PUT here is what makes this the
		// update. A null categoryIds sends an empty map, and an empty list is sent as an empty
		// list.
		return new DsApiJsonRequest<DsApiCategories>(DsApiCategories.class)
				.request(path, "PUT", params);
	}

	/**
	 * Gets the notifications for a user.
	 * 
	 * @param userId If the userId is not provided, the current user id is used.
	 * @param states
	 * @param before
	 * @param after
	 * @param limit
	 * @return
	 */
	public static DsApiResponse<DsApiUserNotifications> getUserNotifications(
			Long userId, List<DsApiEnums.UserNotificationState> states, Long before, Long after, Integer limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		// The states list is flattened by toCsvString because this is a GET. A null list leaves
		// the key out. An empty list is still converted and sent.
		if (states != null) { params.put("states", DsApiUtilities.toCsvString(states)); }
		if (before != null) { params.put("before", before); }
		if (after != null) { params.put("after", after); }
		if (limit != null) { params.put("limit", limit); }
		
		return new DsApiJsonRequest<DsApiUserNotifications>(DsApiUserNotifications.class)
				.request("user/notifications", "GET", params);
	}

	/**
	 * Gets a specific notification for a user.
	 * 
	 * @param notificationId
	 * @param userId If the userId is not provided, the current user id is used.
	 * @return
	 */
	public static DsApiResponse<DsApiUserNotification> getUserNotification(long notificationId, Long userId) {
		// notificationId is a primitive long and always forms the path. userId is optional.
		String path = String.format("user/notifications/%d", notificationId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiUserNotification>(DsApiUserNotification.class)
				.request(path, "GET", params);
	}

	/**
	 * Gets the number of notifications for a user.
	 * 
	 * @param userId If the userId is not provided, the current user id is used.
	 * @param states
	 * @return
	 */
	public static DsApiResponse<DsApiUserNotificationsCount> getUserNotificationsCount(
			Long userId, List<DsApiEnums.UserNotificationState> states) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		// states is flattened by toCsvString because this is a GET, the same as in
		// getUserNotifications.
		if (states != null) { params.put("states", DsApiUtilities.toCsvString(states)); }
		
		return new DsApiJsonRequest<DsApiUserNotificationsCount>(DsApiUserNotificationsCount.class)
				.request("user/notifications/count", "GET", params);
	}

	/**
	 * Marks a set of notifications as being read for a user.
	 * 
	 * @param userId If the userId is not provided, the current user id is used.
	 * @param ids
	 * @param includePrevious
	 * @param source
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> markNotificationsRead(
			Long userId, List<Long> ids, Boolean includePrevious, DsApiEnums.NotificationActionSource source) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		// ids go in as a List because this is a POST. The GET methods getUserNotifications and
		// getUserNotificationsCount flatten their lists with toCsvString.
		if (ids != null) { params.put("ids", ids); }
		// includePrevious and source are sent only when non-null.
		if (includePrevious != null) { params.put("includePrevious", includePrevious); }
		if (source != null) { params.put("source", source); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request("user/notifications/read", "POST", params);
	}

	/**
	 * Confirms reading a set of notifications for a user.
	 * 
	 * @param userId If the userId is not provided, the current user id is used.
	 * @param ids
	 * @return
	 */
	public static DsApiResponse<DsApiSuccess> confirmNotificationsRead(Long userId, List<Long> ids) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// This posts to "readconfirmation", a separate path from markNotificationsRead's "read".
		if (userId != null) { params.put("userId", userId); }
		if (ids != null) { params.put("ids", ids); }
		
		return new DsApiJsonRequest<DsApiSuccess>(DsApiSuccess.class)
				.request("user/notifications/readconfirmation", "POST", params);
	}

	/**
	 * Gets the notification summary for a user.
	 * 
	 * @param userId If the userId is not provided, the current user id is used.
	 * @return
	 */
	public static DsApiResponse<DsApiUserNotificationsSummary> getUserNotificationsSummary(Long userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId != null) { params.put("userId", userId); }
		
		return new DsApiJsonRequest<DsApiUserNotificationsSummary>(DsApiUserNotificationsSummary.class)
				.request("user/notifications/summary", "GET", params);
	}

	// #endregion

	// #region Utility methods

	/**
	 * This method returns the list of languages supported by the service.
	 * 
	 * @return
	 */
	public static DsApiResponse<DsApiLanguages> getLanguages() {
		return new DsApiJsonRequest<DsApiLanguages>(DsApiLanguages.class)
				.request("utility/languages", "GET", null);
	}
	
	// #endregion

}
