/*
 * Lists the accounts saved on the device, keeps their sphere names current and lets the user
 * switch, add or remove accounts. The fragment and its adapter share one `accounts` list, so names
 * written by the fragment and rows removed by it appear once the adapter is notified. Sphere names
 * come from `Caches` or are fetched through the retained `AccountsTaskFragment`, whose results
 * come back by name to `onSpheresTaskCompleted`. Removing an account first unregisters the device
 * in the background, then `onDeleteMobileDevice` drops the row and either exits to Main or
 * switches to a surviving account. Switching queues a `StartupJob` whose result arrives in
 * `onStartup`, which relaunches the app.
 */
package com.garlevio.android.voicestorm.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.StartupJob;
import com.garlevio.android.voicestorm.customviews.LinkButton;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.sage.voices.R;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows, manages and retrieves lists of Accounts.
 */
public class AccountsFragment extends HelperFragment {
  public static final String FRAGMENT_TAG = AccountsFragment.class.getSimpleName() + ".FRAGMENT_TAG";

  /**
   * Built in `onCreateView`; stays null if the layout has no recycler view, which is why the name
   * updaters check it.
   */
  private Adapter adapter;
  /**
   * Same list instance the adapter reads, so edits here (names, removals) change what the adapter
   * shows after a notify call.
   */
  private List<DsApiPersister.Account> accounts;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes this fragment from the app-wide target callback registry once it is destroyed.
    VoiceStormApp.getInstance().getTargetCallbackRegistry().unregister(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_accounts, container, false);
    assert view != null;
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.accounts);
    if (recyclerView != null) {
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      // Accounts and the current index are read from persisted storage each time the view is
      // built.
      accounts = DsApiPersister.getAccounts(getContext());
      adapter = new Adapter(accounts, DsApiPersister.getCurrentAccountIndex(getContext()), new Adapter.AccountActionListener() {
        @Override
        public void onSwitchAccount(int position) {
          FlurryEventEnum.DidSwitchAccount.log();
          switchAccount(position, false);
        }

        @Override
        public void onAddAccount() {
          FlurryEventEnum.DidAddAccount.log();
          addAccount();
        }

        // Removal of the account at `position`; the account argument is not used, only the
        // position goes on.
        @Override
        public void onRemoveAccount(int position, DsApiPersister.Account account) {
          FlurryEventEnum.DidRemoveAccount.log();
          transitionState(position);
        }
      });
      recyclerView.setAdapter(adapter);
    }
    return view;
  }

  /**
   * If there are any accounts (spheres) that we don't already have
   * names for, get those names from the server.
   * Accounts whose spheres are already cached get their names
   * updated from the cache.
   */
  public void syncSpheres() {
    // Example: accounts with spheres {1, 2, 3} and a fresh cache holding {2, 5} give missing {1,
    // 3}, fetched from the server, and overlap {2}, named from the cache. If the cache is stale,
    // `cachedIds` stays empty, so every sphere is fetched and nothing is read from the cache.
    Set<Long> accountIds = new HashSet<>();
    for (DsApiPersister.Account account : accounts) {
      accountIds.add(account.sphereId);
    }
    Set<Long> cachedIds = new HashSet<>();
    if (!Caches.isSpheresStale()) {
      cachedIds.addAll(Caches.getSpheres().keySet());
    }
    Set<Long> missingIds = new HashSet<>(accountIds);
    missingIds.removeAll(cachedIds);
    if (!missingIds.isEmpty()) {
      // We need an updated sphere list. Fetch the missing ones right now.
      AccountsTaskFragment accountsTaskFragment = AccountsTaskFragment.obtain(getFragmentManager());
      accountsTaskFragment.fetchSpheres(missingIds, createCallback("onSpheresTaskCompleted"));
    }
    // `accountIds` is reused here; after this it holds only the ids found in the cache.
    accountIds.retainAll(cachedIds);
    if (!accountIds.isEmpty()) {
      // There were some accounts that had already existed on disk and were in the cache.
      updateAccountNamesFromCache();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // The up arrow is offered only while a session is logged in, matching the activity's back
    // handling.
    boolean sessionActive = DsApiHelper.getInstance(getContext()).isLoggedIn();
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(sessionActive);

    // Runs on every resume, so names are refreshed after returning from login or another screen.
    syncSpheres();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_accounts, menu);
    getHelperActivity().applyMenuTint();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_accounts_edit:
        // Flips edit mode; the adapter redraws every row, including the add row, to show or hide
        // remove buttons.
        adapter.setEditing(!adapter.isEditing());
        break;
      case android.R.id.home:
        // Home goes to the Home activity only with a live session; otherwise the event falls
        // through to the superclass.
        if (DsApiHelper.getInstance(getContext()).isLoggedIn()) {
          ActivityHelper.launchActivity(getActivity(), ActivityHelper.ActivityType.Home);
          return true;
        }
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void addAccount() {
    // Go to the login activity
    Bundle args = BundleBuilder.fromPairs(new String[]{
            "com.garlevio.android.voicestorm.Title", getString(R.string.title_add_account)
    }).build();

    // Opens the login screen with a title extra so it reads as adding an account rather than
    // signing in.
    ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.Login, args);
  }

  /**
   * Kept for lookup by name because `onStartup` retries it through
   * `createCallback("switchAccount")`.
   */
  @CallbackKeep
  private void switchAccount(int position, boolean force) {
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    // Order matters: the language is reset and the new index persisted before the startup job is
    // queued, so the job runs against the newly chosen account.
    DsApiHelper.resetLanguage(getContext());
    DsApiPersister.setCurrentAccountIndex(getContext(), position);
    // The job calls back `onStartup` with `position` and `force` placed before its own results,
    // matching that method's parameter list.
    StartupJob job = new StartupJob(0, 0, TargetCallback.create(this, "onStartup").withArgs(position, force));
    VoiceStormApp.getInstance().getJobManager().addJobInBackground(job);
    // Shows the spinner on the selected row and makes rows unclickable until the app relaunches.
    adapter.setInProgress(true);
  }

  // Transition to a new state as a result of user action.
  private void transitionState(int position) {
    // Remembered before any change so the callback can work out which account to fall back to.
    int oldPosition = DsApiPersister.getCurrentAccountIndex(getContext());
    if (position != oldPosition) {
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      // When removing a row other than the current one, the session is reset and the removed row
      // becomes the persisted current account before the device is unregistered.
      DsApiHelper.reset(getContext());
      DsApiPersister.setCurrentAccountIndex(getContext(), position);
    }
    AccountsTaskFragment accountsTaskFragment = AccountsTaskFragment.obtain(getFragmentManager());
    // The bound `position` and `oldPosition` come first, followed by the task's result code and
    // response, giving the four parameters of `onDeleteMobileDevice`.
    accountsTaskFragment.unregisterMobileDevice(
        createCallback("onDeleteMobileDevice").setArgsAndReturn(position, oldPosition));
  }

  @CallbackKeep
  public void onDeleteMobileDevice(int position, int oldPosition, int resultCode, DsApiResponse<DsApiSuccess> deleteResponse) {

    // A toast appears only when the server gave no result, session restore reported a negative
    // code and a response object exists.
    if (!DsApiUtilities.hasResult(deleteResponse) && resultCode < 0 && deleteResponse != null) {
      ViewUtils.showToast(
          getContext(),
          ErrorUtils.getErrorMessageWithDefault(getContext(), null, new DsApiError[]{deleteResponse.error}));
    }

    // Even when the attempt to log in this user was unsuccessful,
    // we're still going to remove it from the list of accounts.
    // The user was trying to remove this account and we're just going to do it.
    int remainingAccounts = DsApiPersister.removeAccount(getContext(), position);
    // Determine new position to show as current.
    if (remainingAccounts == 0) {
      // It's the only account and it has been removed.
      DsApiPersister.clearCurrentAccountIndex(getContext());
      DsApiHelper.resetLanguage(getContext());
      ActivityHelper.launchActivity(getActivity(), ActivityHelper.ActivityType.Main);
    } else {
      // There are other accounts left.
      if (position == oldPosition) {
        // Move to position 0
        oldPosition = 0;
      } else if (position < oldPosition) {
        // Example: with current index 2, removing row 1 shifts the old current row up to index 1;
        // removing row 3 leaves it at 2.
        oldPosition--;
      }
      // `force` is true here, so after startup the Accounts screen is relaunched instead of Main.
      switchAccount(oldPosition, true);
    }
    // The list the adapter reads loses the row here and the adapter is notified of the removal.
    accounts.remove(position);
    adapter.notifyItemRemoved(position);
    // Only the field is updated; the selected row is redrawn by the spinner change in
    // `switchAccount` or by the relaunch.
    adapter.setSelectedPosition(oldPosition);
  }

  @CallbackKeep
  public void onStartup(int position, boolean force, long accountSphereId, DsApiHelper.InitAccountResult result) {
    // A login result of -4 hands the error to `performRequest`; the retry callback calls
    // `switchAccount` again with the same arguments.
    if (result.loginResult == -4) {
      // Report the error; the callback retries the switch.
      performRequest(false, null,
          createCallback("switchAccount").setArgsAndReturn(position, force),
          result.error);
    } else {
      // Leaves edit mode, then starts a fresh task that clears the back stack: Accounts after a
      // removal (`force`), otherwise Main.
      adapter.setEditing(false);
      ActivityHelper.ActivityType activityType = force ?
          ActivityHelper.ActivityType.Accounts : ActivityHelper.ActivityType.Main;

      ActivityHelper.launchActivityWithFlags(getActivity(), activityType,
          null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
  }

  /**
   * Called by name from `AccountsTaskFragment.fetchSpheres` with one response per requested
   * sphere, in completion order.
   */
  @CallbackKeep
  private void onSpheresTaskCompleted(List<DsApiResponse<DsApiAuthGetSphere>> responses) {
    for (DsApiResponse<DsApiAuthGetSphere> response : responses) {
      // Failed responses are skipped and stay out of the cache, so the next `syncSpheres` fetches
      // them again.
      if (DsApiUtilities.hasResult(response)) {
        Caches.putSphere(response.result);
        updateAccountName(response.result);
      }
    }
  }

  /**
   * Copies a cached name onto each account whose sphere is cached, only when the name is non-empty
   * and differs, and redraws only those rows.
   */
  private void updateAccountNamesFromCache() {
    Map<Long, DsApiAuthGetSphere> cache = Caches.getSpheres();
    for (int i = 0; i < accounts.size(); i++) {
      DsApiPersister.Account account = accounts.get(i);
      if (cache.containsKey(account.sphereId)) {
        DsApiAuthGetSphere sphere = cache.get(account.sphereId);
        if (sphere != null && !TextUtils.isEmpty(sphere.name) && !sphere.name.equals(account.sphereName)) {
          account.sphereName = sphere.name;
          if (adapter != null) {
            adapter.notifyItemChanged(i);
          }
        }
      }
    }
  }

  /**
   * Every account on the given sphere is checked, so several accounts sharing one sphere are all
   * renamed.
   */
  private void updateAccountName(DsApiAuthGetSphere sphere) {
    for (int i = 0; i < accounts.size(); i++) {
      DsApiPersister.Account account = accounts.get(i);
      if (sphere.id == account.sphereId) {
        if (!TextUtils.isEmpty(sphere.name) && !sphere.name.equals(account.sphereName)) {
          account.sphereName = sphere.name;
          if (adapter != null) {
            adapter.notifyItemChanged(i);
          }
        }
      }
    }
  }

  /**
   * Recycler view adapter for accounts.
   * <p/>
   * Chooses between two different layouts:
   * <ol>
   * <li>Shows a row for each user logged in with</li>
   * <li>Shows an "Add account" button</li>
   * </ol>
   * <p/>
   * In the first case, the current account is marked with a radio button.
   */
  private static class Adapter extends RecyclerView.Adapter {
    /**
     * Account rows fill positions 0 to size-1; the single command row sits at position
     * `accounts.size()`.
     */
    public static final int VIEW_TYPE_ACCOUNT = 0;
    public static final int VIEW_TYPE_COMMAND = 1;

    private List<DsApiPersister.Account> accounts;
    /**
     * Adapter position of the current account; drives the radio check and the spinner row.
     */
    private int selectedPosition;
    private boolean editing;
    /**
     * True while a switch is running; makes rows unclickable and hides the remove buttons.
     */
    private boolean inProgress;

    private AccountActionListener listener;


    public Adapter(List<DsApiPersister.Account> accounts, int initialIndex, AccountActionListener listener) {
      this.accounts = accounts;
      selectedPosition = initialIndex;
      this.listener = listener;
      editing = false;
      inProgress = false;
    }

    public boolean isEditing() {
      return editing;
    }

    public void setEditing(boolean editing) {
      if (this.editing != editing) {
        this.editing = editing;
        // The range includes the trailing add row so its clickability and colour follow edit mode
        // too.
        notifyItemRangeChanged(0, accounts.size() + 1);
      }
    }

    public void setInProgress(boolean inProgress) {
      if (this.inProgress != inProgress) {
        this.inProgress = inProgress;
        // Only the selected row is redrawn, swapping its radio for the progress bar.
        notifyItemChanged(selectedPosition);
      }
    }

    /**
     * Stores the index without a redraw; callers handle the refresh.
     */
    public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Stays null if the parent has no context or the view type is neither known type.
      RecyclerView.ViewHolder holder = null;
      Context context = parent.getContext();
      if (context != null) {
        switch (viewType) {
          case VIEW_TYPE_ACCOUNT:
            View accountItemView = LayoutInflater.from(context).inflate(R.layout.item_accounts, parent, false);
            holder = new ItemViewHolder(accountItemView);
            break;
          case VIEW_TYPE_COMMAND:
            // Both types use the same row layout; the command holder hides the user and right-hand
            // views.
            View commandView = LayoutInflater.from(context).inflate(R.layout.item_accounts, parent, false);
            holder = new CommandViewHolder(commandView);
            break;
        }
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Example: with two accounts, positions 0 and 1 bind accounts and position 2 binds the add
      // row.
      if (getItemViewType(position) == VIEW_TYPE_ACCOUNT) {
        ((ItemViewHolder) holder).bind(accounts.get(position));
      } else {
        ((CommandViewHolder) holder).bind();
      }
    }

    @Override
    public int getItemCount() {
      // Accounts list + "Add account" row.
      return accounts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
      // The view holder is addressed by adapter position.
      // - positions 0..accounts.size() - 1 are account rows.
      // - position accounts.size() is the command row.
      return position == accounts.size() ? VIEW_TYPE_COMMAND : VIEW_TYPE_ACCOUNT;
    }

    interface AccountActionListener {
      void onAddAccount();

      void onSwitchAccount(int position);

      void onRemoveAccount(int position, DsApiPersister.Account account);
    }

    /**
     * Display a row to "Add Account",
     */
    public class CommandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      View itemView;
      TextView titleView;

      CommandViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.itemView.setOnClickListener(this);
        // The sphere-name view of the shared layout is reused as the "Add account" title.
        titleView = (TextView) itemView.findViewById(R.id.item_account_sphere);
        if (titleView != null) {
          titleView.setText(R.string.account_add);
        }
        View userView = itemView.findViewById(R.id.item_account_user);
        if (userView != null) {
          userView.setVisibility(View.INVISIBLE);
        }
        View radioButton = itemView.findViewById(R.id.item_account_right);
        if (radioButton != null) {
          radioButton.setVisibility(View.GONE);
        }
      }

      void bind() {
        // Clicks are disabled while editing.
        itemView.setClickable(!editing);
        // A minor colour marks the add row as disabled during edit mode.
        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), editing ? R.color.app_fg_minor : R.color.app_fg));
      }

      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onAddAccount();
        }
      }
    }

    /**
     * Displays a row in the accounts list.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      /**
       * All the views are looked up once per holder; the radio and remove lookups are used without
       * null checks.
       */
      TextView sphereNameView, userNameView;
      RadioButton currentRadio;
      LinkButton removeButton;
      ProgressBar progressBar;
      ViewGroup itemView;

      ItemViewHolder(View itemView) {
        super(itemView);
        this.itemView = (ViewGroup) itemView;
        this.itemView.setOnClickListener(this);
        sphereNameView = (TextView) itemView.findViewById(R.id.item_account_sphere);
        userNameView = (TextView) itemView.findViewById(R.id.item_account_user);
        currentRadio = (RadioButton) itemView.findViewById(R.id.item_account_current);
        // radio is for display only; the entire row is clickable.
        currentRadio.setClickable(false);
        removeButton = (LinkButton) itemView.findViewById(R.id.item_account_remove);
        removeButton.setTextColor(ContextCompat.getColor(removeButton.getContext(), R.color.destructive_action));
        // Row clicks and the remove button share this holder's `onClick`, told apart by view id.
        removeButton.setOnClickListener(this);
        progressBar = (ProgressBar) itemView.findViewById(R.id.item_account_progress);
      }

      void bind(DsApiPersister.Account account) {
        sphereNameView.setText(account.sphereName);
        userNameView.setText(account.userName);

        // Rows are clickable unless editing or switching accounts.
        itemView.setClickable(!editing && !inProgress);
        // The "Remove" button is displayed while "editing".
        removeButton.setVisibility(editing && !inProgress ? View.VISIBLE : View.GONE);
        // The radio is hidden while editing, and on the current item while switching.
        currentRadio.setVisibility((editing || (getAdapterPosition() == selectedPosition && inProgress)) ? View.GONE : View.VISIBLE);
        // The progress view is shown next to the current item while in progress
        progressBar.setVisibility(!inProgress || getAdapterPosition() != selectedPosition ? View.GONE : View.VISIBLE);
        // Checked if it has a position of the "current" item.
        if (!editing) {
          // The checked state is left alone in edit mode, when the radio is hidden.
          currentRadio.setChecked(getAdapterPosition() == selectedPosition);
        }
      }

      /**
       * If editing, removes the account.
       * Otherwise, selects the account in the view.
       */
      @Override
      public void onClick(View view) {
        // In edit mode only the remove button acts; a row tap does nothing, and the row is made
        // unclickable in `bind` anyway.
        if (editing) {
          switch (view.getId()) {
            case R.id.item_account_remove:
              requestRemove();
              break;
          }
        } else {
          selectAccount();
        }
      }

      private void requestRemove() {
        int position = getAdapterPosition();
        if (listener != null) {
          // Uses the live adapter position so the right account is removed even after earlier
          // removals shifted rows.
          listener.onRemoveAccount(position, accounts.get(position));
        }
      }

      private void selectAccount() {
        // Checks the tapped radio right away, before the listener starts the switch.
        if (!currentRadio.isChecked()) {
          currentRadio.setChecked(true);
        }
        int changed = getAdapterPosition();
        if (changed != selectedPosition) {
          int previous = selectedPosition;
          // Redraws the previously selected row so its radio becomes unchecked.
          notifyItemChanged(previous);
        }
        selectedPosition = changed;
        if (listener != null) {
          listener.onSwitchAccount(selectedPosition);
        }
      }
    }
  }
}
