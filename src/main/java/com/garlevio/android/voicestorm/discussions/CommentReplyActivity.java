/*
 * Hosts CommentReplyListFragment, created from the launch intent's extras, and shows an Up arrow
 * in the tinted toolbar that acts like Back.
 */
package com.garlevio.android.voicestorm.discussions;

import android.os.Bundle;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class CommentReplyActivity extends HelperActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fragment is added only when none with the tag exists, which keeps a restored one from
        // being duplicated after recreation.
        if(getSupportFragmentManager().findFragmentByTag(CommentReplyListFragment.TAG) == null)
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, CommentReplyListFragment.newInstance(getIntent().getExtras()), CommentReplyListFragment.TAG)
                .commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyToolbarTint();
    }

    @Override
    protected int getTitleRes()
    {
        return R.string.title_activity_comment_reply;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Unlike the comment editor screen, Up here leaves the keyboard as it is.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
