/*
 * Shows the category tree in a ListView through AdapterTreeCategories, which is loaded at
 * construction. Clicks update the adapter, then report the clicked item's id to the link with
 * sender "CatTree". Restoring the current folder and changing the selection are posted to the
 * list's queue, so setView must run before onResume or changeSelection.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallerex.littlereader.data_access_layer.AdapterTreeCategories;
import com.zallerex.littlereader.data_access_layer.views.IViewNode;
import com.zallerex.littlereaderandroid.R;

public class PlaybackCategoriesTree implements AdapterView.OnItemClickListener,ISupportContent
{
	public static final String Tag = "CatTree";
	public static final int ITEM_CLICKED = 1;
	
	private final IFragmentCategoriesLink _link;
	private final AdapterTreeCategories _adapter;
    private ListView _treeView;
    
    public PlaybackCategoriesTree(Context context, IFragmentCategoriesLink link)
    {
    	_link = link;
    	_adapter = new AdapterTreeCategories(context, _link);
    	// Initial load with false; reloadContent loads again with true.
    	_adapter.reload(false);
    }
    
    public void setView(View view)
    {
        _treeView = (ListView) view.findViewById(R.id.treeView);
        _treeView.setOnItemClickListener(this);
        _adapter.setParent(_treeView);
        _treeView.setAdapter(_adapter);
    }
    
    public void onResume()
    {
    	// Restores the link's current folder after pending list work, not during the resume call
    	// itself.
    	_treeView.post(new Runnable() {
			@Override
			public void run() {
				 _adapter.restoreCurrent(_link.getFolderId());    			
			}
		});
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) 
    {
    	// изменяем элемент дерева
        _adapter.onItemClick(i);
        // Передаем
        if (_link != null)
        {
        	// The item is read after the adapter handles the click, so the id comes from the
        	// adapter's updated state.
        	IViewNode item = _adapter.getItem(i);
        	_link.actionOccurred(PlaybackCategoriesTree.Tag, PlaybackCategoriesTree.ITEM_CLICKED, item.getId());
        }
    }
    
    public void changeSelection(final int id)
    {
    	_treeView.post(new Runnable() {
			@Override
			public void run() {
				changeSelectionInternal(id);
			}
		});
    }
    
    private void changeSelectionInternal(int id)
    {
    	_adapter.changeCurrent(id);
    }

	@Override
	public void reloadContent() 
	{
		_adapter.reload(true);
	}

	/**
	 * Opening a product has no effect on the tree.
	 */
	@Override
	public void openProduct(int id, int type) {
	}
}
