/*
 * Reuses the browser screen and adds a checkable "Do not show again" menu item backed by the
 * isDoNotShowNews setting. Opening the page while online records the visit date and sets the
 * pending news count to zero.
 */
package com.zallerex.littlereader.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.util.Date;

/**
 * The news page: the in-app browser with the same extras, which marks the news as seen and offers
 * "Do not show again" for the news that home opens by itself when new items arrive.
 */
public class ActivityWebBrowserNews extends ActivityWebBrowser {
	private static final int MENU_DO_NOT_SHOW = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class loads the page first; the settings are touched afterwards.
		super.onCreate(savedInstanceState);

		// As on the home screen, the news count is cleared only when the page can load.
		if (My.Device.isInternetAvailable()) {
			SettingsHelper.getSettingsUtils().setRequestNewsLastVisitDate(new Date());
			SettingsHelper.getSettingsUtils().setRequestNewsValue(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item = menu.add(0, MENU_DO_NOT_SHOW, 0, getString(R.string.do_not_show_again));
		item.setCheckable(true);
		item.setChecked(SettingsHelper.getSettingsUtils().isDoNotShowNews());
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == MENU_DO_NOT_SHOW) {
			// Checkable options items do not toggle themselves, so the check is flipped here and
			// then stored.
			item.setChecked(!item.isChecked());
			SettingsHelper.getSettingsUtils().setDoNotShowNews(item.isChecked());
			return true;
		}
		// Other items, such as the Up arrow, are handled by the browser, which closes the screen.
		return super.onMenuItemSelected(featureId, item);
	}
}
