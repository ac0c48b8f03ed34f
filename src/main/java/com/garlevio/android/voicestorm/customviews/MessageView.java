/*
 * Shows one conversation message in an inflated row. onFinishInflate looks up the text, sender
 * image and date children, and bind fills them from a message, skipping a null message and any
 * child that was not found. The row is enabled only when the message's currentTime is set, and
 * setEnabled copies that state onto the message text.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;
import com.sage.voices.R;
import com.squareup.picasso.Picasso;

public class MessageView extends LinearLayout {
    TextView messageText;
    ImageView senderImage;
    TextView dateText;

    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageText = (TextView) findViewById(R.id.message_view_message);
        senderImage = (ImageView) findViewById(R.id.message_view_sender_image);
        dateText = (TextView) findViewById(R.id.message_view_date);
    }

    public void bind(DsApiConversationMessage message) {
        if (message != null) {
            if (messageText != null) {
                messageText.setText(message.messageText);
            }

            if (senderImage != null) {
                Picasso.with(getContext()).load(message.userProfilePictureSquare40Url).into(senderImage);
            }

            if (dateText != null) {
                dateText.setText(DateTimeUtils.Messaging.formatDateTime(message.createdDate));
            }

            // A message without currentTime disables the row and, through the override below, its
            // text.
            setEnabled(message.currentTime != null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Unlike bind, this has no null check, so messageText must already have been found by
        // onFinishInflate.
        messageText.setEnabled(enabled);
    }
}
