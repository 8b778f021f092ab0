/*
 * Checks that application startup leaves the process ready, covering the context helper, the
 * extracted web pages, bound services, a reminder broadcast and billing. It also checks that
 * freshly reset databases answer queries. Each test runs in its own sandbox through AppTestRunner,
 * so onCreate runs anew for each.
 */
package com.zallerex.littlereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zallerex.littlereader.billing.BillingService;
import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbProductHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.Pathes;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

@RunWith(AppTestRunner.class)
public class ProgramControllerTest
{
	@Test
	public void onCreatePreparesTheProcess()
	{
		ProgramController app = AppHost.app();
		assertSame(app, ContextHelper.getApplication());

		// A first start extracts the bundled web pages.
		File about = new File(Pathes.getWebPath(), "webabout-lr.html");
		// runUntil keeps pumping services and the looper because extraction finishes in the
		// background.
		assertTrue(AppHost.runUntil(about::exists, 10000));

		// The services it binds are created, the frame builder is reachable, and the reminders are asked for.
		assertTrue(AppHost.runUntil(() -> app.frameBuilderService() != null, 5000));
		assertFalse(AppHost.broadcasts("LR_REMINDER").isEmpty());

		// Billing is set up, and nothing is owned.
		assertFalse(BillingService.getBillingProcedure().isProductInInventory("any.product"));
	}

	@Test
	public void resetDatabasesAreQueryable()
	{
		DbHelper.resetDb();
		DbProductHelper.resetDb();
		// Both cursors are closed by try-with-resources even when an assertion fails.
		try (Cursor fonts = DbHelper.rawQuery("SELECT name FROM TGroup WHERE type=?", new String[] {"1"});
				Cursor products = DbProductHelper.rawQuery("SELECT count(*) FROM TProducts", null))
		{
			// After a reset the default font group row exists and the product table is empty.
			assertTrue(fonts.moveToFirst());
			assertEquals("Default Fonts", fonts.getString(0));
			assertTrue(products.moveToFirst());
			assertEquals(0, products.getInt(0));
		}
	}
}
