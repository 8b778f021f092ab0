/*
 * Represents one word entry of a product's details, with its title and per-word media counts, and
 * lets it be shown as a store cell. The title is fixed in the constructor and the counts are
 * filled in later through setters. As an IStoreCellItem it always reports the WordCell type and
 * empty strings for id and image URL.
 */
package com.zallerex.littlereader.StoreApi;

public class SAProductDetailsWord implements StoreCommon.IStoreCellItem{
    String _title;
    int _countOfAudio;
    int _countOfPAFiles;
    int _countOfPictures;
    int _countOfVideos;

    public String getTitle() {
        return _title;
    }
    public int getCountOfAudio() {
        return _countOfAudio;
    }

    public void setCountOfAudio(int _countOfAudio) {
        this._countOfAudio = _countOfAudio;
    }

    public int getCountOfPAFiles() {
        return _countOfPAFiles;
    }

    public void setCountOfPAFiles(int _countOfPAFiles) {
        this._countOfPAFiles = _countOfPAFiles;
    }

    public int getCountOfPictures() {
        return _countOfPictures;
    }

    public void setCountOfPictures(int _countOfPictures) {
        this._countOfPictures = _countOfPictures;
    }

    public int getCountOfVideos() {
        return _countOfVideos;
    }

    public void setCountOfVideos(int _countOfVideos) {
        this._countOfVideos = _countOfVideos;
    }

    public SAProductDetailsWord(String title ){
        _title =  title;
    }

    // interface IStoreCellItem
    @Override
    public StoreCommon.EStoreCellType itemType() { return StoreCommon.EStoreCellType.WordCell; }

    /**
     * Word entries have no id of their own, so an empty string is returned rather than null.
     */
    @Override
    public String getId() { return ""; }
    @Override
    public String getImageUrl() { return ""; }

    // end of interface IStoreCellItem
}
