package com.zallerex.littlereader.presentation_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.import_content.ActionImport;
import com.zallerex.littlereader.intents.IntentImport;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Puts the stub server's content packs on the device through the app's own import, as the store does
 * after a download.
 */
public final class ContentPacks
{
	private ContentPacks()
	{
	}

	/**
	 * Finishes the app's first run as a user who declines the start pack (empty databases, fonts), then
	 * zips stubs/server/data/content/<id> and imports it with ActionImport; fails the test unless it succeeds.
	 */
	public static void install(String id) throws Exception
	{
		assertTrue(AppHost.runUntil(() -> context() instanceof ContentManager.ContextConfirmDownloading, 20000));
		((ContentManager.ContextConfirmDownloading) context()).skip();
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 20000));
		// The store's download helper, which an import reports to, as when the home screen has started it.
		GettingProductsHelper.start();
		assertTrue(AppHost.runUntil(() -> GettingProductsHelper.getInstance() != null, 5000));

		File folder = new File("stubs/server/data/content", id);
		File zip = new File(AppHost.app().getCacheDir(), id + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			for (File file : Files.walk(folder.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new))
			{
				out.putNextEntry(new ZipEntry(folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(file.toPath()));
				out.closeEntry();
			}
		}
		final int[] result = { Integer.MIN_VALUE };
		IntentImport intent = new IntentImport();
		intent.setFilePath(zip.getAbsolutePath());
		intent.setProductId(id);
		intent.setMessenger(new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				if (msg.what == ActionImport.IMPORT_RESULT)
					result[0] = msg.arg2;
				return true;
			}
		})));
		new ActionImport(intent).execute();
		ShadowLooper.idleMainLooper();
		assertEquals(ActionImport.IMPORT_RESULT_OK, result[0]);
	}

	private static IActionContext context()
	{
		IActionContext context = ContentManager.captureActionContext();
		ContentManager.releaseContext();
		return context;
	}

	/** The installed preset of that name. */
	public static Preset preset(String name)
	{
		for (Preset preset : new ProviderPreset().getByType(com.zallerex.littlereader.entities.helpers.Common.EPresetType.CATEGORY, false))
			if (preset.getName().equals(name))
				return preset;
		android.database.Cursor c = com.zallerex.littlereader.data_access_layer.DbHelper.rawQuery("SELECT _id,parent_id,type,name FROM TPresets", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getString(3) + ";");
		c = com.zallerex.littlereader.data_access_layer.DbHelper.rawQuery("SELECT _id,type,name FROM TSets", null);
		while (c.moveToNext()) sb.append("S" + c.getInt(0) + "," + c.getInt(1) + "," + c.getString(2) + ";");
		throw new AssertionError("no preset " + name + sb);
	}
}
