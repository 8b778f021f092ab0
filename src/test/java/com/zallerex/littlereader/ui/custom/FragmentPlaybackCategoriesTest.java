/*
 * Robolectric tests of the Categories tab of ActivityPlayback, found as FragmentPlaybackCategories
 * under CATEGORIES_TAG. Before each test, both databases are reset and a small library is
 * inserted: Animals holds Farm and the Cat preset, and Letters sits beside Animals. Then a user
 * setting is stored that the tests rely on to open the player on this tab. Grid and search
 * adapters fill asynchronously, so each check polls their counts through AppHost.runUntil, with up
 * to five seconds per wait.
 */
package com.zallerex.littlereader.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.AdapterCategory;
import com.zallerex.littlereader.data_access_layer.AdapterSearch;
import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbProductHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.intents.IntentCategoryDetails;
import com.zallerex.littlereader.intents.IntentPlayback;
import com.zallerex.littlereader.ui.activities.ActivityPlayback;
import com.zallerex.littlereaderandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The Categories tab of the lesson player (grid, tree, search, open product). */
@RunWith(AppTestRunner.class)
public class FragmentPlaybackCategoriesTest
{
	/**
	 * Row ids returned by the inserts in fillLibrary. The tests click and compare folders by these
	 * ids, because the ids depend on the freshly reset tables.
	 */
	private int _animals;
	private int _farm;

	@Before
	public void fillLibrary()
	{
		// The bundled empty library, as the first run's "Skip" leaves it.
		DbHelper.resetDb();
		DbProductHelper.resetDb();
		// Entries with parent -10 are the ones the tests expect at the grid's root: the Animals
		// folder and the Letters preset.
		_animals = folder(-10, "Animals");
		// Farm stays empty, so opening it later leaves only the up item and "download more", a
		// count of 2.
		_farm = folder(_animals, "Farm");
		// Cat is the only preset under Animals. The query "CA" must find exactly this one lesson
		// and not Letters.
		preset(_animals, "Cat");
		preset(-10, "Letters");
		// The player opens on the tab used last.
		SettingsHelper.getSettingsUser().setContentModePlayback(1, true);
	}

