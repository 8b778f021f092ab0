/*
 * Wires the category grid, the optional folder tree and a lesson search grid into one fragment.
 * The fragment passes its lifecycle on to the grid. The grid and the tree report clicks and path
 * changes back through actionOccurred, where the fragment keeps the other view in step and stores
 * the chosen folder in the user settings. The folder tree is read lazily by getTree and shared by
 * both views and the search; reloadContent and openProduct drop it so the next call reads it
 * afresh. Search starts when the action item expands: it collects every folder id under the tree
 * root, loads their lessons once, and filters them for each query.
 */
package com.zallerex.littlereader.ui.custom;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zallerex.littlereader.data_access_layer.AdapterSearch;
import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.views.ITreeFolders;
import com.zallerex.littlereader.data_access_layer.views.IViewEntity;
import com.zallerex.littlereader.entities.IEntity;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.help_classes.GridLayoutListener;
import com.zallerex.littlereader.help_classes.SearchHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.intents.IntentCategoryDetails;
import com.zallerex.littlereaderandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The "Categories" tab of the lesson player: a grid of the current folder and, in landscape, the
 * folder tree beside it. The action bar search of the host activity is passed here and searches
 * the lessons of all categories.
 */
public class FragmentPlaybackCategories extends Fragment implements ISupportContent, SearchView.OnQueryTextListener,
		MenuItem.OnActionExpandListener, IFragmentCategoriesLink {

	/**
	 * Set in onCreateView; onActivityCreated looks up the tree view in it to decide whether a tree
	 * object is built.
	 */
	private View _rootView;
	private TextView _txtPath;
	private GridView _gridSearch;
	/**
	 * Null between onDestroyView and the next onActivityCreated, so calls that can come from the
	 * host activity check it first.
	 */
	private PlaybackCategoriesGrid _grid;
	/**
	 * Non-null only when the tree view is shown, and its nullness is what isPortraitOrientation
	 * reports.
	 */
	private PlaybackCategoriesTree _tree;
	/**
	 * Read from the database on first use and dropped when the content changes.
	 */
	private ITreeFolders _treeFolders;

	private AdapterSearch _adapterSearch;
	/**
	 * Non-null only while the search item is expanded; a null value also tells late search results
	 * to be dropped.
	 */
	private SearchHelper<IEntity> _searchHelper;

	public FragmentPlaybackCategories() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		_rootView = inflater.inflate(R.layout.fragment_playback_categories, container, false);
		_txtPath = (TextView) _rootView.findViewById(R.id.txtPath);
		_gridSearch = (GridView) _rootView.findViewById(R.id.grid_search);
		// The folder tree is shown beside the grid in landscape only; in portrait the grid has an
		// "up" item instead.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			_rootView.findViewById(R.id.treeView).setVisibility(View.GONE);
		return _rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The visibility set in onCreateView decides this, so the tree object exists exactly when
		// its view is shown.
		if (_rootView.findViewById(R.id.treeView).getVisibility() == View.VISIBLE) {
			_tree = new PlaybackCategoriesTree(getActivity(), this);
			_tree.setView(_rootView);
		}
		_grid = new PlaybackCategoriesGrid(getActivity(), this);
		_grid.setView(_rootView);

		_adapterSearch = new AdapterSearch(getActivity(), R.layout.layout_search_item);
		_gridSearch.setAdapter(_adapterSearch);
		// The listener gets both the search grid and its adapter, and runs on every layout pass of
		// that grid.
		_gridSearch.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(_gridSearch, _adapterSearch));
		_gridSearch.setOnItemClickListener(new SearchItemClickListener());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each lifecycle step goes to the grid; the tree only takes part in onResume.
		_grid.onParentStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		_grid.onParentResume();
		if (_tree != null)
			_tree.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		_grid.onParentPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		_grid.onParentStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A detached tab loses its views; new grid and tree objects are made when it is attached
		// again.
		_grid = null;
		_tree = null;
		_searchHelper = null;
	}

	//region -- IFragmentCategoriesLink
	@Override
	public synchronized ITreeFolders getTree() {
		// Synchronized together with dropTree, so a reset cannot interleave with the lazy read;
		// the first caller after a reset pays for the database query.
		if (_treeFolders == null)
			_treeFolders = new ProviderFolder().getFolders(ProviderFolder.getCategoriesRoot());
		return _treeFolders;
	}

	@Override
	public boolean isPortraitOrientation() {
		// Reads whether a tree was built rather than the current configuration, so the answer
		// matches the layout chosen when the view was created.
		return _tree == null;
	}

	@Override
	public int getFolderId() {
		// The current folder lives in the user settings rather than in the fragment, so it
		// outlasts the tab being detached.
		return SettingsHelper.getSettingsUser().getFolderCategoriesId();
	}

	@Override
	public void setFolderId(int folderId) {
		SettingsHelper.getSettingsUser().setFolderCategoriesId(folderId, true);
	}

	@Override
	public void actionOccurred(String tag, int actionId, Object value) {
		// The tag names the sender, and the value's type follows the action: an Integer folder id
		// for clicks and a String for path changes. The casts below rely on that pairing.
		if (PlaybackCategoriesGrid.Tag.equals(tag)) {
			if (actionId == PlaybackCategoriesGrid.ITEM_CLICKED) {
				// The grid has opened the folder itself; the tree follows it.
				if (_tree != null)
					_tree.changeSelection((Integer) value);
			} else if (actionId == PlaybackCategoriesGrid.FRAGMENT_PATH_CHANGED) {
				String path = (String) value;
				_txtPath.setText(path);
				// A null or empty path hides the label so it takes no space, rather than showing
				// an empty bar.
				_txtPath.setVisibility(path == null || path.isEmpty() ? View.GONE : View.VISIBLE);
			}
		} else if (PlaybackCategoriesTree.Tag.equals(tag)) {
			// Saves the chosen folder, then moves the grid; the tree is not told again because it
			// made the selection. The _grid check covers clicks arriving after onDestroyView.
			if (actionId == PlaybackCategoriesTree.ITEM_CLICKED && _grid != null) {
				int folderId = (Integer) value;
				setFolderId(folderId);
				_grid.changeSelection(folderId);
			}
		}
	}
	//endregion

	//region -- ISupportContent
	@Override
	public void reloadContent() {
		// The tree is dropped before the views reload, so they read the folder tree anew through
		// getTree instead of the old copy.
		dropTree();
		reloadViews();
	}

	/**
	 * Opens the folder of an installed product; the host activity opens the preset details.
	 */
	@Override
	public void openProduct(int folderId, int presetId) {
		// Dropped first for the same reason as in reloadContent. The folder is then stored, so
		// both views start from it.
		dropTree();
		setFolderId(folderId);
		if (_grid != null) {
			_grid.openProduct(folderId, presetId);
			_grid.changeSelection(folderId);
		}
		if (_tree != null) {
			_tree.openProduct(folderId, presetId);
			// reloadContent followed by onResume, the same pair that reloadViews uses for the
			// tree.
			_tree.reloadContent();
			_tree.onResume();
		}
	}
	//endregion

	/**
	 * Called when a lesson's details activity returns, as the lesson statuses may have changed.
	 */
	public void onStatusUpdated() {
		if (_grid != null)
			_grid.onStatusUpdated();
	}

	private synchronized void dropTree() {
		_treeFolders = null;
	}

	private void reloadViews() {
		if (_grid != null)
			_grid.reloadContent();
		if (_tree != null) {
			_tree.reloadContent();
			_tree.onResume();
		}
	}

	//region -- search
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Before onCreateView the search grid does not exist; returning false keeps the item from
		// expanding.
		if (_gridSearch == null)
			return false;

		// The lesson list is read once for each expansion, and every query filters that snapshot.
		// Lessons that change while searching show only after the search is collapsed and expanded
		// again.
		_searchHelper = new SearchHelper<IEntity>(getLessons());
		_searchHelper.setListener(new SearchListener());
		// Starts with an empty result grid and no query until the first text arrives.
		_adapterSearch.loadItems(new ArrayList<IEntity>(), null);
		_gridSearch.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		if (_gridSearch != null)
			_gridSearch.setVisibility(View.GONE);
		// Clearing the helper also makes SearchListener drop any result still pending.
		_searchHelper = null;
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (_searchHelper != null)
			_searchHelper.searchByQuery(query);
		// Handled here, so the search view does not send a search intent.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (_searchHelper != null)
			_searchHelper.searchByQuery(newText);
		return true;
	}

	/**
	 * The lessons of the categories root and of every category folder, by name.
	 */
	private List<IEntity> getLessons() {
		// Ids are collected depth-first, root first: a root 1 with children 2 (holding 4) and 3
		// gives [1, 2, 4, 3].
		List<Integer> ids = new ArrayList<Integer>();
		collectFolderIds(getTree().getRoot(), ids);
		int[] parentIds = new int[ids.size()];
		for (int i = 0; i < parentIds.length; i++)
			parentIds[i] = ids.get(i);

		// Copied into a fresh IEntity list because SearchHelper is typed on IEntity.
		return new ArrayList<IEntity>(new ProviderPreset().getByParent(true, ProviderEntity.ESorting.BY_NAME, parentIds));
	}

	private void collectFolderIds(IViewEntity node, List<Integer> ids) {
		// Walks the whole tree recursively; a null sub-node list marks a leaf.
		ids.add(node.getId());
		List<IViewEntity> subNodes = node.getSubNodes();
		if (subNodes != null)
			for (IViewEntity subNode : subNodes)
				collectFolderIds(subNode, ids);
	}

	private class SearchListener implements SearchHelper.ISearchListener<IEntity> {
		@Override
		public void queryComplete(final List<IEntity> result, final String query) {
			// Delayed results come on the search timer's thread.
			if (getActivity() == null)
				return;
			// The null check inside runs later, on the UI thread, so results for a search that was
			// closed in the meantime are thrown away.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_searchHelper != null)
						_adapterSearch.loadItems(result, query);
				}
			});
		}
	}

	/**
	 * A found lesson opens its details, as a lesson tapped in the grid does.
	 */
	private class SearchItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			IEntity item = _adapterSearch.getItem(position);
			// Only presets open details; any other entity in the results ignores the tap.
			if (!(item instanceof Preset))
				return;

			Preset preset = (Preset) item;
			IntentCategoryDetails intent = new IntentCategoryDetails();
			intent.setPresetId(preset.getId());
			intent.setPresetName(preset.getName());
			// The parent name comes from the cached tree. A folder that is not found and the
			// categories root both show the generic categories title.
			IViewEntity folder = getTree().getById(preset.getParentId());
			intent.setParentName((folder == null || folder.getId() == ProviderFolder.RootCategoryId)
					? getString(R.string.categories)
					: folder.getName());
			intent.setPresetImagePreview(new File(ContentManager.getMediaLibraryPath(), preset.getImage()).getPath());
			// Started through the activity with request code 10, so the result reaches the
			// activity, not this fragment.
			getActivity().startActivityForResult(intent.getRealIntent(), 10);
		}
	}
	//endregion
}
