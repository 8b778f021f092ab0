/*
 * Shows a folder tree as a flat list. A preorder walk from the provider's root adds each node and
 * descends only into expanded nodes, or into every node during reload. _currentPosition tracks the
 * selected row and is found again by id whenever the list is rebuilt. The folder icon's listener
 * toggles expansion and rebuilds the list, while changeCurrent and restoreCurrent move the checked
 * row and scroll the owning ListView, so setParent must be called before either of them.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.littlereader.data_access_layer.views.IViewEntity;
import com.zallerex.littlereader.data_access_layer.views.IViewNode;
import com.zallerex.littlereader.data_access_layer.views.TreeFolders;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterTreeCategories extends AdapterItemAbstract
{
	private Context _context;
	private IFoldersProvider _foldersProvider;
	private final List<IViewNode> _items = new ArrayList<IViewNode>();
	private final LayoutInflater _layoutInflater;
	private ListView _parent;
	private final int _leftPadding;
	private int _currentPosition;

	public AdapterTreeCategories(Context context, IFoldersProvider foldersProvider)
	{
		_context = context;
		_foldersProvider = foldersProvider;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Indent per tree level is 15 dp converted to pixels, for example 30 px at density 2.0.
		_leftPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()));
	}

	public void setParent(ListView parent)
	{
		_parent = parent;
	}

	@Override
	public void reload(boolean canRefresh)
	{
		// Rebuilds when asked to, or when nothing has been loaded yet. It passes -10 as
		// openedNode, so _currentPosition changes only if some node has that id.
		if (canRefresh || _items.size() == 0)
			update(true, -10);
	}

	private void update(int openedNode)
	{
		update(false, openedNode);
	}

	private void update(boolean unfold, int openedNode)
	{
		_items.clear();
		updateRecursively(_foldersProvider.getTree().getRoot(), unfold, openedNode);
		notifyDataSetChanged();
	}

	private void updateRecursively(IViewEntity node, boolean unfold, int openedNode)
	{
		// Each parent is added before its children, so a parent always sits at a lower index;
		// changeCurrent depends on this when it scans backward.
		_items.add(node);
		if (node.getId() == openedNode)
			_currentPosition = _items.size() - 1;
		if (unfold || node.isExpanded())
		{
			List<IViewEntity> subnodes = node.getSubNodes();
			if (subnodes != null)
				for (IViewEntity subnode : subnodes)
					updateRecursively(subnode, unfold, openedNode);
		}
	}

	@Override
	public int getCount()
	{
		return _items.size();
	}

	@Override
	public IViewNode getItem(int position)
	{
		return position < _items.size() ? _items.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		IViewNode entity = getItem(position);
		return entity == null ? -1 : entity.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View listItem;

		if (convertView == null)
		{
			listItem = _layoutInflater.inflate(R.layout.tree_item_folder, parent, false);
		} else
		{
			listItem = convertView;
		}

		IViewNode entity = getItem(position);
		if (entity != null)
		{
			TextView textView = (TextView) listItem.findViewById(R.id.tree_item_text);
			ImageView imageView = (ImageView) listItem.findViewById(R.id.itemimg);

			IViewEntity ent = (IViewEntity) entity;
			int level = ent.getLevel();

			// The icon follows the expanded flag, and a new listener is attached on each bind so a
			// recycled row never keeps a stale position.
			Bitmap bmp = BitmapFactory.decodeResource(this._context.getResources(), (ent.isExpanded() ? R.drawable.icon_tree_folder_open : R.drawable.icon_tree_folder));
			imageView.setImageBitmap(bmp);
			imageView.setOnClickListener(new ExpandListener(listItem, position));

			// For example, level 2 at 30 px per level gives 60 px of left padding.
			listItem.setPadding(level * _leftPadding, 0, 0, 0);
			textView.setText(entity.getName());
		}

		return listItem;
	}

	public void onItemClick(int position)
	{
		_currentPosition = position;
	}

	private void ensureSelectionVisible(int position, int smoothDuration)
	{
		// Scrolls when the row lies at or beyond either visible edge, so a row exactly on the
		// first or last visible line is also scrolled.
		if (position <= _parent.getFirstVisiblePosition() || position >= _parent.getLastVisiblePosition())
		{
			if (smoothDuration > 0)
				_parent.smoothScrollToPositionFromTop(position, 0, smoothDuration);
			else
				_parent.setSelection(position);
		}
	}

	public void changeCurrent(int foldersId)
	{
		IViewNode viewEntity = getItem(_currentPosition);
		IViewEntity folderEntity = (IViewEntity) viewEntity;
		int newPosition = -1;
		// Passing the current folder's own id moves the selection up to its parent, which is found
		// by scanning backward through earlier rows.
		if (foldersId == folderEntity.getId())
		{
			int parentId  = folderEntity.getParentId();
			int iterator = _currentPosition;
			for(int i = iterator - 1; i >= 0; i--)
			{
				IViewNode entity = getItem(i);
				if (entity.getId() == parentId)
				{
					newPosition = i;
					break;			
				}
			}
		}
		else
		{
			// For any other id, the current folder is expanded and the list rebuilt around it, and
			// the target is then searched only among rows after the current one; if it isn't
			// found, nothing moves.
			if (!folderEntity.isExpanded())
			{
				folderEntity.setExpanded(true);
				update(folderEntity.getId());
			}

			int iterator = _currentPosition;
			for (int i = iterator + 1; i < _items.size(); i++)
			{
				// Rows are cast to TreeFolders.ViewNode here, so the provider's tree must supply
				// that type.
				TreeFolders.ViewNode entity = (TreeFolders.ViewNode) getItem(i);
				if (entity.getId() == foldersId)
				{
					newPosition = i;
					break;
				}
			}
		}
		
		if (newPosition >= 0)
			updatePosition(newPosition);
	}

	private void updatePosition(int position)
	{
		_currentPosition = position;
		ensureSelectionVisible(position, 700);
		_parent.setItemChecked(position, true);
	}

	public void restoreCurrent(int foldersId)
	{
		IViewEntity oldEntity = _foldersProvider.getTree().getById(foldersId);
		if (oldEntity == null)
		{
			_currentPosition = 0;
		} else
		{
			// If the folder exists but its row is hidden under a collapsed ancestor,
			// _currentPosition keeps its previous value.
			for (int i = 0; i < _items.size(); i++)
			{
				IViewNode entity = _items.get(i);
				if (entity.getId() == foldersId)
				{
					_currentPosition = i;
					break;
				}
			}
		}
		updatePosition(_currentPosition);		
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}
	
	private class ExpandListener implements View.OnClickListener
	{
		private final int _position;
		private final View _listItem;

		private ExpandListener(View listItem, int position)
		{
			_position = position;
			_listItem = listItem;
		}

		@Override
		public void onClick(View v)
		{
			IViewEntity entity = (IViewEntity) getItem(_position);
			if (entity.getBaseType() == Common.EType.FOLDER)
			{
				if (entity.hasChilds())
				{
					IViewEntity current = (IViewEntity) getItem(_currentPosition);
					int foldersId = -10;
					// When a folder other than the selected one is collapsed and the selected node
					// reports isParent for this row's id, the row is clicked first, so the
					// selection moves onto it before its subtree is hidden.
					if (entity.isExpanded() && _currentPosition != _position)
					{
						long id = getItemId(_position);
						if (current != null && current.isParent((int) id))
						{
							_parent.performItemClick(_listItem, _position, id);
						}
					}
					entity.setExpanded(!entity.isExpanded());
					if (current != null)
					{
						foldersId = current.getId();
					}
					// Rebuilds the list and finds the selected node's row again; -10 is used when
					// there is no selected node.
					update(foldersId);
				}
			}
		}
	}	
}
