/*
 * Maps Android layout resource ids, the tag strings on a layout's root view, and binding objects
 * to one another, and maps numeric property ids to property names. A static block fills two lookup
 * tables when the class is loaded: tag string to layout id, and property id to name. getDataBinder
 * first checks the root view's tag against the requested layout. It then builds that layout's
 * binding from a single view, or from an array of views for the two layouts whose bindings take
 * arrays. getLayoutId and convertBrIdToString are plain lookups into the two tables, giving 0 or
 * null on a miss. Nothing is written after class initialisation, so the methods need no call
 * order.
 */
package android.databinding;

import android.util.SparseArray;
import android.view.View;

import com.garlevio.android.voicestorm.databinding.AboutBinding;
import com.garlevio.android.voicestorm.databinding.ActivityBroadcastPopupBinding;
import com.garlevio.android.voicestorm.databinding.ActivityDiscussionCommentLikesBinding;
import com.garlevio.android.voicestorm.databinding.ActivityLayoutBinding;
import com.garlevio.android.voicestorm.databinding.ActivityOnboardingBinding;
import com.garlevio.android.voicestorm.databinding.BranchDialogBinding;
import com.garlevio.android.voicestorm.databinding.BroadcastAttachmentPreviewBinding;
import com.garlevio.android.voicestorm.databinding.BroadcastReportChartViewBinding;
import com.garlevio.android.voicestorm.databinding.ControllerViewDiscussionCommentsBinding;
import com.garlevio.android.voicestorm.databinding.CreatorViewBinding;
import com.garlevio.android.voicestorm.databinding.FragmentAddChannelPickerBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBottomSheetBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastComposeBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSearchPostsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectDivisionsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectOrganizationBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectRecipientsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectReportingManagerBinding;
import com.garlevio.android.voicestorm.databinding.FragmentChannelsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentCommentBarBinding;
import com.garlevio.android.voicestorm.databinding.FragmentCommentReplyListBinding;
import com.garlevio.android.voicestorm.databinding.FragmentConversationListBinding;
import com.garlevio.android.voicestorm.databinding.FragmentConversationMessageDetailBinding;
import com.garlevio.android.voicestorm.databinding.FragmentDivisionsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentFeedBinding;
import com.garlevio.android.voicestorm.databinding.FragmentFingerprintBinding;
import com.garlevio.android.voicestorm.databinding.FragmentLanguageBinding;
import com.garlevio.android.voicestorm.databinding.FragmentLeaderboardBinding;
import com.garlevio.android.voicestorm.databinding.FragmentLeaderboardHeaderBinding;
import com.garlevio.android.voicestorm.databinding.FragmentLoginEmailCommunityBinding;
import com.garlevio.android.voicestorm.databinding.FragmentLoginErrorBinding;
import com.garlevio.android.voicestorm.databinding.FragmentManageFeedSubscriptionsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastBinding;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastReportBinding;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastReportStatsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentMucDeclineBinding;
import com.garlevio.android.voicestorm.databinding.FragmentMucGateBinding;
import com.garlevio.android.voicestorm.databinding.FragmentNewCommentBinding;
import com.garlevio.android.voicestorm.databinding.FragmentNotificationBinding;
import com.garlevio.android.voicestorm.databinding.FragmentProfileBinding;
import com.garlevio.android.voicestorm.databinding.FragmentProfileEditBinding;
import com.garlevio.android.voicestorm.databinding.FragmentShareDetailBinding;
import com.garlevio.android.voicestorm.databinding.FragmentSharePostBinding;
import com.garlevio.android.voicestorm.databinding.FragmentSubmitPostBinding;
import com.garlevio.android.voicestorm.databinding.FragmentSurveyQuestionsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentSurveyWelcomeBinding;
import com.garlevio.android.voicestorm.databinding.FragmentViewBroadcastDetailBinding;
import com.garlevio.android.voicestorm.databinding.FragmentWebPageTitleBinding;
import com.garlevio.android.voicestorm.databinding.IncludeInternalDiscussionHeaderBinding;
import com.garlevio.android.voicestorm.databinding.IncludePostSnippetViewBinding;
import com.garlevio.android.voicestorm.databinding.IncludePostViewBinding;
import com.garlevio.android.voicestorm.databinding.IncludeSurveyOptionViewsBinding;
import com.garlevio.android.voicestorm.databinding.IncludeWebViewPopupBinding;
import com.garlevio.android.voicestorm.databinding.ItemAddChannelHorizontalBinding;
import com.garlevio.android.voicestorm.databinding.ItemAddChannelPickerBinding;
import com.garlevio.android.voicestorm.databinding.ItemAllLeaderboardBinding;
import com.garlevio.android.voicestorm.databinding.ItemBroadcastDetailStatsBinding;
import com.garlevio.android.voicestorm.databinding.ItemBroadcastReportRecipientsBinding;
import com.garlevio.android.voicestorm.databinding.ItemBroadcastSearchPostBinding;
import com.garlevio.android.voicestorm.databinding.ItemChannelHorizontalBinding;
import com.garlevio.android.voicestorm.databinding.ItemChannelVerticalBinding;
import com.garlevio.android.voicestorm.databinding.ItemConversationBinding;
import com.garlevio.android.voicestorm.databinding.ItemConversationMessageDefaultBinding;
import com.garlevio.android.voicestorm.databinding.ItemConversationMessageUserBinding;
import com.garlevio.android.voicestorm.databinding.ItemDivisionBinding;
import com.garlevio.android.voicestorm.databinding.ItemFeedBinding;
import com.garlevio.android.voicestorm.databinding.ItemHeroBinding;
import com.garlevio.android.voicestorm.databinding.ItemInternalDiscussionCommentBinding;
import com.garlevio.android.voicestorm.databinding.ItemLeaderboardBinding;
import com.garlevio.android.voicestorm.databinding.ItemManagerBroadcastBinding;
import com.garlevio.android.voicestorm.databinding.ItemNavMenuViewBinding;
import com.garlevio.android.voicestorm.databinding.ItemNotificationBinding;
import com.garlevio.android.voicestorm.databinding.ItemNotificationCompositeBinding;
import com.garlevio.android.voicestorm.databinding.ItemParentCategoryBinding;
import com.garlevio.android.voicestorm.databinding.ItemRecipientsBinding;
import com.garlevio.android.voicestorm.databinding.ItemScheduledBinding;
import com.garlevio.android.voicestorm.databinding.ItemSearchBinding;
import com.garlevio.android.voicestorm.databinding.ItemShareBinding;
import com.garlevio.android.voicestorm.databinding.ItemSubCategoryBinding;
import com.garlevio.android.voicestorm.databinding.ItemSubmittedBinding;
import com.garlevio.android.voicestorm.databinding.ItemSurveyOptionBinding;
import com.garlevio.android.voicestorm.databinding.ItemUserBinding;
import com.garlevio.android.voicestorm.databinding.LeaderboardHeaderRankingBinding;
import com.garlevio.android.voicestorm.databinding.LoginTitleHelperBinding;
import com.garlevio.android.voicestorm.databinding.OnboardingPageBinding;
import com.garlevio.android.voicestorm.databinding.ProfileCommunityHeaderBinding;
import com.garlevio.android.voicestorm.databinding.ProfileHeaderBinding;
import com.garlevio.android.voicestorm.databinding.SplashBinding;
import com.garlevio.android.voicestorm.databinding.SurveyQuestionLayoutBinding;
import com.sage.voices.R;

