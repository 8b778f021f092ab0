/*
 * Hosts two action-bar tabs, a courses fragment and a categories fragment, and routes menu,
 * search, key and child-profile events to whichever one is current. Tab selection reaches
 * actionOccurred, which records _currentFragment and stores the mode in user settings;
 * openProduct, the search callbacks, the menu preparation and the auto-forward timer all read that
 * field. Menu actions that leave this screen first pass a parent gate dialog held in
 * _dialogParentAllGate, and most of them call loggedFinish before starting the next activity. A
 * broadcast receiver, registered in onResume and unregistered in onPause, reloads both fragments
 * when data changes. The session start time lives in _dateStart and survives recreation through
 * the saved state.
 */
package com.zallerex.littlereader.ui.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SearchView;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.entities.ChildProfile;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.help_classes.AdvancedTabListener;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.DateTimeHelper;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.intents.IntentCategoryDetails;
import com.zallerex.littlereader.intents.IntentChildProfile;
import com.zallerex.littlereader.intents.IntentPlayback;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.custom.ChildProfilesView;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereader.ui.custom.FragmentCourses;
import com.zallerex.littlereader.ui.custom.FragmentPlaybackCategories;
import com.zallerex.littlereader.ui.custom.ISupportContent;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity Playback
 * 
 */
