/*
 * Hosts the broadcast compose flow. On first creation it builds a PostBroadcastParams from intent
 * extras and puts one of three selection fragments into the container, chosen by community
 * settings and the user's privileges. The up button either relaunches the screen named in an
 * intent extra, passing on the same extras, or falls back to normal back navigation.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.sage.voices.R;

public class BroadcastComposeActivity extends HelperActivity
{
	@Override
	protected int getTitleRes()
	{
		return R.string.title_activity_broadcast_compose;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// already in the container, so adding another here would stack a duplicate.
		if (savedInstanceState == null)
		{
			BroadcastComposeHelper.PostBroadcastParams params = new BroadcastComposeHelper.PostBroadcastParams();
			// extraData takes the post id extra, and everyone takes the boolean stored under
			// waitUntilReadyKey, which defaults to false.
			params.extraData = getIntent().getStringExtra("com.garlevio.android.voicestorm.PostId");
			params.everyone = getIntent().getBooleanExtra(BroadcastComposeHelper.waitUntilReadyKey, false);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Organization selection wins when the hierarchy is enabled and the user may manage
			// it. Otherwise division selection is used if divisions are enabled, and the plain
			// recipient picker is the last resort.
			if (DsApiSettings.getInstance().getPrivateMobileCommunityInfo().isOrganizationalHierarchyEnabled
					&& DsApiCurrentUser.getInstance().getPrivileges().canManageOrganization)
			{
				transaction.replace(R.id.container, BroadcastSelectOrganizationFragment.newInstance(params))
							.commit();
			}
			else if (DsApiSettings.getInstance().getCommunityInfo().enableDivisons)
			{
				transaction.replace(R.id.container, BroadcastSelectDivisionFragment.newInstance(params))
							.commit();
			}
			else
			{
				transaction.replace(R.id.container, BroadcastSelectRecipientFragment.newInstance(params))
							.commit();
			}
		}
		applyToolbarTint();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The extra must hold the exact name of an ActivityType constant, because valueOf
				// throws IllegalArgumentException for any other non-empty string.
				String firingScreenName = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
				if (!TextUtils.isEmpty(firingScreenName))
				{
					ActivityHelper.launchActivityWithBundle(this, ActivityHelper.ActivityType.valueOf(firingScreenName), getIntent().getExtras());
					finish();
				}
				else
					onBackPressed();
				// The home item counts as handled in both branches.
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
