/*
 * Opens the category details screen for an installed lesson with the intent the categories grid
 * would send, then checks its header, word list and play panel. The panel has two modes: in lesson
 * mode the chooser picks a play mode, and in game mode it picks a game. Each Play click is checked
 * through the intent it starts for result. The test then hands a presentation result back, checks
 * that it is passed on, and opens settings from the menu. The helpers read text views, press Play
 * and drive the chooser dialog.
 */
package com.zallerex.littlereader.ui.activities;

import static com.zallerex.littlereader.AppHost.find;
import static com.zallerex.littlereader.presentation_module.PresentationHost.install;
import static com.zallerex.littlereader.presentation_module.PresentationHost.preset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.DefaultIds;
import com.zallerex.littlereader.intents.IntentCategoryDetails;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.ui.custom.TextViewWordDetail;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A lesson's details and its play panel (play mode or game), on the stub server's animals pack. */
@RunWith(AppTestRunner.class)
public class ActivityCategoryDetailsTest
{
	@Test
	public void detailsAndPlayPanel() throws Exception
	{
		// install puts the pack in place and preset looks presets up by type and name, so the
		// lesson and the game have real ids.
		install("com.example.lrt.animals");
		Preset lesson = preset(Common.EPresetType.CATEGORY, "Animals");
		Preset pictureGame = preset(Common.EPresetType.GAME, "Picture Game");
		// the intent the categories grid sends for a lesson
		IntentCategoryDetails open = new IntentCategoryDetails();
		open.setPresetId(lesson.getId());
		open.setPresetName(lesson.getName());
		open.setParentName("Animals folder");
		// The preview path points into the media library; with it the picture view must be shown
		// and the placeholder gone.
		open.setPresetImagePreview(new File(ContentManager.getMediaLibraryPath(), lesson.getImage()).getPath());
		ActivityCategoryDetails details = (ActivityCategoryDetails) AppHost.start(open.getRealIntent());

		// The action bar shows the parent name from the intent, and the header shows the preset
		// name.
		assertEquals("Animals folder", details.getActionBar().getTitle());
		assertEquals("Animals", text(details, R.id.txt_title));
		// The lesson has two words, and they are the last two children of the panel, cat then dog;
		// the views before them are other content.
		assertEquals("2 words", text(details, R.id.txt_numwords));
		ViewGroup words = (ViewGroup) details.findViewById(R.id.pnl_categorydetail);
		TextViewWordDetail first = (TextViewWordDetail) words.getChildAt(words.getChildCount() - 2);
		assertEquals("cat", first.getText().toString());
		assertEquals("dog", ((TextView) words.getChildAt(words.getChildCount() - 1)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.img_categorydetail).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.placeHolder).getVisibility());

		// lesson mode, default play mode
		assertEquals(details.getString(R.string.play_lesson), text(details, R.id.txt1));
		// The default panel is in lesson mode and plays one preset info for the lesson, not a
		// course, with game id -1 and the DEFAULT play mode.
		IntentPlayForm play = play(details);
		assertEquals(lesson.getId(), play.getPresetInfo().get(0).getId());
		assertFalse(play.getPresetInfo().get(0).isCourse());
		assertEquals(-1, play.getGameId());
		assertEquals(PresentationInfo.EPlayMode.DEFAULT, play.getPlayMode());

		// the chooser lists the play modes; word flash is kept for the next lesson
		choose(details, 4, 2);
		assertEquals(details.getString(R.string.word_flash), text(details, R.id.txt2));
		assertEquals(PresentationInfo.EPlayMode.WORD_FLASH, play(details).getPlayMode());

		// game mode: the default game, or one of the installed games, played in the default mode
		details.findViewById(R.id.btnGameMode).performClick();
		assertEquals(details.getString(R.string.play_game), text(details, R.id.txt1));
		assertEquals(details.getString(R.string.tdefault), text(details, R.id.txt2));
		assertEquals(DefaultIds.DEFAULT_GAME_ID, play(details).getGameId());
		// The game chooser has three rows, with Picture Game at row 2. Its id becomes the game id,
		// while the play mode is DEFAULT, not the word flash picked earlier.
		choose(details, 3, 2);
		assertEquals("Picture Game", text(details, R.id.txt2));
		play = play(details);
		assertEquals(pictureGame.getId(), play.getGameId());
		assertEquals(PresentationInfo.EPlayMode.DEFAULT, play.getPlayMode());

		// the presentation's result goes back to the player
		shadowOf(details).receiveResult(play.getRealIntent(), 10, new Intent().putExtra(ActivityPlayForm.CURRENT_PRESET_ID, lesson.getId()));
		assertEquals(10, shadowOf(details).getResultCode());
		assertEquals(lesson.getId(), shadowOf(details).getResultIntent().getIntExtra(ActivityPlayForm.CURRENT_PRESET_ID, -1));

		// its Settings menu opens the settings
		shadowOf(details).clickMenuItem(R.id.menu_settings);
		assertEquals(ActivitySettings.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(ActivityCategoryDetails details, int id)
	{
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	/** Play on the panel: the presentation intent started for result. */
	private static IntentPlayForm play(ActivityCategoryDetails details)
	{
		// Each call consumes the next intent started for result, so it must follow its own Play
		// click; request code 10 and the action spelled as shown are what the screen sends.
		details.findViewById(R.id.btnPlay).performClick();
		ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(10, started.requestCode);
		assertEquals("LRPresentataionAction", started.intent.getAction());
		return new IntentPlayForm(started.intent);
	}

	/** Opens the mode/game chooser, checks its row count and picks a row. */
	private static void choose(ActivityCategoryDetails details, int rows, int row)
	{
		// The chooser opens from spnrDayCourses. Pump lets the dialog appear and, after the pick,
		// lets it close, which the last assert checks.
		details.findViewById(R.id.spnrDayCourses).performClick();
		AppHost.pump();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		assertEquals(rows, list.getCount());
		// The row's child view is passed with its position and id, as a tap on that row would pass
		// them.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		AppHost.pump();
		assertFalse(dialog.isShowing());
	}
}
