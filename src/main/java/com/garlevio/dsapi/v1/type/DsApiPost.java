/*
 * Holds one post's data in public fields that DsApiPost$$Parcelable reads and writes directly.
 * Several fields are kept as plain strings, and for each of those a getter parses the text into a
 * DsApiEnums constant with valueOf, while a setter stores a constant's toString(). Dates, lists
 * and maps of other DsApi types hold the nested content.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Has only the implicit no-argument constructor, which DsApiPost$$Parcelable.read uses to create
 * an empty post before assigning every field.
 */
public class DsApiPost {
    public String postId;
    public int clickPoints;
    public int sharePoints;
    /**
     * Raw text behind getPostType; any string can be stored here directly, including ones that
     * match no constant.
     */
    public String postType;
    public String approvalState;
    public String title;
    public String permaLink;
    public String cleanPermaLink;
    public String shortSuggestedShareText;
    public ArrayList<String> shortSuggestedShareTextList;
    public String language;
    public String rawContent;
    public String content;
    public String location;
    public Date providerTimeStamp;
    public String postSourceType;
    public long postSourceId;
    public String provider;
    public String providerPostId;
    public String postBylineType;
    public Date eventStartDate;
    public Date eventEndDate;
    public Date startDate;
    public Date endDate;
    public Date publishDate;
    public Date modifiedDate;
    public Date currentTime;
    public ArrayList<String> suggestedShareTextList;
    public ArrayList<DsApiCategoryOverview> categories;
    public ArrayList<DsApiDocumentInfo> documents;
    public String suggestedShareText;
    public String description;
    public String mentions;
    public String tagLine;
    public String pageTemplateName;
    public String pageTemplateId;
    public String creatorComments;
    public String displayMode;
    public String liveStreamState;
    public String status;
    public boolean userEditable;
    public boolean sharable;
    public ArrayList<DsApiPostShareDisclosure> shareDisclosures;
    public boolean shareWithImages;
    public boolean shareImagesOnly;
    public ArrayList<DsApiPostTag> tags;
    public ArrayList<DsApiPostLinkInfo> links;
    public ArrayList<DsApiTargetOverview> targets;
    public ArrayList<DsApiPostMedia> media;
    public HashMap<String, DsApiImageInfo> images;
    public boolean internalDiscussionsEnabled;

    public DsApiUserOverview creatorInfo;
    public DsApiPostAuthor author;
    public ArrayList<DsApiPostCandidateImage> candidateImages;
    public boolean isPotentialDuplicate;
    public boolean broadcasted;
    public boolean isViewedByUser;
    public boolean isDiscussionViewedByUser;
    public boolean userHidden;
    public boolean pinned;
    public boolean isSocialPost;
    public boolean isLiveStream;
    public String classification;
    public boolean isSharedByUser;
    public String actions;
    public String largeImageAssetId;
    public HashMap<String, String> properties;
    public DsApiPostUserShareInfo userShareInfo;
    public String urlSlug;
    public ArrayList<DsApiPostShareCommentRules> shareCommentRules;
    public DsApiPostStatistics statistics;
    public boolean isLikedByUser;
    public boolean visible;
    public boolean isCommentedByUser;
    public boolean receivedPublishPoints;
    public boolean userShareable;
    public boolean userCommentable;
    public Date createdDate;

    /**
     * Returns null when postType is null, because valueOf throws NullPointerException, and also
     * when the text matches no constant name exactly, for example a different letter case. The
     * catch swallows either exception, so callers must check for null.
     */
    public DsApiEnums.ArticleTypeEnum getPostType() {
        DsApiEnums.ArticleTypeEnum value = null;
        try { value = DsApiEnums.ArticleTypeEnum.valueOf(postType); } catch(Exception e) {}
        return value;
    }
    /**
     * value must not be null, because toString is called on it; the stored text is what
     * getPostType later passes to valueOf.
     */
    public void setPostType(DsApiEnums.ArticleTypeEnum value) {
        postType = value.toString();
    }



    /**
     * Follows the same rule as getPostType: null comes back for a null field or for text that is
     * not a constant name.
     */
    public DsApiEnums.ArticleSourceTypeEnum getPostSourceType() {
        DsApiEnums.ArticleSourceTypeEnum value = null;
        try { value = DsApiEnums.ArticleSourceTypeEnum.valueOf(postSourceType); } catch(Exception e) {}
        return value;
    }
    public void setPostSourceType(DsApiEnums.ArticleSourceTypeEnum value) {
        postSourceType = value.toString();
    }



    public DsApiEnums.ArticleBylineTypeEnum getPostBylineType() {
        DsApiEnums.ArticleBylineTypeEnum value = null;
        try { value = DsApiEnums.ArticleBylineTypeEnum.valueOf(postBylineType); } catch(Exception e) {}
        return value;
    }
    public void setPostBylineType(DsApiEnums.ArticleBylineTypeEnum value) {
        postBylineType = value.toString();
    }



    /**
     * Any approvalState text that valueOf rejects yields null instead of an exception.
     */
    public DsApiEnums.ApprovalStateEnum getApprovalState() {
        DsApiEnums.ApprovalStateEnum value = null;
        try { value = DsApiEnums.ApprovalStateEnum.valueOf(approvalState); } catch(Exception e) {}
        return value;
    }
    public void setApprovalState(DsApiEnums.ApprovalStateEnum value) {
        approvalState = value.toString();
    }



    public DsApiEnums.DisplayModeEnum getDisplayMode() {
        DsApiEnums.DisplayModeEnum value = null;
        try { value = DsApiEnums.DisplayModeEnum.valueOf(displayMode); } catch(Exception e) {}
        return value;
    }
    public void setDisplayMode(DsApiEnums.DisplayModeEnum value) {
        displayMode = value.toString();
    }



    public DsApiEnums.StatusEnum getStatus() {
        DsApiEnums.StatusEnum value = null;
        try { value = DsApiEnums.StatusEnum.valueOf(status); } catch(Exception e) {}
        return value;
    }
    public void setStatus(DsApiEnums.StatusEnum value) {
        status = value.toString();
    }



    /**
     * Returns null for a null or unrecognised liveStreamState; setting it requires a non-null
     * constant.
     */
    public DsApiEnums.LiveStreamStateEnum getLiveStreamState() {
        DsApiEnums.LiveStreamStateEnum value = null;
        try { value = DsApiEnums.LiveStreamStateEnum.valueOf(liveStreamState); } catch(Exception e) {}
        return value;
    }
    public void setLiveStreamState(DsApiEnums.LiveStreamStateEnum value) {
        liveStreamState = value.toString();
    }
}
