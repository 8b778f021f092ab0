/*
 * Shows a full-screen, JavaScript-enabled WebView that walks through a sequence of tour pages
 * chosen by a page index. The activity loads the page for the current index itself, but following
 * links is left to the WebView. A custom client watches each page start, classifies its URL and
 * reacts: it closes the tour, opens the about page in a separate browser screen, or moves the
 * index one step forward or back. The index lets a configuration change reload the page the user
 * had reached.
 */
package com.zallerex.littlereader.ui.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereaderandroid.R;

public class ActivityQuickTour extends ActivityFlurry {

    // controls
    private WebView _webView;

    /**
     * This is the index of the tour page being shown. It starts at 0 and only the client's Forward
     * and Backward cases change it.
     */
    private int _pageNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContextHelper.getApplication().setCurrentActivity(this);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // goto full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_quick_tour);

        _webView = (WebView) findViewById(R.id.webView);
        _webView.setWebViewClient(new WebViewClientCustom());
        _webView.setWebChromeClient(new WebChromeClient());
        _webView.getSettings().setJavaScriptEnabled(true);

        // The page index is turned into a URL by the helper, so index 0 opens the first tour page.
        _webView.loadUrl(UrlHelper.getQuickTourFile(_pageNum));
    }

    @Override
    protected void onResume() {
        super.onResume();

        ContextHelper.getApplication().setCurrentActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This reloads the page for the current index rather than restarting at page 0. For
        // example, after two Forward steps it reloads the page for index 2.
        _webView.loadUrl(UrlHelper.getQuickTourFile(_pageNum));
    }

    private class WebViewClientCustom extends WebViewClient {
        /**
         * Once the about screen has been launched, this flag makes every later page start be
         * ignored while the activity is finishing.
         */
        private boolean _isStartedNewActivity;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if(_isStartedNewActivity) {
                return;
            }

            UrlHelper.EWebActionType act = UrlHelper.checkUrl(url);

            // URLs that match none of the four cases are loaded normally with no side effect.
            if (act == UrlHelper.EWebActionType.Close) {
                finish();
                return;
            }

            if (act == UrlHelper.EWebActionType.About) {
                _isStartedNewActivity = true;

                IntentWebBrowser intent = new IntentWebBrowser();
                intent.setTitle(getString(R.string.about_little_reader));
                intent.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.About);
                startActivity(intent.getRealIntent());

                // Finishing after starting the browser screen removes the tour from the back
                // stack.
                finish();
                return;
            }

            if (act == UrlHelper.EWebActionType.Forward) {
                // The page itself still loads through the WebView, so the index is only kept in
                // step with it. For example, 0 becomes 1 on a Forward link, and a following
                // Backward link returns it to 0.
                _pageNum++;
                return;
            }

            if (act == UrlHelper.EWebActionType.Backward) {
                _pageNum--;
            }
        }
    }
}
