package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.presentation_module.ContentPacks;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.PresetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.UUID;

@RunWith(AppTestRunner.class)
public class ActivityPlayFormTest
{
	@Test
	public void playsLesson() throws Exception
	{
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ContentPacks.install("com.example.lrt.animals");
		Preset preset = ContentPacks.preset("Animals");
		IntentPlayForm intent = new IntentPlayForm();
		intent.setGameId(-1);
		intent.setPlayMode(PresentationInfo.EPlayMode.DEFAULT);
		intent.setPresetInfo(Collections.singletonList(new PresetInfo(preset.getId(), 0)));
		intent.setPresentationUUID(UUID.randomUUID().toString());
		final ActivityPlayForm form = (ActivityPlayForm) AppHost.start(intent.getRealIntent());
		boolean ok = AppHost.runUntil(() -> form._playQueue != null && dump(form.getWindow().getDecorView(), "").contains("ViewFrame"), 10000);
		System.out.println(dump(form.getWindow().getDecorView(), ""));
		assertTrue(ok);
	}

	static String dump(View v, String indent)
	{
		StringBuilder sb = new StringBuilder(indent + v.getClass().getSimpleName() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + "\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(dump(((ViewGroup) v).getChildAt(i), indent + "  "));
		return sb.toString();
	}
}
