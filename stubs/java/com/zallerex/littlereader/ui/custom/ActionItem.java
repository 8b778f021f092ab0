// Stand-in for the QuickAction popup library's action item (ActionItem), written from the app's calls:
// an id, a title and an optional icon; a sticky item does not close the popup when clicked.
package com.zallerex.littlereader.ui.custom;

import android.graphics.drawable.Drawable;

public class ActionItem
{
	private final int _actionId;
	private final String _title;
	private final Drawable _icon;
	private boolean _sticky;

	public ActionItem(int actionId, String title)
	{
		this(actionId, title, null);
	}

	public ActionItem(int actionId, String title, Drawable icon)
	{
		_actionId = actionId;
		_title = title;
		_icon = icon;
	}

	public void setSticky(boolean sticky)
	{
		_sticky = sticky;
	}

	public boolean isSticky()
	{
		return _sticky;
	}

	public int getActionId()
	{
		return _actionId;
	}

	public String getTitle()
	{
		return _title;
	}

	public Drawable getIcon()
	{
		return _icon;
	}
}
