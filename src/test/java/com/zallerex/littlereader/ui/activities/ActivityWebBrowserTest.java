/*
 * Builds ActivityWebBrowser and ActivityWebBrowserNews from the app's Intent wrappers and checks
 * what the WebView loads through its shadow. It also calls the screen's WebViewClient directly to
 * see how it treats marked links. The news test sets the news count and flags through
 * SettingsHelper before the build and reads them back afterwards.
 */
package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.intents.IntentWebBrowserNews;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The in-app browser and the news page. */
@RunWith(AppTestRunner.class)
public class ActivityWebBrowserTest
{
	/** A special page loads under its title; marked links go to an outside browser or close the screen. */
	@Test
	public void showsPageAndHandlesMarkedLinks()
	{
		IntentWebBrowser about = new IntentWebBrowser();
		about.setTitle("About");
		// A special url id instead of a plain url; the check below compares against what UrlHelper
		// maps it to.
		about.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.About);
		ActivityWebBrowser activity = Robolectric.buildActivity(ActivityWebBrowser.class, about.getRealIntent()).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals(UrlHelper.getSpecialUrl(UrlHelper.EHtmlSpecialUrl.About), shadowOf(webView).getLastLoadedUrl());
		assertEquals("About", activity.getTitle().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pnlNavigation).getVisibility());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// False means the WebView loads the ordinary link itself.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://site.example/next.html"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://site.example/shop?external"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://site.example/shop", view.getDataString());
		// The close marker url finishes the screen instead of loading anything.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://lrt.local.close"));
		assertTrue(activity.isFinishing());

		// A product's link: the url itself, without the navigation bar.
		IntentWebBrowser link = new IntentWebBrowser();
		link.setUrl("http://site.example/product.html");
		// Hiding navigation sets the navigation panel to GONE, where the special page showed it.
		link.setNavHide(true);
		activity = Robolectric.buildActivity(ActivityWebBrowser.class, link.getRealIntent()).setup().get();
		assertEquals("http://site.example/product.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.pnlNavigation).getVisibility());
	}

	/** The news page clears the news count and can turn off the news that home opens by itself. */
	@Test
	public void newsPageMarksNewsSeenAndCanStopAutoNews()
	{
		// A non-zero count makes the reset to 0 on opening visible.
		SettingsHelper.getSettingsUtils().setRequestNewsValue(3);
		IntentWebBrowserNews news = new IntentWebBrowserNews();
		news.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.News);
		ActivityWebBrowserNews activity = Robolectric.buildActivity(ActivityWebBrowserNews.class, news.getRealIntent()).setup().get();
		assertEquals(UrlHelper.getSpecialUrl(UrlHelper.EHtmlSpecialUrl.News), shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(0, SettingsHelper.getSettingsUtils().getRequestNewsValue());

		assertFalse(SettingsHelper.getSettingsUtils().isDoNotShowNews());
		// Menu item 1 turns on the flag that stops home from opening news by itself.
		shadowOf(activity).clickMenuItem(1);
		assertTrue(SettingsHelper.getSettingsUtils().isDoNotShowNews());
	}
}
