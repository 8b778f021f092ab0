/*
 * Holds two layout values for grid adapters: the item height, where -1 means none has been set,
 * and the row count, which defaults to 0.
 */
package com.zallerex.littlereader.data_access_layer;

import android.widget.BaseAdapter;

public abstract class AdapterGrid extends BaseAdapter{
    private int _itemHeight = -1;
    private int _rowCount;

    public int getItemHeight(){
        return _itemHeight;
    }

    public void setItemHeight(int itemHeight){
        _itemHeight = itemHeight;
    }

    public int getRowCount() {
        return _rowCount;
    }

    public void setRowCount(int rowCount) {
        _rowCount = rowCount;
    }
}
