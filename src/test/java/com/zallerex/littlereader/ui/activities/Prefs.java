/*
 * Taps on preference screens and their dialogs as a user makes them, shared by the settings tests.
 * click finds a row by key or title, and the dialog helpers act on the dialog Robolectric last
 * showed. Each tap is followed by AppHost.pump, so the callers can check the result at once. A
 * dialog must therefore be opened by a click before clickItem, clickButton or enterPassword are
 * used.
 */
package com.zallerex.littlereader.ui.activities;

import static com.zallerex.littlereader.AppHost.find;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallerex.littlereader.AppHost;

import org.robolectric.shadows.ShadowDialog;

/** Taps on settings screens as a user makes them: list rows, dialog items and buttons. */
final class Prefs
{
	private Prefs()
	{
	}

	/** Taps the row of the preference with this key (or this title) on the screen's list. */
	static void click(PreferenceActivity activity, String keyOrTitle)
	{
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			android.preference.Preference preference = (android.preference.Preference) adapter.getItem(i);
			// Matching the title as well lets rows without a key be found; String.valueOf turns a
			// null title into "null" instead of failing.
			if (keyOrTitle.equals(preference.getKey()) || keyOrTitle.equals(String.valueOf(preference.getTitle())))
			{
				// The list's position counts its header views while the adapter index does not, so
				// the header count is added.
				list.performItemClick(null, i + list.getHeaderViewsCount(), adapter.getItemId(i));
				AppHost.pump();
				return;
			}
		}
		// An AssertionError here names the row that was not found, instead of a silent miss.
		throw new AssertionError("no row " + keyOrTitle);
	}

	/** Taps an item of the list in the dialog now showing. */
	static void clickItem(int position)
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		// Only the latest dialog is used, so an older dialog still showing is never tapped.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		AppHost.pump();
	}

	/**
	 * Clicks the given AlertDialog button of the latest dialog, failing first if that dialog is no
	 * longer showing.
	 */
	static void clickButton(int which)
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		AppHost.pump();
	}

	/** Types into the password field of the dialog now showing and taps OK. */
	static void enterPassword(String password)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first EditText in the dialog's view tree is taken as the password field.
		find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
		clickButton(AlertDialog.BUTTON_POSITIVE);
	}

}
