/*
 * A line of TextWord items with a bounding rectangle. Words can be appended, inserted or removed,
 * and each of those edits clears the concatenated text cached in _lineValue. calculateTextLocation
 * places the words left to right inside the rect that setLineRect has set.
 */
package com.zallerex.littlereader.help_classes;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

public class TextLine {

    private Rect _lineRect = new Rect();

    public TextLine()
    {
        _items = new ArrayList<TextWord>();
    }

    public TextLine(TextLine item){
        // ArrayList.clone is shallow, so both lines share the same TextWord objects. The line rect
        // and cached text are not copied.
        _items = (ArrayList<TextWord>)item._items.clone();
    }

    public int getLength() {
        int tLen = 0;
        for (TextWord textWord : _items) {
            tLen += textWord.getValue().length();
        }

        return tLen;
    }

    public void setLineRect(int left, int top, int right, int bottom) {
        _lineRect.set(left, top, right, bottom);
    }

    public Rect get_lineRect() {
        return _lineRect;
    }

    public void calculateTextLocation(float textSize, Typeface typeface) {
        Paint mPaint = new Paint();
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(typeface);
        int currLeftPos = _lineRect.left;
        for (TextWord textWord : _items) {
            // Each word takes the line's top and bottom and its measured width truncated to int.
            // With left 10 and widths 30.7 and 20.2, the rects span 10–40 and 40–60.
            textWord.setTextRect(currLeftPos, _lineRect.top, (int)(currLeftPos + mPaint.measureText(textWord._value)), _lineRect.top + _lineRect.height());
            currLeftPos = (int)(currLeftPos + mPaint.measureText(textWord._value));
        }
    }

    private ArrayList<TextWord> _items;

    /**
     * Returns the live backing list, and edits made through it do not clear _lineValue.
     */
    public ArrayList<TextWord> getItems() {
        return _items;
    }

    public void appendText(TextWord text)
    {
        _items.add(text);
        _lineValue = null;
    }

    /**
     * Если необходимо вставить слово в посередине строки
     */
    public void appendText(int pos, TextWord text)
    {
        _items.add(pos, text);
        _lineValue = null;
    }

    public void removeText(TextWord text) {
        _items.remove(text);
        _lineValue = null;
    }

    private String _lineValue;

    public String getLineValue() {
        if(_lineValue == null) {
            _lineValue = "";
            for (TextWord textWord : _items) {
                _lineValue = _lineValue.concat(textWord.getValue());
            }
        }
        return _lineValue;
    }
}
