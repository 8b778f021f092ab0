/*
 * Plays games end to end in the real ActivityPlayForm on the installed animals pack. Each test
 * starts the activity from PresentationHost's intent and waits until a ViewFrameGame on top has
 * reached its WORD state. It then takes the answer tiles from that view's direct children and taps
 * them, checking the game state, the players and the stored word statistics.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import static com.zallerex.littlereader.AppHost.find;
import static com.zallerex.littlereader.presentation_module.PresentationHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersStatisticWord;
import com.zallerex.littlereader.help_classes.DefaultIds;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.ui.activities.ActivityPlayForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Playing a game with the default games and a game preset from the content. */
@RunWith(AppTestRunner.class)
public class PlaybackGamePanelTest
{
	/**
	 * The default game (the content's word game): after the question the child taps the words; a wrong
	 * one is dimmed and the wrong sound plays, the right one brings the answer and then the next
	 * question. The word's game statistics are written back, and the game ends after the last question.
	 */
	@Test
	public void defaultGameIsPlayedToTheEnd() throws Exception
	{
		install("com.example.lrt.animals");
		Preset preset = preset(Common.EPresetType.CATEGORY, "Animals");
		// getRealIntent gives the Android intent the activity is started with.
		final ActivityPlayForm form = (ActivityPlayForm) AppHost.start(intent(preset.getId(), DefaultIds.DEFAULT_GAME_ID, PresentationInfo.EPlayMode.DEFAULT).getRealIntent());

		// Two rounds, one for each question the game must ask before it ends.
		for (int question = 0; question < 2; question++)
		{
			assertTrue(waitFor(() -> frame(form) instanceof ViewFrameGame && ((ViewFrameGame) frame(form)).get_currentState() == ViewFrameGame.EPlayAudioType.WORD, 10000));
			ViewFrameGame game = (ViewFrameGame) frame(form);
			FrameGame frame = (FrameGame) game.frameLR();
			List<GameItemDraw> tiles = tiles(game);
			assertEquals(2, tiles.size());
			// Exactly one tile is expected to be marked IT_IS_THOUGHT, the answer sought; the
			// other is taken as the wrong one.
			GameItemDraw right = tiles.get(0).getAnswer() == Common.EGameItemAnswer.IT_IS_THOUGHT ? tiles.get(0) : tiles.get(1);
			GameItemDraw wrong = right == tiles.get(0) ? tiles.get(1) : tiles.get(0);
			assertEquals(EFrameType.EFrameWord, right.getFrameBase().getFrameType());
			// The right tile is a word frame whose text is the question word's title.
			assertEquals(frame.getWordBase().getTitle(), right.getFrameBase().getText());

			// A wrong tap switches the game to WRONG and starts the player of the first wrong
			// sound.
			click(wrong);
			assertEquals(ViewFrameGame.EPlayAudioType.WRONG, game.get_currentState());
			assertTrue(started(control(form), frame.getSoundWrong()[0]));
			// A second tap on the same wrong tile leaves the state at WRONG.
			click(wrong);
			assertEquals(ViewFrameGame.EPlayAudioType.WRONG, game.get_currentState());
			click(right);
			// The right tap makes a word frame appear inside the game view, and the frame is then
			// marked as played.
			assertTrue(waitFor(() -> find(game, ViewFrameWord.class) != null, 3000));
			assertTrue(game.isPreviouslyPlayed());

			// Three taps (wrong, wrong again, right) are stored as total 2 and correct 1, so the
			// repeated wrong tap is not counted again.
			Word stored = (Word) new ProviderSet().getById(frame.getWordBase().getId(), false);
			IParametersStatisticWord statistics = stored.getPStatistics().getCustom();
			assertEquals(2, statistics.getText().getTotal());
			assertEquals(1, statistics.getText().getCorrect());
		}
		// After the last round the activity finishes by itself, with REQUEST_PLAYBACK as its
		// result code and the category marked COMPLETE.
		assertTrue(waitFor(form::isFinishing, 10000));
		assertEquals(ActivityPlayForm.REQUEST_PLAYBACK, shadowOf(form).getResultCode());
		assertEquals(Common.EUsingState.COMPLETE, new ProviderPreset().getById(preset.getId(), false).getPStatistics().getUsingState());
	}

	/** A game preset chosen by its id, the content's picture game: the child picks among pictures. */
	@Test
	public void chosenGamePresetAsksWithPictures() throws Exception
	{
		install("com.example.lrt.animals");
		Preset preset = preset(Common.EPresetType.CATEGORY, "Animals");
		Preset pictureGame = preset(Common.EPresetType.GAME, "Picture Game");
		final ActivityPlayForm form = (ActivityPlayForm) AppHost.start(intent(preset.getId(), pictureGame.getId(), PresentationInfo.EPlayMode.DEFAULT).getRealIntent());

		// The picture game reaches the same WORD state as the default game before its tiles are
		// read.
		assertTrue(waitFor(() -> frame(form) instanceof ViewFrameGame && ((ViewFrameGame) frame(form)).get_currentState() == ViewFrameGame.EPlayAudioType.WORD, 10000));
		for (GameItemDraw tile : tiles((ViewFrameGame) frame(form)))
			assertEquals(EFrameType.EFramePicture, tile.getFrameBase().getFrameType());
	}

	/**
	 * Only direct children of the game view are collected, in child order.
	 */
	private static List<GameItemDraw> tiles(ViewGroup game)
	{
		List<GameItemDraw> tiles = new ArrayList<>();
		for (int i = 0; i < game.getChildCount(); i++)
			if (game.getChildAt(i) instanceof GameItemDraw)
				tiles.add((GameItemDraw) game.getChildAt(i));
		return tiles;
	}

	/** A finger put down on the tile and lifted at the same place. */
	private static void click(View tile)
	{
		// Down and up at the same point (20, 20) in the tile's own coordinates, 50 ms apart, so it
		// reads as a tap and not a move. The looper is then idled so the tap's effects are done on
		// return.
		long time = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		ShadowLooper.idleMainLooper();
	}
}
