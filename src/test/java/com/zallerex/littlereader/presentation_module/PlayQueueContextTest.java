/*
 * Drives PlayQueueContext directly, without an activity. Each test installs a course through
 * PresentationHost, builds an IntentPlayForm, calls play with a listener that records its
 * callbacks, then steps with getPlayItem and ends with finish. Play items are turned into strings
 * so a whole order can be compared in one assertion. Lesson states are read back from
 * ProviderPreset after finish, so they show what the queue stored.
 */
package com.zallerex.littlereader.presentation_module;

import static com.zallerex.littlereader.presentation_module.PresentationHost.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.DefaultIds;
import com.zallerex.littlereader.help_classes.EPlayDirection;
import com.zallerex.littlereader.help_classes.EPresentationExitReason;
import com.zallerex.littlereader.help_classes.EPresentationFramesTransitionEffect;
import com.zallerex.littlereader.help_classes.EPresentationSettingsMode;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.presentation_module.common.PlayItem;
import com.zallerex.littlereader.presentation_module.common.PlayItemArgs;
import com.zallerex.littlereader.presentation_module.common.PresentationSettings;
import com.zallerex.littlereader.presentation_module.playback_lr.PlayItemGame;
import com.zallerex.littlereader.settings.SettingsUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The play queue a presentation is built on: its order, its modes, its settings and its statistics. */
@RunWith(AppTestRunner.class)
public class PlayQueueContextTest
{
	/**
	 * Names of listener callbacks in arrival order: play must give init then run, and finish must
	 * end with result.
	 */
	private final List<String> calls = new ArrayList<>();
	/**
	 * Messages sent to the intent's messenger, copied with Message.obtain because the looper
	 * recycles a message once its handler returns.
	 */
	private final List<Message> messages = new ArrayList<>();
	private final PlayQueueContext.IPlayQueueListener listener = new PlayQueueContext.IPlayQueueListener()
	{
		public void init() { calls.add("init"); }
		public void run() { calls.add("run"); }
		public void result() { calls.add("result"); }
	};
	/**
	 * The course's three lessons, looked up again by name after each install.
	 */
	private Preset first, second, third;

	/**
	 * Every test starts from a freshly installed course. The presets are found by name because
	 * their ids come from the import.
	 */
	@Before
	public void installCourse() throws Exception
	{
		install("com.example.lrt.course");
		first = preset(Common.EPresetType.COURSE, "Lesson 1");
		second = preset(Common.EPresetType.COURSE, "Lesson 2");
		third = preset(Common.EPresetType.COURSE, "Lesson 3");
	}

