/*
 * Edits the content of a broadcast: headline, body, priority, sender, the acknowledgement switch
 * and an optional image or post attachment. All of this is kept in one PostBroadcastParams
 * received through the arguments and written back on save. The view is rebuilt from params each
 * time it is created. The Next menu item checks the headline, copies the text into params and
 * replaces the container with the channel selection step. Pickers deliver attachments to
 * onChooseImage and onChoosePost through callbacks created by name. Images over 5 MB go through a
 * confirm dialog and a resize task that calls onChooseImage again.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.ImageTaskFragment;
import com.garlevio.android.voicestorm.customviews.BroadcastDetailView;
import com.garlevio.android.voicestorm.customviews.PostSnippetView;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastComposeBinding;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.sage.voices.R;

import org.parceler.Parcels;

public class BroadcastComposeFragment extends HelperFragment implements GenericDialogFragment.DialogCallback
{
	/**
	 * The class name with "TAG" appended; it also prefixes the keys used for saved state and
	 * dialog extras.
	 */
	final public static String TAG = BroadcastComposeFragment.class.getName() + "TAG";

	private static final String PARAMS_KEY = TAG + ".BUNDLE_POST_BROADCAST_PARAMS";
	private static final String REQUEST_CODE_KEY = TAG + ".REQUEST_CODE";

	FragmentBroadcastComposeBinding binding;
	/**
	 * The single mutable state of the screen: every handler below writes into it, and
	 * onSaveInstanceState persists it.
	 */
	BroadcastComposeHelper.PostBroadcastParams params;

	public BroadcastComposeFragment(){}

	public static BroadcastComposeFragment newInstance(BroadcastComposeHelper.PostBroadcastParams params)
	{
		BroadcastComposeFragment fragment = new BroadcastComposeFragment();
		// Params travel as a Parceler wrapper under sendBroadcastArgsKey, and onCreate unwraps
		// them with the same key.
		Bundle bundle = BundleBuilder.fromPairs()
										.putParcelable(BroadcastComposeHelper.sendBroadcastArgsKey, Parcels.wrap(BroadcastComposeHelper.PostBroadcastParams.class, params))
										.build();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
		{
			// On a fresh start params come from the arguments. After recreation they come from the
			// bundle written by onSaveInstanceState, which carries the user's edits rather than
			// the values first passed in.
			params = Parcels.unwrap(getArgs().getParcelable(BroadcastComposeHelper.sendBroadcastArgsKey));
			params = BroadcastComposeHelper.PostBroadcastParams.copyOf(params);
		}
		else
			params = Parcels.unwrap(savedInstanceState.getParcelable(PARAMS_KEY));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		binding = FragmentBroadcastComposeBinding.inflate(inflater, container, false);
		//noinspection ConstantConditions
		getActivity().setTitle(R.string.title_activity_broadcast_compose);
		binding.setFragment(this);
		setHasOptionsMenu(true);
		// appendRecipientCount returning null means there is no recipient summary, so the line is
		// hidden rather than left empty.
		Truss text = BroadcastComposeHelper.appendRecipientCount(getContext(), new Truss(), params);

		if (text != null)
			binding.recipientsText.setText(text.build());
		else
			binding.recipientsText.setVisibility(View.GONE);

		binding.addAttachmentButton.setVisibility(params.hasQuery() ? View.GONE : View.VISIBLE);
		// Stored attachments are replayed through the same handlers used for fresh picks, so a
		// recreated view shows them again. A null post from the cache is ignored by onChoosePost,
		// leaving no attachment shown.
		if (params.attachmentUri != null)
			onChooseImage(Activity.RESULT_OK, params.attachmentUri);
		if (params.extraData != null)
			onChoosePost(Activity.RESULT_OK, Caches.getPost(params.extraData));
		// Brings the priority label and acknowledgement switch in line with params; setPriority
		// also rewrites params.priority in the same form.
		setPriority(params.getPriorityEnum());
		binding.requireAckSwitch.setChecked(params.pinned);
		return binding.getRoot();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The string resource id doubles as the item id, and onOptionsItemSelected matches against
		// it.
		menu.add(0, R.string.broadcast_compose_next, 1, R.string.broadcast_compose_next)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		getHelperActivity().applyMenuTint();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.string.broadcast_compose_next:
			{
				// Validate message
				if (validateHeadline())
					goToSelectChannels();
			}
			break;
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
		// Next is consumed even when validation fails, so the error stays on the headline field.
		return true;
	}

	private void goToSelectChannels()
	{
		// The headline is turned from HTML into plain text and flattened onto one line before
		// being stored in messageText. The body keeps its line breaks as <br /> and is stored in
		// subject.
		params.messageText = Utilities.htmlToText(binding.headlineEdit.getText().toString()).replace(System.lineSeparator(), " ");
		Log.d(TAG, params.messageText);
		params.subject = binding.messageEdit.getText().toString().replace(System.lineSeparator(), "<br />");
		// Replaced with a back stack entry, so back returns to this fragment with the slide-right
		// animations.
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit)
				.replace(R.id.container, BroadcastSelectChannelsFragment.newInstance(params))
				.addToBackStack(BroadcastSelectRecipientFragment.FRAGMENT_TAG)
				.commit();
	}

	private boolean validateHeadline()
	{
		// An empty headline marks the field with an error and blocks moving on; the body is not
		// checked.
		if (TextUtils.isEmpty(binding.headlineEdit.getText().toString()))
		{
			binding.headlineEdit.setError(getString(R.string.broadcast_compose_headline_empty_error));
			return false;
		}
		return true;
	}

	@CallbackKeep
	public void onClickRecipients(View view)
	{
		String title = null;
		String[] entries = null;
		// User recipients take precedence over divisions. The names dialog opens only if at least
		// one name was found.
		if (params.hasUserRecipients())
		{
			entries = Utilities.extractFieldValues(Caches.getTypeAheadResults(params.recipientUserIds), "name");
			title = getString(R.string.broadcast_compose_recipients_list_title);
		}
		else if (params.hasDivisions())
		{
			entries = Utilities.extractFieldValues(Caches.getDivisions(params.divisionIds), "name");
			title = getString(R.string.broadcast_compose_divisions_list_title);
		}

		if (entries != null && entries.length >= 1)
			new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
					.setTitle(title)
					.setItems(entries, null)
					.setCancelable(true)
					.setPositiveButton(R.string.ok, null)
					.create().show();
	}

	public void onPlaceholderClick(View view)
	{
		// intentionally empty
	}

	public void showPriorityDialog(View view)
	{
		// The strings are shown in reverse order, so dialog index i maps to enum ordinal
		// length-1-i. With three entries, ordinal 0 is checked at index 2.
		final String[] priorityStrings = Utilities.reverseArray(getResources().getStringArray(R.array.notification_priority));
		// A one-element array lets the anonymous listeners update the choice while the local
		// reference stays final.
		final int[] selectedItem = new int[1];
		selectedItem[0] = priorityStrings.length - 1 - params.getPriorityEnum().ordinal();
		new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
				.setTitle(getString(R.string.dialog_title_select_priority))
				.setSingleChoiceItems(priorityStrings, selectedItem[0], new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						selectedItem[0] = which;
					}
				})
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The reverse mapping uses the same formula, so it holds only while the
						// string array has as many entries as the enum has values.
						DsApiEnums.UserNotificationPriorityEnum newPriority =
								DsApiEnums.UserNotificationPriorityEnum.values()[priorityStrings.length - 1 - selectedItem[0]];
						setPriority(newPriority);

						// Choosing Urgent opens a second warning: confirming keeps Urgent, while
						// cancel drops the priority back to Normal.
						if (params.getPriorityEnum().equals(DsApiEnums.UserNotificationPriorityEnum.Urgent))
						{
							new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
									.setMessage(Utilities.htmlToText(getString(R.string.broadcast_compose_urgent_priority_warn)))
									.setPositiveButton(R.string.broadcast_compose_urgent_priority_confirm_btn, null)
									.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											setPriority(DsApiEnums.UserNotificationPriorityEnum.Normal);
										}
									})
									.create().show();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	private void setPriority(DsApiEnums.UserNotificationPriorityEnum priorityEnum)
	{
		BroadcastDetailView.setPriority(binding.priorityLabel,priorityEnum);
		// The priority is stored as the enum's toString form, which getPriorityEnum reads back.
		params.priority = priorityEnum.toString();
	}

	public void showSenderDialog(View view)
	{
		final DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
		final String[] entries = new String[]{
					DsApiSettings.getInstance().getCommunityInfo().translatedCommunityName,
					currentUser.getDisplayName(getContext())
		};

		// Index 1, the user's own name, is preselected when senderId equals the current user id;
		// any other value selects the community name at index 0. senderId must be non-null, or
		// unboxing throws.
		final int[] selected = new int[]{params.senderId.longValue() != currentUser.getUserId() ? 0 : 1};

		new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
				.setTitle(R.string.broadcast_compose_choose_sender_title)
				.setSingleChoiceItems(entries, selected[0], new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						selected[0] = which;
					}
				})
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// -1 marks the community as sender; otherwise the current user's id is
						// stored.
						if (selected[0] == 1)
							params.senderId = currentUser.getUserId();
						else
							params.senderId = -1L;
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	/**
	 * Removes the attachment view at index 0, where both attachment handlers insert it. The attach
	 * buttons and acknowledgement switch are restored, and both attachment fields are cleared.
	 */
	public void clearAttachments(View view)
	{
		ViewUtils.animateLayoutChange(binding.scrollableContent);
		ViewUtils.animateLayoutChange(binding.attachItemContainer);
		binding.attachmentContainer.setVisibility(View.GONE);
		binding.attachmentContainer.removeViewAt(0);
		binding.attachItemContainer.setVisibility(View.VISIBLE);
		binding.requireAckSwitch.setVisibility(View.VISIBLE);
		params.attachmentUri = null;
		params.extraData = null;
	}

	@CallbackKeep
	public void onCheckChangedRequireAck(CompoundButton buttonView, boolean isChecked)
	{
		params.pinned = isChecked;
	}

	public void onAttachClick(View view)
	{
		switch (view.getId())
		{
			case R.id.attach_image:
				// The picker calls onChooseImage by name with its result and the chosen Uri.
				ImageTaskFragment.getOrCreate(getFragmentManager()).pickImage(createCallback("onChooseImage"));
				break;
			case R.id.attach_post:
				// The search fragment is added on top rather than replacing this one, so this view
				// stays underneath, and back removes the search.
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_up_enter, R.anim.slide_up_exit, R.anim.slide_down_enter, R.anim
								.slide_down_exit)
						.add(R.id.container, BroadcastSearchPostFragment.newInstance(params))
						.addToBackStack(null)
						.commit();
				break;
		}
	}

	private void showAttachmentView()
	{
		ViewUtils.animateLayoutChange(binding.attachmentContainer);
		binding.attachItemContainer.setVisibility(View.GONE);
		binding.attachmentContainer.setVisibility(View.VISIBLE);
	}

	@CallbackKeep
	public void onChoosePost(int result, DsApiPost post)
	{
		switch (result)
		{
			case Activity.RESULT_OK:
			{
				if (post != null)
				{
					// The snippet is placed below the search button and inserted at index 0, so
					// clearAttachments removes it.
					PostSnippetView snippetView = (PostSnippetView) LayoutInflater.from(getContext())
																					.inflate(R.layout.include_post_snippet_view, binding.attachmentContainer, false);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
																									.WRAP_CONTENT, RelativeLayout.LayoutParams
																										.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.BELOW, binding.searchButton.getId());
					snippetView.setLayoutParams(layoutParams);
					snippetView.setBackground(null);
					binding.attachmentContainer.addView(snippetView, 0);
					snippetView.bind(post);
					// A post attachment hides the acknowledgement switch and clears it; only image
					// attachments show it again.
					binding.requireAckSwitch.setVisibility(View.GONE);
					binding.requireAckSwitch.setChecked(false);

					// The post title becomes the headline only when the user has not typed one.
					if (TextUtils.isEmpty(binding.headlineEdit.getText()))
						binding.headlineEdit.setText(post.title);
					// Only the post id is kept, and onCreateView later looks the post up again in
					// Caches.
					params.extraData = post.postId;
					showAttachmentView();
				}
			}
			break;
			default:
				break;
		}
	}


	@CallbackKeep
	public void onChooseImage(int result, Uri uri)
	{
		switch (result)
		{
			case Activity.RESULT_OK:
			{
				if (uri != null)
				{
					// images larger than 5 MB must be resized first
					if (5242880L < Utilities.getUriSize(getContext(), uri))
					{
						// The dialog offers to resize. Its answer reaches onDialogButtonPressed,
						// where request code 5241 identifies this prompt.
						GenericDialogFragment genericDialogFragment = GenericDialogFragment.newInstance(null,
																											getString(R.string.error_image_size_exceeded),
																											null);
						genericDialogFragment.setPositiveButtonText(getString(R.string.image_resize));
						genericDialogFragment.setNegativeButtonText(getString(R.string.cancel));
						genericDialogFragment.setExtras(BundleBuilder.fromPairs()
																	.putParcelable("com.garlevio.android.voicestorm.ImageUri", uri)
																	.build());
						genericDialogFragment.setDialogCallback(this, this);
						genericDialogFragment.setExtras(BundleBuilder.fromPairs()
																	.putInt(REQUEST_CODE_KEY, 5241)
																	.build());
						genericDialogFragment.show(getFragmentManager(), GenericDialogFragment.FRAGMENT_TAG);
					}
					else
					{
						// Images within the limit are stored and shown centre-cropped at index 0,
						// and the acknowledgement switch is made visible.
						params.attachmentUri = uri;

						ImageView imageView = new ImageView(getContext());
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setAdjustViewBounds(true);
						binding.attachmentContainer.addView(imageView, 0);
						imageView.setImageURI(params.attachmentUri);
						binding.requireAckSwitch.setVisibility(View.VISIBLE);
						showAttachmentView();
					}
				}
				else
				{
					// A successful result without a Uri is treated as a failed load and reported
					// in an error dialog.
					String errorMessage = ErrorUtils.getErrorMessageFromResource(getContext(), R.string.error_load_image);
					GenericDialogFragment.showErrorDialog(getActivity(), errorMessage , true);
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void onDialogButtonPressed(Bundle extras)
	{
		extras.getInt(GenericDialogFragment.BUTTON_WHICH_KEY);
		switch (extras.getInt(REQUEST_CODE_KEY))
		{
			case 5241:
				// request to resize image
				if (extras.getInt(GenericDialogFragment.BUTTON_WHICH_KEY) == Activity.RESULT_OK)
				{
					// Resizes to the same 5242880-byte limit. The callback is preset with
					// RESULT_OK as its first argument, so the resized Uri goes through the size
					// check in onChooseImage again.
					ImageTaskFragment.getOrCreate(getFragmentManager())
										.resizeImage((Uri) extras.getParcelable("com.garlevio.android.voicestorm.ImageUri"), 5242880,
													createCallback("onChooseImage").setArgsAndReturn(Integer.valueOf(Activity.RESULT_OK)));
				}
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves params with the user's edits, so onCreate restores them instead of the original
		// arguments.
		outState.putParcelable(PARAMS_KEY, Parcels.wrap(params));
		super.onSaveInstanceState(outState);
	}
}
