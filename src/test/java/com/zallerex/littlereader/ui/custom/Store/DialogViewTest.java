/*
 * Robolectric test of the play mode chooser in ActivityCategoryDetails. It inserts one preset into
 * an empty library, opens the chooser, and checks its title and list. It then presses the first
 * button and checks that the dialog closes and that a new chooser can be opened afterwards.
 */
package com.zallerex.littlereader.ui.custom.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbProductHelper;
import com.zallerex.littlereader.intents.IntentCategoryDetails;
import com.zallerex.littlereader.ui.activities.ActivityCategoryDetails;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The play mode chooser of a lesson's details is a custom dialog whose Cancel button cancels it. */
@RunWith(AppTestRunner.class)
public class DialogViewTest
{
	@Test
	public void cancelButtonCancelsAndChooserOpensAgain()
	{
		// Starting from the empty library makes the inserted Cat row the only preset.
		DbHelper.resetDb();
		DbProductHelper.resetDb();
		ContentValues values = new ContentValues();
		values.put("parent_id", -10);
		values.put("type", 3); // EPresetType.CATEGORY
		values.put("name", "Cat");
		IntentCategoryDetails intent = new IntentCategoryDetails();
		intent.setPresetId((int) DbHelper.insert("TPresets", null, values));
		intent.setPresetName("Cat");
		// The parent name only travels in the intent; no database row ties the preset to it.
		intent.setParentName("Categories");
		ActivityCategoryDetails activity = Robolectric.buildActivity(ActivityCategoryDetails.class, intent.getRealIntent()).setup().get();

		// No looper idling is needed here: the dialog is asserted to be showing right after the
		// click.
		activity.findViewById(R.id.spnrDayCourses).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.chose_mode), ((TextView) dialog.findViewById(R.id.txtDialogTitle)).getText().toString());
		// The chooser's list must be the first child of the content panel.
		assertTrue(((ViewGroup) dialog.findViewById(R.id.pnlDialogContent)).getChildAt(0) instanceof ListView);

		((ViewGroup) dialog.findViewById(R.id.pnlDialogButtons)).getChildAt(0).performClick();
		// Idling runs the cancel and dismiss callbacks before the dialog's state is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(!dialog.isShowing());

		// The cancel listener released the panel's lock, so the chooser opens again.
		activity.findViewById(R.id.spnrDayCourses).performClick();
		// Each opening builds a new dialog, so the second one is a different object.
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
