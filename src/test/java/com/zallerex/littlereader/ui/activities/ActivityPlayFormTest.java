/*
 * Drives ActivityPlayForm under Robolectric through whole lessons and checks which frames show,
 * which sounds start, how taps, swipes, back presses and the microphone level move playback on,
 * and what result and statistics come back. Each test installs a lesson package, saves user or
 * programmer settings, and only then starts the form through AppHost. The tests then poll the form
 * with waitFor, reading its current frame view and control through the PresentationHost helpers.
 * The noise tests replace the microphone with a ShadowAudioRecord source whose level the test can
 * change while the form runs.
 */
package com.zallerex.littlereader.ui.activities;

import static com.zallerex.littlereader.AppHost.find;
import static com.zallerex.littlereader.presentation_module.PresentationHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.curl.CurlView;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.EPresentationFramesTransitionEffect;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.presentation_module.PresentationCommon;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.PresetInfo;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.playback_lr.FrameLR;
import com.zallerex.littlereader.presentation_module.playback_lr.FrameViewBase;
import com.zallerex.littlereader.settings.SettingsProgrammer;
import com.zallerex.littlereader.settings.SettingsUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/** Playing lessons and the noise-triggered auto-advance in ActivityPlayForm. */
@RunWith(AppTestRunner.class)
public class ActivityPlayFormTest
{
	/**
	 * A category lesson, auto-forwarded with the page curl: each word with its sound, then its picture,
	 * and the statistics written back when it ends.
	 */
	@Test
	public void lessonPlaysToTheEnd() throws Exception
	{
		// The animals package supplies the lesson the assertions expect: cat and dog, each a word
		// frame and then a picture frame, with cat.wav and dog.wav.
		install("com.example.lrt.animals");
		Preset preset = preset(Common.EPresetType.CATEGORY, "Animals");
		SettingsUser user = SettingsHelper.getSettingsUser();
		user.setPlaybackAutoforwardAlways(Common.EAutoforwardSettingsType.ALWAYSON.value);
		// A zero delay keeps the whole lesson well inside the 30 s poll below.
		user.setAutoForwardDelay(0);
		// The curl effect is chosen so that the CurlView check inside the poll can see a curl view
		// in the window.
		user.setTransitionEffect(EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectCurl.value);
		user.save();

		final ActivityPlayForm form = (ActivityPlayForm) AppHost.start(intent(preset.getId(), -1, PresentationInfo.EPlayMode.DEFAULT).getRealIntent());
		// frames keeps the order of distinct frames, heard is a LinkedHashSet so a sound seen as
		// started on many polls counts once in first-heard order, and curled is a one-element
		// array because a lambda can only capture effectively final locals.
		final List<String> frames = new ArrayList<>();
		final Set<String> heard = new LinkedHashSet<>();
		final boolean[] curled = { false };
		assertTrue(waitFor(() -> {
			FrameViewBase view = frame(form);
			if (view != null && view.frameLR() != null)
			{
				// Key of the form "EFrameWord cat": the frame type, a space, then the frame's
				// text.
				String shown = view.getFrameType() + " " + view.frameLR().getText();
				// A frame is added only when it differs from the last one recorded, so the many
				// polls of one frame leave a single entry.
				if (frames.isEmpty() || !frames.get(frames.size() - 1).equals(shown))
					frames.add(shown);
				// The cast to FrameLR is what exposes get_soundFile.
				String sound = ((FrameLR) view.frameLR()).get_soundFile();
				// Only the file name is kept, so the assertion does not depend on where the
				// package was installed.
				if (sound != null && started(control(form), sound))
					heard.add(new File(sound).getName());
			}
			// The OR makes the flag sticky: once any poll finds a CurlView under the decor view, a
			// later poll without it cannot clear it.
			curled[0] |= find(form.getWindow().getDecorView(), CurlView.class) != null;
			// Polling stops when the form finishes at the end of the lesson, or fails after 30 s.
			return form.isFinishing();
		}, 30000));

		assertEquals(Arrays.asList("EFrameWord cat", "EFramePicture cat", "EFrameWord dog", "EFramePicture dog"), frames);
		assertEquals(new LinkedHashSet<>(Arrays.asList("cat.wav", "dog.wav")), heard);
		assertTrue(curled[0]);
		assertEquals(ActivityPlayForm.REQUEST_PLAYBACK, shadowOf(form).getResultCode());
		// The preset is read back through ProviderPreset so the statistics checked are the stored
		// ones, not the in-memory object.
		Preset played = new ProviderPreset().getById(preset.getId(), false);
		assertEquals(Common.EUsingState.COMPLETE, played.getPStatistics().getUsingState());
		// One full run counts as exactly one use.
		assertEquals(1, played.getPStatistics().getCountOfUses());
	}

