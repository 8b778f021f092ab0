/*
 * Sizes a GridView once, on the first global layout pass where its width is known, picking a
 * column count from the width in dp and making the cells square. It then tells the adapter how
 * many items fill the visible height.
 */
package com.zallerex.littlereader.help_classes;

import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.zallerex.littlereader.data_access_layer.AdapterGrid;

public class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    private GridView _grid;
    private AdapterGrid _adapterGrid;
    private boolean isPrepared;
    
    /**
     * Converts pixels to dp: 1080 px at density 2.625 is about 411 dp, which is above 400, so 3
     * columns.
     */
    private int getItemsCountInLine(int gridWidth){
        float scale = ContextHelper.getApplicationContext().getResources().getDisplayMetrics().density;
        float dpi = gridWidth / scale;
        int inRow = 2;
        if (dpi > 800) inRow = 6;
        else if (dpi > 600) inRow = 4;
        else if (dpi > 400) inRow = 3;

        return inRow;  
    }
    
    public GridLayoutListener(GridView grid,AdapterGrid adapterGrid){
        _grid = grid;
        _adapterGrid = adapterGrid;
    }

    @Override
    public void onGlobalLayout()  {
        if (isPrepared) return;
        
        int inRow = getItemsCountInLine(_grid.getWidth());
        int columnWidth = _grid.getWidth() / inRow;
        // Before layout the width is 0, so the column width is 0; isPrepared stays false and the
        // next pass tries again, which also keeps the division below from dividing by zero.
        if (columnWidth > 0){
            _grid.setColumnWidth(columnWidth);
            
            if (_adapterGrid != null){
                // One extra row covers a partly visible row: height 1600 with 360 px columns gives
                // 4 + 1 = 5 rows, so 3 × 5 = 15 items.
                int rowCount = _grid.getHeight() / columnWidth + 1;
                _adapterGrid.setRowCount(inRow * rowCount);
                _adapterGrid.setItemHeight(columnWidth);
            }
            isPrepared = true;
        }
      }
}
