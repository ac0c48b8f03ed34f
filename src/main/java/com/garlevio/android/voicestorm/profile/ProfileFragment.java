/*
 * Shows the current user's profile in a collapsing app bar whose header holds the avatar and name.
 * Pull-to-refresh reloads the user, and the edit action opens ProfileEditFragment on top.
 * expandHeader carries the header's expanded state through recreation and is forced false when
 * there is no profile picture or editing begins. onCreateView builds the header in setupHeader
 * before refreshHeader fills and styles it. The editor also calls refreshHeader after a save.
 * Refreshes go through ProfileTaskFragment and come back in onFetchUser.
 */
package com.garlevio.android.voicestorm.profile;

import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.ActivityLayoutBinding;
import com.garlevio.android.voicestorm.databinding.FragmentProfileBinding;
import com.garlevio.android.voicestorm.databinding.ProfileHeaderBinding;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;
import com.squareup.picasso.Picasso;

/**
 * Fragment for the ProfileActivity
 */
public class ProfileFragment extends HelperFragment
implements SwipeRefreshLayout.OnRefreshListener {
    public static final String FRAGMENT_TAG = ProfileFragment.class.getSimpleName()
            + ".FRAGMENT_TAG";

    private static final String BUNDLE_EXPAND_HEADER = "BUNDLE_EXPAND_HEADER";

    private FragmentProfileBinding binding;
    private ProfileHeaderBinding headerBinding;
    /**
     * Whether the app bar should be expanded. It is reapplied after view creation and in
     * refreshHeader, and set true only on first creation and in onProfileImage.
     */
    private boolean expandHeader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // First creation defaults to expanded. After recreation the saved value is used, and
        // Bundle.getBoolean gives false if the key is absent.
        expandHeader = savedInstanceState == null
                || savedInstanceState.getBoolean(BUNDLE_EXPAND_HEADER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_EXPAND_HEADER, expandHeader);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile, menu);
        getHelperActivity().applyMenuTint();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The reverse of ProfileEditFragment's menu setup: edit is shown and done hidden.
        menu.findItem(R.id.menu_profile_edit).setVisible(true);
        menu.findItem(R.id.menu_profile_done).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.menu_profile_edit:
                openEditProfile();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void openEditProfile() {
        AppBarLayout appBar = getBinding().appBar;
        // The header collapses with animation and is remembered as collapsed, so a later
        // refreshHeader won't reopen it under the editor.
        expandHeader = false;
        appBar.setExpanded(false, true);
        FragmentManager fragmentManager = getFragmentManager();
        ProfileEditFragment fragment = new ProfileEditFragment();
        // The editor is added over this fragment rather than replacing it, and the back-stack
        // entry lets ProfileEditFragment.cancelEdit pop back here.
        fragmentManager
                .beginTransaction()
                .add(R.id.container, fragment, ProfileEditFragment.FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // When this helper call returns true, no view is built and null is returned, leaving
        // binding and headerBinding unset.
        if (getActivityHelper().returnToMainIfCached()) {
            rootView = null;

        } else {
            binding = FragmentProfileBinding.inflate(inflater, container, false);

            // Initialize dynamic views
            DsApiHelper apiHelper = DsApiHelper.getInstance(getContext());
            DsApiCurrentUser currentUser = apiHelper.getCurrentUser();
            DsApiUser user = currentUser.getUser();
            binding.setUser(user);
            binding.setFragment(this);

            // Configure pull to refresh
            binding.refreshLayout.setColorSchemeColors(VoiceStormApp.getPrimaryColor());
            binding.refreshLayout.setOnRefreshListener(this);

            // setupHeader must run before refreshHeader, because it inflates headerBinding, which
            // refreshHeader reads.
            setupHeader(inflater);
            // Animation is used only when expanding; restoring a collapsed state happens
            // instantly.
            getBinding().appBar.setExpanded(expandHeader, expandHeader);
            refreshHeader();

            rootView = binding.getRoot();
        }
        return rootView;
    }

    private void setupHeader(LayoutInflater inflater) {
        DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
        // With no profile picture, the header starts collapsed without animation.
        if (TextUtils.isEmpty(currentUser.getProfilePictureUrl())) {
            AppBarLayout appBar = getBinding().appBar;
            expandHeader = false;
            appBar.setExpanded(false, false);
        }

        // Inflate custom views now that logo and title can be set
        headerBinding = DataBindingUtil.inflate(inflater, R.layout.profile_header,
                getBinding().toolbarContainer, true);
        headerBinding.setFragment(this);

        // COLLAPSE_MODE_OFF gives the toolbar container no pin or parallax behaviour inside the
        // collapsing toolbar.
        ViewGroup.LayoutParams layoutParams = getBinding().toolbarContainer.getLayoutParams();
        if (layoutParams instanceof CollapsingToolbarLayout.LayoutParams) {
            CollapsingToolbarLayout.LayoutParams lp =
                    (CollapsingToolbarLayout.LayoutParams) layoutParams;
            lp.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF);
        }

        // These must be set on the CollapsingToolbarLayout AFTER inflating the custom header to
        // enable the collapsing effect
        getBinding().collapsingToolbar.setExpandedViews(headerBinding.avatar, headerBinding.name);
    }

    public void refreshHeader() {
        // Reads from the DsApiCurrentUser singleton, so changes the editor stores there appear
        // here; the display name becomes both the activity title and the collapsing title.
        final DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
        final DsApiUser user = currentUser.getUser();
        headerBinding.setUser(currentUser);
        getActivity().setTitle(user.displayName);
        getBinding().collapsingToolbar.setTitle(user.displayName);

        int contentScrimColor = getBinding().getContentScrimColor();
        // On a light scrim, all three title colors switch to the activity's inverse color; on a
        // dark scrim they are left unchanged.
        if (Utilities.isLightColor(contentScrimColor)) {
            int inverse = getHelperActivity().getInverseColor();
            getBinding().collapsingToolbar.setTitleColor(inverse);
            getBinding().collapsingToolbar.setExpandedTitleColor(inverse);
            getBinding().collapsingToolbar.setCollapsedTitleTextColor(inverse);
        }

        // With no picture the header is hidden, kept collapsed, and scroll flags 0 stop it from
        // being scrolled open. Otherwise it collapses on scroll, snaps, and keeps its last state.
        if (TextUtils.isEmpty(currentUser.getProfilePictureUrl())) {
            AppBarLayout appBar = getBinding().appBar;
            expandHeader = false;
            appBar.setExpanded(false, false);
            ViewGroup.LayoutParams lp = getBinding().collapsingToolbar.getLayoutParams();
            if (lp instanceof AppBarLayout.LayoutParams) {
                ((AppBarLayout.LayoutParams) lp).setScrollFlags(0);
            }
            headerBinding.getRoot().setVisibility(View.GONE);
        } else {
            headerBinding.getRoot().setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = getBinding().collapsingToolbar.getLayoutParams();
            if (lp instanceof AppBarLayout.LayoutParams) {
                ((AppBarLayout.LayoutParams) lp).setScrollFlags(
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                AppBarLayout appBar = getBinding().appBar;
                // The header's remembered state is restored, animating only when expanding.
                appBar.setExpanded(expandHeader, expandHeader);
            }
        }
    }

    /**
     * Sets the profile image as the toolbar logo once it is available and expands the header.
     */
    @CallbackKeep
    public void onProfileImage(boolean opaque) {
        // Acts only for an opaque image. The avatar's current drawable is reused as the toolbar
        // logo, and nothing happens if the drawable or the activity binding is null.
        if (opaque) {
            Drawable drawable = headerBinding.avatar.getDrawable();
            if (drawable != null) {
                final ActivityLayoutBinding binding = getBinding();
                if (binding != null) {
                    binding.collapsingToolbar.setLogo(drawable);
                    AppBarLayout appBar = binding.appBar;
                    // Remembered as expanded so later refreshHeader calls keep the header open.
                    expandHeader = true;
                    appBar.setExpanded(true, true);
                }
            }
        }
    }

    public void onMySharesClick(View v) {
        ActivityHelper.launchActivity(getActivity(), ActivityHelper.ActivityType.MyShares);
    }

    @CallbackKeep
    @Override
    public void onRefresh() {
        // Pull-to-refresh and requestUser share one path into ProfileTaskFragment, ending in
        // onFetchUser.
        requestUser();
    }

    public void requestUser() {
        ProfileTaskFragment.getOrCreate(getFragmentManager())
                .refreshCurrentUser(createCallback("onFetchUser"));
    }

    @CallbackKeep
    public void onFetchUser(DsApiResponse<DsApiUser> response) {
        // The refresh spinner stops on both success and failure.
        binding.refreshLayout.setRefreshing(false);

        if (DsApiUtilities.hasResult(response)) {
            final DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
            final DsApiUser user = currentUser.getUser();
            // Header and body are refilled from the DsApiCurrentUser singleton, not from the
            // response object.
            refreshHeader();
            binding.setUser(user);

            // Retrieve the latest profile image
            currentUser.setProfilePictureUrl(null);
            Picasso.with(getContext())
                    .load(currentUser.getProfilePictureUrl())
                    .into(headerBinding.avatar);

        } else if (!performRequest(false, null, createCallback("onRefresh"), response.error)) {
            // The toast shows only when performRequest returns false for the error; onRefresh is
            // passed to it as the callback.
            ViewUtils.showToast(getContext(),
                    ErrorUtils.getErrorMessageWithDefault(getContext(),
                            getString(R.string.profile_load_error_default),
                            new DsApiError[]{response.error}));
        }
    }

}
