/*
 * Fills one comment row of a data-bound layout. The row shows either the normal content (bold
 * author name, then the text with mentions highlighted, like state, relative time and an edited
 * label) or a blocked or deleted notice in the avatar's place. A reply-count link appears when the
 * comment has unexpanded replies. A long press on a visible comment opens a popup menu; each
 * choice is forwarded to the binding's EventHandler with the row's view holder set as the anchor's
 * tag. The static helpers turn "@[User:id:name]" markup into coloured text or into spyglass
 * MentionSpans.
 */
package com.garlevio.android.voicestorm.discussions;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.widget.ImageViewCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;

import com.garlevio.android.voicestorm.PopupMenu;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.databinding.ItemInternalDiscussionCommentBinding;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.sage.voices.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemCommentViewBinder implements View.OnLongClickListener, PopupMenu.OnPopupMenuClickListener {
   /**
    * Handlers receive a view whose tag is expected to be the row's view holder;
    * DiscussionCommentsAdapter ignores views with any other tag.
    */
   public interface EventHandler {

      void onLikeClick(@NonNull View view);

      void onViewDiscussionClick(@NonNull View view);

      void onReplyClick(@NonNull View view);

      void onEditClick(@NonNull View view);

      void onDeleteClick(@NonNull View view);

      void onShowRepliesClick(@NonNull View view);
   }

   /**
    * One builder reused across binds; bind clears it before each use.
    */
   private Truss truss;
   private ItemInternalDiscussionCommentBinding binding;
   private Context context;
   /**
    * The avatar's width plus its start and end margins, used to indent notices and replies when
    * the avatar is hidden. Example: width 40 with margins 8 and 4 gives 52 pixels.
    */
   private int replyIndent;

   /**
    * Set by bind for a non-null comment and cleared by unbind; bindLikeState, bindReplies and
    * onLongClick read it.
    */
   private DsApiDiscussionComment comment;

   public ItemCommentViewBinder(Context context, ItemInternalDiscussionCommentBinding binding) {
      this.binding = binding;
      this.context = context;

      truss = new Truss();

      this.binding.setPrimaryColor(VoiceStormApp.getPrimaryColor());
      // The tint list depends on the enabled state, so the setEnabled calls in bindLikeState
      // switch the icon between the primary colour and its disabled colour.
      ImageViewCompat.setImageTintList(binding.likeIcon, ViewUtils.createEnabledColorStateList(context, VoiceStormApp.getPrimaryColor()));

      // The cast requires the avatar's parent to give it margin layout params.
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.avatar.getLayoutParams();
      replyIndent = lp.width + lp.getMarginEnd() + lp.getMarginStart();
   }

   public ItemInternalDiscussionCommentBinding getBinding() {
      return binding;
   }

   public void setEventHandler(EventHandler eventHandler) {
      binding.setEventHandler(eventHandler);
   }

   public void bind(DsApiDiscussionComment comment, boolean shown) {
      if (comment == null) {
         // A null comment hides the content, the notice and the replies parts of the row.
         ViewUtils.hideViews(binding.messageText, binding.messageTopDivider, binding.messageBottomDivider, binding.commentContent, binding.showRepliesText, binding.repliesContainer, binding.avatar);
      } else {
         this.comment = comment;
         // Only Visible comments get a long-press menu. BlockedByManager shows the blocked notice,
         // and every other status shows the deleted notice.
         switch (comment.getVisibilityStatus()) {
            case BlockedByManager:
               binding.commentContainer.setOnLongClickListener(null);
               showMessage(context.getString(R.string.comment_blocked));
               break;
            case Visible:
               binding.commentContainer.setOnLongClickListener(this);
               ViewUtils.hideViews(binding.messageText, binding.messageTopDivider, binding.messageBottomDivider);
               binding.commentContent.setVisibility(View.VISIBLE);
               binding.avatar.setVisibility(View.VISIBLE);
               // Undoes the indent a recycled row may carry from showMessage.
               ViewUtils.setStartPadding(0, binding.showRepliesText, binding.repliesContainer);
               PicassoHelper.loadUserAvatar(comment.creatorInfo, binding.avatar);

               binding.avatar.setVisibility(View.VISIBLE);

               CharSequence commentBody = comment.commentText;
               // Entity markup wins when present, so mentions are coloured; otherwise the plain
               // commentText is shown.
               if (!TextUtils.isEmpty(comment.commentTextWithEntities)) {
                  commentBody = buildMentionText(comment.commentTextWithEntities, VoiceStormApp.getPrimaryColor());
               }
               truss.clear();
               truss
                       .pushSpan(new StyleSpan(android.graphics.Typeface.BOLD))
                       .append(DsApiUtilities.getDisplayName(context, comment.creatorInfo) + " ")
                       .popSpan();
               truss.append(commentBody);
               binding.commentText.setText(truss.build());

               // When commenting is not allowed, every action control and the like count are
               // hidden.
               if (PostViewHelper.canComment()) {
                  bindLikeState();
                  binding.actionsContainer.setVisibility(View.VISIBLE);
               } else {
                  binding.likeButton.setVisibility(View.GONE);
                  binding.replyButton.setVisibility(View.GONE);
                  binding.actionDivider.setVisibility(View.GONE);
                  binding.likeCountContainer.setVisibility(View.GONE);
                  binding.actionsContainer.setVisibility(View.GONE);
               }

               // An edited comment shows its modification time along with the edited label;
               // otherwise the creation time is shown and the label is hidden.
               if (comment.modifiedDate != null) {
                  binding
                          .dateText
                          .setText(DateTimeUtils.getRelativeTime(binding.getRoot().getContext(), comment.modifiedDate.getTime()));
                  binding.editedDivider.setVisibility(View.VISIBLE);
                  binding.editedLabel.setVisibility(View.VISIBLE);
               } else {
                  binding.dateText.setText(
                          DateTimeUtils.getRelativeTime(binding.getRoot().getContext(), comment.createdDate.getTime()));
                  binding.editedDivider.setVisibility(View.GONE);
                  binding.editedLabel.setVisibility(View.GONE);
               }
               break;
            default:
               binding.commentContainer.setOnLongClickListener(null);
               showMessage(context.getString(R.string.comment_deleted));
               break;
         }
         // A comment whose replies were already expanded (shown) keeps the link hidden. Example: 3
         // replies, not shown, selects the plural form for 3 and formats 3 into it.
         if (comment.numberOfReplies > 0 && !shown) {
            binding.showRepliesText.setVisibility(View.VISIBLE);
            binding
                    .showRepliesText
                    .setText(context
                                     .getResources()
                                     .getQuantityString(R.plurals.comment_show_more_replies,
                                                        (int) comment.numberOfReplies,
                                                        comment.numberOfReplies));
         } else {
            binding.showRepliesText.setVisibility(View.GONE);
            binding.showRepliesText.setText(null);
         }

      }
   }

   private void showMessage(@NonNull String message) {
      binding.messageText.setVisibility(View.VISIBLE);
      binding.messageTopDivider.setVisibility(View.VISIBLE);
      binding.messageBottomDivider.setVisibility(View.VISIBLE);
      binding.messageText.setText(message);
      // The avatar is hidden here, so the notice, the link and the replies are indented by
      // replyIndent to stay in the text column.
      ViewUtils.setStartPadding(replyIndent, binding.messageText, binding.showRepliesText, binding.repliesContainer);
      binding.commentContent.setVisibility(View.GONE);
      binding.avatar.setVisibility(View.GONE);
   }

   /**
    * Needs a bound comment; calling it before bind, or after unbind, dereferences null. The button
    * text names the action a tap would take, so a liked comment reads "unlike". A count of zero
    * hides the count entirely.
    */
   void bindLikeState() {
      ViewUtils.animateLayoutChange(binding.likeCountContainer);
      binding.likeButton.setVisibility(View.VISIBLE);
      binding.actionDivider.setVisibility(View.VISIBLE);
      binding.replyButton.setVisibility(View.VISIBLE);

      if (comment.isLikedByUser) {
         binding.likeButton.setText(context.getString(R.string.comment_unlike));
         binding.likeIcon.setEnabled(true);
      } else {
         binding.likeButton.setText(context.getString(R.string.comment_like));
         binding.likeIcon.setEnabled(false);
      }
      if (comment.numberOfLikes > 0) {
         binding.likeCountContainer.setVisibility(View.VISIBLE);
         binding.likeCountText.setText(String.valueOf(comment.numberOfLikes));
      } else {
         binding.likeCountContainer.setVisibility(View.GONE);
         binding.likeCountText.setText(null);
      }
   }

   /**
    * Unlike bind, this ignores whether the replies were already expanded.
    */
   void bindReplies() {
      if (comment.numberOfReplies > 0) {
         binding.showRepliesText.setVisibility(View.VISIBLE);
         binding
                 .showRepliesText
                 .setText(context
                                  .getResources()
                                  .getQuantityString(R.plurals.comment_show_more_replies,
                                                     (int) comment.numberOfReplies,
                                                     comment.numberOfReplies));
      } else {
         binding.showRepliesText.setVisibility(View.GONE);
      }

   }

   /**
    * Forgets the comment, so a long press on the row no longer opens the menu.
    */
   public void unbind() {
      comment = null;
      binding.commentContainer.setOnLongClickListener(null);
   }

   @Override
   public boolean onLongClick(View view) {
      boolean handledEvent;
      if (comment == null) {
         handledEvent = false;
      } else {
         PopupMenu.Builder builder = PopupMenu.create(view.getContext());
         builder.addItem(R.string.context_menu_reply, R.string.context_menu_reply);
         if (comment.creatorInfo != null && comment.creatorInfo.userId == DsApiCurrentUser.getInstance().getUserId()) {
            builder.addItem(R.string.context_menu_edit, R.string.context_menu_edit);
            builder.addItem(R.string.context_menu_delete, R.string.context_menu_delete);
         }
         builder.addItem(R.string.context_menu_cancel, R.string.context_menu_cancel);

         builder.setAnchorView(binding.commentText);
         builder.setOnMenuClickListener(this);
         ListPopupWindow listPopupWindow = builder.build();
         listPopupWindow.setWidth(Utilities.dpToPx(view.getContext(), 128f));

         listPopupWindow.show();
         handledEvent = true;
      }
      return handledEvent;
   }

   @Override
   public void onMenuItemClick(int itemId, String title, View anchor, int position) {
      // Tagging the anchor with the view holder is what lets the handler's instanceof check accept
      // it; Cancel matches no case and does nothing here.
      anchor.setTag(binding.getViewHolder());
      switch (itemId) {
         case R.string.context_menu_reply:
            binding.getEventHandler().onReplyClick(anchor);
            break;
         case R.string.context_menu_edit:
            binding.getEventHandler().onEditClick(anchor);
            break;
         case R.string.context_menu_delete:
            binding.getEventHandler().onDeleteClick(anchor);
            break;
      }
   }

   /**
    * Group 1 is the user id (digits) and group 2 the name, which runs up to the first ']'.
    * Example: "@[User:42:Ann Lee]" gives 42 and "Ann Lee".
    */
   private static Pattern MENTION_PATTERN = Pattern.compile("@\\[User:([0-9]+):([^\\]]+)\\]", Pattern.CASE_INSENSITIVE);

   @NonNull
   public static CharSequence buildMentionText(String entitiesMarkup, @ColorInt int colorResId, Long... knownUserIds) {
      if (TextUtils.isEmpty(entitiesMarkup)) {
         return "";
      } else {
         Matcher matcher = MENTION_PATTERN.matcher(entitiesMarkup);
         Truss truss = new Truss();
         int index = 0;
         int openSpans = 0;
         while (matcher.find(index)) {
            String str = entitiesMarkup.substring(index, matcher.start());
            truss.append(str);
            if (knownUserIds == null || knownUserIds.length == 0 || Utilities.containsObject(knownUserIds, Long.valueOf(Long.parseLong(matcher.group(1))))) {
               truss.pushSpan(new ForegroundColorSpan(colorResId), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               // At most one span is pushed per match, so openSpans is 0 or 1 and is back to 0
               // before the next match.
               openSpans += 1;
            }

            String mentionName = matcher.group(2);
            // The literal name "null" is shown as the anonymous-user string.
            if ("null".equals(mentionName)) {
               mentionName = VoiceStormApp.getInstance().getString(R.string.anonymous_user);
            }
            truss.append("@" + mentionName);
            while (openSpans > 0) {
               truss.popSpan();
               openSpans--;
            }

            index = matcher.end();
         }
         // Appends whatever follows the last mention, or the whole input when nothing matched.
         truss.append(entitiesMarkup.substring(index));
         return truss.build();
      }
   }

   @NonNull
   public static CharSequence buildMentionSpans(MentionSpanConfig config, String entitiesMarkup) {
      if (TextUtils.isEmpty(entitiesMarkup)) {
         return "";
      } else {
         Matcher matcher = MENTION_PATTERN.matcher(entitiesMarkup);
         Truss truss = new Truss();
         int index = 0;
         while (matcher.find(index)) {
            String str = entitiesMarkup.substring(index, matcher.start());
            truss.append(str);
            long userId = Long.valueOf(matcher.group(1));
            String userName = matcher.group(2);
            truss.pushSpan(new MentionSpan(new MyMention(userId, userName), config), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            truss.append("@" + userName);
            truss.popSpan();
            index = matcher.end();
         }
         truss.append(entitiesMarkup.substring(index));
         return truss.build();
      }
   }
}
