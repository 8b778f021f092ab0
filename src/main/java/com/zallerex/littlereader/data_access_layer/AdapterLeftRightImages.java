/*
 * Fills a list with rows that each show a text between an optional left image and an optional
 * right image. setItems replaces the data and refreshes the list. Each null part of an item is
 * hidden in its row.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterLeftRightImages extends BaseAdapter {
    private List<ModelLeftRightImages> _items = new ArrayList<ModelLeftRightImages>();
    private LayoutInflater _inflater;

    public AdapterLeftRightImages(Context context)
    {
        _inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ModelLeftRightImages> items){
        // Keeps the caller's list itself, not a copy, so later changes to it show on the next
        // refresh.
        _items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public ModelLeftRightImages getItem(int position) {
        // Positions past the end give null instead of throwing.
        if (_items.size() > position)
            return _items.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return _items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused; past the end of the
        // list no view is built and null is returned.
        ModelLeftRightImages item = getItem(position);
        View view = null;
        if (item != null) {
            view = _inflater.inflate(R.layout.layout_item_left_right_images, null);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            ImageView imgLeft = (ImageView) view.findViewById(R.id.imgLeft);
            ImageView imgRight = (ImageView) view.findViewById(R.id.imgRight);
            // Parts that are null are set to GONE, so the remaining parts take up the freed space.
            if (item.getImageLeft() != null) {
                imgLeft.setImageBitmap(item.getImageLeft());
            } else {
                imgLeft.setVisibility(View.GONE);
            }

            if (item.getImageRight() != null) {
                imgRight.setImageBitmap(item.getImageRight());
            } else {
                imgRight.setVisibility(View.GONE);
            }

            if (item.getText() != null) {
                textView.setText(item.getText());
            } else {
                textView.setVisibility(View.GONE);
            }


        }

        return view;
    }
}
