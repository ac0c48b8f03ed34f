/*
 * Activity that owns the toolbar search box and tracks its text in searchText. onCreate restores
 * the text saved by onSaveInstanceState. setupSearchView, given the search menu item and a
 * SearchListener, tints the box, links it to the searchable configuration, re-expands it with any
 * restored text, and only then registers this activity for expand and query-text events. Typed
 * text is mirrored into searchText, and collapsing clears it and notifies the listener. An
 * ACTION_SEARCH intent received in onNewIntent logs a search event and passes its query to the
 * listener.
 */
package com.garlevio.android.voicestorm.feed;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.NavigationActivity;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.sage.voices.R;

public class HomeActivity extends NavigationActivity implements
  MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

  /**
   * Key for saving/restoring search related state.
   */
  private static final String SAVE_SEARCH_VIEW_TEXT = "SAVE_SEARCH_VIEW_TEXT";

  /**
   * Lets other screens read the live search text. Returns null for any activity that is not a
   * HomeActivity, and also when no text is held.
   */
  public static String getSearchText(HelperActivity activity) {
    if (activity instanceof HomeActivity) {
      HomeActivity homeActivity = (HomeActivity) activity;
      return homeActivity.searchText;
    }
    return null;
  }

  /**
   * Find the search query carried by a search intent.
   *
   * @param startingIntent the intent from which to retrieve the query
   * @return the search query, or `null` if the intent is not a search intent
   */
  public static String findNavigationIndex(Intent startingIntent) {
    // Any other action yields null, and so does an ACTION_SEARCH intent without a query extra.
    String index = null;
    if (Intent.ACTION_SEARCH.equals(startingIntent.getAction())) {
      String query = startingIntent.getStringExtra(SearchManager.QUERY);
      index = query;
    }
    return index;
  }

  /**
   * Set by setupSearchView and null before that, which is why the callbacks check it.
   */
  private SearchListener searchListener;

  private SearchView searchView;

  /**
   * Restored in onCreate, updated on each text change and cleared on collapse. Non-empty text
   * makes setupSearchView reopen the search box.
   */
  private String searchText;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(SAVE_SEARCH_VIEW_TEXT, searchText);
  }

  @Override
  protected int getTitleRes() {
    return R.string.app_name;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When this returns true, onCreate stops here, so state restore and tinting are skipped.
    if (getActivityHelper().exitToMainOnExpiredSession()) {
      return;
    }

    if (savedInstanceState != null) {
      searchText = savedInstanceState.getString(SAVE_SEARCH_VIEW_TEXT);
    }

    applyToolbarTint();
  }

  private MenuItem searchMenuItem;

  public void setupSearchView(MenuItem searchMenuItem, SearchListener searchListener) {
    searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
    this.searchListener = searchListener;

    this.searchMenuItem = searchMenuItem;
    // On a light primary color the plate gets a darkening background and the icon is tinted with
    // the inverse color; otherwise the plate gets a lightening background.
    View searchPlate = searchView.findViewById(R.id.search_plate);
    int primaryColor = VoiceStormApp.getPrimaryColor();
    if (Utilities.isLightColor(primaryColor)) {
      int inverseColor = getInverseColor();
      final android.graphics.drawable.Drawable searchIcon = DrawableCompat.wrap(searchMenuItem.getIcon());
      DrawableCompat.setTint(searchIcon, inverseColor);
      searchMenuItem.setIcon(searchIcon);
      searchPlate.setBackgroundResource(R.color.darken);
    } else {
      searchPlate.setBackgroundResource(R.color.lighten);
    }

    // With searchable info set, the SearchView sends a submitted query as an ACTION_SEARCH intent
    // to this component.
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
    searchView.setSearchableInfo(searchableInfo);

    // Reopens the search with the restored text. setQuery's false argument fills the box without
    // submitting.
    if (!TextUtils.isEmpty(searchText)) {
      MenuItemCompat.expandActionView(this.searchMenuItem);
      searchView.setQuery(searchText, false);
    }

    // The listeners are attached only after the restore above, so the programmatic expand and
    // setQuery reach neither onMenuItemActionExpand nor onQueryTextChange and cannot overwrite
    // searchText.
    MenuItemCompat.setOnActionExpandListener(this.searchMenuItem, this);
    searchView.setOnQueryTextListener(this);
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    return true;
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    // Clearing the text means a later save stores null, so the search stays closed after
    // recreation. Returning true lets the collapse proceed.
    searchText = null;
    if (null != searchListener) {
      searchListener.onSearchCollapsed();
    }
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Clearing focus hides the keyboard. Returning false leaves the submit to SearchView's default
    // handling.
    searchView.clearFocus();
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Every change replaces searchText, including clearing the box to an empty string.
    searchText = newText;
    return true;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String index = findNavigationIndex(intent);
    // Empty or null queries are ignored. A search is logged even when no listener is set yet.
    if (!TextUtils.isEmpty(index)) {
      FlurryEventEnum.DidSearch.log();
      if (searchListener != null) {
        searchListener.onSearchStart(index);
      }
    }
  }

  /**
   * Receives submitted queries from onNewIntent and collapse events from the search menu item.
   */
  interface SearchListener {
    void onSearchStart(String queryString);

    void onSearchCollapsed();
  }

}