	/**
	 * Lessons of a course day, as the course list sends them: a "tap to continue" frame between them, and
	 * on exit the lesson reached goes back to the player and the day's statistics are asked for.
	 */
	@Test
	public void courseLessonsReportTheDay() throws Exception
	{
		install("com.example.lrt.course");
		Preset first = preset(Common.EPresetType.COURSE, "Lesson 1");
		Preset second = preset(Common.EPresetType.COURSE, "Lesson 2");
		SettingsUser user = SettingsHelper.getSettingsUser();
		user.setPlaybackAutoforwardAlways(Common.EAutoforwardSettingsType.ALWAYSON.value);
		user.setAutoForwardDelay(0);
		user.save();
		final List<Message> messages = new ArrayList<>();
		IntentPlayForm intent = new IntentPlayForm();
		intent.setPlayMode(PresentationInfo.EPlayMode.DEFAULT);
		// Two lessons are queued in order, so the lesson reached at the end is the second one.
		intent.setPresetInfo(Arrays.asList(new PresetInfo(first.getId(), 2), new PresetInfo(second.getId(), 2)));
		intent.setPresentationUUID("course-day");
		// The copy through Message.obtain is needed because the Looper recycles the message it
		// hands to the handler once handling returns; add returns true, so each message counts as
		// handled.
		intent.setMessenger(new Messenger(new Handler(Looper.getMainLooper(), (Message msg) -> messages.add(Message.obtain(msg)))));

		final ActivityPlayForm form = (ActivityPlayForm) AppHost.start(intent.getRealIntent());
		// Holds while the control shows the inter-frame key type; the null check keeps the poll
		// from failing before the form has a control.
		final BooleanSupplier between = () -> control(form) != null && PresentationCommon.getKeyTypeInterFrame().equals(control(form).getKeyType());
		assertTrue(waitFor(between, 20000));
		TextView text = find(control(form), TextView.class);
		assertEquals(form.getString(com.zallerex.littlereaderandroid.R.string.tap_screen_to_continue), text.getText().toString());
		// Auto-forward does not pass this frame: a tap does.
		assertFalse(waitFor(() -> !between.getAsBoolean(), 1500));
		tap(form);
		// "moon" is the text the second lesson's first frame is expected to show.
		assertTrue(waitFor(() -> frame(form) != null && "moon".equals(frame(form).frameLR().getText()), 10000));
		assertTrue(waitFor(form::isFinishing, 20000));

		// The -1 default would show up if CURRENT_PRESET_ID were missing from the result.
		assertEquals(second.getId(), shadowOf(form).getResultIntent().getIntExtra(ActivityPlayForm.CURRENT_PRESET_ID, -1));
		// The message may arrive after the form is finishing, so it gets its own 2 s wait.
		assertTrue(waitFor(() -> !messages.isEmpty(), 2000));
		// The first message must carry -10 as what and the first lesson's parent id in arg1.
		assertEquals(-10, messages.get(0).what);
		assertEquals(first.getParentId(), messages.get(0).arg1);
		assertEquals(Common.EUsingState.COMPLETE, new ProviderPreset().getById(second.getId(), false).getPStatistics().getUsingState());
	}

