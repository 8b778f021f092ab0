/*
 * Holds the detailed view of one product: media totals, the list of word entries, screenshot links
 * in a plain and a richer form, and web items as string pairs. Only the product id is passed in,
 * through the constructor to SAProductBase. Every other value is set afterwards through setters
 * and read back through getters, with no checks and no copying. Lists handed in are therefore
 * shared with the caller, and they stay null until set.
 */
package com.zallerex.littlereader.StoreApi;

import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedList;

public class SAProductDetails extends SAProductBase {

    /**
     * Totals for the whole product, kept apart from the per-word counts in SAProductDetailsWord;
     * nothing here sums those, so callers set both.
     */
    int _countOfPictures;
    int _countOfAudioFiles;
    int _countOfPAFiles;
    int _countOfWords;
    int _countOfVideos;
    /**
     * Plain link strings; _screenShotsUrlsAdv holds the richer entries, and the two lists are set
     * independently of each other.
     */
    ArrayList<String> _screenShotsUrls;
    LinkedList<SAProductDetailsWord> _words;
    ArrayList<SAProductDetailsScreenShot> _screenShotsUrlsAdv;
    /**
     * The roles of the two strings in each Pair are decided by whoever fills the list; nothing
     * here reads them.
     */
    ArrayList<Pair<String,String>> _webItems;

    public SAProductDetails(String productId){
        super(productId);
    }

    public ArrayList<String> getScreenShotsUrls() {
        return _screenShotsUrls;
    }

    public void setScreenShotsUrls(ArrayList<String> _screenShotsUrls) {
        this._screenShotsUrls = _screenShotsUrls;
    }

    public ArrayList<SAProductDetailsScreenShot> getScreenShotsUrlsAdv() {
        return _screenShotsUrlsAdv;
    }

    public void setScreenShotsUrlsAdv(ArrayList<SAProductDetailsScreenShot> _screenShotsUrlsAdv) {
        this._screenShotsUrlsAdv = _screenShotsUrlsAdv;
    }

    public LinkedList<SAProductDetailsWord> getWords() {
        return _words;
    }

    public void setWords(LinkedList<SAProductDetailsWord> _words) {
        this._words = _words;
    }

    public ArrayList<Pair<String, String>> getWebItems() {
        return _webItems;
    }

    public void setWebItems(ArrayList<Pair<String, String>> webItems) {
        this._webItems = webItems;
    }

    public int getCountOfWords() {
        return _countOfWords;
    }

    public void setCountOfWords(int _countOfWords) {
        this._countOfWords = _countOfWords;
    }

    public int getCountOfAudioFiles() {
        return _countOfAudioFiles;
    }

    public void setCountOfAudioFiles(int _countOfAudioFiles) {
        this._countOfAudioFiles = _countOfAudioFiles;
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
}
