/*
 * Wraps an Intent that carries one image download request as extras: the URL, the target width and
 * height, and a caller key. getIntentClass points it at ServiceDownloadImage, and the service
 * rebuilds it from the received Intent to read the fields back.
 */
package com.zallerex.littlereader.help_classes.images_from_web;

import android.content.Intent;

import com.zallerex.littlereader.intents.AdvancedIntent;

public class IntentFetchImage extends AdvancedIntent {
    public final static String Action = "FetchImage";
    private static final String URL = "url";
    private static final String WIDTH = "w";
    private static final String HEIGHT = "h";
    private static final String WHAT = "key";

    public IntentFetchImage(Intent intent) {
        super(intent);
    }

    public IntentFetchImage() {}

    //region Overrided AdvancedIntent
    @Override
    protected Class getIntentClass() {
        return ServiceDownloadImage.class;
    }
    //endregion

    //region Getters and Setters
    public String getUrl()  {
        return getRealIntent().getStringExtra(URL);
    }
    public void setUrl(String url) {
        getRealIntent().putExtra(URL, url);
    }

    /**
     * Each int getter returns -1 when its extra is missing. WebImagesCache also sends -1 width and
     * height for an unscaled download.
     */
    public int getWidth() {
        return getRealIntent().getIntExtra(WIDTH, -1);
    }
    public void setWidth(int width) {
        getRealIntent().putExtra(WIDTH, width);
    }

    public int getHeight() {
        return getRealIntent().getIntExtra(HEIGHT, -1);
    }
    public void setHeight(int height) {
        getRealIntent().putExtra(HEIGHT, height);
    }

    public int getKey() {
        return getRealIntent().getIntExtra(WHAT, -1);
    }
    public void setKey(int key) {
        getRealIntent().putExtra(WHAT, key);
    }

    @Override
    public String getAction() {
        return Action;
    }
    //endregion
}