	/**
	 * Without auto-forward, the child taps through a course lesson once each sound has ended; one tap on
	 * the "tap to continue" frame then shows the next lesson's first frame.
	 */
	@Test
	public void tapBetweenLessonsShowsTheNextLessonsFirstFrame() throws Exception
	{
		install("com.example.lrt.course");
		SettingsUser user = SettingsHelper.getSettingsUser();
		// With auto-forward off, only taps move this test on.
		user.setPlaybackAutoforwardAlways(Common.EAutoforwardSettingsType.ALWAYSOFF.value);
		user.setTransitionEffect(EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectNone.value);
		user.setTransitionTapToSwipe(true);
		user.save();
		IntentPlayForm intent = new IntentPlayForm();
		intent.setPlayMode(PresentationInfo.EPlayMode.DEFAULT);
		intent.setPresetInfo(Arrays.asList(new PresetInfo(preset(Common.EPresetType.COURSE, "Lesson 1").getId(), 2),
				new PresetInfo(preset(Common.EPresetType.COURSE, "Lesson 2").getId(), 2)));
		intent.setPresentationUUID("course-day");

		final ActivityPlayForm form = (ActivityPlayForm) AppHost.start(intent.getRealIntent());
		assertTrue(waitFor(() -> frame(form) != null && frame(form).getFrameType() == EFrameType.EFrameWord, 20000));
		// A poll that never holds is a plain 1 s pause, letting the word's sound end;
		// gesturesAndHardExit shows that a tap before that does not move on.
		waitFor(() -> false, 1000);
		tap(form);
		assertTrue(waitFor(() -> frame(form).getFrameType() == EFrameType.EFramePicture, 2000));
		waitFor(() -> false, 1000);
		tap(form);
		// Two taps in: the picture, then the inter-frame control that sits between the lessons.
		assertTrue(waitFor(() -> PresentationCommon.getKeyTypeInterFrame().equals(control(form).getKeyType()), 2000));
		tap(form);
		assertTrue(waitFor(() -> frame(form) != null && "moon".equals(frame(form).frameLR().getText()), 10000));
		// The next lesson opens on its word frame, not on a picture.
		assertEquals(EFrameType.EFrameWord, frame(form).getFrameType());
	}

	/**
	 * With the programmer's noise mode on and no auto-forward, a loud sound on the microphone after the
	 * word's sound has ended moves on to the next frame; silence does not.
	 */
	@Test
	public void noiseAdvancesToTheNextFrame() throws Exception
	{
		// A one-element array so the reader lambda sees later writes; it starts at 0, so the 2 s
		// silence check in startInNoiseMode passes first.
		final short[] level = { 0 };
		final ActivityPlayForm form = startInNoiseMode(() -> level[0]);
		level[0] = 8000;
		assertTrue(waitFor(() -> frame(form).getFrameType() == EFrameType.EFramePicture, 5000));
		// Without hard exit, one back press is enough to finish the form.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(form.isFinishing());
	}

	/**
	 * In noise mode, one brief click after a stretch of silence is not a noise: the word stays on screen.
	 */
	@Test
	public void briefNoiseAfterSilenceDoesNotAdvance() throws Exception
	{
		final AtomicInteger loud = new AtomicInteger();
		// getAndUpdate returns the old count and lowers it without going below 0; with a count of
		// 1 exactly one read gets 8000, then every read gets 0.
		final ActivityPlayForm form = startInNoiseMode(() -> loud.getAndUpdate(n -> Math.max(0, n - 1)) > 0 ? 8000 : 0);
		// Set only after start, so the one loud read comes after the stretch of silence.
		loud.set(1);
		// Waits until the reader has used up the single loud read.
		assertTrue(waitFor(() -> loud.get() == 0, 2000));
		assertFalse(waitFor(() -> frame(form).getFrameType() != EFrameType.EFrameWord, 2000));
	}

