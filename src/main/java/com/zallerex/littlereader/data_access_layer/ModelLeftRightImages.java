/*
 * Plain mutable holder that groups a left and a right bitmap with a text and an int id; it has no
 * logic beyond getters and setters.
 */
package com.zallerex.littlereader.data_access_layer;

import android.graphics.Bitmap;

public class ModelLeftRightImages {

    /**
     * Setters keep the passed Bitmap reference itself, so the holder shares it with the caller.
     */
    private Bitmap _imageLeft;
    private Bitmap _imageRight;
    private String _text;
    private int _id;

    public Bitmap getImageLeft() {
        return _imageLeft;
    }

    public void setImageLeft(Bitmap imageLeft) {
        this._imageLeft = imageLeft;
    }

    public Bitmap getImageRight() {
        return _imageRight;
    }

    public void setImageRight(Bitmap imageRight) {
        this._imageRight = imageRight;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id ) {
        this._id = id;
    }
}
