/*
 * Collects the fixed value sets the API types use, each as a nested enum. Classes such as
 * DsApiLeaderboard and DsApiNotification store these values as strings through toString and read
 * them back with valueOf. The exact spelling of each constant, including case, is therefore what
 * gets stored and matched. Renaming a constant makes strings that used to match come back as null
 * from those getters.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiEnums {
    /**
     * Several enums reuse names such as Active or Archived, but each is its own type, so Active
     * here cannot stand in for UserStatusEnum.Active.
     */
    public enum SurveyStatusEnum {
        Created,
        Active,
        Finished,
        Archived,
    }

    public enum LeaderboardSortModeEnum {
        Rank,
        JoinDateDescending,
        AlphabeticalByUserName,
    }

    /**
     * DsApiLeaderboard.getDuration maps its string onto these eight names; a lower-case daily
     * matches none of them and yields null.
     */
    public enum DurationEnum {
        None,
        AllTime,
        Daily,
        Weekly,
        Monthly,
        Quarterly,
        Yearly,
        Reset,
    }

    /**
     * Read back by DsApiLeaderboard.getPrivacySetting; Public also names a constant in
     * RegistrationPrivacyTypeEnum, which is a separate type.
     */
    public enum LeaderboardPrivacySettingEnum {
        Public,
        AllMembers,
        ParticipantsOnly,
    }

    /**
     * Read back by DsApiLeaderboard.getRankingThresholdType; its None is distinct from the None
     * constants in other enums here.
     */
    public enum LeaderboardRankingThresholdTypeEnum {
        None,
        Top,
        Bottom,
    }

    /**
     * DsApiLiveStreamStateChange converts its state string to and from these three names.
     */
    public enum LiveStreamStateEnum {
        Pending,
        Running,
        Completed,
    }

    public enum ScheduleTypeEnum {
        Now,
        Manual,
        Auto,
    }

    /**
     * DsApiManageUserTag stores one of these two names in its type field.
     */
    public enum UserAttributeTypeEnum {
        Tag,
        Attribute,
    }

    /**
     * Has the same five names as SearchRequestResponseType plus All; the two are separate types,
     * and valueOf on the response type rejects All.
     */
    public enum SearchRequestType {
        Post,
        User,
        Group,
        Tag,
        Email,
        All,
    }

    public enum SearchRequestResponseType {
        Post,
        User,
        Group,
        Tag,
        Email,
    }

    public enum ReportStatusEnum {
        Running,
        Finished,
        Delivered,
        Canceled,
        Failed,
    }

    public enum TermsAndConditionsLevelEnum {
        Checkbox,
        ScrollAndAccept,
    }

    public enum ArticleBylineTypeEnum {
        Author,
        Source,
        Hidden,
    }

    public enum ArticleSourceTypeEnum {
        Unknown,
        Member,
        Manager,
        Brand,
        ThirdParty,
    }

    public enum UserStatusEnum {
        New,
        Active,
        Archived,
        Suspended,
        Preregistered,
        PendingApproval,
        Rejected
    }

    public enum UserDisplayNameEnum {
        Full,
        Short
    }

    public enum UserChannelStatusEnum {
        Active,
        Archived,
        AuthRequired
    }

    public enum ApprovalStateEnum {
        Pending,
        Published,
        Excluded,
    }

    public enum AllowOrRequireEnum {
        Disabled,
        Optional,
        Required,
    }

    public enum UserRoleEnum {
        Admin,
        ArticleAuthor,
        Member,
        Manager,
    }

    public enum ActivityStateEnum {
        Created,
        Invited,
        OptedIn,
        Started,
        Completed,
        Fulfilled,
        Approved,
        Excluded,
        Submitted,
    }

    /**
     * DsApiNotificationActivity keeps one of these five names in its activityType field.
     */
    public enum ActivityActionEnum {
        SubmitArticle,
        ShareArticle,
        HashTag,
        CuratedPost,
        Survey,
    }

    public enum ArticleStreamSortOrderEnum {
        PubDateDesc,
        Title,
        Popularity,
    }

    public enum ArticleSearchSortModeEnum {
        Relevance,
        DateNewest,
        DateOldest,
    }

    public enum ArticleTypeEnum {
        Text,
        Video,
    }

    public enum ConversationTypeEnum {
        ManagerToMember,
        MemberToMember,
    }

    public enum ProviderReactionTypeEnum {
        Comment,
        Share,
        Like
    }

    /**
     * Names are case-sensitive: iOS here differs from IOS in UserActivitySourceEnum, and valueOf
     * on either enum rejects the other spelling.
     */
    public enum MobileDeviceTypeEnum {
        Android,
        iOS,
        SMS,
        Web,
        FacebookMessenger
    }

    public enum MediaViewEventTypeEnum {
        None,
        PlaybackStarted,
        PlaybackPaused,
        PlaybackEnded,
        PlaybackStopped,
        PlaybackTwentyFivePercent,
        PlaybackFiftyPercent,
        PlaybackSeventyFivePercent,
        PlaybackSeekedForward,
        PlaybackSeekedBackward,
        LivestreamStarted,
        LivestreamPaused,
        LivestreamEnded,
        LivestreamStopped,
    }

    public enum UserNotificationState {
        New,
        Acknowledged,
        Read,
        Hidden,
    }

    /**
     * DsApiNotification stores one of these names in notificationEventType. A string outside this
     * list, including a different case, makes its getter return null rather than Unknown.
     */
    public enum NotificationEventType {
        Unknown,
        ArticleBroadcast,
        InvitationFromMember,
        MemberDigest,
        MemberWelcome,
        MessageAlert,
        ResetPassword,
        SubmitByEmailError,
        SubmitByEmailSuccess,
        VerifyAccount,
        ShareFollowup,
        GlobalLayout,
        LoginGrantRequest,
        CompleteRegistrationReminder,
        InvitationReminder,
        ShareByEmail,
        CommunityStatisticsSummary,
        PostApproval,
        PostSubmit,
        InactiveMemberRetention,
        UserCreationComplete,
        ChatPush,
        ArticleCommentLike,
        ArticleCommentReply,
        UserMention,
        MentionPush,
        SmsVerification,
        FacebookMessengerOptOut,
        NewComments,
        ManualApproval,
        ReportGenerated
    }

    public enum UserNotificationPriorityEnum {
        Low,
        Normal,
        High,
        Urgent,
    }

    public enum NotificationActionSource {
        Default,
        NotificationBar
    }

    public enum UserActivityReasonEnum {
        Unknown,
        Broadcast,
        Notification,
        SMS,
        Organic,
        Digest,
        ShareFollowup,
        PostApproval,
        InactiveMemberRetention,
        MessageAlert,
        UserMention,
        Recommendation,
    }

    /**
     * Shares Android, SMS and FacebookMessenger with MobileDeviceTypeEnum, but as constants of a
     * distinct type, and adds an All constant beside the individual sources.
     */
    public enum UserActivitySourceEnum {
        Unknown,
        Web,
        DesktopWeb,
        MobileWeb,
        IOS,
        Android,
        ManagerApp,
        Internal,
        SelfService,
        Api,
        PublicApi,
        SMS,
        Salesforce,
        Jive,
        Migrated,
        SapJam,
        FacebookMessenger,
        All,
    }

    public enum StatusEnum {
        Active,
        Archived,
    }

    /**
     * The order of constants sets their ordinal() values, so inserting a name mid-list shifts the
     * ordinal of every constant after it.
     */
    public enum ChannelTypeEnum {
        None,
        Twitter,
        Blog,
        Facebook,
        Yelp,
        Flickr,
        Foursquare,
        SMS,
        WordPress,
        TypePad,
        LiveJournal,
        Blogger,
        FacebookPage,
        GenericUrl,
        YouTube,
        SyndicatedUrl,
        Email,
        Tumblr,
        GooglePlus,
        SquareSpace,
        LinkedIn,
        Posterous,
        Joomla,
        Drupal,
        MovableType,
        Reddit,
        VK,
        Picasa,
        Vimeo,
        Instagram,
        Sonico,
        Odnoklassniki,
        GetGlue,
        LastFM,
        BazaarVoice,
        LinkedInGroup,
        Chatter,
        Weibo,
        Tencent,
        Pinterest,
        LinkedInPage,
        CutAndPaste,
        Bitly,
        Jive,
        GoogleContact,
        Office365,
        JivePlace,
        Xing,
        SapJam,
        SalesforceSocialStudio,
        Slack,
        Yammer,
        SmartContent
    }

    public enum ExternalAuthenticationBehaviorEnum {
        RetainCookies,
        FlushCookies,
    }

    public enum ReportDateRange {
        LastSevenDays,
        LastThirtyDays,
        LastMonth,
        MonthToDate,
        AllTime,
        Custom
    }

    public enum TransactionTypeEnum {
        RewardEarnedForSharing,
        ManualAward,
        ApiAward,
        ManualRedemption,
        ManualDeduction,
        FulfilledActivity,
        RewardEarnedForArticleSubmit,
        RewardEarnedForArticlePublish,
        RewardEarnedForArticleClick,
        RewardEarnedForSocialReaction,
        RewardEarnedForShareReaction,
        RewardEarnedForRegistration,
        RewardEarnedForSurvey,
        RewardEarnedForCuratedPost,
        RewardEarnedForSurveyV2
    }

    public enum ProfileQuestionTypeEnum {
        SingleAnswer,
        MultipleAnswer,
        FreeText,
    }

    public enum OrganizationalSearchTypeEnum {
        DirectReports,
        ExtendedReports,
        FullOrganization,
    }

    public enum DisplayModeEnum {
        DisplayInApp,
        OpenExternally,
    }

    /**
     * DsApiDiscussionComment converts its visibilityStatus string to and from these three names.
     */
    public enum CommentVisibilityStatus {
        Visible,
        MemberDeleted,
        BlockedByManager,
    }

    /**
     * A separate type from CommentVisibilityStatus even though both hold BlockedByManager; a value
     * of one cannot be passed where the other is expected.
     */
    public enum FeedCommentVisibilityStatusEnum {
        Everywhere,
        HideOnArticleDetails,
        Archived,
        BlockedByManager,
    }

    /**
     * Has a single constant, so valueOf on this type succeeds only for the exact string Article.
     */
    public enum SharableItemTypeEnum {
        Article,
    }

    public enum SurveyType {
        Standard,
        QuickPoll,
    }

    public enum GenderEnum {
        Unknown,
        Male,
        Female,
    }

    public enum SurveyQuestionTypeEnum {
        FreeForm,
        MultipleChoice,
        MultiSelect,
        Ranking,
        Rating,
        NetPromoterScore
    }

    public enum RegistrationPrivacyTypeEnum {
        Public,
        Whitelist,
    }

    public enum ProviderListTypeEnum {
        AddChannel,
        LoginRegistration,
    }

    public enum EmailVisibilityEnum {
        ShowIfAvailable,
        Never,
    }

    /**
     * Shares its simple name with java.time.DayOfWeek but is unrelated to it, so a file importing
     * both must qualify one. Its mixed-case names such as Sunday don't match the upper-case
     * java.time names through valueOf.
     */
    public enum DayOfWeek {
        Sunday,
        Monday,
        Tuesday,
        Wednesday,
        Thursday,
        Friday,
        Saturday,
    }

    public enum MergedContactResultEnum {
        Ok,
        NotInDomain,
        AlreadyExists,
        AlreadyInvited,
    }

}
