/*
 * Describes a grid by rows and columns and picks a preset grid for a tile count and a screen
 * orientation. Presets are shared static instances; clone gives a separate copy of the same size.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.pm.ActivityInfo;

public class Layout
{
    static public final Layout Layout1x2 = new Layout(1,2);
    static public final Layout Layout2x1 = new Layout(2,1);
    static public final Layout Layout2x2 = new Layout(2,2);
    static public final Layout Layout2x3 = new Layout(2,3);
    static public final Layout Layout3x2 = new Layout(3,2);
    static public final Layout Layout2x4 = new Layout(2,4);
    static public final Layout Layout4x2 = new Layout(4,2);
    static public final Layout Layout3x3 = new Layout(3,3);

    private final int _rows;
    private final int _columns;

    public Layout (int rows, int columns)
    {
        this._rows = rows;
        this._columns = columns;
    }

    public int getRows()
    {
        return  _rows;
    }

    public int getColumns()
    {
        return _columns;
    }

    /**
     * Number of cells, e.g. 2 rows by 3 columns gives 6.
     */
    public int getLayoutNumber()
    {
        return this._rows * this._columns;
    }

    /**
     * Rows come first, so Layout2x3 gives "2x3".
     */
    public String getLayoutString()
    {
        return String.format("%sx%s", String.valueOf(this.getRows()), String.valueOf(this.getColumns()));
    }

    @Override
    public Layout clone()
    {
        return new Layout(this.getRows(), this.getColumns());
    }

    /**
     * Only counts 2, 4, 6, 8 and 9 have a grid; any other count, such as 3 or 5, returns null. For
     * 2, 6 and 8 portrait takes the variant with fewer rows, e.g. 8 gives 2x4, and any other
     * orientation value gets the swapped one, 4x2.
     */
    public static Layout getLayoutByCountByOrientation(int count, int orientation)
    {
        switch(count)
        {
            case 9:
            {
                return Layout.Layout3x3;
            }

            case 8:
            {
                return (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ? Layout.Layout2x4 : Layout.Layout4x2;
            }
            case 6:
            {
                return (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ? Layout.Layout2x3 : Layout.Layout3x2;
            }
            case 4:
            {
                return Layout.Layout2x2;
            }

            case 2:
            {
                return (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ? Layout.Layout1x2 : Layout.Layout2x1;
            }

            default:
                return null;
        }
    }
}