import java.util.HashMap;

/**
 * The app's binder mapper, which DataBindingUtil creates: it turns a layout id into the binding
 * class of that layout, after checking the root tag "layout/<name>_0" the layout carries.
 * Layouts of no binding class give null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Tag string to layout resource id, read only by getLayoutId. It has 89 entries, one for each
     * case in the single-view getDataBinder. Each key has the form "layout/" + name + "_0", the
     * same string checkTag builds for that layout, so a tag that getLayoutId resolves is one that
     * getDataBinder accepts for the returned id. HashMap is not synchronized. It is written only
     * inside the static initialiser, and the JVM completes that before other threads can use the
     * class, so later concurrent reads see the finished map.
     */
    private static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>();
    /**
     * Property id to property name, read only by convertBrIdToString. It has 68 entries. The ids
     * run from 0 to 92 with gaps, so not every id in that range is present. A SparseArray stores
     * only the ids that are put, and a lookup of an absent id returns null.
     */
    private static final SparseArray<String> BR_NAMES = new SparseArray<>();

    static {
        // For getLayoutId and getDataBinder to agree on a new layout, it needs an entry here, a
        // case with the same name in the single-view getDataBinder, and an import of its binding
        // class. A binding built from a View array also needs a case in the array overload. An
        // entry with no matching case lets getLayoutId resolve the tag while getDataBinder still
        // returns null for the id it gave.
        LAYOUT_IDS.put("layout/about_0", R.layout.about);
        LAYOUT_IDS.put("layout/activity_broadcast_popup_0", R.layout.activity_broadcast_popup);
        LAYOUT_IDS.put("layout/activity_discussion_comment_likes_0", R.layout.activity_discussion_comment_likes);
        LAYOUT_IDS.put("layout/activity_layout_0", R.layout.activity_layout);
        LAYOUT_IDS.put("layout/activity_onboarding_0", R.layout.activity_onboarding);
        LAYOUT_IDS.put("layout/branch_dialog_0", R.layout.branch_dialog);
        LAYOUT_IDS.put("layout/broadcast_attachment_preview_0", R.layout.broadcast_attachment_preview);
        LAYOUT_IDS.put("layout/broadcast_report_chart_view_0", R.layout.broadcast_report_chart_view);
        LAYOUT_IDS.put("layout/controller_view_discussion_comments_0", R.layout.controller_view_discussion_comments);
        LAYOUT_IDS.put("layout/creator_view_0", R.layout.creator_view);
        LAYOUT_IDS.put("layout/fragment_add_channel_picker_0", R.layout.fragment_add_channel_picker);
        LAYOUT_IDS.put("layout/fragment_bottom_sheet_0", R.layout.fragment_bottom_sheet);
        LAYOUT_IDS.put("layout/fragment_broadcast_compose_0", R.layout.fragment_broadcast_compose);
        LAYOUT_IDS.put("layout/fragment_broadcast_search_posts_0", R.layout.fragment_broadcast_search_posts);
        LAYOUT_IDS.put("layout/fragment_broadcast_select_divisions_0", R.layout.fragment_broadcast_select_divisions);
        LAYOUT_IDS.put("layout/fragment_broadcast_select_organization_0", R.layout.fragment_broadcast_select_organization);
        LAYOUT_IDS.put("layout/fragment_broadcast_select_recipients_0", R.layout.fragment_broadcast_select_recipients);
        LAYOUT_IDS.put("layout/fragment_broadcast_select_reporting_manager_0", R.layout.fragment_broadcast_select_reporting_manager);
        LAYOUT_IDS.put("layout/fragment_channels_0", R.layout.fragment_channels);
        LAYOUT_IDS.put("layout/fragment_comment_bar_0", R.layout.fragment_comment_bar);
        LAYOUT_IDS.put("layout/fragment_comment_reply_list_0", R.layout.fragment_comment_reply_list);
        LAYOUT_IDS.put("layout/fragment_conversation_list_0", R.layout.fragment_conversation_list);
        LAYOUT_IDS.put("layout/fragment_conversation_message_detail_0", R.layout.fragment_conversation_message_detail);
        LAYOUT_IDS.put("layout/fragment_divisions_0", R.layout.fragment_divisions);
        LAYOUT_IDS.put("layout/fragment_feed_0", R.layout.fragment_feed);
        LAYOUT_IDS.put("layout/fragment_fingerprint_0", R.layout.fragment_fingerprint);
        LAYOUT_IDS.put("layout/fragment_language_0", R.layout.fragment_language);
        LAYOUT_IDS.put("layout/fragment_leaderboard_0", R.layout.fragment_leaderboard);
        LAYOUT_IDS.put("layout/fragment_leaderboard_header_0", R.layout.fragment_leaderboard_header);
        LAYOUT_IDS.put("layout/fragment_login_email_community_0", R.layout.fragment_login_email_community);
        LAYOUT_IDS.put("layout/fragment_login_error_0", R.layout.fragment_login_error);
        LAYOUT_IDS.put("layout/fragment_manage_feed_subscriptions_0", R.layout.fragment_manage_feed_subscriptions);
        LAYOUT_IDS.put("layout/fragment_manager_broadcast_0", R.layout.fragment_manager_broadcast);
        LAYOUT_IDS.put("layout/fragment_manager_broadcast_report_0", R.layout.fragment_manager_broadcast_report);
        LAYOUT_IDS.put("layout/fragment_manager_broadcast_report_stats_0", R.layout.fragment_manager_broadcast_report_stats);
        LAYOUT_IDS.put("layout/fragment_muc_decline_0", R.layout.fragment_muc_decline);
        LAYOUT_IDS.put("layout/fragment_muc_gate_0", R.layout.fragment_muc_gate);
        LAYOUT_IDS.put("layout/fragment_new_comment_0", R.layout.fragment_new_comment);
        LAYOUT_IDS.put("layout/fragment_notification_0", R.layout.fragment_notification);
        LAYOUT_IDS.put("layout/fragment_profile_0", R.layout.fragment_profile);
        LAYOUT_IDS.put("layout/fragment_profile_edit_0", R.layout.fragment_profile_edit);
        LAYOUT_IDS.put("layout/fragment_share_detail_0", R.layout.fragment_share_detail);
        LAYOUT_IDS.put("layout/fragment_share_post_0", R.layout.fragment_share_post);
        LAYOUT_IDS.put("layout/fragment_submit_post_0", R.layout.fragment_submit_post);
        LAYOUT_IDS.put("layout/fragment_survey_questions_0", R.layout.fragment_survey_questions);
        LAYOUT_IDS.put("layout/fragment_survey_welcome_0", R.layout.fragment_survey_welcome);
        LAYOUT_IDS.put("layout/fragment_view_broadcast_detail_0", R.layout.fragment_view_broadcast_detail);
        LAYOUT_IDS.put("layout/fragment_web_page_title_0", R.layout.fragment_web_page_title);
        LAYOUT_IDS.put("layout/include_internal_discussion_header_0", R.layout.include_internal_discussion_header);
        LAYOUT_IDS.put("layout/include_post_snippet_view_0", R.layout.include_post_snippet_view);
        LAYOUT_IDS.put("layout/include_post_view_0", R.layout.include_post_view);
        LAYOUT_IDS.put("layout/include_survey_option_views_0", R.layout.include_survey_option_views);
        LAYOUT_IDS.put("layout/include_web_view_popup_0", R.layout.include_web_view_popup);
        LAYOUT_IDS.put("layout/item_add_channel_horizontal_0", R.layout.item_add_channel_horizontal);
        LAYOUT_IDS.put("layout/item_add_channel_picker_0", R.layout.item_add_channel_picker);
        LAYOUT_IDS.put("layout/item_all_leaderboard_0", R.layout.item_all_leaderboard);
        LAYOUT_IDS.put("layout/item_broadcast_detail_stats_0", R.layout.item_broadcast_detail_stats);
        LAYOUT_IDS.put("layout/item_broadcast_report_recipients_0", R.layout.item_broadcast_report_recipients);
        LAYOUT_IDS.put("layout/item_broadcast_search_post_0", R.layout.item_broadcast_search_post);
        LAYOUT_IDS.put("layout/item_channel_horizontal_0", R.layout.item_channel_horizontal);
        LAYOUT_IDS.put("layout/item_channel_vertical_0", R.layout.item_channel_vertical);
        LAYOUT_IDS.put("layout/item_conversation_0", R.layout.item_conversation);
        LAYOUT_IDS.put("layout/item_conversation_message_default_0", R.layout.item_conversation_message_default);
        LAYOUT_IDS.put("layout/item_conversation_message_user_0", R.layout.item_conversation_message_user);
        LAYOUT_IDS.put("layout/item_division_0", R.layout.item_division);
        LAYOUT_IDS.put("layout/item_feed_0", R.layout.item_feed);
        LAYOUT_IDS.put("layout/item_hero_0", R.layout.item_hero);
        LAYOUT_IDS.put("layout/item_internal_discussion_comment_0", R.layout.item_internal_discussion_comment);
        LAYOUT_IDS.put("layout/item_leaderboard_0", R.layout.item_leaderboard);
        LAYOUT_IDS.put("layout/item_manager_broadcast_0", R.layout.item_manager_broadcast);
        LAYOUT_IDS.put("layout/item_nav_menu_view_0", R.layout.item_nav_menu_view);
        LAYOUT_IDS.put("layout/item_notification_0", R.layout.item_notification);
        LAYOUT_IDS.put("layout/item_notification_composite_0", R.layout.item_notification_composite);
        LAYOUT_IDS.put("layout/item_parent_category_0", R.layout.item_parent_category);
        LAYOUT_IDS.put("layout/item_recipients_0", R.layout.item_recipients);
        LAYOUT_IDS.put("layout/item_scheduled_0", R.layout.item_scheduled);
        LAYOUT_IDS.put("layout/item_search_0", R.layout.item_search);
        LAYOUT_IDS.put("layout/item_share_0", R.layout.item_share);
        LAYOUT_IDS.put("layout/item_sub_category_0", R.layout.item_sub_category);
        LAYOUT_IDS.put("layout/item_submitted_0", R.layout.item_submitted);
        LAYOUT_IDS.put("layout/item_survey_option_0", R.layout.item_survey_option);
        LAYOUT_IDS.put("layout/item_user_0", R.layout.item_user);
        LAYOUT_IDS.put("layout/leaderboard_header_ranking_0", R.layout.leaderboard_header_ranking);
        LAYOUT_IDS.put("layout/login_title_helper_0", R.layout.login_title_helper);
        LAYOUT_IDS.put("layout/onboarding_page_0", R.layout.onboarding_page);
        LAYOUT_IDS.put("layout/profile_community_header_0", R.layout.profile_community_header);
        LAYOUT_IDS.put("layout/profile_header_0", R.layout.profile_header);
        LAYOUT_IDS.put("layout/splash_0", R.layout.splash);
        LAYOUT_IDS.put("layout/survey_question_layout_0", R.layout.survey_question_layout);
        // Keys are ints and need not be consecutive. Any id not put here, above or below this
        // range or inside a gap, reads back as null from convertBrIdToString.
        BR_NAMES.put(0, "_all");
        BR_NAMES.put(1, "colorValue");
        BR_NAMES.put(2, "contentScrimColor");
        BR_NAMES.put(3, "activity");
        BR_NAMES.put(4, "adapter");
        BR_NAMES.put(5, "backgroundRes");
        BR_NAMES.put(6, "rankColor");
        BR_NAMES.put(7, "broadcastInfo");
        // Id 8 has no entry, so convertBrIdToString(8) returns null, not the name of a
        // neighbouring id such as 7 or 9.
        BR_NAMES.put(9, "category");
        BR_NAMES.put(10, "channel");
        BR_NAMES.put(11, "holder");
        BR_NAMES.put(14, "contentDescription");
        BR_NAMES.put(16, "date");
        BR_NAMES.put(18, "broadcastDetails");
        BR_NAMES.put(20, "division");
        BR_NAMES.put(23, "enabled");
        BR_NAMES.put(24, "name");
        BR_NAMES.put(25, "eventHandler");
        BR_NAMES.put(26, "message");
        BR_NAMES.put(28, "summary");
        BR_NAMES.put(30, "fragment");
        BR_NAMES.put(31, "userRank");
        BR_NAMES.put(32, "iconResId");
        BR_NAMES.put(33, "pictureSize");
        BR_NAMES.put(34, "images");
        BR_NAMES.put(35, "customApp");
        BR_NAMES.put(36, "selected");
        BR_NAMES.put(37, "socialContent");
        BR_NAMES.put(38, "priority");
        BR_NAMES.put(40, "video");
        BR_NAMES.put(41, "leaderboard");
        BR_NAMES.put(43, "subtitle");
        BR_NAMES.put(44, "leaderboardUser");
        BR_NAMES.put(45, "likesCount");
        BR_NAMES.put(47, "member");
        BR_NAMES.put(50, "subtitle");
        BR_NAMES.put(51, "item");
        BR_NAMES.put(52, "option");
        BR_NAMES.put(53, "pageIndex");
        BR_NAMES.put(54, "imageUrl");
        BR_NAMES.put(55, "question");
        BR_NAMES.put(56, "primaryColor");
        BR_NAMES.put(57, "surveyQuestionType");
        BR_NAMES.put(59, "reactionType");
        BR_NAMES.put(60, "titleResId");
        BR_NAMES.put(61, "titleText");
        BR_NAMES.put(62, "checked");
        BR_NAMES.put(63, "settings");
        BR_NAMES.put(64, "title");
        BR_NAMES.put(65, "imageInfo");
        BR_NAMES.put(66, "selected");
        BR_NAMES.put(67, "survey");
        BR_NAMES.put(68, "tintColor");
        BR_NAMES.put(69, "rankNumber");
        BR_NAMES.put(70, "caption");
        BR_NAMES.put(71, "buttonText");
        BR_NAMES.put(72, "user");
        BR_NAMES.put(73, "userId");
        BR_NAMES.put(74, "user");
        BR_NAMES.put(76, "weight");
        BR_NAMES.put(77, "viewHolder");
        // Ids 78 to 84 are absent, so each of them returns null from convertBrIdToString.
        BR_NAMES.put(85, "rankNumber");
        BR_NAMES.put(87, "users");
        BR_NAMES.put(88, "selectAllChecked");
        BR_NAMES.put(89, "visibleCount");
        BR_NAMES.put(90, "divisions");
        BR_NAMES.put(91, "errorMessage");
        // 92 is the highest id put. convertBrIdToString(93) or any negative id returns null.
        BR_NAMES.put(92, "headerText");
    }

    /**
     * Acts only as a guard: it returns nothing and throws unless tag equals "layout/" + name +
     * "_0". Example: name "item_feed" accepts only the tag "layout/item_feed_0". A view tagged
     * "layout/item_feed_1", "item_feed" or a non-String object fails the comparison and throws
     * IllegalArgumentException. Each call site passes the resource name of the layout in its own
     * case, so a misspelt name there would make every correctly tagged view of that layout throw.
     */
    private static void checkTag(Object tag, String name) {
        // Null is tested first, so a view with no tag raises a plain RuntimeException with its own
        // message. This is distinct from the IllegalArgumentException for a wrong tag. equals
        // alone would return false for null and fall into the second branch.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // equals is called on the built String, so tag may be any Object and no cast is needed.
        // String.equals is true only for another String with the same characters, so an object
        // whose toString prints the same text is still rejected.
        if (!("layout/" + name + "_0").equals(tag)) {
            // The received tag is concatenated into the message, which calls its toString, so the
            // exception shows what the view actually carried next to the expected layout name.
            throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
        }
    }

    /**
     * Builds the binding for a root view inflated from layoutId. The tag is read once, the switch
     * picks the case for layoutId, and checkTag verifies that the tag names the same layout. Only
     * then is the binding constructed, so a view from another layout never reaches a binding
     * constructor. An unknown layoutId returns null without any check. view must not be null,
     * because getTag runs before the switch even for unknown ids. Exceptions from checkTag reach
     * the caller unchanged.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Read before the switch so that every case hands the same value to checkTag. This method
        // only compares the tag and never stores or changes it.
        final Object tag = view.getTag();
        // Java accepts case labels only as compile-time constant expressions, so each R.layout
        // field used here must be a constant int. Two layouts with the same id value would be
        // rejected as duplicate case labels. The same holds for the switch in the array overload.
        switch (layoutId) {
            // Example: with view tagged "layout/about_0" and layoutId R.layout.about, checkTag
            // passes and a new AboutBinding is returned. With the same layoutId and a view tagged
            // "layout/splash_0", it throws IllegalArgumentException naming "about" and the
            // received tag.
            case R.layout.about:
                checkTag(tag, "about");
                return new AboutBinding(component, view);
            case R.layout.activity_broadcast_popup:
                checkTag(tag, "activity_broadcast_popup");
                return new ActivityBroadcastPopupBinding(component, view);
            case R.layout.activity_discussion_comment_likes:
                checkTag(tag, "activity_discussion_comment_likes");
                return new ActivityDiscussionCommentLikesBinding(component, view);
            case R.layout.activity_layout:
                checkTag(tag, "activity_layout");
                return new ActivityLayoutBinding(component, view);
            case R.layout.activity_onboarding:
                checkTag(tag, "activity_onboarding");
                return new ActivityOnboardingBinding(component, view);
            case R.layout.branch_dialog:
                checkTag(tag, "branch_dialog");
                return new BranchDialogBinding(component, view);
            case R.layout.broadcast_attachment_preview:
                checkTag(tag, "broadcast_attachment_preview");
                return new BroadcastAttachmentPreviewBinding(component, view);
            case R.layout.broadcast_report_chart_view:
                checkTag(tag, "broadcast_report_chart_view");
                return new BroadcastReportChartViewBinding(component, view);
            case R.layout.controller_view_discussion_comments:
                checkTag(tag, "controller_view_discussion_comments");
                return new ControllerViewDiscussionCommentsBinding(component, view);
            case R.layout.creator_view:
                checkTag(tag, "creator_view");
                // This layout's binding is constructed from a View array, so the single view is
                // wrapped in a one-element array. The array overload below builds the same binding
                // when several root views are passed.
                return new CreatorViewBinding(component, new View[] {view});
            case R.layout.fragment_add_channel_picker:
                checkTag(tag, "fragment_add_channel_picker");
                return new FragmentAddChannelPickerBinding(component, view);
            case R.layout.fragment_bottom_sheet:
                checkTag(tag, "fragment_bottom_sheet");
                return new FragmentBottomSheetBinding(component, view);
            case R.layout.fragment_broadcast_compose:
                checkTag(tag, "fragment_broadcast_compose");
                return new FragmentBroadcastComposeBinding(component, view);
            case R.layout.fragment_broadcast_search_posts:
                checkTag(tag, "fragment_broadcast_search_posts");
                return new FragmentBroadcastSearchPostsBinding(component, view);
            case R.layout.fragment_broadcast_select_divisions:
                checkTag(tag, "fragment_broadcast_select_divisions");
                return new FragmentBroadcastSelectDivisionsBinding(component, view);
            case R.layout.fragment_broadcast_select_organization:
                checkTag(tag, "fragment_broadcast_select_organization");
                return new FragmentBroadcastSelectOrganizationBinding(component, view);
            case R.layout.fragment_broadcast_select_recipients:
                checkTag(tag, "fragment_broadcast_select_recipients");
                return new FragmentBroadcastSelectRecipientsBinding(component, view);
            case R.layout.fragment_broadcast_select_reporting_manager:
                checkTag(tag, "fragment_broadcast_select_reporting_manager");
                return new FragmentBroadcastSelectReportingManagerBinding(component, view);
            case R.layout.fragment_channels:
                checkTag(tag, "fragment_channels");
                return new FragmentChannelsBinding(component, view);
            case R.layout.fragment_comment_bar:
                checkTag(tag, "fragment_comment_bar");
                return new FragmentCommentBarBinding(component, view);
            case R.layout.fragment_comment_reply_list:
                checkTag(tag, "fragment_comment_reply_list");
                return new FragmentCommentReplyListBinding(component, view);
            case R.layout.fragment_conversation_list:
                checkTag(tag, "fragment_conversation_list");
                return new FragmentConversationListBinding(component, view);
            case R.layout.fragment_conversation_message_detail:
                checkTag(tag, "fragment_conversation_message_detail");
                return new FragmentConversationMessageDetailBinding(component, view);
            case R.layout.fragment_divisions:
                checkTag(tag, "fragment_divisions");
                return new FragmentDivisionsBinding(component, view);
            case R.layout.fragment_feed:
                checkTag(tag, "fragment_feed");
                return new FragmentFeedBinding(component, view);
            case R.layout.fragment_fingerprint:
                checkTag(tag, "fragment_fingerprint");
                return new FragmentFingerprintBinding(component, view);
            case R.layout.fragment_language:
                checkTag(tag, "fragment_language");
                return new FragmentLanguageBinding(component, view);
            case R.layout.fragment_leaderboard:
                checkTag(tag, "fragment_leaderboard");
                return new FragmentLeaderboardBinding(component, view);
            case R.layout.fragment_leaderboard_header:
                checkTag(tag, "fragment_leaderboard_header");
                return new FragmentLeaderboardHeaderBinding(component, view);
            case R.layout.fragment_login_email_community:
                checkTag(tag, "fragment_login_email_community");
                return new FragmentLoginEmailCommunityBinding(component, view);
            case R.layout.fragment_login_error:
                checkTag(tag, "fragment_login_error");
                return new FragmentLoginErrorBinding(component, view);
            case R.layout.fragment_manage_feed_subscriptions:
                checkTag(tag, "fragment_manage_feed_subscriptions");
                return new FragmentManageFeedSubscriptionsBinding(component, view);
            case R.layout.fragment_manager_broadcast:
                checkTag(tag, "fragment_manager_broadcast");
                return new FragmentManagerBroadcastBinding(component, view);
            case R.layout.fragment_manager_broadcast_report:
                checkTag(tag, "fragment_manager_broadcast_report");
                return new FragmentManagerBroadcastReportBinding(component, view);
            case R.layout.fragment_manager_broadcast_report_stats:
                checkTag(tag, "fragment_manager_broadcast_report_stats");
                return new FragmentManagerBroadcastReportStatsBinding(component, view);
            case R.layout.fragment_muc_decline:
                checkTag(tag, "fragment_muc_decline");
                return new FragmentMucDeclineBinding(component, view);
            case R.layout.fragment_muc_gate:
                checkTag(tag, "fragment_muc_gate");
                return new FragmentMucGateBinding(component, view);
            case R.layout.fragment_new_comment:
                checkTag(tag, "fragment_new_comment");
                return new FragmentNewCommentBinding(component, view);
            case R.layout.fragment_notification:
                checkTag(tag, "fragment_notification");
                return new FragmentNotificationBinding(component, view);
            case R.layout.fragment_profile:
                checkTag(tag, "fragment_profile");
                return new FragmentProfileBinding(component, view);
            case R.layout.fragment_profile_edit:
                checkTag(tag, "fragment_profile_edit");
                return new FragmentProfileEditBinding(component, view);
            case R.layout.fragment_share_detail:
                checkTag(tag, "fragment_share_detail");
                return new FragmentShareDetailBinding(component, view);
            case R.layout.fragment_share_post:
                checkTag(tag, "fragment_share_post");
                return new FragmentSharePostBinding(component, view);
            case R.layout.fragment_submit_post:
                checkTag(tag, "fragment_submit_post");
                return new FragmentSubmitPostBinding(component, view);
            case R.layout.fragment_survey_questions:
                checkTag(tag, "fragment_survey_questions");
                return new FragmentSurveyQuestionsBinding(component, view);
            case R.layout.fragment_survey_welcome:
                checkTag(tag, "fragment_survey_welcome");
                return new FragmentSurveyWelcomeBinding(component, view);
            case R.layout.fragment_view_broadcast_detail:
                checkTag(tag, "fragment_view_broadcast_detail");
                return new FragmentViewBroadcastDetailBinding(component, view);
            case R.layout.fragment_web_page_title:
                checkTag(tag, "fragment_web_page_title");
                return new FragmentWebPageTitleBinding(component, view);
            case R.layout.include_internal_discussion_header:
                checkTag(tag, "include_internal_discussion_header");
                return new IncludeInternalDiscussionHeaderBinding(component, view);
            case R.layout.include_post_snippet_view:
                checkTag(tag, "include_post_snippet_view");
                return new IncludePostSnippetViewBinding(component, view);
            case R.layout.include_post_view:
                checkTag(tag, "include_post_view");
                return new IncludePostViewBinding(component, view);
            case R.layout.include_survey_option_views:
                checkTag(tag, "include_survey_option_views");
                // Wrapped like creator_view: this binding also takes a View array, and here a lone
                // root view becomes its only element.
                return new IncludeSurveyOptionViewsBinding(component, new View[] {view});
            case R.layout.include_web_view_popup:
                checkTag(tag, "include_web_view_popup");
                return new IncludeWebViewPopupBinding(component, view);
            case R.layout.item_add_channel_horizontal:
                checkTag(tag, "item_add_channel_horizontal");
                return new ItemAddChannelHorizontalBinding(component, view);
            case R.layout.item_add_channel_picker:
                checkTag(tag, "item_add_channel_picker");
                return new ItemAddChannelPickerBinding(component, view);
            case R.layout.item_all_leaderboard:
                checkTag(tag, "item_all_leaderboard");
                return new ItemAllLeaderboardBinding(component, view);
            case R.layout.item_broadcast_detail_stats:
                checkTag(tag, "item_broadcast_detail_stats");
                return new ItemBroadcastDetailStatsBinding(component, view);
            case R.layout.item_broadcast_report_recipients:
                checkTag(tag, "item_broadcast_report_recipients");
                return new ItemBroadcastReportRecipientsBinding(component, view);
            case R.layout.item_broadcast_search_post:
                checkTag(tag, "item_broadcast_search_post");
                return new ItemBroadcastSearchPostBinding(component, view);
            case R.layout.item_channel_horizontal:
                checkTag(tag, "item_channel_horizontal");
                return new ItemChannelHorizontalBinding(component, view);
            case R.layout.item_channel_vertical:
                checkTag(tag, "item_channel_vertical");
                return new ItemChannelVerticalBinding(component, view);
            case R.layout.item_conversation:
                checkTag(tag, "item_conversation");
                return new ItemConversationBinding(component, view);
            case R.layout.item_conversation_message_default:
                checkTag(tag, "item_conversation_message_default");
                return new ItemConversationMessageDefaultBinding(component, view);
            case R.layout.item_conversation_message_user:
                checkTag(tag, "item_conversation_message_user");
                return new ItemConversationMessageUserBinding(component, view);
            case R.layout.item_division:
                checkTag(tag, "item_division");
                return new ItemDivisionBinding(component, view);
            case R.layout.item_feed:
                checkTag(tag, "item_feed");
                return new ItemFeedBinding(component, view);
            case R.layout.item_hero:
                checkTag(tag, "item_hero");
                return new ItemHeroBinding(component, view);
            case R.layout.item_internal_discussion_comment:
                checkTag(tag, "item_internal_discussion_comment");
                return new ItemInternalDiscussionCommentBinding(component, view);
            case R.layout.item_leaderboard:
                checkTag(tag, "item_leaderboard");
                return new ItemLeaderboardBinding(component, view);
            case R.layout.item_manager_broadcast:
                checkTag(tag, "item_manager_broadcast");
                return new ItemManagerBroadcastBinding(component, view);
            case R.layout.item_nav_menu_view:
                checkTag(tag, "item_nav_menu_view");
                return new ItemNavMenuViewBinding(component, view);
            case R.layout.item_notification:
                checkTag(tag, "item_notification");
                return new ItemNotificationBinding(component, view);
            case R.layout.item_notification_composite:
                checkTag(tag, "item_notification_composite");
                return new ItemNotificationCompositeBinding(component, view);
            case R.layout.item_parent_category:
                checkTag(tag, "item_parent_category");
                return new ItemParentCategoryBinding(component, view);
            case R.layout.item_recipients:
                checkTag(tag, "item_recipients");
                return new ItemRecipientsBinding(component, view);
            case R.layout.item_scheduled:
                checkTag(tag, "item_scheduled");
                return new ItemScheduledBinding(component, view);
            case R.layout.item_search:
                checkTag(tag, "item_search");
                return new ItemSearchBinding(component, view);
            case R.layout.item_share:
                checkTag(tag, "item_share");
                return new ItemShareBinding(component, view);
            case R.layout.item_sub_category:
                checkTag(tag, "item_sub_category");
                return new ItemSubCategoryBinding(component, view);
            case R.layout.item_submitted:
                checkTag(tag, "item_submitted");
                return new ItemSubmittedBinding(component, view);
            case R.layout.item_survey_option:
                checkTag(tag, "item_survey_option");
                return new ItemSurveyOptionBinding(component, view);
            case R.layout.item_user:
                checkTag(tag, "item_user");
                return new ItemUserBinding(component, view);
            case R.layout.leaderboard_header_ranking:
                checkTag(tag, "leaderboard_header_ranking");
                return new LeaderboardHeaderRankingBinding(component, view);
            case R.layout.login_title_helper:
                checkTag(tag, "login_title_helper");
                return new LoginTitleHelperBinding(component, view);
            case R.layout.onboarding_page:
                checkTag(tag, "onboarding_page");
                return new OnboardingPageBinding(component, view);
            case R.layout.profile_community_header:
                checkTag(tag, "profile_community_header");
                return new ProfileCommunityHeaderBinding(component, view);
            case R.layout.profile_header:
                checkTag(tag, "profile_header");
                return new ProfileHeaderBinding(component, view);
            case R.layout.splash:
                checkTag(tag, "splash");
                return new SplashBinding(component, view);
            case R.layout.survey_question_layout:
                checkTag(tag, "survey_question_layout");
                return new SurveyQuestionLayoutBinding(component, view);
        }
        // Reached only when layoutId matches no case, for example 0, which getLayoutId returns on
        // a miss and which is no valid resource id. No tag check runs on this path, so a view with
        // a wrong or missing tag is not reported here.
        return null;
    }

    /**
     * Array form, for layouts whose binding takes several root views. Only creator_view and
     * include_survey_option_views have cases here. Any other layout id gives null, even one the
     * single-view overload handles, such as about. Only the tag of views[0] is checked. The
     * remaining elements go to the binding constructor without being read by this method.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is touched, so neither case can throw
        // here. layoutId is not consulted on this path, so even creator_view yields null.
        if (views == null || views.length == 0) {
            return null;
        }
        // With at least one element, views[0] itself must be non-null or getTag throws
        // NullPointerException. That first view's tag alone decides whether checkTag passes.
        final Object tag = views[0].getTag();
        switch (layoutId) {
            // Example: views = {a, b}, with a tagged "layout/creator_view_0" and layoutId
            // R.layout.creator_view, passes checkTag and hands the array as given to
            // CreatorViewBinding. b's tag is never read, so a mistagged second view is not caught
            // here.
            case R.layout.creator_view:
                checkTag(tag, "creator_view");
                return new CreatorViewBinding(component, views);
            case R.layout.include_survey_option_views:
                checkTag(tag, "include_survey_option_views");
                return new IncludeSurveyOptionViewsBinding(component, views);
        }
        // Null for unmatched ids, as in the single-view overload. A caller that needs a binding
        // for an ordinary single-root layout must use that overload instead.
        return null;
    }

    /**
     * Looks up the layout id for a root-view tag. Returns 0 for a null tag or one missing from
     * LAYOUT_IDS, so callers must treat 0 as not found. Example: "layout/splash_0" gives
     * R.layout.splash, while "layout/splash_1", "splash" or null give 0. Matching is exact and
     * case-sensitive, because HashMap compares String keys with equals.
     */
    @Override
    public int getLayoutId(String tag) {
        // A null tag skips the map lookup. The result stays an Integer so that a miss remains null
        // until the next line.
        Integer layoutId = tag == null ? null : LAYOUT_IDS.get(tag);
        // Unboxing a null Integer would throw NullPointerException, so a miss is turned into 0
        // before the int is returned.
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * Turns a property id into its name from BR_NAMES. An id with no entry, such as 8, 12, 93 or
     * -1, returns null rather than throwing. Example: 24 gives "name" and 92 gives "headerText".
     * The table is fixed after class load, so repeated calls with one id always agree.
     */
    @Override
    public String convertBrIdToString(int id) {
        // SparseArray.get looks the key up by binary search over its sorted keys, so the cost
        // grows only logarithmically with the 68 entries. Absent keys return null.
        return BR_NAMES.get(id);
    }
}
