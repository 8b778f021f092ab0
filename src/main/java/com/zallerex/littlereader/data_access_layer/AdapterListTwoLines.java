/*
 * Shows rows of two text lines, each item an id paired with two strings. setItems replaces the
 * whole list and refreshes the view, and getItemId returns the item's id. The constructor flag
 * fixes the layout: the app's own two-line layout or the platform's simple_list_item_2.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListTwoLines extends BaseAdapter {

    private List<Pair<Integer, Pair<String, String>>> _items;
    private LayoutInflater _inflater;
    private boolean _isAdvancedLayout;

    /**
     * @param isAdvancedLayout - флаг, показывающий, подключать ли просвещенный layout, или обычный
     */
    public AdapterListTwoLines(Context context, boolean isAdvancedLayout) {

        super();
        _items = new ArrayList<Pair<Integer, Pair<String, String>>>();
        _inflater = LayoutInflater.from(context);
        this._isAdvancedLayout = isAdvancedLayout;
    }

    /**
     * загрузить список
     * @param items - пары, у которых первый элемент - id, а второй - пара строк,
     *         которые нужно вывести в два параллельных текстовых поля
     */
    public void setItems(List<Pair<Integer, Pair<String, String>>> items) {

        // The caller's list is held by reference, so later changes to it show up on the next
        // redraw.
        _items = items;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Pair<Integer, Pair<String, String>> getItem(int position) {

        if (_items.size() > position)
            return _items.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Unlike getItem, this has no bounds check; position must be in range.
        return _items.get(position).first;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Pair<Integer, Pair<String, String>> item = getItem(position);

        View rowView = null;

        if (item != null) {
            // A new row is inflated on every call because convertView is not reused; a missing
            // item returns null.
            rowView = _inflater.inflate(_isAdvancedLayout
                            ? R.layout.simple_list_item_two_lines
                            : android.R.layout.simple_list_item_2, null);

            TextView text1 = (TextView)rowView.findViewById(android.R.id.text1);
            TextView text2 = (TextView)rowView.findViewById(android.R.id.text2);

            text1.setText(item.second.first);
            text2.setText(item.second.second);
        }

        return rowView;
    }
}
