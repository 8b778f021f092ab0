/*
 * Typed wrapper over an Intent aimed at ActivityWebBrowser that stores a URL, a special-URL enum,
 * a title and a navigation-hide flag as extras. Setters put each value into the wrapped intent and
 * getters read it back, falling back to null, None or false when the extra is missing.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.ui.activities.ActivityWebBrowser;

public class IntentWebBrowser extends AdvancedIntent {
    private final String URL = "url";
    private final String URL_SPECIAL = "url-special";
    private final String TITLE = "title";
    private final String NAVIGATION_HIDE = "nav_hide";

    public IntentWebBrowser(){
        super();
    }

    public IntentWebBrowser(Intent src){
        super(src);
    }

    protected Class getIntentClass(){
        return ActivityWebBrowser.class;
    }

    public void setUrl(String url) {
        intent().putExtra(URL, url);
    }
    public String getUrl() {
        return intent().getStringExtra(URL);
    }

    public void setUrlSpecial(UrlHelper.EHtmlSpecialUrl src) {
            intent().putExtra(URL_SPECIAL, src.value);
    }

    public UrlHelper.EHtmlSpecialUrl getUrlSpecial() {

        // The enum travels as its int value; a missing extra defaults to None's value before being
        // mapped back through fromInt.
        return UrlHelper.EHtmlSpecialUrl.fromInt( intent().getIntExtra(URL_SPECIAL, UrlHelper.EHtmlSpecialUrl.None.value));
    }

    public void setTitle(String title) {
        intent().putExtra(TITLE, title);
    }
    public String getTitle() { return intent().getStringExtra(TITLE); }

    public void setNavHide(boolean isHide) {
        intent().putExtra(NAVIGATION_HIDE, isHide);
    }
    public boolean getNavHide() { return intent().getBooleanExtra(NAVIGATION_HIDE, false); }

    @Override
    public String getAction(){
        return null;
    }
}
