/*
 * Carries the same extras as IntentWebBrowser, but the intent targets ActivityWebBrowserNews
 * instead.
 */
package com.zallerex.littlereader.intents;

import com.zallerex.littlereader.ui.activities.ActivityWebBrowserNews;

public class IntentWebBrowserNews extends IntentWebBrowser {
    protected Class getIntentClass(){
        return ActivityWebBrowserNews.class;
    }
}
