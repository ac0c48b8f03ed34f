/*
 * Renders the detail screen of a broadcast notification: sender avatar and name, relative send
 * time, priority icon, headline, body, a call-to-action button, an attached documents list and an
 * attachment preview. Child views are looked up in onFinishInflate, and bind then fills them and
 * acknowledges the broadcast to the server side. setCallToActionButton decides whether the button,
 * the completion text or the alternative survey completion text is shown, and it can show a
 * one-time tooltip. Clicks on the attachment preview or the button are forwarded to an
 * EventListener registered by the host.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.databinding.BroadcastAttachmentPreviewBinding;
import com.garlevio.android.voicestorm.notification.Notification;
import com.garlevio.android.voicestorm.notification.Notification.ArticleBroadcastNotification;
import com.garlevio.android.voicestorm.notification.Notification.ArticleBroadcastPostNotification;
import com.garlevio.android.voicestorm.notification.Notification.ArticleBroadcastSurveyNotification;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.sage.voices.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

public class BroadcastDetailView extends LinearLayout implements View.OnClickListener {

	ImageView senderImage;
	TextView senderName;
	TextView sentDate;
	ImageView priorityIcon;
	TextView completeText;
	TextView completeTextAlt;
	TextView titleView;
	TextView bodyView;
	Button ctaButton;
	DocumentsView documentsView;
	BroadcastAttachmentPreviewBinding attachmentBinding;
	/**
	 * Optional text shown on its own line above the custom message; set it before calling bind.
	 */
	public String bodyPrefix;
	EventListener eventListener;

	public BroadcastDetailView(Context context) {
		super(context);
	}

	public BroadcastDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BroadcastDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		senderImage = (ImageView) findViewById(R.id.broadcast_sender_image);
		senderName = (TextView) findViewById(R.id.broadcast_sender_name);
		sentDate = (TextView) findViewById(R.id.broadcast_sent_date);
		priorityIcon = (ImageView) findViewById(R.id.broadcast_priority_icon);
		completeText = (TextView) findViewById(R.id.broadcast_action_complete_text);
		completeTextAlt = (TextView) findViewById(R.id.broadcast_action_complete_text_alt);
		titleView = (TextView) findViewById(R.id.broadcast_title);
		bodyView = (TextView) findViewById(R.id.broadcast_body);
		ctaButton = (Button) findViewById(R.id.broadcast_cta);
		documentsView = (DocumentsView) findViewById(R.id.documents_view);

		// In the layout editor the attachment binding stays null, so bind may only be called at
		// runtime.
		if (!isInEditMode()) {
			attachmentBinding = BroadcastAttachmentPreviewBinding.bind(findViewById(R.id.broadcast_attachment_view_root));
		}
	}

	/**
	 * Requires onFinishInflate to have run; the imageInfo is handed straight to the attachment
	 * preview binding.
	 */
	public void bind(ArticleBroadcastNotification notification, DsApiImageInfo imageInfo) {
		// Each bind acknowledges the broadcast by id before anything is drawn.
		NotificationTaskFragment.acknowledgeNotification(getContext(), notification.getBroadcast().broadcastId);

		attachmentBinding.setImageInfo(imageInfo);
		attachmentBinding.setCaption(notification.getSubtitle());
		attachmentBinding.setSummary(notification.getDetailText());
		attachmentBinding.rootLayout.setTag(notification);
		attachmentBinding.rootLayout.setOnClickListener(this);

		// Post broadcasts also mark the preview as social or video content and bind the embedded
		// AuthorView from the post's author and provider.
		if (notification instanceof ArticleBroadcastPostNotification) {
			attachmentBinding.setSocialContent(PostViewHelper.isSocialChannel(notification.getBroadcast().post.provider));
			attachmentBinding.setVideo(((ArticleBroadcastPostNotification) notification).getPostType() == DsApiEnums.ArticleTypeEnum.Video);

			// bind post author
			AuthorView authorView = (AuthorView) attachmentBinding.getRoot().findViewById(R.id.author_view);
			authorView.bindAuthor(notification.getBroadcast().post.author, notification.getBroadcast().post.provider);
		}

		// sender image
		if (Notification.isEmptyUser(notification.getSender())) {
			PicassoHelper.loadDefaultImage(senderImage);
			senderName.setText(DsApiSettings.getInstance().getCommunityInfo().translatedCommunityName);
		} else {
			PicassoHelper.loadUserAvatar(notification.getSender(), senderImage);
			// An inactive sender's name is rendered disabled, but it still receives the click
			// listener below.
			senderName.setEnabled(notification.getSender().isActive);
			senderName.setText(DsApiUtilities.getDisplayName(getContext(), notification.getBroadcast().senderInfo));
		}
		senderName.setOnClickListener(this);
		sentDate.setText(DateTimeUtils.getRelativeTime(getContext(), notification.getGroupedCreatedTime()));
		priorityIcon.setImageDrawable(Utilities.getPriorityIcon(getContext(), notification.getPriority()));

		ViewUtils.setTextOrHide(titleView, notification.getHeadline());
		// A prefix of "Note" turns into "Note\n" in front of the message; an empty or null prefix
		// adds nothing.
		bodyPrefix = TextUtils.isEmpty(bodyPrefix) ? "" : (bodyPrefix + '\n');
		ViewUtils.setTextOrHide(bodyView, bodyPrefix + notification.getCustomMessage());
		setCallToActionButton(notification);
		documentsView.setDocuments(notification.getBroadcast().documents);
	}

	public void setDocumentEventListener(DocumentsView.EventListener eventListener) {
		documentsView.setEventListener(eventListener);
	}

	/**
	 * The notification goes into the button's tag so listeners can read it back from the clicked
	 * view.
	 */
	public void setCallToActionButton(ArticleBroadcastNotification notification) {
		ctaButton.setTag(notification);
		ctaButton.setText(notification.getAcknowledgeText());
		ctaButton.setOnClickListener(this);
		ViewUtils.setTextOrHide(completeText, notification.getAcknowledgeSentText());

		if (notification instanceof ArticleBroadcastSurveyNotification) {
			ArticleBroadcastSurveyNotification surveyNotif = (ArticleBroadcastSurveyNotification) notification;
			// A finished survey, or one the user has completed that cannot be edited afterwards,
			// shows the completion text instead and returns early, so the button stays hidden and
			// no tooltip is built.
			if (surveyNotif.getStatus() == DsApiEnums.SurveyStatusEnum.Finished
					|| (surveyNotif.getUserNotification().broadcast.survey.userCompleteDate != null && !surveyNotif.getSettings().isEditableAfterComplete)) {
				ViewUtils.setTextOrHide(completeTextAlt, surveyNotif.getCompletionText());
				ctaButton.setVisibility(GONE);
				return;
			}
		}

		// The button appears only when the acknowledge text is non-empty.
		if (!TextUtils.isEmpty(ctaButton.getText())) {
			ctaButton.setVisibility(VISIBLE);
			// The tooltip is built only when DsApiPersister.claimFlag returns true for the
			// acknowledge tooltip id and a read confirmation is still pending.
			if (DsApiPersister.claimFlag(getContext(), getContext().getString(R.string.tooltip_id_broadcast_acknowledge))
					&& notification.isReadConfirmationPending()) {
				final SimpleTooltip toolTip = new SimpleTooltip.Builder(getContext())
						.a(ctaButton)
						.a(R.layout.tooltip_layout, R.id.tooltip_text)
						.a(R.string.tool_tip_broadcast_acknowledge)
						.b(Gravity.TOP)
						.b(false)
						.c(true)
						.d(false)
						.a();
				toolTip.a();
				// After 3000 ms the tooltip's b() method is called on the button's message queue.
				ctaButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						toolTip.b();
					}
				}, 3000l);
			}

		} else {
			ctaButton.setVisibility(GONE);
		}
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public void onClick(View v) {
		// Only the attachment root, the attachment preview and the call-to-action button are
		// handled; clicks on other views, including the sender name, do nothing here.
		switch (v.getId()) {
			case R.id.broadcast_attachment_view_root:
			case R.id.broadcast_attachment_preview:
				if (this.eventListener != null) {
					this.eventListener.onAttachmentClicked(v);
				}
				break;
			case R.id.broadcast_cta:
				// The button is disabled before the listener runs so a second tap cannot fire
				// while it is handled, and re-enabled afterwards.
				ctaButton.setEnabled(false);
				if (this.eventListener != null) {
					this.eventListener.onCtaClicked(v);
					ctaButton.setEnabled(true);
				}
				break;
		}
	}

	public void setCtaEnabled(boolean enabled) {
		ctaButton.setEnabled(enabled);
	}

	/**
	 * Shows a priority label on the given TextView, or hides it for Normal priority.
	 */
	public static void setPriority(@NonNull TextView effectedTextView, DsApiEnums.UserNotificationPriorityEnum priority) {
		effectedTextView.setVisibility(VISIBLE);

		// Labels are taken from the string array by enum ordinal, so the array must list one label
		// per enum value in declaration order.
		String[] priorityLabels = effectedTextView.getContext().getResources().getStringArray(R.array.notification_priority);
		effectedTextView.setText(priorityLabels[priority.ordinal()]);
		switch (priority) {
			case Low:
				effectedTextView.setTextColor(ContextCompat.getColor(effectedTextView.getContext(), R.color.black));
				// The background is looked up by name, so Low resolves to the drawable
				// "bg_priority_low"; every non-Normal priority needs a drawable with a matching
				// name.
				effectedTextView.setBackgroundResource(Utilities.getResourceId(effectedTextView.getContext(),
						"bg_priority_" + priority.toString().toLowerCase(), "drawable"));
				break;
			case Normal:
				effectedTextView.setVisibility(GONE);
				break;
			default:
				effectedTextView.setTextColor(ContextCompat.getColor(effectedTextView.getContext(), R.color.white));
				effectedTextView.setBackgroundResource(Utilities.getResourceId(effectedTextView.getContext(),
						"bg_priority_" + priority.toString().toLowerCase(), "drawable"));
				break;
		}
	}

	public interface EventListener {
		void onCtaClicked(View v);

		void onAttachmentClicked(View v);
	}
}
