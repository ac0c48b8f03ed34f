/*
 * Shows a manager's report for one broadcast: sender, date, first attached post, documents, and a
 * short list of delivery statistics. The broadcast id comes from the fragment arguments, and the
 * details are read from Caches. When the cached copy is stale, refreshBroadcastDetails asks
 * BroadcastComposeTaskFragment to fetch it, and onBroadcastDetails stores the result in Caches
 * before calling bindDetails again. Both callbacks are passed by method name through
 * createCallback, so their names must stay in step with the strings. bindDetails also sets
 * hasStatsPermission, which openStats reads before it opens the stats screen.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.AuthorView;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastReportBinding;
import com.garlevio.android.voicestorm.databinding.ItemBroadcastDetailStatsBinding;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPostOverview;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.garlevio.dsapi.v1.type.DsApiUserPermissions;
import com.sage.voices.R;

import java.util.Date;
import java.util.List;

public class ManagerBroadcastReportFragment extends HelperFragment implements SwipeRefreshLayout.OnRefreshListener,
    DocumentsView.EventListener {

  /**
   * Tag that callers can use to find this fragment in a FragmentManager.
   */
  public static final String FRAGMENT_TAG = ManagerBroadcastReportFragment.class.getSimpleName() + ".FRAGMENT_TAG";

  /**
   * Time in milliseconds of the last fetch that was started; onRefresh uses it to throttle
   * pull-to-refresh.
   */
  private long lastRefreshTime;
  private FragmentManagerBroadcastReportBinding binding;

  private long broadcastId;
  /**
   * Computed in bindDetails. It stays false until details have been bound, so openStats does
   * nothing before that.
   */
  private boolean hasStatsPermission;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArgs();
    // A missing id falls back to 0, which onCreateView treats as "nothing to show".
    broadcastId = args.getLong("com.garlevio.android.voicestorm.BroadcastId", 0);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // With no broadcast id no view is created, and no fetch is started.
    if (broadcastId == 0) {
      return null;
    }
    binding = FragmentManagerBroadcastReportBinding.inflate(inflater, container, false);
    binding.setFragment(this);
    // A stale cache shows the spinner and fetches again; otherwise the cached details are bound at
    // once without a network call.
    if (Caches.isBroadcastDetailsStale(broadcastId)) {
      binding.refreshLayout.setRefreshing(true);
      refreshBroadcastDetails();
    } else {
      bindDetails();
    }
    return binding.getRoot();
  }

  // also invoked by name as a retry callback
  @SuppressWarnings("UnusedDeclaration")
  @CallbackKeep
  private void refreshBroadcastDetails() {
    lastRefreshTime = System.currentTimeMillis();
    // The callback is looked up by the name "onBroadcastDetails", so renaming that method breaks
    // delivery.
    BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcast(broadcastId, createCallback("onBroadcastDetails"));
  }

  @Override
  public void onRefresh() {
    // Refreshes less than 60,000 ms apart are ignored. For example, a pull 30 s after the last
    // fetch just hides the spinner, while a pull at 61 s fetches again.
    if (System.currentTimeMillis() - lastRefreshTime < 1000 * 60) {
      binding.refreshLayout.setRefreshing(false);
    } else {
      refreshBroadcastDetails();
    }
  }

  @SuppressWarnings("UnusedDeclaration") // invoked by name as a request callback
  @CallbackKeep
  private void onBroadcastDetails(DsApiResponse<DsApiBroadcastDetails> response) {
    // On success the result goes into Caches first, because bindDetails reads from the cache and
    // not from the response.
    if (DsApiUtilities.hasResult(response)) {
      Caches.putBroadcastDetails(response.result);
      bindDetails();
    } else {
      // On failure the error is handed to performRequest, with refreshBroadcastDetails named as
      // the retry.
      performRequest(true, null, createCallback("refreshBroadcastDetails"), response.error);
    }
    // Runs on both success and failure, so the spinner never stays on after a reply.
    binding.refreshLayout.setRefreshing(false);
  }

  public static CharSequence formatDate(Date date) {
    // A null date gives an empty string instead of a relative time.
    return date != null ? DateTimeUtils.getRelativeTime(VoiceStormApp.getInstance(), date.getTime()) : "";
  }

  public static String formatText(String text) {
    return Utilities.convertHtmlBreaks(text);
  }

  private void bindDetails() {
    // If nothing is cached for this id the method returns without touching the views.
    DsApiBroadcastDetails details = Caches.getBroadcastDetails(broadcastId);
    if (details != null) {
      binding.setBroadcastDetails(details);
      binding.setUserOverview(details.senderInfo);
      binding.setCommunityInfo(DsApiSettings.getInstance().getCommunityInfo());
      binding.setDate(details.sentDate);
      loadSenderAvatar(details.senderInfo);
      DsApiUserPermissions permissions = DsApiCurrentUser.getInstance().getPermissions();
      int[] flags = BroadcastMetrics.getBroadcastFlags(details);
      // Stats are offered only when the user may view them, at least one recipient exists, and
      // BroadcastMetrics returns at least one flag. The zero-recipient check also keeps the
      // percentages below from dividing by zero.
      hasStatsPermission = permissions.viewBroadcastStats && 0 < details.recipients.total && flags.length > 0;
      // Only the first post is previewed, and tapping the preview opens that post.
      if (details.posts != null && !details.posts.isEmpty()) {
        DsApiPostOverview attachedPost = details.posts.get(0);
        binding.attachmentPreview.setTitle(attachedPost.title);
        binding.attachmentPreview.setImageUrl(
          DsApiUtilities.getCachedImageForWidth(attachedPost.images, getHelperActivity().getScreenWidth())
        );
        binding.attachmentPreview.setSource(PostViewHelper.isSocialChannel(attachedPost.provider));
        binding.attachmentPreview.setVideo(attachedPost.getPostType() == DsApiEnums.ArticleTypeEnum.Video);
        AuthorView authorView = binding.attachmentPreview.getRoot().findViewById(R.id.author_view);
        authorView.bindAuthor(attachedPost.author, attachedPost.provider);
        binding.attachmentPreview.container.setOnClickListener(v -> openPost(attachedPost.postId));
      }
      // Set after the post preview, so the broadcast's own images replace the post image when both
      // exist.
      if (details.images != null && !details.images.isEmpty()){
        binding.attachmentPreview.setImageUrl(DsApiUtilities.getCachedImageForWidth(details.images, getHelperActivity().getScreenWidth()));
      }
      if (details.documents == null || details.documents.size() == 0) {
        binding.documentsView.setVisibility(View.GONE);
      } else {
        binding.documentsView.setVisibility(View.VISIBLE);
        binding.documentsView.setDocuments(details.documents);
        binding.documentsView.setEventListener(this);
      }
      // Old rows are cleared first, so binding again after a refresh does not add duplicate stats
      // rows.
      binding.detailStatsLayout.removeAllViews();

      // Rows are added in this order: recipients, viewed percent, acknowledged percent (only when
      // read confirmation was requested), then one post row.
      if (hasStatsPermission) {
        ItemBroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStatsLayout, true).statsText.setText(Utilities.htmlToText(
            getString(R.string.broadcast_report_recipients_format,
                Utilities.formatCount(details.recipients.total))));
        ItemBroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStatsLayout, true).statsText.setText(Utilities.htmlToText(
            getString(R.string.broadcast_report_viewed_format,
                Utilities.formatPercent(details.stats.views, details.recipients.total))));
        if (details.readConfirmationRequested) {
          ItemBroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStatsLayout, true).statsText.setText(Utilities.htmlToText(
              getString(R.string.broadcast_report_acknowledged_format,
                  Utilities.formatPercent(details.stats.readConfirmations, details.recipients.total))));
        }
        if (details.posts != null && !details.posts.isEmpty()) {
          ItemBroadcastDetailStatsBinding itemBroadcastDetailStatsBinding = ItemBroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStatsLayout, true);
          // A sharable post reports unique shares; any other post reports unique views. Both are
          // taken as a share of the total recipients.
          if (details.posts.get(0).sharable) {
            itemBroadcastDetailStatsBinding.statsText.setText(Utilities.htmlToText(
                getString(R.string.broadcast_report_shared_post_format,
                    Utilities.formatPercent(details.stats.uniquePostShares, details.recipients.total))));
          } else {
            itemBroadcastDetailStatsBinding.statsText.setText(Utilities.htmlToText(
                getString(R.string.broadcast_report_viewed_post_format,
                    Utilities.formatPercent(details.stats.uniquePostViews, details.recipients.total))));
          }
        }
      } else {
        // Used whenever stats are unavailable, whether from missing permission, no recipients or
        // no flags. It shows a single non-clickable message row.
        ItemBroadcastDetailStatsBinding itemBroadcastDetailStatsBinding = ItemBroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStatsLayout, true);
        itemBroadcastDetailStatsBinding.statsText.setText(getString(R.string.error_case_zero_recipients));
        itemBroadcastDetailStatsBinding.statsText.setClickable(false);

      }
    }
  }

  private boolean isInvalidUser(DsApiUserOverview senderInfo) {
    // A null sender or a user id of zero or less counts as having no real sender.
    return senderInfo == null || senderInfo.userId <= 0;
  }

  private void loadSenderAvatar(DsApiUserOverview senderInfo) {
    if (isInvalidUser(senderInfo)) {
      // Invalid senders get the default image in the anonymous icon view; valid ones load their
      // avatar into the user icon view.
      PicassoHelper.loadDefaultImage(binding.anonymousIcon);
    } else {
      PicassoHelper.loadUserAvatar(senderInfo, binding.userIcon);
    }
  }

  @SuppressWarnings("unused")
  public static void setPriorityIcon(@NonNull ImageView imageView, @Nullable DsApiEnums.UserNotificationPriorityEnum userNotificationPriorityEnum) {
    // The icon is shown only for a non-null priority other than Normal.
    boolean isValid = userNotificationPriorityEnum != null && userNotificationPriorityEnum != DsApiEnums.UserNotificationPriorityEnum.Normal;
    imageView.setVisibility(isValid ? View.VISIBLE : View.GONE);
    // The drawable is looked up as "ic_priority_" plus the lower-cased enum name. When the icon is
    // hidden, resource 0 clears the image, and this also keeps name() from being called on a null
    // priority.
    imageView.setImageResource(isValid ? Utilities.getResourceId(VoiceStormApp.getInstance(), "ic_priority_" + userNotificationPriorityEnum.name().toLowerCase(),
        "drawable") : 0);
  }

  @SuppressWarnings("unused")
  public static void setTextIfNotNull(TextView textView, String text) {
    // A null text leaves the current text unchanged instead of clearing it.
    if (text != null) {
      textView.setText(Utilities.htmlToText(text));
    }
  }

  public void bindDocuments(DsApiBroadcastDetails details) {
    // Hides the view-details text and shows the document list in its place.
    binding.viewDetailsText.setVisibility(View.GONE);
    binding.documentsView.setDocuments(details.documents);
  }

  @Override
  public void onDocumentSelected(DsApiDocumentInfo doc) {
    // Document downloads are delegated to PostTaskFragment.
    PostTaskFragment.findOrCreate(getFragmentManager()).downloadDocument(doc);
  }

  @Override
  public void onTitleClicked() {
  }

  public void openPost(String postId) {
    // Sends the post id, this broadcast id, and the ManagerBroadcastReport activity type name
    // under the VerifyCode key to the full-post screen.
    Bundle arguments = BundleBuilder.fromPairs().putString("com.garlevio.android.voicestorm.PostId", postId)
        .putLong("com.garlevio.android.voicestorm.BroadcastId", broadcastId)
        .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.ManagerBroadcastReport.toString())
        .build();
    ActivityHelper.launchActivityWithBundle(getContext(), ActivityHelper.ActivityType.ViewPostFull, arguments);
  }

  public void openStats() {
    // Depends on bindDetails having run, because hasStatsPermission starts out false.
    if (hasStatsPermission) {
      Bundle arguments = BundleBuilder.fromPairs().putLong("com.garlevio.android.voicestorm.BroadcastId", broadcastId).build();
      ActivityHelper.launchActivityWithBundle(getContext(), ActivityHelper.ActivityType.ManagerBroadcastReportStats, arguments);
    }
  }

  @Override
  public void onClick(View view) {
  }

  public String formatRecipients(List<DsApiDivision> selectedDivisions,
                                 String selectedOrganizationalHierarchyLabel,
                                 DsApiEnums.OrganizationalSearchTypeEnum organizationalSearchTypeEnum) {
    StringBuilder builder = new StringBuilder();
    // The first division goes through the division format string, and later ones are appended
    // after ", ". For divisions A and B the result is the formatted A followed by ", B".
    if (selectedDivisions != null) {
      for (DsApiDivision division : selectedDivisions) {
        if (builder.length() > 0) {
          builder.append(", ");
          builder.append(division.name);
        } else {
          builder.append(
            getResources().getString(R.string.broadcast_recipient_division_format, division.name)
          );
        }
      }
    }
    // The hierarchy line is added only when both the label and the search type are present.
    if (selectedOrganizationalHierarchyLabel != null && organizationalSearchTypeEnum != null) {
      if (builder.length() > 0) {
        // The newline is added only when division text was appended.
        builder.append("\n");
      }
      String[] types = getResources().getStringArray(R.array.org_hierarchy_type);
      // The string array is indexed by the enum ordinal, so its order must match the order of
      // OrganizationalSearchTypeEnum.
      String type = types[organizationalSearchTypeEnum.ordinal()];
      builder.append(getResources().getString(R.string.broadcast_recipient_org_hierarchy, selectedOrganizationalHierarchyLabel, type));
    }
    return builder.toString();
  }
}
