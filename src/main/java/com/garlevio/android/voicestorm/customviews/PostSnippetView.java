/*
 * Shows a post preview. After inflation the title, description and image children are looked up,
 * and bind fills them from a post, loading the post image that DsApiUtilities selects for the
 * image view's width. Clicks are routed by view id to one of the two SnippetClickListener
 * callbacks.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.sage.voices.R;

public class PostSnippetView extends LinearLayout implements View.OnClickListener {
    TextView titleText;
    TextView descriptionText;
    ImageView image;
    SnippetClickListener clickListener;

    /**
     * Package-private callback pair that receives snippet clicks and read-more clicks.
     */
    interface SnippetClickListener {
        void onSnippetClick(View v);

        void onReadMoreClick();
    }

    public PostSnippetView(Context context) {
        this(context, null);
    }

    public PostSnippetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostSnippetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleText = (TextView) findViewById(R.id.post_snippet_title);
        descriptionText = (TextView) findViewById(R.id.post_snippet_description);
        image = (ImageView) findViewById(R.id.post_snippet_image);
    }

    public void bind(DsApiPost post) {
        titleText.setText(post.title);
        descriptionText.setText(post.description);
        // Before layout image.getWidth() is 0, so the width set in the layout is used instead.
        int width = image.getWidth() > 0 ? image.getWidth() : image.getLayoutParams().width;
        // Before layout, a MATCH_PARENT or WRAP_CONTENT layout width is a negative constant, and
        // that value is what gets passed as the width.
        PicassoHelper.withContext(getContext()).bindMedia(image, null, DsApiUtilities.selectImageForWidth(post.images, width));
    }

    @Override
    public void onClick(View v) {
        // A view with id 1 triggers onReadMoreClick. Any other id reports a snippet click and
        // passes this whole view rather than the clicked child. Nothing happens while
        // clickListener is null.
        switch (v.getId()) {
            case 1: {
                if (clickListener != null) {
                    clickListener.onReadMoreClick();
                }
                break;
            }
            default: {
                if (clickListener != null) {
                    clickListener.onSnippetClick(this);
                }
                break;
            }
        }
    }
}
