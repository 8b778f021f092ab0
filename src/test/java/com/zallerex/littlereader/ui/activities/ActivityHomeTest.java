package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ActivityHomeTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = new StubServer(0, new File("stubs/server/data"), new File("src/main/res/raw"));
		AppHost.pointAtServer("http://127.0.0.1:" + server.getPort());
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void firstRun()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
		ActivityHome home = AppHost.startNext(splash);
		boolean done = AppHost.runUntil(() -> !ContentManager.isBusy(), 60000);
		System.out.println("done=" + done + " media=" + ContentManager.getMediaLibraryPath() + " db=" + DbHelper.isExists());
		System.out.println(ActivityPlayFormTest.dump(home.getWindow().getDecorView(), ""));
		assertTrue(done);
	}
}
