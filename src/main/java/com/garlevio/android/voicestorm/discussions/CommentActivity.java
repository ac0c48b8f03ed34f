/*
 * Hosts the comment editor screen. start packs the post id, the parent and current comment ids,
 * the comment type's ordinal and an optional reply user into the launch bundle. onCreate hands
 * those extras unchanged to NewCommentFragment.
 */
package com.garlevio.android.voicestorm.discussions;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.sage.voices.R;

import org.parceler.Parcels;

public class CommentActivity extends HelperActivity
{
    public enum CommentType
    {
        NEW,
        REPLY,
        EDIT,
        DELETE
    }

    
    /**
     * The comment type travels as its ordinal, so the receiving side must read it back with the
     * same CommentType order.
     */
    public static void start(Activity from, String postId, long parentCommentId, long currentCommentId, @Nullable DsApiUserOverview replyUser, CommentType commentType)
    {
        ActivityHelper.launchActivityWithBundle(from, ActivityHelper.ActivityType.Comment,
                BundleBuilder.fromPairs("com.garlevio.android.voicestorm.PostId", postId)
                        .putLong("com.garlevio.android.voicestorm.ParentCommentId", parentCommentId)
                        .putLong("com.garlevio.android.voicestorm.CurrentCommentId", currentCommentId)
                        .putInt(NewCommentFragment.COMMENT_TYPE_KEY, commentType.ordinal())
                        .putParcelable(NewCommentFragment.REPLY_TO_USER_KEY, Parcels.wrap(replyUser))
                        .build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the earlier fragment under TAG, so a new
        // one is added only when none exists; otherwise two editors would stack in the container.
        if(getSupportFragmentManager().findFragmentByTag(NewCommentFragment.TAG) == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NewCommentFragment.newInstance(getIntent().getExtras()), NewCommentFragment.TAG)
                    .commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyToolbarTint();
    }

    @Override
    protected int getTitleRes()
    {
        return R.string.title_activity_comment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Up acts like Back, then the soft keyboard is hidden so it does not stay open as
                // the screen closes.
                onBackPressed();
                hideKeyboard(null);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