	/** Portrait: grid only, folders open in place, the folder is kept, search finds lessons and opens their details. */
	@Test
	public void browseRememberAndSearch()
	{
		// setup() takes the activity through create, start and resume, so the fragment's views
		// exist before they are looked up.
		ActivityController<ActivityPlayback> controller = Robolectric.buildActivity(ActivityPlayback.class).setup();
		FragmentPlaybackCategories fragment = fragment(controller.get());
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.treeView).getVisibility());
		GridView grid = (GridView) fragment.getView().findViewById(R.id.grid_courses);
		AdapterCategory adapter = (AdapterCategory) grid.getAdapter();
		// root: Animals, Letters, "download more"
		waitFor(adapter, 3);
		assertEquals("Animals", adapter.getItem(0).getName());

		// Position 0 is Animals, and its row id is passed as the clicked item's id.
		grid.performItemClick(null, 0, _animals);
		// "..." up, Farm, Cat, "download more"
		waitFor(adapter, 4);
		assertEquals("Farm", adapter.getItem(1).getName());
		assertEquals("Cat", adapter.getItem(2).getName());

		// The opened folder must be saved in the user settings by the time onPause returns.
		controller.pause();
		assertEquals(_animals, SettingsHelper.getSettingsUser().getFolderCategoriesId());
		controller.resume();

		// The expand and collapse handlers are called with a null MenuItem, so they must not read
		// the item.
		fragment.onMenuItemActionExpand(null);
		GridView searchGrid = (GridView) fragment.getView().findViewById(R.id.grid_search);
		assertEquals(View.VISIBLE, searchGrid.getVisibility());
		// The query is upper case and "Cat" is still expected, so the search has to match
		// regardless of case.
		fragment.onQueryTextChange("CA");
		final AdapterSearch found = (AdapterSearch) searchGrid.getAdapter();
		assertTrue(AppHost.runUntil(() -> found.getCount() == 1, 5000));
		assertEquals("Cat", found.getItem(0).getName());

		// The item id comes from the search adapter itself, as a real click would pass it.
		searchGrid.performItemClick(null, 0, found.getItemId(0));
		ShadowActivity.IntentForResult details = shadowOf(controller.get()).getNextStartedActivityForResult();
		// Lesson details are expected to be started for result with request code 10.
		assertEquals(10, details.requestCode);
		assertEquals("Cat", new IntentCategoryDetails(details.intent).getPresetName());
		// The parent name is the folder that holds the preset, not the root.
		assertEquals("Animals", new IntentCategoryDetails(details.intent).getParentName());

		fragment.onMenuItemActionCollapse(null);
		assertEquals(View.GONE, searchGrid.getVisibility());

		// Opening a product of another folder shows that folder.
		IntentPlayback open = new IntentPlayback();
		open.setTabTag(ActivityPlayback.CATEGORIES_TAG);
		open.setFolderId(_farm);
		// The new intent goes to the running activity. The grid must follow its folder id (Farm)
		// rather than the saved Animals.
		controller.newIntent(open.getRealIntent());
		// "..." up, "download more"
		waitFor(adapter, 2);
		assertEquals(_farm, adapter.getCurrentFolderId());
	}

	/** Landscape: the folder tree sits beside the grid, and a folder picked in the tree opens in the grid. */
	@Test
	@Config(qualifiers = "land")
	public void treeOpensFolderInGrid()
	{
		// The "land" qualifier selects the layout in which the tree is visible.
		ActivityPlayback activity = Robolectric.buildActivity(ActivityPlayback.class).setup().get();
		FragmentPlaybackCategories fragment = fragment(activity);
		ListView tree = (ListView) fragment.getView().findViewById(R.id.treeView);
		assertEquals(View.VISIBLE, tree.getVisibility());
		// Categories, Animals, Farm
		assertEquals(3, tree.getAdapter().getCount());
		AdapterCategory adapter = (AdapterCategory) ((GridView) fragment.getView().findViewById(R.id.grid_courses)).getAdapter();
		waitFor(adapter, 3);

		// Row 0 is the root, so row 1 is Animals.
		tree.performItemClick(null, 1, _animals);
		AppHost.pump();
		// no "up" item beside the tree: Farm, Cat, "download more"
		waitFor(adapter, 3);
		assertEquals(_animals, adapter.getCurrentFolderId());
		assertEquals("Farm", adapter.getItem(0).getName());
	}

	private static FragmentPlaybackCategories fragment(ActivityPlayback activity)
	{
		// Pumping first lets the activity's fragment transactions run, so findFragmentByTag does
		// not miss the fragment.
		AppHost.pump();
		return (FragmentPlaybackCategories) activity.getFragmentManager().findFragmentByTag(ActivityPlayback.CATEGORIES_TAG);
	}

	private static void waitFor(final AdapterCategory adapter, final int count)
	{
		assertTrue(AppHost.runUntil(() -> adapter.getCount() == count, 5000));
	}

	/**
	 * Inserts a category folder row and returns its row id, narrowed from the long that the insert
	 * returns.
	 */
	private static int folder(int parent, String name)
	{
		ContentValues values = new ContentValues();
		values.put("parent_id", parent);
		values.put("type", 4); // EFolderContent.CATEGORY
		values.put("name", name);
		return (int) DbHelper.insert("TFolders", null, values);
	}

	private static void preset(int parent, String name)
	{
		ContentValues values = new ContentValues();
		values.put("parent_id", parent);
		values.put("type", 3); // EPresetType.CATEGORY
		values.put("name", name);
		// The image name is derived from the preset name, for example "Cat.jpg".
		values.put("image", name + ".jpg");
		DbHelper.insert("TPresets", null, values);
	}
}
