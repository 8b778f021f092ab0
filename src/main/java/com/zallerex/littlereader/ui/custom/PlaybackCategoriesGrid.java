/*
 * Runs a category GridView through AdapterCategory and reports to the link, with sender "CatGrid",
 * when a folder is clicked or the adapter's path changes. The owner calls setView first, then
 * forwards lifecycle calls. On resume, the folder and scroll position are restored from the link
 * and settings; on pause they are saved back. _isPaused makes each save or restore run once for
 * each pause/resume pair.
 */
package com.zallerex.littlereader.ui.custom;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zallerex.littlereader.data_access_layer.AdapterCategory;
import com.zallerex.littlereader.data_access_layer.views.IViewNode;
import com.zallerex.littlereader.data_access_layer.views.TreeFolders;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.GridLayoutListener;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereaderandroid.R;

public class PlaybackCategoriesGrid implements AdapterView.OnItemClickListener,ISupportContent
{
	/**
	 * Sent as the sender name with every actionOccurred call from this grid.
	 */
	public static final String Tag = "CatGrid";
	
	/**
	 * Event codes for actionOccurred: a folder was clicked, or the adapter's path changed.
	 */
	public static final int ITEM_CLICKED = 1;
	public static final int FRAGMENT_PATH_CHANGED = 2;
	
	private final IFragmentCategoriesLink _link;
    private GridView _grid;
    private AdapterCategory _adapter;
    
    /**
     * Starts true so that the first onParentResume performs the restore.
     */
    private boolean _isPaused = true;

    public PlaybackCategoriesGrid(Activity activity, IFragmentCategoriesLink link)
    {
    	_link = link;
        _adapter = new AdapterCategory(activity, _link);
        // Every adapter data change is reported to the link as a path change.
        _adapter.registerDataSetObserver(new AdapterObserver());
    }

    public void setView(View view)
    {
        _adapter.setView(view);
        _grid = (GridView) view.findViewById(R.id.grid_courses);
        _grid.setOnItemClickListener(this);
        _grid.setAdapter(_adapter);
        _grid.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(_grid, _adapter));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) 
    {
    	// changePosition runs for every clicked item. Only ENTITY nodes whose base type is FOLDER
    	// then raise ITEM_CLICKED with the node id.
    	IViewNode node = _adapter.getItem(i);
        _adapter.changePosition(i);
        if (node.getType() == IViewNode.EType.ENTITY)
        {
            // Находим кликнутый объект
        	TreeFolders.ViewNode val = (TreeFolders.ViewNode) node;
            // проверяем является ли кликнуосй объект папкой
        	if (val.getBaseType() == Common.EType.FOLDER)
        	{
        		onItemClicked(node.getId());
        	}
        }
    }
    
    public void onParentPause()
    {
    	// Skips the save if already paused, so a second pause cannot overwrite the saved state.
    	if (!_isPaused)
    	{
    		_isPaused = true;
    		saveState();
    	}
    }

    public void onParentStop()
    {
    	if (_adapter != null)
    	{
			// Calls the adapter's cancel on every stop, independently of the pause flag.
			_adapter.cancel();
		}
    }

    public void onParentStart()
    {
    }

    /**
     * Uses _grid, so setView must have been called before the first resume.
     */
    public void onParentResume()
    {
    	if (_isPaused)
    	{
    		_isPaused = false;
    		// обновить допуск
        	_adapter.setAllowUp(_link.isPortraitOrientation());
    		// позиция и текущая папка
    		_adapter.setCurrentFolder(_link.getFolderId());
    		_grid.smoothScrollToPosition(SettingsHelper.getSettingsUtils().getScrollPositionCatsGrid());
    	}
    }
    
    /**
     * Saves the first visible position to settings and hands the current folder to the link;
     * onParentResume reads both back.
     */
    private void saveState()
    {
    	SettingsHelper.getSettingsUtils().setScrollPositionCatsGrid(_grid.getFirstVisiblePosition());
    	_link.setFolderId(_adapter.getCurrentFolderId());
    }

    private class AdapterObserver extends DataSetObserver
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            onPathChanged(_adapter.getPath());
        }
    }
    
    private void onPathChanged(String path)
    {
    	if (_link != null)
    	{
    		_link.actionOccurred(PlaybackCategoriesGrid.Tag, PlaybackCategoriesGrid.FRAGMENT_PATH_CHANGED, path);
    	}
    }
    
    private void onItemClicked(int id)
    {
    	if (_link != null)
    	{
    		_link.actionOccurred(PlaybackCategoriesGrid.Tag, PlaybackCategoriesGrid.ITEM_CLICKED, id);
    	}
    }

	/**
	 * Posted to the grid's queue, so the folder change runs on the UI thread after pending work.
	 */
	public void changeSelection(final int id)
	{
		_grid.post(new Runnable() {
			@Override
			public void run() {
				_adapter.setCurrentFolder(id);
			}
		});
	}

	@Override
	public void reloadContent()
	{
		// Caches are cleared before the folder is set again, so the folder's content is rebuilt
		// from the link's folder id.
		_adapter.resetCaches();
		_adapter.setCurrentFolder(_link.getFolderId());
	}

	public void onStatusUpdated() {
		_adapter.onStatusUpdated();
	}

	/**
	 * Ignores id and type; it only clears the adapter caches, when an adapter exists.
	 */
	@Override
	public void openProduct(int id, int type) {
		if(_adapter != null)
			_adapter.resetCaches();
	}
}
