/*
 * Adds two child profiles and edits one through the profile editor, started the way the player's
 * child profiles dialog starts it, then checks what ChildProfileHelper stores. fill types the
 * fields, taps a picture and saves; byName finds a stored profile by exact name.
 */
package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbProductHelper;
import com.zallerex.littlereader.entities.ChildProfile;
import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

/** The child profile editor, opened from the player's child profiles dialog. */
@RunWith(AppTestRunner.class)
public class ActivityChildProfileTest
{
	@Test
	public void addsAndEditsProfiles()
	{
		// Both databases are reset, so the count starts from the single profile the player has on
		// start, kept as first.
		DbHelper.resetDb();
		DbProductHelper.resetDb();
		ActivityPlayback playback = Robolectric.buildActivity(ActivityPlayback.class).setup().get();
		ChildProfile first = ChildProfileHelper.getCurrent();

		// Add: name, third picture, description.
		playback.showActivityChildProfile(false, -1);
		// startNext builds the activity the player just started, so it must follow each
		// showActivityChildProfile call.
		ActivityChildProfile editor = AppHost.startNext(playback);
		fill(editor, "Ann", 2, "likes cats");
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		ChildProfile ann = byName("Ann");
		// Picture index 2 is stored as "[Sys3]": the stored number is the index plus one, as index
		// 0 gives "[Sys1]" and index 3 gives "[Sys4]" below.
		assertEquals("[Sys3]", ann.getImage());
		assertEquals("likes cats", ann.getDescription());
		// A new profile sorts after the existing one.
		assertTrue(ann.getSortKey() > first.getSortKey());

		// A second "Ann" gets a number.
		playback.showActivityChildProfile(false, -1);
		// Saving a second "Ann" stores it as "Ann (1)" rather than failing or overwriting the
		// first.
		fill(AppHost.<ActivityChildProfile>startNext(playback), "Ann", 0, "");
		assertEquals("[Sys1]", byName("Ann (1)").getImage());

		// Editing keeps the profile's own name and changes its picture.
		playback.showActivityChildProfile(true, ann.getId());
		editor = AppHost.startNext(playback);
		assertEquals("Ann", ((EditText) editor.findViewById(R.id.edtChildName)).getText().toString());
		fill(editor, "Ann", 3, "likes dogs");
		ChildProfile edited = ChildProfileHelper.getById(ann.getId());
		assertEquals("Ann", edited.getChildName());
		assertEquals("[Sys4]", edited.getImage());
		assertEquals("likes dogs", edited.getDescription());
		// Three profiles: the starting one, Ann and Ann (1); the edit added none.
		assertEquals(3, ChildProfileHelper.getAll().size());
	}

	private static void fill(ActivityChildProfile editor, String name, int picture, String description)
	{
		((EditText) editor.findViewById(R.id.edtChildName)).setText(name);
		((ViewGroup) editor.findViewById(R.id.pnlChildImages)).getChildAt(picture).performClick();
		((EditText) editor.findViewById(R.id.edtChildDescription)).setText(description);
		// Save must set RESULT_OK and finish the editor, as checked after the first add.
		editor.findViewById(R.id.btnSave).performClick();
	}

	private static ChildProfile byName(String name)
	{
		List<ChildProfile> profiles = ChildProfileHelper.getAll();
		for (ChildProfile profile : profiles)
			if (name.equals(profile.getChildName()))
				return profile;
		// Fails with the name when no stored profile matches it exactly.
		throw new AssertionError("no profile " + name);
	}
}
