/*
 * Reads the device id through OpenUDID_manager and checks it is stored under "openudid" in the
 * openudid_prefs preferences and is unchanged by sync. It then binds OpenUDID_service and calls
 * its binder directly with a Parcel, expecting the same id back.
 */
package com.zallerex.littlereader.help_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDTest
{
	/** The app's start makes the device id, keeps it, and OpenUDID_service answers other apps with it. */
	@Test
	public void deviceIdIsKeptAndServedToOtherApps() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		String id = OpenUDID_manager.getOpenUDID();
		assertNotNull(id);
		assertFalse(id.isEmpty());
		assertEquals(id, app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null));

		OpenUDID_manager.sync(app);
		assertEquals(id, OpenUDID_manager.getOpenUDID());

		IBinder binder = Robolectric.setupService(OpenUDID_service.class).onBind(new Intent("org.OpenUDID.GETUDID"));
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The int written here is expected first in the reply, ahead of the id; 7 only marks that
		// echo.
		data.writeInt(7);
		// Rewinds the request parcel so the service reads it from the start.
		data.setDataPosition(0);
		// Transaction code 1 with flags 0, a two-way call, so the reply is filled when transact
		// returns.
		binder.transact(1, data, reply, 0);
		reply.setDataPosition(0);
		assertEquals(7, reply.readInt());
		assertEquals(id, reply.readString());
	}
}