	/**
	 * Course lessons are separated by "tap to continue" items, a lesson flagged as a game plays as one,
	 * and the queue goes forward and back without leaving its ends; with the default game every lesson
	 * plays as that game.
	 */
	@Test
	public void orderAndModes()
	{
		PlayQueueContext queue = new PlayQueueContext();
		// Unlike the second queue below, this one is not given the default game id, so each lesson
		// keeps the kind its own PresetInfo gives it.
		queue.play(listener, intent(-1, new PresetInfo(first.getId(), 2), new PresetInfo(second.getId(), 2), new PresetInfo(third.getId(), 3)));
		assertEquals(Arrays.asList("init", "run"), calls);
		List<String> order = new ArrayList<>();
		PlayItem item;
		// Six forward steps over five items (three lessons and two intermediate panels). The sixth
		// shows that stepping past the end repeats the last item instead of leaving the queue.
		for (int i = 0; i < 6; i++)
		{
			item = queue.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionForward));
			// Each item becomes "keyType valueId" plus its first/last flags; intermediate panels
			// carry value id -1.
			order.add(item.getKeyType() + " " + item.getValueId() + (item.isFirst() ? " first" : "") + (item.isLast() ? " last" : ""));
		}
		assertEquals(Arrays.asList("lrplayback " + first.getId() + " first", "intermediate -1", "lrplayback " + second.getId(),
				"intermediate -1", "gameplayback " + third.getId() + " last", "gameplayback " + third.getId() + " last"), order);
		// Going backward from the last item first reaches the panel before lesson 3, then lesson
		// 2, which is told it was entered backward.
		assertEquals(PresentationCommon.getKeyTypeInterFrame(), queue.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionBackward)).getKeyType());
		item = queue.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionBackward));
		assertEquals(second.getId(), item.getValueId());
		assertEquals(EPlayDirection.EPlayDirectionBackward, item.getStartDirection());

		PlayQueueContext games = new PlayQueueContext();
		// With the default game id every lesson becomes a PlayItemGame carrying that id, and the
		// intermediate panel still sits between them.
		games.play(listener, intent(DefaultIds.DEFAULT_GAME_ID, new PresetInfo(first.getId(), 2), new PresetInfo(second.getId(), 2)));
		item = games.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionForward));
		assertEquals(DefaultIds.DEFAULT_GAME_ID, ((PlayItemGame) item).getGameId());
		assertEquals(PresentationCommon.getKeyTypeInterFrame(), games.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionForward)).getKeyType());
		assertTrue(games.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionForward)) instanceof PlayItemGame);
	}

	/**
	 * The flash modes show no transition and picture flash no words; the user's auto-forward choice
	 * overrides the lesson's, and the stored delay is in hundredths of a second.
	 */
	@Test
	public void settingsPerMode()
	{
		// The user settings are saved first, so the fresh queue that settings() builds reads them.
		SettingsUser user = SettingsHelper.getSettingsUser();
		user.setTransitionEffect(EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectFlip.value);
		user.setAutoForwardDelay(30);
		user.save();
		PresentationSettings settings = settings(PresentationInfo.EPlayMode.DEFAULT);
		assertEquals(EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectFlip, settings.getFramesTransitionEffect());
		// Before any auto-forward choice is saved, the value is null, leaving the decision open.
		assertNull(settings.isAllowAutoforward());
		// The stored 30 hundredths of a second comes back as 300 milliseconds, a factor of ten.
		assertEquals(300, settings.getAutoForwardDelay());
		assertEquals(EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectNone, settings(PresentationInfo.EPlayMode.WORD_FLASH).getFramesTransitionEffect());
		settings = settings(PresentationInfo.EPlayMode.PICTURE_FLASH);
		assertEquals(EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectNone, settings.getFramesTransitionEffect());
		assertFalse(settings.isShowWordsWithPicture());
		assertTrue(settings.isPlayPronunciationInstead());

		// After ALWAYSOFF is saved, the same query resolves to FALSE instead of null.
		user.setPlaybackAutoforwardAlways(Common.EAutoforwardSettingsType.ALWAYSOFF.value);
		user.save();
		assertEquals(Boolean.FALSE, settings(PresentationInfo.EPlayMode.DEFAULT).isAllowAutoforward());
	}

	/**
	 * A lesson moved on from counts as played; at the end the current lesson is complete if the
	 * presentation was played through and partly played if it was left, but a complete lesson stays
	 * complete. Course lessons ask the course for fresh statistics.
	 */
	@Test
	public void statistics()
	{
		PlayQueueContext queue = new PlayQueueContext();
		IntentPlayForm intent = intent(-1, new PresetInfo(first.getId(), 2), new PresetInfo(second.getId(), 2));
		// The messenger's handler runs on the main looper, so nothing arrives until idleMainLooper
		// below.
		intent.setMessenger(new Messenger(new Handler(Looper.getMainLooper(), (Message msg) -> messages.add(Message.obtain(msg)))));
		queue.play(listener, intent);
		// Three forward steps give lesson 1, the panel, then lesson 2. Lesson 1 has been moved on
		// from and lesson 2 is current when the user cancels.
		queue.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionForward));
		queue.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionForward));
		queue.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionForward));
		queue.finish(EPresentationExitReason.EPresentationExitReasonUserCanceled);
		ShadowLooper.idleMainLooper();

		assertEquals(Common.EUsingState.COMPLETE, state(first));
		assertEquals(Common.EUsingState.PARTIALLY, state(second));
		assertEquals("result", calls.get(calls.size() - 1));
		// The first message has what -10 and carries the lessons' parent, the course, in arg1.
		assertEquals(-10, messages.get(0).what);
		assertEquals(first.getParentId(), messages.get(0).arg1);

		PlayQueueContext again = new PlayQueueContext();
		// The intent is reused with lesson 1 alone. Cancelling right after it starts must not
		// lower COMPLETE to PARTIALLY.
		intent.setPresetInfo(Arrays.asList(new PresetInfo(first.getId(), 2)));
		again.play(listener, intent);
		again.getPlayItem(new PlayItemArgs(EPlayDirection.EPlayDirectionForward));
		again.finish(EPresentationExitReason.EPresentationExitReasonUserCanceled);
		assertEquals(Common.EUsingState.COMPLETE, state(first));
	}

	/**
	 * Builds a queue for lesson 1 alone in the given mode and returns its settings for the normal
	 * settings mode.
	 */
	private PresentationSettings settings(PresentationInfo.EPlayMode mode)
	{
		PlayQueueContext queue = new PlayQueueContext();
		IntentPlayForm intent = intent(-1, new PresetInfo(first.getId(), 0));
		intent.setPlayMode(mode);
		queue.play(listener, intent);
		return queue.getPresentationSettings(listener, EPresentationSettingsMode.EPresentationSettingsModeNormal);
	}

	/**
	 * Every queue built here starts in DEFAULT mode; settings() changes the mode afterward.
	 */
	private static IntentPlayForm intent(int gameId, PresetInfo... presets)
	{
		IntentPlayForm intent = new IntentPlayForm();
		intent.setGameId(gameId);
		intent.setPlayMode(PresentationInfo.EPlayMode.DEFAULT);
		intent.setPresetInfo(Arrays.asList(presets));
		return intent;
	}

	/**
	 * Reads the preset again from the provider, so the state is what finish wrote, not a cached
	 * copy.
	 */
	private static Common.EUsingState state(Preset preset)
	{
		return new ProviderPreset().getById(preset.getId(), false).getPStatistics().getUsingState();
	}
}