	/**
	 * Plays the animals lesson with the programmer's noise mode on and no auto-forward, the microphone
	 * reading the given level; returns once the word's sound has started and 2 s of that level kept it.
	 */
	private static ActivityPlayForm startInNoiseMode(IntSupplier level) throws Exception
	{
		install("com.example.lrt.animals");
		Preset preset = preset(Common.EPresetType.CATEGORY, "Animals");
		SettingsUser user = SettingsHelper.getSettingsUser();
		user.setPlaybackAutoforwardAlways(Common.EAutoforwardSettingsType.ALWAYSOFF.value);
		user.save();
		SettingsProgrammer programmer = SettingsHelper.getSettingsProgrammer();
		// Noise mode is a programmer setting, saved apart from the user settings above.
		programmer.setNoiseMode(true);
		programmer.save();
		// From here, each read through Robolectric's AudioRecord is answered by this source
		// instead of a real microphone.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking)
			{
				try
				{
					// The sleep paces reads to about one per 10 ms, so one unit of the brief-noise
					// count covers a single short buffer.
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					// Returning 0 reports that no samples were read.
					return 0;
				}
				// Every requested sample gets the same level, read once per call, so one buffer is
				// wholly loud or wholly silent.
				Arrays.fill(data, offset, offset + size, (short) level.getAsInt());
				return size;
			}
		});

		final ActivityPlayForm form = (ActivityPlayForm) AppHost.start(intent(preset.getId(), -1, PresentationInfo.EPlayMode.DEFAULT).getRealIntent());
		// Waits until the word frame's own sound has started, as the noise rule only counts after
		// it.
		assertTrue(waitFor(() -> frame(form) != null && started(control(form), ((FrameLR) frame(form).frameLR()).get_soundFile()), 20000));
		// Two seconds at the starting level must leave the word on screen, which is the silence
		// half of the rule.
		assertFalse(waitFor(() -> frame(form).getFrameType() != EFrameType.EFrameWord, 2000));
		return form;
	}

	/**
	 * The child's gestures: a swipe left shows the next frame and a swipe right the previous one; a tap
	 * moves on only once the word's sound has ended; with "hard exit" the back key must be pressed three
	 * times, and leaving early marks the lesson as partly played.
	 */
	@Test
	public void gesturesAndHardExit() throws Exception
	{
		install("com.example.lrt.animals");
		Preset preset = preset(Common.EPresetType.CATEGORY, "Animals");
		SettingsUser user = SettingsHelper.getSettingsUser();
		user.setPlaybackAutoforwardAlways(Common.EAutoforwardSettingsType.ALWAYSOFF.value);
		user.setTransitionEffect(EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectNone.value);
		user.setTransitionTapToSwipe(true);
		// Hard exit is what makes the form ask for three back presses instead of one.
		user.setHardExit(true);
		user.save();

		final ActivityPlayForm form = (ActivityPlayForm) AppHost.start(intent(preset.getId(), -1, PresentationInfo.EPlayMode.DEFAULT).getRealIntent());
		assertTrue(waitFor(() -> frame(form) != null, 20000));
		// A negative x distance is a swipe left, to the next frame.
		swipe(form, -300, 0);
		assertTrue(waitFor(() -> frame(form).getFrameType() == EFrameType.EFramePicture, 2000));
		// A positive x distance is a swipe right, back to the word.
		swipe(form, 300, 0);
		assertTrue(waitFor(() -> frame(form).getFrameType() == EFrameType.EFrameWord, 2000));
		tap(form);
		// A tap while the word's sound is still playing must not show the picture within 300 ms.
		assertFalse(waitFor(() -> frame(form).getFrameType() == EFrameType.EFramePicture, 300));
		// A 1 s pause lets the word's sound end so the next tap counts.
		waitFor(() -> false, 1000);
		tap(form);
		assertTrue(waitFor(() -> frame(form).getFrameType() == EFrameType.EFramePicture, 2000));

		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// One back press is not enough with hard exit.
		assertFalse(form.isFinishing());
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The third press finishes the form.
		assertTrue(form.isFinishing());
		assertEquals(ActivityPlayForm.REQUEST_PLAYBACK, shadowOf(form).getResultCode());
		// Leaving on the first picture, before the dog frames, stores the lesson as PARTIALLY
		// played.
		assertEquals(Common.EUsingState.PARTIALLY, new ProviderPreset().getById(preset.getId(), false).getPStatistics().getUsingState());
	}
}
