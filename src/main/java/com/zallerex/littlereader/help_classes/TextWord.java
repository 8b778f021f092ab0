/*
 * Holds one word's text plus its drawing data: a color, a split-part number and the rect that
 * TextLine.calculateTextLocation fills in. TextLine reads _value and _textRect directly through
 * package access.
 */
package com.zallerex.littlereader.help_classes;

import android.graphics.Rect;

/**
 * отдельное слово и параметры слова
 */
public class TextWord {
    String _value;
    private int _textColor;
    private int _splitPartNum;

    Rect _textRect = new Rect();

    /**
     * Color and split-part number stay 0 with this constructor.
     */
    public TextWord(String value)
    {
        this._value = value;
    }
    public TextWord(String value, int splitPartNum){
        this._value = value;
        this._splitPartNum = splitPartNum;
    }

    public String getValue() {
        return _value;
    }

    /**
     * Changing the value does not clear the cached text of any TextLine that holds this word.
     */
    public void setValue(String value) {
        this._value = value;
    }

    public void setTextColor(int color) {
        _textColor = color;
    }

    public int get_textColor() {
        return _textColor;
    }


    public int getSplitPartNum() {
        return _splitPartNum;
    }

    public void setSplitPartNum(int splitPartNum) {
        this._splitPartNum = splitPartNum;
    }

    public void setTextRect(int left, int top, int right, int bottom) {
        _textRect.set(left, top, right, bottom);
    }

    public Rect getTextRect() {
        return _textRect;
    }
}
