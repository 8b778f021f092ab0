/*
 * Carries one screenshot entry of a product's details, an image link, a video link and an integer
 * type, as plain settable fields with no validation.
 */
package com.zallerex.littlereader.StoreApi;

public class SAProductDetailsScreenShot {
    String _imageLink;
    String _videoLink;
    /**
     * Stored as a raw int; nothing here checks its range or ties it to which link is set.
     */
    int _type;

    public String getImageLink() {
        return _imageLink;
    }

    public void setImageLink(String _imageLink) {
        this._imageLink = _imageLink;
    }

    public String getVideoLink() {
        return _videoLink;
    }

    public void setVideoLink(String _videoLink) {
        this._videoLink = _videoLink;
    }

    public int getType() {
        return _type;
    }

    public void setType(int _type) {
        this._type = _type;
    }
}
