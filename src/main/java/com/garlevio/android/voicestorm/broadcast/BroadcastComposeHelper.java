/*
 * Holds the state of a broadcast being composed, plus static steps that open the compose screen
 * and summarize that state for display. PostBroadcastParams gathers the sender, the priority, the
 * targets (users, groups, tags, divisions or a query), the schedule, the attachment and a small
 * array of UI flags. addResult and clearRecipients edit its recipient lists, and the has... checks
 * read them. openComposeFragment decides whether the params are complete enough to show the
 * compose fragment. The append... methods rewrite a caller-supplied Truss as a bold prefix
 * followed by names or a count.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BroadcastComposeHelper {

    private static final String logTag = BroadcastComposeHelper.class.getName() + "TAG";
    static final String sendBroadcastArgsKey = logTag + ".sendBroadcastArgs";
    public static final String waitUntilReadyKey = logTag + ".waitUntilReady";

    public static class PostBroadcastParams {
        String messageText;
        Uri attachmentUri;
        String subject;
        long timestamp;
        Long senderId;
        boolean everyone;
        String priority;
        List<Long> divisionIds;
        List<Long> recipientUserIds;
        List<Long> groupIds;
        List<Long> tagIds;
        boolean pinned;
        String query;
        Date scheduledDate;

        /**
         * Fixed-length UI state indexed by the constants below. The constructor sizes it to 5,
         * giving one slot for each index from 0 to 4.
         */
        Boolean[] flags;

        /**
         * Returns the instance produced by passing src through DsApiUtilities.convertViaJson, with
         * this class as the target type.
         */
        static PostBroadcastParams copyOf(PostBroadcastParams src) {
            return (PostBroadcastParams) DsApiUtilities.convertViaJson(src, PostBroadcastParams.class);
        }

        // Indices into flags
        static final int can_target_all_index = 0;
        static final int can_make_url_link_index = 1;
        static final int expand_error_dialog_index = 2;
        static final int available_for_selected_divisions_index = 3;
        static final int update_error_message_displayed_index = 4;

        String extraData;

        /**
         * Defaults: the sender is the current user and the priority is Normal. The four id lists
         * start empty rather than null, so getRecipientCount, addResult and clearRecipients can
         * call them directly. Only the can-target-all flag starts as true.
         */
        PostBroadcastParams() {
            senderId = DsApiCurrentUser.getInstance().getUserId();
            priority = DsApiEnums.UserNotificationPriorityEnum.Normal.toString();
            divisionIds = new ArrayList<>();
            recipientUserIds = new ArrayList<>();
            groupIds = new ArrayList<>();
            tagIds = new ArrayList<>();

            flags = new Boolean[5];
            flags[can_target_all_index] = true;
            flags[can_make_url_link_index] = false;
            flags[expand_error_dialog_index] = false;
            flags[available_for_selected_divisions_index] = false;
            flags[update_error_message_displayed_index] = false;
        }

        /**
         * Counts users, groups and tags but not divisions or a query. For example, 2 users, 1
         * group and no tags give 3.
         */
        int getRecipientCount() {
            return recipientUserIds.size() + groupIds.size() + tagIds.size();
        }

        /**
         * True when at least two of the three recipient lists are non-empty; divisions are not
         * considered. For example, one user id plus one tag id gives true, while three user ids
         * alone give false.
         */
        boolean hasMixedRecipients() {
            return (!Utilities.isListEmpty(recipientUserIds) && !Utilities.isListEmpty(groupIds)) ||
                    (!Utilities.isListEmpty(groupIds) && !Utilities.isListEmpty(tagIds)) ||
                    (!Utilities.isListEmpty(tagIds) && !Utilities.isListEmpty(recipientUserIds));
        }

        boolean hasUserRecipients() {
            return !Utilities.isListEmpty(recipientUserIds);
        }

        boolean hasTagRecipients() {
            return !Utilities.isListEmpty(tagIds);
        }

        boolean hasGroupRecipients() {
            return !Utilities.isListEmpty(groupIds);
        }

        boolean hasDivisions() {
            return !Utilities.isListEmpty(divisionIds);
        }

        boolean hasQuery() {
            return !TextUtils.isEmpty(query);
        }

        /**
         * The reporting manager picked for an organizational search is kept in timestamp.
         */
        boolean hasSelectedManager() {
            return timestamp > 0;
        }

        /**
         * Returns null instead of throwing when priority is null or is not a constant name,
         * because every exception from valueOf is swallowed.
         */
        DsApiEnums.UserNotificationPriorityEnum getPriorityEnum() {
            DsApiEnums.UserNotificationPriorityEnum result = null;
            try {
                result = DsApiEnums.UserNotificationPriorityEnum.valueOf(priority);
            } catch (Exception ignore) {
            }
            return result;
        }

        /**
         * Sorts a type-ahead pick into the list that matches its type, parsing its id as a long. A
         * non-numeric id throws NumberFormatException, and any other type is ignored.
         */
        void addResult(DsApiTypeAheadResult typeAheadResult) {
            switch(typeAheadResult.getType()) {
                case User:
                    recipientUserIds.add(Long.parseLong(typeAheadResult.id));
                    break;
                case Group:
                    groupIds.add(Long.parseLong(typeAheadResult.id));
                    break;
                case Tag:
                    tagIds.add(Long.parseLong(typeAheadResult.id));
                    break;
            }
        }

        /**
         * Leaves divisionIds, query and timestamp untouched.
         */
        void clearRecipients() {
            recipientUserIds.clear();
            tagIds.clear();
            groupIds.clear();
        }
    }

    /**
     * The no-recipients dialog appears only when closeSelectFragment is false and there are no
     * users, groups, tags, divisions or query. Otherwise the compose fragment replaces the
     * container and is added to the back stack under its tag.
     */
    static void openComposeFragment(HelperActivity context, boolean closeSelectFragment, PostBroadcastParams postBroadcastParams) {
        if(!closeSelectFragment && postBroadcastParams.getRecipientCount() < 1 && !postBroadcastParams.hasDivisions() && !postBroadcastParams.hasQuery()) {
            GenericDialogFragment.showMessageWithDefaults(context, context.getString(R.string.broadcast_compose_no_recipients_error), false);
        }else{
            context.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit).replace(R.id.container, BroadcastComposeFragment.newInstance(postBroadcastParams), BroadcastComposeFragment.TAG).addToBackStack(BroadcastComposeFragment.TAG).commit();
        }
    }

    static Truss appendDivisionNames(Context context, Truss stringTruss, List<DsApiDivision> divisions) {
        // The truss is cleared first, so callers can reuse one instance. The prefix is bold and
        // the names are plain.
        stringTruss.clear();
        stringTruss.pushSpan(new StyleSpan(Typeface.BOLD))
                .append(context.getString(R.string.broadcast_selected_divisions_prefix))
                .append(" ")
                .popSpan();
        for (DsApiDivision division : divisions) {
            // Every name, including the last, is followed by a comma and a space.
            stringTruss.append(division.name).append(", ");
        }

        return stringTruss;
    }

    static Truss appendRecipientNames(Context context, Truss stringTruss, List<DsApiTypeAheadResult> recipientResults) {
        stringTruss.clear();
        stringTruss.pushSpan(new StyleSpan(Typeface.BOLD))
                .append(context.getString(R.string.broadcast_selected_recipients_prefix))
                .append(" ")
                .popSpan();

        // Null or empty results still return the cleared truss holding just the prefix.
        if (recipientResults == null || recipientResults.isEmpty()) {
            return stringTruss;
        }

        for (DsApiTypeAheadResult result : recipientResults) {
            stringTruss.append(result.name).append(", ");
        }

        return stringTruss;
    }

    static Truss appendRecipientCount(Context context, Truss truss, PostBroadcastParams postBroadcastParams) {
        // The truss is cleared and given the bold prefix before any check, so it has changed even
        // on the paths that return null.
        truss.clear();
        truss.pushSpan(new StyleSpan(Typeface.BOLD))
                .append(context.getString(R.string.broadcast_compose_recipient_count_prefix))
                .popSpan()
                .append(" ");

        // Only a single kind of target gets a count. Mixed recipients, groups or tags alone, and
        // no targets at all each return null. Users take precedence over divisions: for example, 3
        // users and 2 divisions give the user plural with 3.
        if (postBroadcastParams.hasMixedRecipients()) {
            return null;
        } else if (postBroadcastParams.hasUserRecipients()) {
            truss.append(context.getResources().getQuantityString(R.plurals.broadcast_compose_recipients_count,
                    postBroadcastParams.recipientUserIds.size(),
                    postBroadcastParams.recipientUserIds.size())).build();
            return truss;
        } else if (postBroadcastParams.hasGroupRecipients() || postBroadcastParams.hasTagRecipients()) {
            return null;
        } else if (postBroadcastParams.hasDivisions()) {
            truss.append(context.getResources().getQuantityString(R.plurals.broadcast_compose_divisions_count,
                    postBroadcastParams.divisionIds.size(),
                    postBroadcastParams.divisionIds.size())).build();
            return truss;
        }

        return null;
    }
}
