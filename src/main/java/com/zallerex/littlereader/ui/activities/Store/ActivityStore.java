/*
 * Runs the store screen. The action bar's list-navigation spinner switches between tab views,
 * which are inflated on first use and cached in _tabs by spinner position. The selected tab is
 * tracked in the static _currentTabType as a detailed EStoreTabs value and turned into a spinner
 * index by getIndexByTabType. The start tab comes from the launch intent or saved state and is
 * selected again on each onResume. Losing the network opens a message screen and closes the store,
 * an account change reloads every cached tab, and the "UpdatesProductCountChanged" broadcast
 * rebuilds the spinner. Static helpers reach the live activity through _instance.
 */
package com.zallerex.littlereader.ui.activities.Store;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SAResponseBase;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.billing.BillingService;
import com.zallerex.littlereader.data_access_layer.AdapterSingleChoice;
import com.zallerex.littlereader.data_access_layer.AdapterSingleChoiceModel;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.AccountHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.NetworkStateReceiver;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.StringsHelper;
import com.zallerex.littlereader.help_classes.images_from_web.WebImagesCache;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActions;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActionsExtended;
import com.zallerex.littlereader.help_classes.store.ITabListener;
import com.zallerex.littlereader.intents.IntentServerMessage;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.ui.activities.ActivityAccountSettings;
import com.zallerex.littlereader.ui.activities.ActivityFlurry;
import com.zallerex.littlereader.ui.activities.ActivityServerMessage;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereader.ui.custom.Store.DialogView;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActivityStore extends ActivityFlurry implements ActionBar.OnNavigationListener,
        AdapterView.OnItemClickListener, AccountHelper.IAccountListener,
        NetworkStateReceiver.INetworkStateListener, ITabListener {
    /**
     * Bundle key for the current tab's numeric value; onRestoreInstanceState turns it back into a
     * type through EStoreTabs.fromInt.
     */
    private static final String TTabIndex = "TabIndex";
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no store activity is alive;
     * showActivityMessage and openActivity depend on that.
     */
    private static ActivityStore _instance;
    /**
     * Spinner index of the downloads tab; the sort menu item is enabled only while the current tab
     * maps to this index.
     */
    public static final int TAB_DOWNLOADS = 3;
    /**
     * Shared by both showActivityMessage overloads, so the _isShowed check and the launch happen
     * under one lock.
     */
    private static final Object _locker = new Object();
    private MenuItem _refreshMenuItem;
    private MenuItem _accountMenuItem;
    private MenuItem _sortingMenuItem;

    /**
     * Remembers the last progress request so onCreateOptionsMenu can apply it again if the menu is
     * built afterwards.
     */
    private boolean _isShowedProgress;
    /**
     * Null means no session is being timed; loggedStart sets it and loggedFinish clears it, so
     * each session logs one start and one stop.
     */
    private Date _dateStart;
    private BroadcastReceiver _storeReceiver;
    private ArrayAdapter<String> _spinnerAdapter;
    /**
     * One slot per spinner position, filled lazily in onNavigationItemSelected and reused on later
     * selections.
     */
    private IStoreFragmentActionsExtended[] _tabs = new IStoreFragmentActionsExtended[6];
    /**
     * Static and volatile, so the selection is shared by all instances and outlives activity
     * recreation; it holds the detailed type (e.g. Featured_Popular), not the spinner index.
     */
    private volatile static EStoreTabs _currentTabType;
    /**
     * refreshProgress removes the progress view only while this is zero.
     */
    private int _counterLoad = 0;
    private Dialog _dialog;
    /**
     * Set while the sort dialog is open, so repeated menu taps don't stack dialogs; the dialog's
     * cancel listener clears it.
     */
    private boolean _lockDialogSettings;

    /**
     * Acts on the application's current activity, which need not be this one. True clears
     * FLAG_KEEP_SCREEN_ON so the screen may sleep, false keeps it on, and with no current activity
     * nothing happens.
     */
    public static void setSleepMode(boolean isSleepEanbled) {
        Activity activity = ContextHelper.getApplication().getCurrentActivity();
        if (activity == null) return;
        if (isSleepEanbled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, so static helpers can reach this activity from here on.
        ActivityStore._instance = this;
        AccountHelper.syncAccount();
        // Must come before setSleepMode, which changes the window of the application's current
        // activity.
        ContextHelper.getApplication().setCurrentActivity(this);

        // Keeps the screen awake while product fetching is busy: isBusy() true becomes
        // setSleepMode(false), which adds FLAG_KEEP_SCREEN_ON.
        if (GettingProductsHelper.getInstance() != null) setSleepMode(!GettingProductsHelper.getInstance().isBusy());
        setContentView(R.layout.activity_store2);

        // Registered under this.toString(); onDestroy removes it with the same key.
        AccountHelper.addListener(this.toString(), this);
        // Must run before initActionBar, because setSpinnerAdapter reads _currentTabType through
        // getIndexByTabType, which switches on it.
        loadIntentData();

        initActionBar();
        attachReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing procedure handles the result first; only results it rejects go to the
        // default handling.
        if (!BillingService.getBillingProcedure().handleActivityResult(requestCode, resultCode, data, this)) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the enum's own value, not its ordinal. For example, Downloads_All is stored as 9.
        if (_currentTabType != null) outState.putInt(TTabIndex, _currentTabType.value);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(TTabIndex)) {
            // fromInt throws IllegalArgumentException for a value that matches no constant.
            _currentTabType = EStoreTabs.fromInt(savedInstanceState.getInt(TTabIndex));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_store_account:
                startActivity(new Intent(this, ActivityAccountSettings.class));
                break;
            case R.id.menu_store_refresh:
                // Refresh does nothing until a tab type is known.
                if (_currentTabType ==null) return true;
                // Sends the action to the cached view at the type's spinner index. For example,
                // Featured_Popular goes to slot 1; if that view was never created, nothing
                // happens.
                IStoreFragmentActions tab = _tabs[getIndexByTabType(_currentTabType)];
                if (tab != null) tab.actionMenuClicked(EStoreActionMenuType.Refresh);
                break;
            case R.id.menu_store_sorting:
                showSortModeSettings();
                break;
            case android.R.id.home:
                // loggedFinish runs before finish so up navigation still logs the session's total
                // time.
                loggedFinish();
                finish();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so network changes are heard only while the
        // activity is in the foreground.
        ContextHelper.getApplication().getNetworkStateReceiver().removeListener(this.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row position is saved as the sort mode. This works because the dialog lists
        // EStoreSortMode.values() in order and each value equals its ordinal, so the second row
        // saves 1, Alphabetical.
        SettingsHelper.getSettingsUtils().setStoreSortMode(position);
        pushSortChangedEvent();
        // cancel() runs the listener set in showSortModeSettings, which unlocks the dialog and
        // clears _dialog.
        if (_dialog != null) _dialog.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_products_item, menu);
        _sortingMenuItem = menu.findItem(R.id.menu_store_sorting);
        // Needs _currentTabType to be set, since getIndexByTabType switches on it. Outside the
        // downloads tab the item stays in the menu but is disabled and shows the blank drawable.
        _sortingMenuItem.setEnabled(getIndexByTabType(_currentTabType) == TAB_DOWNLOADS);
        _sortingMenuItem.setIcon(getIndexByTabType(_currentTabType) == TAB_DOWNLOADS ? getResources().getDrawable(R.drawable.ic_menu_store_sort) : getResources().getDrawable(R.drawable.empty));
        _accountMenuItem = menu.findItem(R.id.menu_store_account);
        _refreshMenuItem = menu.findItem(R.id.menu_store_refresh);
        // With the extended beta-API setting on, the refresh item gets the gray icon.
        if( SettingsHelper.getSettingsExtended().isExtSetUseBataApi() ) _refreshMenuItem.setIcon( getResources().getDrawable(R.drawable.refresh_gray ) );



        // These menu items did not exist during earlier progress or account changes, so their
        // state is applied again here.
        refreshProgress(_isShowedProgress);
        updateAccountIcon();
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long l_itemId) {
        // The store_content container holds only the selected tab's view, so it is emptied before
        // that view is added.
        ViewGroup view = (ViewGroup) findViewById(R.id.store_content);
        view.removeAllViews();

        // store prev selected tab listener
        if (_currentTabType != null) {
            // Detaches the previously shown tab, so only the visible tab reports tabChanged.
            IStoreFragmentActionsExtended tab = _tabs[getIndexByTabType(_currentTabType)];
            if (tab != null) tab.setTabListener(null);
        }

        if (itemPosition >= 0) {
            // The spinner position is used directly as the _tabs slot and the layout id (see
            // getTabResources).
            IStoreFragmentActionsExtended tab = _tabs[itemPosition];
            if (tab == null) {
                // The inflated layout root is cast to the tab interface and later to View, so each
                // tab layout's root must be both. onCreateView is called by hand because no
                // fragment manager runs it.
                tab = (IStoreFragmentActionsExtended) getLayoutInflater().inflate(getTabResources(itemPosition), null, true);
                tab.setTabListener(this);
                tab.onCreateView(getLayoutInflater(), view, null);
                _tabs[itemPosition] = tab;
            }

            tab.setTabListener(this);
            // Passes the detailed type in so the tab can open the right sub-tab, then takes back
            // whatever the tab reports as selected, if anything.
            tab.setCurrentTab(_currentTabType);
            EStoreTabs estoreTabs = tab.getSelectedTabType();
            if (estoreTabs != null) _currentTabType = estoreTabs;
            View displayedView = (View) tab;

            displayedView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            view.addView(displayedView);
        }

        // Last fallback, used only when nothing set a type: the position's default, e.g. 3 gives
        // Downloads_All.
        if (_currentTabType == null) _currentTabType = getTabTypeByIndex(itemPosition);

        // The menu may not be built yet; onCreateOptionsMenu applies the same enable and icon rule
        // later.
        if (_sortingMenuItem != null) {
            _sortingMenuItem.setEnabled(getIndexByTabType(_currentTabType) == TAB_DOWNLOADS);
            _sortingMenuItem.setIcon(getIndexByTabType(_currentTabType) == TAB_DOWNLOADS ? getResources().getDrawable(R.drawable.ic_menu_store_sort) : getResources().getDrawable(R.drawable.empty));
        }
        return true;
    }

    @Override
    public void tabChanged(EStoreTabs newTab) {
        // Called by the visible tab when its own sub-tab changes; null keeps the previous type.
        if (newTab != null) _currentTabType = newTab;
        if (_sortingMenuItem != null) {
            _sortingMenuItem.setEnabled(getIndexByTabType(_currentTabType) == TAB_DOWNLOADS);
            _sortingMenuItem.setIcon(getIndexByTabType(_currentTabType) == TAB_DOWNLOADS ? getResources().getDrawable(R.drawable.ic_menu_store_sort) : getResources().getDrawable(R.drawable.empty));
        }
    }

    @Override
    public void refreshProgress(boolean isShowed) {
        _isShowedProgress = isShowed;

        // Without braces, the else belongs to the inner if: the progress view is removed only when
        // isShowed is false and _counterLoad is 0. If the menu is not built yet, only
        // _isShowedProgress is updated.
        if (_refreshMenuItem != null)
            if (isShowed) _refreshMenuItem.setActionView(R.layout.layout_action_bar_progress);
            else if (_counterLoad == 0) _refreshMenuItem.setActionView(null); // if no other requests
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations: the account listener under the same key, the static
        // instance, and the broadcast receiver.
        AccountHelper.removeListener(this.toString());
        ActivityStore._instance = null;
        if (_storeReceiver != null) {
            unregisterReceiver(_storeReceiver);
            _storeReceiver = null;
        }
        WebImagesCache.reset();

        Log.v("LRT", "Destroy store");

        ContextHelper.getApplication().startNotifications();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentStore intentStore = new IntentStore(intent);

        // Same rules as loadIntentData, and the result is then shown in the spinner. For example,
        // with Courses current and a non-forced intent asking for Downloads_All, Courses stays
        // selected.
        if (_currentTabType == null || _currentTabType == EStoreTabs.Updates) _currentTabType = intentStore.getShowTab();
        if (intentStore.isShowForceUpdateTab()) _currentTabType = EStoreTabs.Updates;
        if (intentStore.isForce()) _currentTabType = intentStore.getShowTab();
        if (getActionBar() != null && _currentTabType != null) {
            getActionBar().setSelectedNavigationItem(getIndexByTabType(_currentTabType));
        }
    }

    @Override
    public void accountChanged(int newAccountID) {
        updateAccountIcon();
        // Every cached tab is reloaded, not just the visible one.
        reloadStoreContent();
    }

    private void reloadStoreContent() {
        for (int i = 0; i < _tabs.length; i++) {
            IStoreFragmentActionsExtended tab = _tabs[i];
            if (tab != null) tab.reloadAll();
        }
    }

    @Override
    public void networkStateChanged(boolean isNetworkAvailable) {
        // On loss of network the message screen is started and then the store closes; a restored
        // network needs no action.
        if (isNetworkAvailable == false) {
            showInternetNotAvailableMessage();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextHelper.getApplication().setCurrentActivity(this);
        // Checked on every resume; with no connection the store neither registers for network
        // changes nor starts session logging.
        if (!My.Device.isInternetAvailable()) {
            showInternetNotAvailableMessage();
            finish();
        } else {
            //register receiver
            ContextHelper.getApplication().getNetworkStateReceiver().addListener(this.toString(), this);

            loggedStart();
            // Selecting the spinner item goes through onNavigationItemSelected, which shows that
            // tab's view.
            updateSelection();
            AccountHelper.syncAccount();
            // Asked at most once: only while the prompt is not yet recorded as shown and the
            // account is not available.
            if (!SettingsHelper.getSettingsUtils().isShowedAccountAnswer() && AccountHelper.getAccountState() != AccountHelper.EAccountState.EAvailable)
                showDialogAccountAnswer();
        }
    }

    @Override
    public void onBackPressed() {
        loggedFinish();
        super.onBackPressed();
    }

    private void showDialogAccountAnswer() {
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        float textSize = getResources().getDimension(R.dimen.default_preference_text_size);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        message.setText(getResources().getString(R.string.ask_about_authentication));
        int padding = (int) getResources().getDimension(R.dimen.min_padding);
        message.setPadding(padding, padding, padding, padding);
        // The "no" button has no listener; the flag is still saved by the dismiss listener below,
        // so every way of closing the dialog records that it was shown.
        AlertDialog dialog = Dialogs.showAlertDialog(this, message, "", getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsHelper.getSettingsUtils().setShowedAccountAnswer(true);
                Intent intent = new Intent(ActivityStore.this, ActivityAccountSettings.class);
                intent.putExtra("account_launcher", "Store");
                ActivityStore.this.startActivity(intent);
                SettingsHelper.getSettingsUtils().setShowedAccountAnswer(true);
            }
        }, getString(R.string.no), null);

        // Touching outside does not close the dialog, so the user must answer.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SettingsHelper.getSettingsUtils().setShowedAccountAnswer(true);
            }
        });
    }

    private void loggedStart() {
        // The null guard stops repeated onResume calls from restarting the timer; only
        // loggedFinish resets it.
        if (_dateStart == null) {
            _dateStart = new Date();

            // Log flurry event (to monitor time)
            HashMap<String, String> lEvents = new HashMap<String, String>();
            lEvents.put("Account state", FlurryService.getAccountStateName(AccountHelper.getAccountState()));
            FlurryAgent.logEvent("Store started", lEvents);
        }
    }

    private void loggedFinish() {
        if (_dateStart != null) {
            HashMap<String, String> lEvents = new HashMap<String, String>();
            // FlurryService formats the time from _dateStart to now as the event's "Total time"
            // value.
            String totalTime = FlurryService.createFlurryEventDiffTimes(_dateStart, new Date());
            lEvents.put("Total time", totalTime);
            FlurryAgent.logEvent("Store stopped", lEvents);

            _dateStart = null;
        }
    }

    private void updateSelection() {
        // When getRequestDownloadValue() is 0 the spinner has no updates entry, so a remembered
        // Updates tab falls back to Lessons_Words; a missing type falls back the same way.
        if (_currentTabType == EStoreTabs.Updates) {
            if (SettingsHelper.getSettingsUtils().getRequestDownloadValue() == 0)
                _currentTabType = EStoreTabs.Lessons_Words;
        } else if (_currentTabType == null) _currentTabType = EStoreTabs.Lessons_Words;
        getActionBar().setSelectedNavigationItem(getIndexByTabType(_currentTabType));
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        IntentStore intentStore = new IntentStore(intent);
        // Select default tab
        if (_currentTabType == null || _currentTabType == EStoreTabs.Updates) _currentTabType = intentStore.getShowTab();
        if (intentStore.isShowForceUpdateTab()) _currentTabType = EStoreTabs.Updates;
        if (intentStore.isForce()) _currentTabType = intentStore.getShowTab();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The spinner replaces the title as the tab switcher, so the title and logo are hidden
            // and up navigation is turned on.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Builds the adapter without selecting an item; updateSelection in onResume does the
            // selecting.
            setSpinnerAdapter(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setLogo(null);
        }

    }

    private void attachReceiver() {
        // Safe to call more than once: only one receiver is ever registered.
        if (_storeReceiver != null) return;

        _storeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().compareTo("UpdatesProductCountChanged") == 0) {
                    // Rebuilds the spinner and selects an item; if the updates entry has just
                    // appeared, the Updates position is selected.
                    setSpinnerAdapter(true);
                }
            }
        };

        IntentFilter intentFilterUpdateStore = new IntentFilter("UpdatesProductCountChanged");
        registerReceiver(_storeReceiver, intentFilterUpdateStore);
    }

    /**
     * Several types share one spinner index: every Featured_* type maps to 1, every Lessons_* type
     * to 2 and both Downloads_* types to 3, while NotDefined falls to 0. The argument must not be
     * null, because switching on a null enum throws NullPointerException.
     */
    private int getIndexByTabType(EStoreTabs estoreTabs) {
        switch (estoreTabs) {
            case Courses:
                return 0;
            case Featured_Latest:
                return 1;
            case Lessons_Words:
                return 2;
            case Downloads_All:
                return TAB_DOWNLOADS;
            case Featured_Popular:
                return 1;
            case Updates:
                return 4;
            case Featured_Offers:
                return 1;
            case Downloads_Active:
                return 3;
            case Lessons_Phonics:
            case Lessons_Phrases:
            case Lessons_Stories:
            case Lessons_Other:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Picks one default type per spinner position, e.g. 1 gives Featured_Latest; any other
     * position gives Lessons_Words.
     */
    private EStoreTabs getTabTypeByIndex(int itemPosition) {
        switch (itemPosition) {
            case 0:
                return EStoreTabs.Courses;
            case 1:
                return EStoreTabs.Featured_Latest;
            case 2:
                return EStoreTabs.Lessons_Words;
            case 3:
                return EStoreTabs.Downloads_All;                // downloads
            case 4:
                return EStoreTabs.Updates;
        }
        return EStoreTabs.Lessons_Words;
    }

    ///////////////////////////////////////////////////
    // Actionbar spinner
    ///////////////////////////////////////////////////
    private void setSpinnerAdapter(boolean selectItem) {
        // With getRequestDownloadValue() equal to 0 the shorter list without updates is used, and
        // the adapter is rebuilt only if its size differs. Otherwise the full list is always
        // rebuilt with the count added to its last label: with a count of 3 it ends in "(3)". A
        // change in size from an existing adapter means the updates entry just appeared, so that
        // last position is selected.
        if (getActionBar() == null) return;
        int index;
        boolean selectUpdates = false;
        String[] list = null;
        if (SettingsHelper.getSettingsUtils().getRequestDownloadValue() == 0) {
            if (_spinnerAdapter == null || _spinnerAdapter.getCount() != getResources().getStringArray(R.array.store_menu_items_without_updates).length) {
                list = getResources().getStringArray(R.array.store_menu_items_without_updates);
            } else {
                return;
            }
        } else {
            list = getResources().getStringArray(R.array.store_menu_items);
            if (_spinnerAdapter != null) {
                if (_spinnerAdapter.getCount() != list.length) selectUpdates = true;
            }
            list[list.length - 1] = list[list.length - 1] + "(" + SettingsHelper.getSettingsUtils().getRequestDownloadValue() + ")";
        }

        if (selectUpdates) {
            index = list.length - 1;
        } else {
            index = getIndexByTabType(_currentTabType);
        }

        _spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        // Makes this activity the navigation listener, so selecting an item calls
        // onNavigationItemSelected.
        getActionBar().setListNavigationCallbacks(_spinnerAdapter, this);

        if (selectItem) {
            // An index past the list's end, such as Updates' 4 in the shorter list, falls back to
            // Lessons_Words' index 2.
            if (index >= list.length) index = getIndexByTabType(EStoreTabs.Lessons_Words);
            getActionBar().setSelectedNavigationItem(index);
        }
    }

    private void showInternetNotAvailableMessage() {
        IntentServerMessage message = new IntentServerMessage();
        message.setTextHeader(getString(R.string.no_internet_connection));
        message.setTextTitle(getString(R.string.cannot_connect_to_the_store));
        message.setTextSummary(getString(R.string.please_check_your_internet_connection_and_try_again_));
        message.setIsInternetAvailableMessage(true);
        // Only starts the message screen; callers finish the store themselves.
        startActivity(message.getRealIntent());
    }

    private void updateAccountIcon() {
        if (_accountMenuItem == null) return;

        AccountHelper.EAccountState accountState = AccountHelper.getAccountState();
        // Checked, not-available and any other account state each get their own icon.
        if (accountState == AccountHelper.EAccountState.EAvailable) {
            _accountMenuItem.setIcon(R.drawable.ic_menu_account_checked);
        } else if (accountState == AccountHelper.EAccountState.ENotAvailable) {
            _accountMenuItem.setIcon(R.drawable.ic_menu_account_notavailable);
        } else {
            _accountMenuItem.setIcon(R.drawable.ic_menu_account_notchecked);
        }
    }

    /**
     * Static, so non-UI code can pass a server response; nothing is shown when a message screen is
     * already up or the response is null.
     */
    public static void showActivityMessage(SAResponseBase response) {
        synchronized (_locker) {
            if (ActivityServerMessage._isShowed)
                return; // If has been already shown, then not show this dialog.

            if (response == null) return;
            // The inner overload locks the same object again, which is allowed because Java
            // monitors are reentrant.
            ActivityStore.showActivityMessage(
                    response.getServerMessage(),
                    response.getServerStatusDetails(),
                    response.getServerStatusButtonText(),
                    response.getServerStatusUrl(),
                    response.getServerStatusButton(),
                    response.getServerStatusHeader());
        }
    }

    public static void showActivityMessage(String textTitle, String textSummary, String textButton, String url, StoreCommon.EServerButtonStatus state, String textHeader) {
        synchronized (_locker) {
            if (ActivityServerMessage._isShowed)
                return; // If has been already shown, then not show this dialog.

            IntentServerMessage message = new IntentServerMessage();
            message.setTextTitle(textTitle);
            message.setTextSummary(textSummary);
            message.setTextButton(textButton);
            message.setUrlButtonAction(url);
            message.setStateButton(state);
            message.setTextHeader(textHeader);
            // FLAG_ACTIVITY_NEW_TASK is set because the launch comes from the application context,
            // not an activity; after the launch any live store activity is finished.
            message.getRealIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextHelper.getApplicationContext().startActivity(message.getRealIntent());

            if (ActivityStore._instance != null) {
                ActivityStore._instance.finish();
            }
        }
    }

    /**
     * Makes one row per sort mode in values() order and returns the index of the row whose value
     * matches the saved mode, or 0 if none does.
     */
    private Pair<ArrayList<AdapterSingleChoiceModel>, Integer> prepareArrayPresetSettings() {
        ArrayList<AdapterSingleChoiceModel> mDataModels = new ArrayList<AdapterSingleChoiceModel>();
        EStoreSortMode[] values = EStoreSortMode.values();

        int activeIndex = 0;
        for (int i = 0; i < values.length; i++) {
            EStoreSortMode mode = values[i];

            AdapterSingleChoiceModel item = new AdapterSingleChoiceModel();
            item.setTitle(StringsHelper.GetSortModeNormal(mode));
            mDataModels.add(item);

            if (mode.value == SettingsHelper.getSettingsUtils().getStoreSortMode()) activeIndex = i;
        }
        return new Pair<ArrayList<AdapterSingleChoiceModel>, Integer>(mDataModels, activeIndex);
    }

    private void pushSortChangedEvent() {
        // Sorting goes to the same cached tab slot that refresh uses.
        IStoreFragmentActions tab = _tabs[getIndexByTabType(_currentTabType)];
        if (tab != null) tab.actionMenuClicked(EStoreActionMenuType.Sort);
    }

    private void showSortModeSettings() {
        // Stays locked until the dialog is cancelled, including through onItemClick's cancel().
        if (_lockDialogSettings) return;
        _lockDialogSettings = true;
        _dialog = Dialogs.showAlertDialogCustom(this, prepareAlertDialogView());
        _dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ActivityStore.this._lockDialogSettings = false;
                // The reference is cleared, so a later onItemClick does not cancel a dialog that
                // is already closed.
                ActivityStore.this._dialog.dismiss();
                ActivityStore.this._dialog = null;
            }
        });
    }

    private DialogView prepareAlertDialogView() {
        DialogView result = new DialogView(this);
        Pair<ArrayList<AdapterSingleChoiceModel>, Integer> data = prepareArrayPresetSettings();
        result.setTitle(getApplicationContext().getString(R.string.sort_mode));
        result.addButton(1, "Cancel", null);
        result.setContentView(prepareContentList(data));
        return result;
    }

    private View prepareContentList(Pair<ArrayList<AdapterSingleChoiceModel>, Integer> data) {
        ListView result = new ListView(this);
        AdapterSingleChoice adapter = new AdapterSingleChoice(getApplicationContext());
        adapter.loadContent(data.first);
        result.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        result.setAdapter(adapter);
        // Checks the saved mode's row when the dialog opens.
        result.setItemChecked(data.second, true);
        result.setOnItemClickListener(this);
        return result;
    }

    public enum EStoreActionMenuType {
        Refresh,
        Sort
    }

    /**
     * Returns false when no store activity is alive, and the intent is not started.
     */
    public static boolean openActivity(Intent intent) {
        boolean result = false;
        if (_instance != null) {
            _instance.startActivity(intent);
            result = true;
        }
        return result;
    }

    /**
     * Maps a spinner position to its tab layout; 3 and any unlisted position get the downloads
     * layout.
     */
    private int getTabResources(int tabId) {
        switch (tabId) {
            case 0:
                return R.layout.store_fragment_courses;
            case 1:
                return R.layout.store_fragment_featured;
            case 2:
                return R.layout.store_fragment_lessons;
            case 3:
            default:
                return R.layout.store_fragment_downloads;
            case 4:
                return R.layout.store_fragment_updates;
        }
    }

    /**
     * Each constant carries its own value, which is what is saved and restored; since NotDefined
     * is -1, values do not equal ordinals.
     */
    @Common.EnumInfo(isInteger = true, isFlag = false)
    public enum EStoreTabs {
        NotDefined(-1),
        Courses(0),                            // 0
        Lessons_Words(1),                    // 1
        Lessons_Phonics(2),                    // 2
        Lessons_Phrases(3),                    // 3
        Lessons_Stories(4),                    // 4
        Lessons_Other(5),                    // 5
        Featured_Latest(6),                    // 6
        Featured_Popular(7),                // 7
        Downloads_Active(8),                // 8
        Downloads_All(9),                    // 9
        Updates(10),                        // 10
        Featured_Offers(11);

        public final int value;

        /**
         * Linear search on value; an unmatched value throws instead of returning null.
         */
        public static EStoreTabs fromInt(int value) {
            EStoreTabs result = null;
            for (EStoreTabs v : values()) {
                if (v.value == value) {
                    result = v;
                    break;
                }
            }
            if (result == null) {
                throw new IllegalArgumentException("EStoreTabs - fromInt");
            }
            return result;
        }

        private EStoreTabs(int value) {
            this.value = value;
        }
    }

    /**
     * Process-wide request state kept per tab name in a static map; a tab name never set reads as
     * 0.
     */
    public static class StoreRequestStateHelper {
        private static HashMap<String, Integer> _state = new HashMap<String, Integer>();

        public static void setState(String tab, int state) {
            _state.put(tab, state);
        }

        public static int getState(String tab) {
            Integer rez = _state.get(tab);
            if (rez == null) return 0;
            return rez;
        }
    }

    /**
     * Values equal ordinals (0 to 2), which is why onItemClick can save a row position directly as
     * the sort mode.
     */
    public enum EStoreSortMode {
        InstallDate(0), Alphabetical(1), Size(2);

        public final int value;

        private EStoreSortMode(int value) {
            this.value = value;
        }

        // Only Integer types
        public static EStoreSortMode fromInt(int value) {
            // Same lookup as EStoreTabs.fromInt: the first constant with a matching value, or
            // IllegalArgumentException if none matches.
            EStoreSortMode result = null;
            for (EStoreSortMode v : values()) {
                if (v.value == value) {
                    result = v;
                    break;
                }
            }
            if (result == null)
                throw new IllegalArgumentException("EStoreSortMode - fromInt");
            return result;
        }
    }
}
