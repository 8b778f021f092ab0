/*
 * Robolectric test of a lesson's play panel. It installs a game package, inserts a category preset
 * and a game preset, and starts the activity for the category's details intent. In each mode, the
 * test opens the chooser dialog, picks position 2, presses Play, and reads the intent that the
 * activity started. For the game, it also starts that intent and waits for the game to appear.
 */
package com.zallerex.littlereader.ui.custom;

import static com.zallerex.littlereader.AppHost.find;
import static com.zallerex.littlereader.presentation_module.PresentationHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.intents.IntentCategoryDetails;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.presentation_module.PresentationCommon;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.ui.activities.ActivityPlayForm;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Choosing the play mode or the game on a lesson's play panel. */
@RunWith(AppTestRunner.class)
public class PlayPanelTest
{
	/**
	 * In game mode the chooser lists the default game and the installed games, and Play starts the
	 * chosen one; in lesson mode it lists the play modes, and Play starts the lesson in the chosen mode.
	 */
	@Test
	public void choosesGameOrPlayMode() throws Exception
	{
		// With this package installed and the Picture Game preset present, the game chooser must
		// show exactly three entries.
		install("com.example.lrt.animals");
		Preset preset = preset(Common.EPresetType.CATEGORY, "Animals");
		Preset pictureGame = preset(Common.EPresetType.GAME, "Picture Game");
		IntentCategoryDetails details = new IntentCategoryDetails();
		details.setPresetId(preset.getId());
		details.setPresetName(preset.getName());
		Activity activity = AppHost.start(details.getRealIntent());

		activity.findViewById(R.id.btnGameMode).performClick();
		ListView games = choices(activity);
		assertEquals(3, games.getCount());
		// Position 2 must be Picture Game, since its id has to come back as the game id below.
		games.performItemClick(null, 2, games.getAdapter().getItemId(2));
		// Idling runs the work the selection posts, so Play sees the chosen item.
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.btnPlay).performClick();
		IntentPlayForm played = new IntentPlayForm(shadowOf(activity).getNextStartedActivity());
		assertEquals(pictureGame.getId(), played.getGameId());
		// The lesson itself travels as the first entry of the preset info list.
		assertEquals(preset.getId(), played.getPresetInfo().get(0).getId());
		final ActivityPlayForm game = (ActivityPlayForm) AppHost.start(played.getRealIntent());
		// The game activity is started from the captured intent. Within ten seconds its control
		// must report the game key type, which shows that Play leads to a game rather than a
		// lesson.
		assertTrue(waitFor(() -> control(game) != null && PresentationCommon.getKeyTypeGame().equals(control(game).getKeyType()), 10000));

		activity.findViewById(R.id.btnNormalMode).performClick();
		ListView modes = choices(activity);
		assertEquals(PresentationInfo.EPlayMode.values().length, modes.getCount());
		// Position 2 must map to WORD_FLASH, so reordering the mode list breaks this check.
		modes.performItemClick(null, 2, modes.getAdapter().getItemId(2));
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.btnPlay).performClick();
		Intent lesson = shadowOf(activity).getNextStartedActivity();
		assertEquals(PresentationInfo.EPlayMode.WORD_FLASH, new IntentPlayForm(lesson).getPlayMode());
		// In lesson mode no game is chosen, so the game id is -1.
		assertEquals(-1, new IntentPlayForm(lesson).getGameId());
	}

	/** Opens the chooser of the panel's mode and returns its list. */
	private static ListView choices(Activity activity)
	{
		activity.findViewById(R.id.spnrDayCourses).performClick();
		// Idling lets the dialog show before getLatestDialog reads it. The list is then found by
		// searching the dialog's decor view.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return find(dialog.getWindow().getDecorView(), ListView.class);
	}
}
