package com.zallerex.littlereader.ui.activities.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 7.x: the store opened from home, against the stub server. */
@RunWith(AppTestRunner.class)
public class ActivityStoreTest
{
	private StoreRun run;

	@Before
	public void setUp() throws Exception
	{
		run = new StoreRun();
		run.startApp();
	}

	@After
	public void tearDown()
	{
		run.stop();
	}

	static String dump(android.view.View v, String ind)
	{
		StringBuilder sb = new StringBuilder(ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "") + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + "\n");
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  "));
		return sb.toString();
	}

	/** 7.1: home, parent gate, the store on its Courses tab. */
	@Test
	public void openStoreFromHome()
	{
		ActivityStore store = run.openStore();
		AppHost.pump();
		System.out.println(dump(store.getWindow().getDecorView(), ""));
		assertEquals(5 - 1, store.getActionBar().getNavigationItemCount());
	}
}
