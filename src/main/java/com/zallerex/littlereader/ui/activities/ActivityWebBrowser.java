/*
 * Sets up a WebView with JavaScript on, a progress bar driven by the chrome client, and optional
 * back, forward and refresh buttons. It then loads the intent's url, or the special page when
 * there is none. WebViewClientCustom intercepts each link and sorts it by its UrlHelper kind. A
 * link either closes the screen, opens another screen, goes to an external browser, or loads here.
 * The back key walks the page history before leaving.
 */
package com.zallerex.littlereader.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.IntentHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereaderandroid.R;

/**
 * In-app browser. Shows the url of IntentWebBrowser, or else its special page, under the given
 * title; the navigation bar (back, forward, refresh) is hidden with nav_hide. Links carrying the
 * UrlHelper markers are handled as QuickTour does (close, about, quick tour, external browser).
 */
public class ActivityWebBrowser extends ActivityFlurry implements View.OnClickListener {

	/**
	 * Protected, so subclasses such as the news page can use the same view.
	 */
	protected WebView _webView;
	private ProgressBar _progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContextHelper.getApplication().setCurrentActivity(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_web_browser);

		IntentWebBrowser intent = new IntentWebBrowser(getIntent());

		String title = intent.getTitle();
		setTitle((title == null || title.isEmpty()) ? getString(R.string.app_name) : title);

		findViewById(R.id.pnlNavigation).setVisibility(intent.getNavHide() ? View.GONE : View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnForward).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);
		_progressBar = (ProgressBar) findViewById(R.id.prbWeb);

		_webView = (WebView) findViewById(R.id.webView);
		// Needed by pages that use JavaScript; the links they open still pass through
		// WebViewClientCustom.
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.setWebViewClient(new WebViewClientCustom());
		_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				_progressBar.setProgress(newProgress);
				// The bar hides once loading reports 100 and shows again when the next page
				// starts.
				_progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
			}
		});

		// An explicit url wins over the special page.
		String url = intent.getUrl();
		if (url == null || url.isEmpty())
			url = UrlHelper.getSpecialUrl(intent.getUrlSpecial());
		_webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContextHelper.getApplication().setCurrentActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				if (_webView.canGoBack())
					_webView.goBack();
				break;
			case R.id.btnForward:
				if (_webView.canGoForward())
					_webView.goForward();
				break;
			case R.id.btnRefresh:
				_webView.reload();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the page history first and leaves the screen at the first page.
		if (keyCode == KeyEvent.KEYCODE_BACK && _webView.canGoBack()) {
			_webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Lets the user open the url in a browser of their choice. It is started from the current
	 * activity, or from the application context when there is none.
	 */
	public static void showChooseExternalBrowser(String url) {
		// The current activity is the one set by the screens in onCreate and onResume; it can be
		// null, or an activity already closed.
		Context context = ContextHelper.getApplication().getCurrentActivity();
		if (context == null)
			context = ContextHelper.getApplicationContext();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.choose_browser));
		// NEW_TASK is needed when the chooser is started from the application context rather than
		// an activity.
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Reads the UrlHelper markers of each link; other links load in this view.
	 */
	private class WebViewClientCustom extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the url itself.
			switch (UrlHelper.checkUrl(url)) {
				case Close:
					finish();
					return true;
				case About:
					IntentWebBrowser about = new IntentWebBrowser();
					about.setTitle(getString(R.string.about_little_reader));
					about.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.About);
					startActivity(about.getRealIntent());
					return true;
				case QuickTour:
					startActivity(new Intent(ActivityWebBrowser.this, ActivityQuickTour.class));
					return true;
				case ExternalBrowser:
				case ExternalSilence:
					// The link is stripped of its parameters before the user picks a browser.
					showChooseExternalBrowser(UrlHelper.removeParams(url));
					return true;
				case YouTube:
					Intent youTube = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Returns true even when no app can open the link, so the page stays as it is.
					if (IntentHelper.isIntentAvailable(ActivityWebBrowser.this, youTube))
						startActivity(youTube);
					return true;
				default:
					// Links without a marker load in this WebView.
					return false;
			}
		}
	}
}