public class ActivityPlayback extends ActivityFlurry implements
		AdvancedTabListener.ITabListener, 
		SearchView.OnQueryTextListener,
		MenuItem.OnActionExpandListener,
		ChildProfilesView.IChildProfilesDelegate {

	/**
	 * These strings are both the tab labels and the fragment-manager tags, so onCreate finds
	 * restored fragments by them and every tag comparison below decides which fragment
	 * _currentFragment holds.
	 */
	public final static String COURSES_TAG = "Courses";
	public static final String CATEGORIES_TAG = "Categories";
	/**
	 * These values are stored as the playback content mode and also used as tab indexes; the
	 * courses tab is added first, so index 0 matches TAB_COURSES.
	 */
	private final int TAB_CATEGORIES = 1;
	private final int TAB_COURSES = 0;
	/**
	 * Ids for menu items added in code rather than inflated; onMenuItemSelected dispatches on
	 * them.
	 */
	private final int MENU_AUTOFORWARD_DAYS = 103;
	private final int MENU_ABOUT = 101;
	private final int MENU_FORUM = 102;

	/**
	 * Fragment of the selected tab, assigned only in actionOccurred; it stays null until the first
	 * selection, which onPrepareOptionsMenu guards against.
	 */
	private Fragment _currentFragment;
	/**
	 * Created lazily by changeDayStart; autoforwardDaysStop cancels it and sets it back to null.
	 */
	private Timer _timerChangeDay;

	private MenuItem _searchMenuItem;
	private MenuItem _childItem;
	
	/**
	 * Non-null while a playback session is being timed; loggedStart sets it once and loggedFinish
	 * clears it after logging the duration.
	 */
	private Date _dateStart;
	private final static String DATE = "Date";
	private BroadcastListener _broadcastListener;
	
	/**
	 * Gate dialog currently on screen; while it is non-null no other gate opens, and its dismiss
	 * listener sets it back to null.
	 */
	private Dialog _dialogParentAllGate;
	/**
	 * Set when the gate is confirmed for child profiles and cleared only when the profiles view is
	 * cancelled, so repeated clicks cannot stack several views.
	 */
	private boolean _isLockChildDialog;
	
    private final String STARTED_EDIT_CHILD = "IsEditChildStarted";
    /**
     * Set before leaving for the child-profile editor and kept in the saved state, so onResume can
     * reopen the profiles dialog in edit mode when the user returns.
     */
    private boolean _isStartedChildEditMode;

    
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume keys on this screen adjust media volume rather than ringer volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ContextHelper.getApplication().setCurrentActivity(this);

		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_playback);
		// A fresh start builds the tabs with no fragments; after recreation, the fragments the
		// FragmentManager restored are found by tag and passed to the tab listeners.
		if (savedInstanceState == null) {
			initActionBar(null, null);
		} else {
			FragmentManager fm = getFragmentManager();
			Fragment newFragment = fm.findFragmentByTag(COURSES_TAG);
			Fragment secondFragment = fm.findFragmentByTag(CATEGORIES_TAG);
			initActionBar(newFragment, secondFragment);
		}
		
		// Created here but registered only in onResume, then the launch intent is handled the same
		// way onNewIntent handles later ones.
		_broadcastListener = new BroadcastListener();
		
		//open product
		openProduct(getIntent());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GettingProductsHelper.notificationReset();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The whole menu setup sits in a try with an empty catch, so any exception stops the
		// remaining steps silently while the method still returns true and the menu is shown.
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_topmenu, menu);
			// Forum and About are appended after the inflated items with orders 1 and 2.
			menu.add(0, MENU_FORUM, 1, getString(R.string.forum));
			menu.add(0, MENU_ABOUT, 2, getString(R.string.about));

			// set image and style for menu items
			MenuItem item = menu.findItem(R.id.menu_store);
			item.setIcon(R.drawable.ic_menu_download);

			item = menu.findItem(R.id.menu_settings);
			item.setIcon(R.drawable.ic_menu_settings);

			// Kept in a field so checkChildMenuItem can refresh its title and icon whenever the
			// current profile changes.
			_childItem = menu.findItem(R.id.menu_childprofile);
			_childItem.setIcon(R.drawable.ic_menu_childprofile);
			checkChildMenuItem();
			
			_searchMenuItem = menu.findItem(R.id.menu_search);
			// Search is visible only when the stored mode is categories; actionOccurred toggles it
			// afterwards on tab switches.
			_searchMenuItem.setVisible(SettingsHelper.getSettingsUser().getContentModePlayback() == TAB_CATEGORIES);
			// Expand and collapse come back to this activity and are forwarded to the categories
			// fragment.
			_searchMenuItem.setOnActionExpandListener(this);
			_searchMenuItem.setIcon(R.drawable.ic_menu_search);
			_searchMenuItem.setTitle(getString(R.string.search));
			SearchView searchView = (SearchView) _searchMenuItem.getActionView();

			// Get the SearchView and set the searchable configuration
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());

			// Initiate search bar View.
			ViewGroup searchPlate = (ViewGroup) searchView.findViewById(getResources().getIdentifier("android:id/search_plate", null,
					null));
			// The search plate is found through the framework's internal id name; if the lookup
			// fails, this line throws and the catch below skips the rest of the search setup.
			searchPlate.setBackgroundResource(R.drawable.texfield_search_view_holo_light);

			searchView.setSearchableInfo(searchableInfo);
			searchView.setOnQueryTextListener(this);
			
		} catch (Exception e) {
		}
		
		return true;
	}

	/**
	 * After the parent gate is confirmed, builds a ChildProfilesView inside an alert dialog, with
	 * isEditMode passed on as its show mode.
	 */
	private void showChildProfilesDialog(final boolean isEditMode) {
		if (_dialogParentAllGate != null) return;
		
		_dialogParentAllGate = Dialogs.showParentAllGate(ActivityPlayback.this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Guards against onClick firing again while a profiles view is already open.
				if (_isLockChildDialog) return;
				_isLockChildDialog = true;
				
				final ChildProfilesView view = new ChildProfilesView(ActivityPlayback.this);
				view.setParentDialog(Dialogs.showAlertDialog(ActivityPlayback.this, view, null, null, null, null, null));
				view.loadChilds();
				// With this activity as delegate, showActivityChildProfile and
				// currentProfileChanged are called back here.
				view.setChildProfilesDelegate(ActivityPlayback.this);
				view.setShowMode(isEditMode);
				
				// Only a cancel releases the lock, so the next gate confirmation can open a new
				// view.
				view.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						_isLockChildDialog = false;
					}
				});
			}
		});
        // Clearing the field on dismiss lets the next menu action open a gate again.
        _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_dialogParentAllGate = null;
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_FORUM:
			onClickMenuForum();
			return true;
		case MENU_ABOUT:
			onClickMenuAbout();
			return true;
		case MENU_AUTOFORWARD_DAYS:
			// Flips the stored flag, then retitles the item from the new value and starts or stops
			// the timer to match it.
			SettingsHelper.getSettingsUtils().setRunAutoforwardDays(!SettingsHelper.getSettingsUtils().isRunAutoforwardDays());
			item.setTitle(prepareAutoforwarDaysText());
			if (SettingsHelper.getSettingsUtils().isRunAutoforwardDays()) {
				changeDayStart();
			} else {
				autoforwardDaysStop();
			}
			return true;
		// The Up button ends session logging and closes this screen.
		case android.R.id.home:
			loggedFinish();
			finish();
			return true;
		case R.id.menu_store:
			onClickMenuStore();
			return true;
		case R.id.menu_settings:
			onClickMenuSettings();
			return true;
		case R.id.menu_childprofile:
			showChildProfilesDialog(false);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * The timer runs only when the flag is on, admin settings are enabled and the courses tab is
	 * current; _currentFragment must already be set here.
	 */
	private void checkToStartAutoforwardDays() {
		if (SettingsHelper.getSettingsUtils().isRunAutoforwardDays() && SettingsHelper.getSettingsExtended().isExtUseAdminSettings()
				&& _currentFragment.getTag().compareTo(COURSES_TAG) == 0) {
			changeDayStart();
		}
	}

	/**
	 * Schedules a one-shot task 3000 ms ahead; each run advances the courses fragment one day and
	 * schedules the next run, so after 9 s on the courses tab forceNextDay has been called three
	 * times. The task runs on the Timer thread, not the UI thread.
	 */
	private void changeDayStart() {
		if (_timerChangeDay == null) {
			_timerChangeDay = new Timer();
		}
		_timerChangeDay.schedule(new TimerTask() {
			
			@Override
			public void run() {
		        // If another tab is current when the task fires, the chain ends without
		        // rescheduling.
		        if (_currentFragment.getTag().compareTo(COURSES_TAG) == 0)
		        {
		        	((FragmentCourses)_currentFragment).forceNextDay();
		        	changeDayStart();
		        }
			}
		}, 3000);
		
	}
	
	/**
	 * Only the first call of a session logs the start, so repeated onResume calls do not reset the
	 * clock.
	 */
	private void loggedStart() {
		if (_dateStart == null) {
			_dateStart = new Date();
			FlurryAgent.logEvent("Playback started");
		}
	}
	
	/**
	 * Logs the time elapsed since _dateStart as "Total time" and then clears it, so a second call
	 * without a new start logs nothing.
	 */
	private void loggedFinish() {
		if (_dateStart != null) {
			String flurryTotalTime = FlurryService.createFlurryEventDiffTimes(_dateStart, new Date());
			Map<String, String> params = new HashMap<String, String>();
			params.put("Total time", flurryTotalTime);
			FlurryAgent.logEvent("Playback stopped", params);
			
			_dateStart = null;	
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the session start so the logged duration includes the time before recreation.
		if (savedInstanceState.containsKey(DATE)) {
			_dateStart = DateTimeHelper.stringToDate(savedInstanceState.getString(DATE));	
			}
        // getBoolean yields false when the key is missing.
        _isStartedChildEditMode = savedInstanceState.getBoolean(STARTED_EDIT_CHILD);
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putBoolean(STARTED_EDIT_CHILD, _isStartedChildEditMode);
		// The date is saved only while a session is active, matching the containsKey check on
		// restore.
		if (_dateStart != null) {
			outState.putString(DATE, DateTimeHelper.dateToString(_dateStart));
		}
	}
	
	private void autoforwardDaysStop() {
		if (_timerChangeDay != null) {
			// A cancelled Timer throws IllegalStateException on schedule, so the field is nulled
			// and changeDayStart builds a fresh one.
			_timerChangeDay.cancel();
			_timerChangeDay = null;
		}
	}

	private String prepareAutoforwarDaysText() {
		// The label names the action the next tap performs: while auto-forward runs it reads OFF.
		return SettingsHelper.getSettingsUtils().isRunAutoforwardDays() ? "(A) OFF - Auto-Forward Days" : "(A) ON - Auto-Forward Days";
	}


	private void initActionBar(Fragment newFragment, Fragment secondFragment) {
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayShowTitleEnabled(false);
		
		ActionBar.Tab tab;
		tab = bar.newTab().setText(COURSES_TAG);
		// Each listener receives its tag, fragment class, this activity as ITabListener, and any
		// fragment restored after recreation.
		tab.setTabListener(new AdvancedTabListener<FragmentCourses>(this, COURSES_TAG, FragmentCourses.class, this, newFragment));
		
		ActionBar.Tab tab2 = bar.newTab().setText(CATEGORIES_TAG);
		tab2.setTabListener(new AdvancedTabListener<FragmentPlaybackCategories>(this, CATEGORIES_TAG, FragmentPlaybackCategories.class, this, secondFragment));
		
		// The tab whose index equals the stored mode is added selected; mode 1 selects Categories
		// and mode 0 selects Courses.
		bar.addTab(tab, SettingsHelper.getSettingsUser().getContentModePlayback() == TAB_COURSES);
		bar.addTab(tab2, SettingsHelper.getSettingsUser().getContentModePlayback() == TAB_CATEGORIES);
		enableEmbeddedTabs(bar);
	}


	/**
	 * Forces embedded tabs on the regular action bar through reflection.
	 * 
	 * @param actionBarObj
	 *            The ActionBar object.
	 */
	private void enableEmbeddedTabs(Object actionBarObj) {
		try {
			// getDeclaredMethod only finds a method declared on the exact runtime class; any
			// failure is only logged and the tabs keep their default layout.
			Method m = actionBarObj.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
			m.setAccessible(true);
			m.invoke(actionBarObj, true);
		} catch (Exception e) {
			Log.e("TabPlayback", "Error marking actionbar embedded", e);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The activity is registered with the application both here and again below.
		ContextHelper.getApplication().setCurrentActivity(this);
		
		loggedStart();
		
		ContextHelper.getApplication().setCurrentActivity(this);
		// Registration here is paired with stop in onPause, so the receiver listens only while
		// this screen is in the foreground.
		_broadcastListener.start();
		// Restarts the auto-forward chain that onPause cancelled.
		checkToStartAutoforwardDays();
		
	    // When returning from the child-profile editor, the profiles dialog reopens in edit mode
	    // once.
	    if (_isStartedChildEditMode) {
	    	_isStartedChildEditMode = false;
			showChildProfilesDialog(true);
	    }

		// Refreshes the child item in case the profile changed while this screen was hidden.
		checkChildMenuItem();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openProduct(intent);
	}
	
	/**
	 * Acts only when the intent carries a tab tag; any tag other than Categories opens the courses
	 * tab.
	 */
	private void openProduct(Intent intent) {
		IntentPlayback intentPlayback = new IntentPlayback(intent);
		String tabTag = intentPlayback.getTabTag();
		if (tabTag != null) {
			//prepare data
			intentPlayback.setTabTag(null);
			int tabIndex = TAB_COURSES;
			if (tabTag.equals(CATEGORIES_TAG)) tabIndex = TAB_CATEGORIES;

			//open parent folder
			getActionBar().setSelectedNavigationItem(tabIndex);
			int childId = intentPlayback.getPresetId();
			ISupportContent supportContent = (ISupportContent)_currentFragment;
			supportContent.openProduct(intentPlayback.getFolderId(), childId);
			
			// show preset detail activity
			if (tabIndex != TAB_COURSES && childId > 0) {
				ProviderPreset providerPreset = new ProviderPreset();
				Preset preset = providerPreset.getById(childId, true);
				if (preset != null) {
					IntentCategoryDetails intentCategoryDetails = new IntentCategoryDetails();
					intentCategoryDetails.setPresetId(preset.getId());
					intentCategoryDetails.setPresetName(preset.getName());
					
					// The parent name is the folder's name when the parent folder exists;
					// otherwise it falls back to the categories string.
					int parentId = preset.getParentId();
					if (parentId > 0) {
						ProviderFolder providerFolder = new ProviderFolder();
						Folder folder = providerFolder.getById(parentId, true);
						if (folder == null) {
							intentCategoryDetails.setParentName(getString(R.string.categories)); 
						}
						else {
							// The content is opened a second time, this time with the parent
							// folder id.
							supportContent.openProduct(parentId, childId);
							intentCategoryDetails.setParentName(folder.getName());
						}
					}
					else 
						intentCategoryDetails.setParentName(getString(R.string.categories));
					
					// The preview path is the preset's image file name resolved inside the media
					// library folder.
					String imagePreview = new File(ContentManager.getMediaLibraryPath(), preset.getImage()).getAbsolutePath();
					intentCategoryDetails.setPresetImagePreview(imagePreview);
					
					// Request code 10; onActivityResult below checks for 10 in the result code,
					// not the request code.
					startActivityForResult(intentCategoryDetails.getRealIntent(), 10);
				}
			}
		}
	}

	private void checkChildMenuItem() {
		// Does nothing until onCreateOptionsMenu has stored the item.
		if (_childItem != null) {
			ChildProfile child = ChildProfileHelper.getCurrent();
			_childItem.setTitle(child.getChildName());
	   	 	// The helper returns either a Drawable or an Integer resource id; null leaves the
	   	 	// current icon in place.
	   	 	Object o = ImageHelper.getChildImageMenuIcon(child.getImage());
	   	 	if (o != null) {
	   	 		if (o instanceof Drawable)
	   	 			_childItem.setIcon((Drawable)o);
	   	 		else
	   	 			_childItem.setIcon((Integer)o);
	   	 	}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the receiver and stops the timer so no fragment calls occur while the screen
		// is paused.
		_broadcastListener.stop();
		autoforwardDaysStop();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		loggedFinish();
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the menu from showing until a tab has been selected.
		if (_currentFragment == null)
			return false;

		// The auto-forward item is present only on the courses tab with admin settings enabled; it
		// is added once and removed in every other case.
		if (_currentFragment.getTag().compareTo(COURSES_TAG) == 0 && SettingsHelper.getSettingsExtended().isExtUseAdminSettings()) {
			if (menu.findItem(MENU_AUTOFORWARD_DAYS) == null) {
				menu.add(0, MENU_AUTOFORWARD_DAYS, 3, prepareAutoforwarDaysText());
			}
		} else {
			if (_currentFragment.getTag().compareTo(COURSES_TAG) != 0 || !SettingsHelper.getSettingsExtended().isExtUseAdminSettings()) {
				if (menu.findItem(MENU_AUTOFORWARD_DAYS) != null) {
					menu.removeItem(MENU_AUTOFORWARD_DAYS);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see com.zallerex.littlereader.help_classes.AdvancedTabListener.ITabListener#actionOccurred(android.app.Fragment, int)
	 */
	@Override
	public boolean actionOccurred(Fragment fragment, int action) {
		// 1 = tab selected
		if (action == 1) {
			
			// Action 1 is tab selection; courses hides search and may start the timer, categories
			// shows search and stops it, and both return true.
			_currentFragment = fragment;
			if (fragment.getTag().compareTo(COURSES_TAG) == 0) {
				SettingsHelper.getSettingsUser().setContentModePlayback(TAB_COURSES, true);
				if (_searchMenuItem != null)
					_searchMenuItem.setVisible(false);
				
				checkToStartAutoforwardDays();
				return true;
			}
			if (fragment.getTag().compareTo(CATEGORIES_TAG) == 0) {
				SettingsHelper.getSettingsUser().setContentModePlayback(TAB_CATEGORIES, true);
				if (_searchMenuItem != null)
					_searchMenuItem.setVisible(true);
				
				autoforwardDaysStop();
				return true;
			}
		}

		// Other actions or unknown tags return false.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.SearchView.OnQueryTextListener#onQueryTextSubmit(java.lang.String)
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
        // Search events reach the fragment only while the categories tab is current; otherwise
        // false leaves them to default handling.
        if (_currentFragment == null || !CATEGORIES_TAG.equals(_currentFragment.getTag()))
            return false;
        
		return ((FragmentPlaybackCategories)_currentFragment).onQueryTextSubmit(query);
	}

	/* (non-Javadoc)
	 * @see android.widget.SearchView.OnQueryTextListener#onQueryTextChange(java.lang.String)
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
        if (_currentFragment == null || !CATEGORIES_TAG.equals(_currentFragment.getTag()))
            return false;
		
		return ((FragmentPlaybackCategories)_currentFragment).onQueryTextChange(newText);
	}

	/* (non-Javadoc)
	 * @see android.view.MenuItem.OnActionExpandListener#onMenuItemActionExpand(android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
        // Expand and collapse follow the same rule as the search callbacks above.
        if (_currentFragment == null || !CATEGORIES_TAG.equals(_currentFragment.getTag()))
            return false;
		
		return ((FragmentPlaybackCategories)_currentFragment).onMenuItemActionExpand(item);
	}

	/* (non-Javadoc)
	 * @see android.view.MenuItem.OnActionExpandListener#onMenuItemActionCollapse(android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
        if (_currentFragment == null || !CATEGORIES_TAG.equals(_currentFragment.getTag()))
            return false;
		
        return ((FragmentPlaybackCategories)_currentFragment).onMenuItemActionCollapse(item);
	}

	@Override
	public void showActivityChildProfile(boolean isAdding, int childProfileId) {
		// The flag makes onResume reopen the profiles dialog in edit mode after the editor
		// returns.
		_isStartedChildEditMode = true;
		loggedFinish();
		IntentChildProfile intentChildProfile = new IntentChildProfile();
		intentChildProfile.setEditMode(isAdding);
		intentChildProfile.setProfileId(childProfileId);
		startActivity(intentChildProfile.getRealIntent());
	}

	@Override
	public void currentProfileChanged(int currentProfileID) {
		// A profile switch refreshes the menu item and reloads both fragments.
		checkChildMenuItem();
		reloadContent();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        // The hardware menu key opens the settings gate instead of the options menu.
	        case KeyEvent.KEYCODE_MENU:
	        	onClickMenuSettings();
	            return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Triggered by result code 10 whatever the request code; the categories fragment refreshes
		// its status, then a "CurrentPreset" extra is selected in the courses fragment.
		if (resultCode == 10) {
			Fragment f = getFragmentManager().findFragmentByTag(CATEGORIES_TAG);
			if (f != null) {
				FragmentPlaybackCategories frag = (FragmentPlaybackCategories)f;
				frag.onStatusUpdated();
			}
			
			// data is dereferenced without a check, so a result of 10 must come with an intent.
			Bundle extras = data.getExtras();
			if (extras == null)
				return;
			
			if (extras.containsKey("CurrentPreset")) {
				int currentPresetId = extras.getInt("CurrentPreset");
				
				f = getFragmentManager().findFragmentByTag(COURSES_TAG);
				if (f != null) {
					FragmentCourses frag = (FragmentCourses)f;
					frag.selectItem(currentPresetId);
				}
			}
		}
	}

	/**
	 * Same gate pattern as the other menu actions: one gate at a time, with the session logged as
	 * finished before leaving.
	 */
	private void onClickMenuSettings() {
		if (_dialogParentAllGate != null) return;
		_dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				loggedFinish();
				Intent intent = new Intent(ActivityPlayback.this, ActivitySettings.class);
				startActivity(intent);
			}
		});
        _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_dialogParentAllGate = null;
			}
		});
	}

	protected void onClickMenuStore() {
		if (_dialogParentAllGate != null) return;
		
		_dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				loggedFinish();
				IntentStore intent = new IntentStore();
				// The store opens on its Courses tab when the playback mode is courses, otherwise
				// on Featured_Popular.
				ActivityStore.EStoreTabs tab = SettingsHelper.getSettingsUser().getContentModePlayback()==TAB_COURSES ? ActivityStore.EStoreTabs.Courses : ActivityStore.EStoreTabs.Featured_Popular;
				intent.setShowTab(tab, false);
				intent.setPrevActivity("activityMenuTop");
				startActivity(intent.getRealIntent());
			}
		});
        _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_dialogParentAllGate = null;
			}
		});
	}

	/**
	 * Opens the community forum in a browser after the parent gate.
	 */
	private void onClickMenuForum() {
		if (_dialogParentAllGate != null) return;
		_dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				loggedFinish();
				// The community address comes from UrlHelper and opens through ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelper.getSpecialUrl(UrlHelper.EHtmlSpecialUrl.Community)));
				startActivity(intent);
			}
		});
        _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_dialogParentAllGate = null;
			}
		});
	}

	private void onClickMenuAbout() {
		if (_dialogParentAllGate != null) return;		
		_dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				loggedFinish();
				IntentWebBrowser webBrowser = new IntentWebBrowser();
				webBrowser.setTitle(getString(R.string.about_little_reader));
				// About opens inside the app's own browser screen, using the special About
				// address.
				webBrowser.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.About);
				startActivity(webBrowser.getRealIntent());
			}
		});
        _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_dialogParentAllGate = null;
			}
		});
	}

	/**
	 * Asks each fragment that currently exists to reload; fragments not yet created are skipped.
	 */
	private void reloadContent() {
		FragmentManager fm = getFragmentManager();
		Fragment coursesFragment = fm.findFragmentByTag(COURSES_TAG);
		Fragment categoriesFragment = fm.findFragmentByTag(CATEGORIES_TAG);
		if (coursesFragment != null)
			((ISupportContent)coursesFragment).reloadContent();

		if (categoriesFragment != null)
			((ISupportContent)categoriesFragment).reloadContent();
	}

	public Date getDateStart() {
		return _dateStart;
	}
	/**
	 * Passing null makes the next loggedFinish log nothing.
	 */
	public void setDateStart(Date dateStart) {
		_dateStart = dateStart;
	}
	
	//***************************************************************************
	//** BroadcastListener
	//***************************************************************************
	private class BroadcastListener {
		private final BroadcastReceiver _receiver;
		private final IntentFilter _filter;
		
		private BroadcastListener() {
			_receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(android.content.Context context, Intent intent) {
					String action = intent.getAction();
					// Only these two actions trigger a reload, after which the sticky copy is
					// removed so later registrations do not receive it again.
					if (action.equals("DatabaseModified") || 
							action.equals("MediaChanged")) {
						reloadContent();
						removeStickyBroadcast(intent);
					}
				};
			};
			_filter = new IntentFilter();
			_filter.addAction("DatabaseModified");
			_filter.addAction("MediaChanged");
			_filter.addAction("BeforeDeleteProduct");
		}
		
		public void stop() {
			// unregisterReceiver throws if the receiver isn't registered, so start and stop must
			// alternate, as onResume and onPause make them.
			unregisterReceiver(_receiver);
		}
		public void start() {
			registerReceiver(_receiver, _filter);
		}
	}

}
