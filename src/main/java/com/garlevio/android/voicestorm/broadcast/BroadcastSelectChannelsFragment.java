/*
 * Second step of broadcast composing: lets the user switch delivery channels on or off, then
 * confirms, optionally schedules, and sends the broadcast. The PostBroadcastParams taken from the
 * arguments (or the saved state) is the one object that the channel switches, the dialogs and the
 * send task all read and change. Control runs from the send menu item to a confirm dialog. Its
 * neutral button can open a schedule dialog. Both dialogs report back through
 * onDialogButtonPressed, which tells them apart by a request code. The send itself goes to
 * BroadcastComposeTaskFragment, whose result comes back in onSendBroadcast.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.ScheduledOptionsDialogFragment;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.sage.voices.R;

import org.parceler.Parcels;

public class BroadcastSelectChannelsFragment extends HelperFragment implements GenericDialogFragment.DialogCallback {
	private static final String CLASS_NAME_TAG = BroadcastSelectChannelsFragment.class.getName();
	/**
	 * Key for this fragment's own saved copy of the params, kept apart from the argument key used
	 * on first creation.
	 */
	private static final String POST_BROADCAST_PARAMS_KEY = CLASS_NAME_TAG + ".BUNDLE_POST_BROADCAST_PARAMS";
	private static final String REQUEST_CODE_KEY = CLASS_NAME_TAG + ".REQUEST_CODE";

	RecyclerView channelsList;
	BroadcastComposeHelper.PostBroadcastParams postBroadcastParams;

	/**
	 * Wraps the params with Parceler under the shared compose argument key. onCreate reads them
	 * back only when there is no saved state.
	 */
	public static BroadcastSelectChannelsFragment newInstance(BroadcastComposeHelper.PostBroadcastParams postBroadcastParams) {
		BroadcastSelectChannelsFragment fragment = new BroadcastSelectChannelsFragment();
		fragment.setArguments(BundleBuilder.fromPairs(new String[0]).putParcelable(BroadcastComposeHelper.sendBroadcastArgsKey, Parcels.wrap(postBroadcastParams)).build());
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the params come from the arguments. After recreation they come from
		// onSaveInstanceState, so channel changes made before rotation are kept.
		if (savedInstanceState == null) {
			postBroadcastParams = Parcels.unwrap(getArgs().getParcelable(BroadcastComposeHelper.sendBroadcastArgsKey));
		} else {
			postBroadcastParams = Parcels.unwrap(savedInstanceState.getParcelable(POST_BROADCAST_PARAMS_KEY));
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		getActivity().setTitle(R.string.title_fragment_broadcast_select_channels);
		View root = inflater.inflate(R.layout.fragment_broadcast_select_channels, container, false);

		channelsList = (RecyclerView) root.findViewById(R.id.broadcast_channels);
		// Each row of the list is one channel. The row count is the length of
		// postBroadcastParams.flags, so onCreate must have set the params before this runs.
		channelsList.setAdapter(new ChannelAdapter());

		setHasOptionsMenu(true);

		return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_broadcast_select_channels, menu);
		// Tints the send item inflated just above, so it has to follow the inflate call.
		getHelperActivity().applyMenuTint();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_broadcast_select_channels_send) {
			return showSendConfirmDialog();
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds the send confirmation. Any user, group, query or manager recipient picks the
	 * recipient-count plural; only when none of those exist are divisions counted instead. For
	 * example, 3 division ids and no other recipients give the divisions plural with count 3. With
	 * neither, the message stays null. Returns true so the menu click counts as handled.
	 */
	private boolean showSendConfirmDialog() {
		String msg = null;
		if (postBroadcastParams.hasUserRecipients() || postBroadcastParams.hasGroupRecipients() || postBroadcastParams.hasQuery() || postBroadcastParams.hasSelectedManager()) {
			msg = getResources().getQuantityString(R.plurals.broadcast_compose_dialog_send_msg_recipients, postBroadcastParams.getRecipientCount(), postBroadcastParams.getRecipientCount());
		} else if (postBroadcastParams.hasDivisions()) {
			msg = getResources().getQuantityString(R.plurals.broadcast_compose_dialog_send_msg_divisions, postBroadcastParams.divisionIds.size(), postBroadcastParams.divisionIds.size());
		}

		GenericDialogFragment f = GenericDialogFragment.newInstance(getString(R.string.broadcast_compose_dialog_send_title), msg, null);
		f.setPositiveButtonText(getString(R.string.broadcast_compose_dialog_btn_send_now));
		f.setNegativeButtonText(getString(R.string.cancel));
		f.setDialogCancelable(true);

		// The schedule button is only added when the priority is not Urgent. Without that button
		// the user can only send now or cancel.
		if (!Utilities.equalsNullSafe(postBroadcastParams.priority, DsApiEnums.UserNotificationPriorityEnum.Urgent.toString())) {
			// Scheduled broadcasts can't use URGENT priority
			f.setNeutralButtonText(getString(R.string.broadcast_compose_dialog_btn_schedule));
		}

		f.setDialogCallback(this, this);
		// Request code 5546 marks this as the confirm dialog when its button press comes back to
		// onDialogButtonPressed.
		f.setExtras(BundleBuilder.fromPairs(new String[0]).putInt(REQUEST_CODE_KEY, 5546).build());
		f.show(getFragmentManager(), GenericDialogFragment.FRAGMENT_TAG);

		return true;
	}

	/**
	 * Routes button presses from both dialogs by the request code stored in their extras: 5546 is
	 * the confirm dialog and 3684 the schedule dialog. Negative presses and unknown codes do
	 * nothing.
	 */
	@Override
	public void onDialogButtonPressed(Bundle params) {
		int which = params.getInt(GenericDialogFragment.BUTTON_WHICH_KEY);
		switch (params.getInt(REQUEST_CODE_KEY)) {
			case 5546:
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Clearing scheduledDate makes the send immediate. onSendBroadcast also checks
					// this field to choose the "sent" message rather than the "scheduled" one.
					postBroadcastParams.scheduledDate = null;
					sendBroadcast();
				} else if (which == DialogInterface.BUTTON_NEUTRAL) {
					// Schedule broadcast...
					ScheduledOptionsDialogFragment scheduledDialog = new ScheduledOptionsDialogFragment();
					// The schedule dialog carries request code 3684. It cannot be cancelled or
					// dismissed by an outside touch, so it closes only through its buttons.
					scheduledDialog.setArguments(BundleBuilder.fromPairs(new String[0]).putInt(REQUEST_CODE_KEY, 3684)
							.putString(ScheduledOptionsDialogFragment.messageKey, getString(R.string.scheduled_options_date_prompt_broadcast)).build());
					scheduledDialog.setPositiveButtonText(getString(R.string.broadcast_compose_schedule_dialog_positive_btn));
					scheduledDialog.setDialogCallback(this, this);
					scheduledDialog.setDialogCancelable(false);
					scheduledDialog.setCancelableOnTouch(false);
					scheduledDialog.show(getFragmentManager(), ScheduledOptionsDialogFragment.FRAGMENT_TAG);
				}
				break;
			case 3684:
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The chosen date, read from the returned bundle, is stored on the params
					// before sending, so the task and the success message both see it.
					postBroadcastParams.scheduledDate = ScheduledOptionsDialogFragment.putArguments(params);
					sendBroadcast();
				}
				break;
		}
	}

	/**
	 * Shows a sending dialog, which onSendBroadcast later dismisses, then hands the params to the
	 * task fragment. The result is delivered to the method named in createCallback, so that string
	 * and onSendBroadcast must be renamed together.
	 */
	private void sendBroadcast() {
		GenericDialogFragment.showDialog(getActivity(), getString(R.string.broadcast_compose_sending_broadcast), false);
		BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).sendBroadcast(postBroadcastParams, createCallback("onSendBroadcast"));
	}

	@CallbackKeep
	public void onSendBroadcast(BroadcastComposeTaskFragment.SendBroadcastResponse response) {
		GenericDialogFragment.dismissFragment(getFragmentManager());
		if (DsApiUtilities.hasResult(response.broadcastInfo)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
			String msg;
			if (response.postParams.scheduledDate == null) {
				msg = getString(R.string.broadcast_compose_send_success);
			} else {
				msg = getString(R.string.broadcast_compose_send_scheduled, DateTimeUtils.Scheduled.getScheduledLabel(getContext(), response.postParams.scheduledDate));
			}
			builder
					.setMessage(msg)
					.setPositiveButton(R.string.ok, null)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							ActivityHelper.launchActivity(getActivity(), ActivityHelper.ActivityType.Home);
						}
					})
					.create()
					.show();
		} else {
			String msg = getString(R.string.broadcast_compose_send_error_default);
			performRequest(true, msg, null,
					response.broadcastInfo != null ? response.broadcastInfo.error : null,
					response.imageUpload != null ? response.imageUpload.error : null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the current params, including channel toggles and any scheduled date, under the
		// key that onCreate reads on recreation.
		outState.putParcelable(POST_BROADCAST_PARAMS_KEY, Parcels.wrap(postBroadcastParams));
		super.onSaveInstanceState(outState);
	}

	private class ChannelAdapter extends RecyclerView.Adapter {
		/**
		 * Labels are indexed by adapter position and must stay in the same order as
		 * postBroadcastParams.flags: 0 in-app, 1 email, 2 mobile, 3 fb, 4 SMS.
		 */
		int[] labelResIds = {
				R.string.broadcast_select_channel_in_app
				, R.string.broadcast_select_channel_email
				, R.string.broadcast_select_channel_mobile
				, R.string.broadcast_select_channel_fb
				, R.string.broadcast_select_channel_sms
		};

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ChannelViewHolder(LayoutInflater.from(getContext())
					.inflate(R.layout.item_switchable, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof ChannelViewHolder) {
				((ChannelViewHolder) holder).bind();
			}
		}

		@Override
		public int getItemCount() {
			return postBroadcastParams.flags.length;
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			// Detaches the listener before reuse. Otherwise the setChecked call in the next bind
			// would fire the old listener and write a stale value into flags.
			if (holder instanceof ChannelViewHolder) {
				((ChannelViewHolder) holder).toggle.setOnCheckedChangeListener(null);
			}
		}

		private class ChannelViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
			TextView label;
			SwitchCompat toggle;

			public ChannelViewHolder(View itemView) {
				super(itemView);

				label = (TextView) itemView.findViewById(R.id.item_switchable_text);
				toggle = (SwitchCompat) itemView.findViewById(R.id.item_switchable_switch);
			}

			/**
			 * Position 0 (in-app) is shown but its switch is disabled, so the user cannot change
			 * its flag here.
			 */
			public void bind() {
				// The SMS channel is hidden and cleared when the community has SMS disabled
				if (getAdapterPosition() == 4 && !DsApiSettings.getInstance().getPrivateMobileCommunityInfo().isSmsEnabled) {
					itemView.setVisibility(View.GONE);
					// Clearing the flag means a hidden SMS row contributes no value to the params
					// that get sent.
					postBroadcastParams.flags[getAdapterPosition()] = null;
				} else {
					itemView.setVisibility(View.VISIBLE);
					toggle.setEnabled(getAdapterPosition() != 0);
					label.setText(getString(labelResIds[getAdapterPosition()]));
					// The switch state is set before the listener is attached, so binding does not
					// count as a user change.
					toggle.setChecked(postBroadcastParams.flags[getAdapterPosition()]);
					toggle.setOnCheckedChangeListener(this);
				}
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the new state straight into the shared flags array at this row's
				// position. That array is what sendBroadcast sends and what onSaveInstanceState
				// saves.
				postBroadcastParams.flags[getAdapterPosition()] = isChecked;
			}
		}
	}
}
