/*
 * Base activity that attaches a left-hand navigation drawer to a screen. onCreate wires the
 * drawer, the up button and a list with a user header. The list's entries are rebuilt from the
 * current user's privileges and community settings each time the drawer starts to open. Slide
 * callbacks compare against the previous offset, kept in a field, to detect when opening begins,
 * and they fade the toolbar's visible children as the drawer covers them. Tapping an entry closes
 * the drawer and launches another screen through ActivityHelper, chosen by the entry's string
 * resource id, while the home button opens the drawer.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.broadcast.OptionsAdapter;
import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.garlevio.android.voicestorm.databinding.ProfileCommunityHeaderBinding;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.android.voicestorm.utils.LogcatUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiUserPrivileges;
import com.sage.voices.R;

public abstract class ProfileCommunityNavDrawerActivity extends HelperActivity implements DrawerLayout.DrawerListener, AdapterView.OnItemClickListener {
    /**
     * Offset from the previous onDrawerSlide call, 0 when closed and 1 when fully open; it is
     * compared against the new offset to detect the start of opening or closing.
     */
    private float slideOffset;
    private DrawerLayout drawerLayout;
    private ListView optionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session has expired, the helper leaves for the main screen and none of the
        // drawer setup below runs.
        if (!getActivityHelper().exitToMainOnExpiredSession()) {

            drawerLayout = getBinding().drawerLayout;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            drawerLayout.addDrawerListener(this);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeAsUpIndicator(R.drawable.ic_menu);
                ab.setHomeActionContentDescription(R.string.profile_community_drawer_open_icon_description);
            }

            // The drawer content is a ViewStub inflated once here; the list inside it is kept for
            // later rebuilds and click lookups.
            optionList = (ListView) getBinding().navDrawerStub.getViewStub().inflate().findViewById(R.id.profile_community_option_list);
            optionList.setOnItemClickListener(this);
            optionList.setDividerHeight(0);

            DsApiHelper dsApiHelper = DsApiHelper.getInstance(this);
            // Inflated against the list so it gets list layout params, but not attached;
            // addHeaderView attaches it, so the header sits at position 0 ahead of the options.
            ProfileCommunityHeaderBinding profileCommunityHeaderBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.profile_community_header, optionList, false);
            profileCommunityHeaderBinding.setUser(dsApiHelper.getCurrentUser());
            profileCommunityHeaderBinding.setTintColor(VoiceStormApp.getPrimaryColor());
            optionList.addHeaderView(profileCommunityHeaderBinding.getRoot());

            // Runs after addHeaderView, because older ListView versions reject headers added once
            // an adapter is set.
            refreshOptionList();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A drawer that is already open here, for example one restored with the activity, never
        // slides up from offset 0, so the list is rebuilt here instead.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            refreshOptionList();
    }

    protected void openNavDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        hideKeyboard(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) { }

    @Override
    public void onDrawerStateChanged(int newState) { }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Edge detection on the stored offset: 0 followed by a value above 0 means the drawer
        // began opening, so the options are rebuilt with current settings; 1 followed by a value
        // below 1 means it began closing.
        if (0f == this.slideOffset && 0f < slideOffset)
            onCleared();
        else if (1f == this.slideOffset && 1f > slideOffset)
            handleDrawerStartClosing();

        // Stored only after the comparisons above, which need the previous value.
        this.slideOffset = slideOffset;

        if (toolbar != null) {
            if (11 < Build.VERSION.SDK_INT) {
                // Fades the toolbar items as the drawer covers them: an offset of 0.25 gives alpha
                // 0.75, and a fully open drawer gives alpha 0.
                setToolbarChildrenAlpha(toolbar, 1f - slideOffset);
            }
        }
    }

    @TargetApi(11)
    private static void setToolbarChildrenAlpha(Toolbar toolbar, float alpha) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View o = toolbar.getChildAt(i);
            // Only visible children are changed, so hidden ones keep their alpha.
            if (o.getVisibility() == View.VISIBLE) {
                o.setAlpha(alpha);
            }
        }
    }

    private void onCleared() {
        refreshOptionList();
    }

    private void handleDrawerStartClosing() {
    }

    protected void refreshOptionList() {
        OptionsAdapter optionsAdapter = new OptionsAdapter(getContext(), android.R.layout.simple_list_item_1);
        optionList.setAdapter(buildOptionsAdapter());
    }

    /**
     * Entries are added in display order, each gated by a privilege or setting. Notifications and
     * about always appear, with a separator after notifications. Switch community needs a null web
     * host and sign out needs a non-null one, so the two never appear together. For example, a
     * user who can share but not submit, with one supported language, gets social accounts, my
     * shares, scheduled shares and notifications above the separator.
     */
    private OptionsAdapter buildOptionsAdapter() {
        DsApiHelper dsApiHelper = DsApiHelper.getInstance(this);
        final DsApiSettings settings = dsApiHelper.getSettings();
        DsApiUserPrivileges userPrivileges = dsApiHelper.getCurrentUser().getPrivileges();
        final DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo = settings.getPrivateMobileCommunityInfo();
        final DsApiCommunityInfo dsApiCommunityInfo = settings.getCommunityInfo();
        OptionsAdapter optionsAdapter = new OptionsAdapter(getContext(), R.layout.item_profile_community_nav_drawer);

        if (Caches.hasLeaderboards())
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_leaderboards);
        if (userPrivileges.canSharePosts)
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_social_accounts);
        if (userPrivileges.canSharePosts)
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_my_shares);
        if (userPrivileges.canSharePosts)
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_scheduled_shares);
        if (userPrivileges.canSubmitPosts)
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_submitted_posts);
        if (dsApiCommunityInfo.enableDivisons && DivisionsView.isSelectionEnabled(settings.getDivisions()))
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_divisions);
        if (LanguageUtils.getSupportedLanguages().size() > 1)
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_languages);
        optionsAdapter.addStringResource(R.string.profile_community_drawer_item_notifications);
        optionsAdapter.addSeparator();
        if (null != privateMobileCommunityInfo && privateMobileCommunityInfo.isInviteContactsEnabled)
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_invite_contacts);
        if (DsApiCustomization.getWebHost() == null)
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_switch_community);
        optionsAdapter.addStringResource(R.string.profile_community_drawer_item_about);
        if (null != privateMobileCommunityInfo && !TextUtils.isEmpty(privateMobileCommunityInfo.termsAndConditionsText))
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_terms_and_conditions);
        // The update entry needs a non-empty download URL and an advertised version greater than
        // the installed versionName, as judged by Utilities.isVersionGreater.
        if (null != privateMobileCommunityInfo && !TextUtils.isEmpty(privateMobileCommunityInfo.androidAppDownloadUrl) && Utilities.isVersionGreater(privateMobileCommunityInfo.androidAppUpdateMessageVersion, DsApiPersister.getPackageInfo(getContext()).versionName))
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_update_app);
        if (DsApiCustomization.getWebHost() != null)
            optionsAdapter.addStringResource(R.string.profile_community_drawer_item_sign_out);
        return optionsAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the header count belong to header views, which carry no option id, so
        // they are dispatched by position.
        if (position < optionList.getHeaderViewsCount()) {
            switch (position) {
                case 0:
                    openActivity(ActivityHelper.ActivityType.Profile);
                    break;
                case 1:
                    closeNavDrawer();
                    break;
            }
        } else {
            // Option rows are matched by item id against the string resource ids that
            // buildOptionsAdapter added.
            switch ((int) id) {
                case R.string.profile_community_drawer_item_notifications:
                    openActivity(ActivityHelper.ActivityType.NotificationSettings);
                    break;
                case R.string.profile_community_drawer_item_languages:
                    openActivity(ActivityHelper.ActivityType.Language);
                    break;
                case R.string.profile_community_drawer_item_divisions:
                    openActivity(ActivityHelper.ActivityType.Divisions);
                    break;
                case R.string.profile_community_drawer_item_sign_out:
                    openActivity(ActivityHelper.ActivityType.Logout);
                    break;
                case R.string.profile_community_drawer_item_switch_community:
                    openActivity(ActivityHelper.ActivityType.Accounts);
                    break;
                case R.string.profile_community_drawer_item_leaderboards:
                    openActivity(ActivityHelper.ActivityType.AllLeaderboards);
                    break;
                case R.string.profile_community_drawer_item_invite_contacts:
                    openActivity(ActivityHelper.ActivityType.InviteContacts);
                    break;
                case R.string.profile_community_drawer_item_about:
                    openActivity(ActivityHelper.ActivityType.About);
                    break;
                case R.string.profile_community_drawer_item_terms_and_conditions:
                    openActivity(ActivityHelper.ActivityType.Terms);
                    break;
                case R.string.profile_community_drawer_item_social_accounts:
                    openActivity(ActivityHelper.ActivityType.AddChannel);
                    break;
                case R.string.profile_community_drawer_item_my_shares:
                    openActivity(ActivityHelper.ActivityType.MyShares);
                    break;
                case R.string.profile_community_drawer_item_scheduled_shares:
                    // Opens the same screen as my shares, but passes tab position 1 in the bundle.
                    Bundle bundle = BundleBuilder.fromPairs()
                            .putInt("BUNDLE_OPEN_TAB_POS", 1)
                            .build();
                    openActivityWithArgs(ActivityHelper.ActivityType.MyShares, bundle);
                    break;
                case R.string.profile_community_drawer_item_submitted_posts:
                    openActivity(ActivityHelper.ActivityType.SubmittedPost);
                    break;
                case R.string.profile_community_drawer_item_update_app:
                    // Reads the URL again from the settings singleton; this entry exists only when
                    // buildOptionsAdapter found that URL non-empty.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DsApiSettings.getInstance().getPrivateMobileCommunityInfo().androidAppDownloadUrl));
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up button, which onCreate gave the menu icon, opens the drawer instead of navigating
        // up.
        if (item.getItemId() == android.R.id.home) {
            openNavDrawer();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @SuppressLint ("LongLogTag")
    private void closeNavDrawer() {
        LogcatUtils.copyLogcatToClipboard(this);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void openActivity(ActivityHelper.ActivityType at) {
        openActivityWithArgs(at, null);
    }

    /**
     * Closes the drawer before launching, so it is shut when the user returns; a null bundle means
     * no extras are passed.
     */
    private void openActivityWithArgs(ActivityHelper.ActivityType at, Bundle bundleArgs) {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(GravityCompat.START);
        ActivityHelper.launchActivityWithBundle(this, at, bundleArgs);
    }
}
