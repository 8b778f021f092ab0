/*
 * Binds a list of id, title and summary models to single-choice rows and inflates a new row on
 * each call. A row whose summary is null or empty hides the summary view and centers its title
 * vertically. loadContent must run before the list queries the adapter, because the item list
 * starts out null.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;

public class AdapterSingleChoice extends BaseAdapter
{
	private Context _context;
	private ArrayList<AdapterSingleChoiceModel> _items;
	
	public AdapterSingleChoice(Context _context)
	{
		this._context = _context;
	}
	
	public void loadContent(ArrayList<AdapterSingleChoiceModel> items)
	{
		this._items = items;
	}

	@Override
	public int getCount() {
		return this._items.size();
	}

	@Override
	public AdapterSingleChoiceModel getItem(int position) {
		return this._items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Positions at or past the end return -1 instead of throwing, unlike getItem.
		if (_items.size() > position)
			return this._items.get(position).getId();
		else
			return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AdapterSingleChoiceModel item =  this.getItem(position);
		if (item != null)
		{
			LayoutInflater inflater = LayoutInflater.from(_context);
			// A new row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.simple_list_item_single_choice_with_summary, null);
			
			TextView title = (TextView)view.findViewById(android.support.v4.R.id.title);
			title.setText(item.getTitle());
			
	    	TextView summary = (TextView)view.findViewById(R.id.summary);
	    	summary.setText(item.getSummary());
			
	    	// With the summary collapsed, the title is alone in the row, so it is centered
	    	// vertically to fill the height.
	    	if (item.getSummary() == null || item.getSummary().isEmpty())
	    	{
	    		title.setGravity(Gravity.CENTER_VERTICAL);
	    		summary.setVisibility(View.GONE);
	    	}
	    	
			return view;
		}
		else
			return null;
	}

}
