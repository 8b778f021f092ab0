/*
 * Runs the frame-generation service through its start intent, as the presentation panels do, and
 * records its two broadcasts with a receiver on the application. build clears the record, starts
 * the service and waits for the finish broadcast. It then turns each frame into a "type text
 * sound" string, so a mode's whole output can be compared as one list. The service instance read
 * after a run shows the cache that the last request left.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import static com.zallerex.littlereader.presentation_module.PresentationHost.*;
import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.intents.IntentFrameBuilder;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.common.FrameBase;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The frame-generation service and the frames it builds for each play mode. */
@RunWith(AppTestRunner.class)
public class ServiceFrameBuilderTest
{
	/**
	 * Actions of the broadcasts received, in arrival order; each build clears them first.
	 */
	private final List<String> broadcasts = new ArrayList<>();

	/**
	 * A panel's request fills the service's cache, read through the binding the app holds; the cache is
	 * announced ("BMGeneratedCache") before the end of the run ("BMFinishedGenerate"), and the next
	 * request, of another type, replaces what the service hands out.
	 */
	@Test
	public void cacheAndBroadcasts() throws Exception
	{
		install("com.example.lrt.animals");
		Preset preset = preset(Common.EPresetType.CATEGORY, "Animals");
		listen();
		// The service instance the app holds, read directly after each run.
		ServiceFrameBuilder service = AppHost.app().frameBuilderService();

		List<String> frames = build(preset, PresentationInfo.EType.REGULAR, PresentationInfo.EPlayMode.DEFAULT, true);
		assertEquals(Arrays.asList("BMGeneratedCache", "BMFinishedGenerate"), broadcasts);
		assertFalse(service.isBusy());
		// Five frames: the title, then a word and a picture for each of the two words.
		assertEquals(5, service.getGeneratedFramesSize());
		assertEquals("EFrameSystem Animals", describe(service.getFrame(0)));
		assertEquals(frames.get(4), describe(service.getFrame(4)));
		// An index past the end gives null instead of throwing.
		assertNull(service.getFrame(5));

		// A GAME request without a title replaces the cache: two frames, each a FrameGame.
		build(preset, PresentationInfo.EType.GAME, PresentationInfo.EPlayMode.DEFAULT, false);
		assertEquals(2, service.getGeneratedFramesSize());
		for (FrameBase frame : service.getFrames())
			assertTrue(frame instanceof FrameGame);
	}

	/**
	 * What each play mode asks of the builder: by default each word and then its picture, after the
	 * lesson's title; multisensory the same without a title; word flash only the words; picture flash
	 * only the pictures, which then carry the word's sound.
	 */
	@Test
	public void framesPerPlayMode() throws Exception
	{
		install("com.example.lrt.animals");
		Preset preset = preset(Common.EPresetType.CATEGORY, "Animals");
		listen();

		assertEquals(Arrays.asList("EFrameSystem Animals", "EFrameWord cat cat.wav", "EFramePicture cat", "EFrameWord dog dog.wav", "EFramePicture dog"),
				build(preset, PresentationInfo.EType.REGULAR, PresentationInfo.EPlayMode.DEFAULT, true));
		assertEquals(Arrays.asList("EFrameWord cat cat.wav", "EFramePicture cat", "EFrameWord dog dog.wav", "EFramePicture dog"),
				build(preset, PresentationInfo.EType.REGULAR, PresentationInfo.EPlayMode.MULTISENSORY, false));
		assertEquals(Arrays.asList("EFrameWord cat cat.wav", "EFrameWord dog dog.wav"),
				build(preset, PresentationInfo.EType.REGULAR, PresentationInfo.EPlayMode.WORD_FLASH, false));
		// In picture flash the word's sound file is carried by the picture frame.
		assertEquals(Arrays.asList("EFramePicture cat cat.wav", "EFramePicture dog dog.wav"),
				build(preset, PresentationInfo.EType.REGULAR, PresentationInfo.EPlayMode.PICTURE_FLASH, false));
	}

	private void listen()
	{
		// One receiver listens for both actions on the application context, registered by each
		// test that calls this.
		IntentFilter filter = new IntentFilter("BMGeneratedCache");
		filter.addAction("BMFinishedGenerate");
		AppHost.app().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				broadcasts.add(intent.getAction());
			}
		}, filter);
	}

	/** Asks the service for frames as the presentation panels do, and waits for the end of the run. */
	private List<String> build(Preset preset, PresentationInfo.EType type, PresentationInfo.EPlayMode mode, boolean title)
	{
		broadcasts.clear();
		IntentFrameBuilder intent = new IntentFrameBuilder();
		intent.setPresetId(preset.getId());
		intent.setType(type);
		intent.setPlayMode(mode);
		intent.setAllowTitle(title);
		AppHost.app().startService(intent.getRealIntent());
		// Waits for the finish broadcast, not the cache one, because the frames are read only once
		// the run has ended.
		assertTrue(waitFor(() -> broadcasts.contains("BMFinishedGenerate"), 10000));
		List<String> frames = new ArrayList<>();
		for (FrameBase frame : AppHost.app().frameBuilderService().getFrames())
			frames.add(describe(frame));
		return frames;
	}

	private static String describe(FrameBase frame)
	{
		// Only FrameLR frames carry a sound. Just its file name is kept, so the strings do not
		// depend on where the pack was installed.
		String sound = frame instanceof FrameLR ? ((FrameLR) frame).get_soundFile() : null;
		return frame.getFrameType() + " " + frame.getText() + (sound != null ? " " + new File(sound).getName() : "");
	}
}
