package com.zallerex.littlereader.import_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.intents.IntentImport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The import service (ImportFiles) with the stub server's content packs: what a pack puts in
 * the library, how its ids and names are fitted to what is there, and the feature check and the
 * rollback that keep a bad pack out.
 */
@RunWith(AppTestRunner.class)
public class ServiceImportTest
{
	private static final File CONTENT = new File("stubs/server/data/content");

	@Before
	public void firstRunDone()
	{
		// The first run as a user who skips the start pack; then the store's helper, as home starts it.
		assertTrue(AppHost.runUntil(() -> context() instanceof ContentManager.ContextConfirmDownloading, 20000));
		((ContentManager.ContextConfirmDownloading) context()).skip();
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 20000));
		GettingProductsHelper.start();
		assertTrue(AppHost.runUntil(() -> GettingProductsHelper.getInstance() != null, 5000));
	}

	/**
	 * A category pack: folder, lesson, words with picture and sound, and the two default games with
	 * their question/correct/wrong sounds; a course pack: a semester with three days of one session
	 * and one lesson each. The packs' own ids are replaced by the library's.
	 */
	@Test
	public void importCategoriesGamesAndCourse() throws Exception
	{
		assertEquals(ActionImport.IMPORT_RESULT_OK, importPack("com.example.lrt.abc", null, null));
		assertEquals(ActionImport.IMPORT_RESULT_OK, importPack("com.example.lrt.animals", null, null));

		int animals = id("SELECT _id FROM TFolders WHERE parent_id=? AND name=?", "-10", "Animals");
		assertNotEquals(1, animals);
		int lesson = id("SELECT _id FROM TPresets WHERE parent_id=? AND name=?", String.valueOf(animals), "Animals");
		assertEquals(Arrays.asList("cat", "dog"), column("SELECT s.name FROM TPresetsLinks l JOIN TSets s ON s._id=l.object_id WHERE l.key_id=? ORDER BY l.sort_key", String.valueOf(lesson)));
		int cat = id("SELECT _id FROM TSets WHERE name=?", "cat");
		assertEquals(Arrays.asList("1", "4"), column("SELECT type FROM TElements WHERE parent_id=? ORDER BY type", String.valueOf(cat)));
		for (String file : column("SELECT parameters FROM TElements WHERE parent_id=?", String.valueOf(cat)))
			assertTrue(file, new File(Pathes.getMediaLibraryPath(), file.replaceAll(".*Path\\^([^|]*).*", "$1")).isFile());

		for (String guid : new String[] { "3960145b-bcbb-4211-907e-6730de2dc67c", "cb2dbbe7-c342-4e77-813d-f17d00e898dd" })
		{
			int game = id("SELECT _id FROM TPresets WHERE type=5 AND parameters LIKE ?", "%" + guid + "%");
			assertEquals(3, column("SELECT object_id FROM TPresetsLinks WHERE key_id=? AND type=2 AND object_type=3", String.valueOf(game)).size());
		}

		assertEquals(ActionImport.IMPORT_RESULT_OK, importPack("com.example.lrt.course", null, null));
		int semester = id("SELECT _id FROM TFolders WHERE parent_id=? AND name=?", "-11", "First course");
		List<String> days = column("SELECT name FROM TFolders WHERE parent_id=? ORDER BY sort_key", String.valueOf(semester));
		assertEquals(Arrays.asList("Day 1", "Day 2", "Day 3"), days);
		int day2 = id("SELECT _id FROM TFolders WHERE parent_id=? AND name=?", String.valueOf(semester), "Day 2");
		int session = id("SELECT _id FROM TFolders WHERE parent_id=?", String.valueOf(day2));
		assertEquals(Arrays.asList("Lesson 2"), column("SELECT name FROM TPresets WHERE parent_id=? AND type=1", String.valueOf(session)));
	}

	/** The same pack again: the folder is shared, the lesson and the words get new names. */
	@Test
	public void nameClashes() throws Exception
	{
		assertEquals(ActionImport.IMPORT_RESULT_OK, importPack("com.example.lrt.animals", null, null));
		assertEquals(ActionImport.IMPORT_RESULT_OK, importPack("com.example.lrt.animals", "com.example.lrt.animals2", null));
		assertEquals(Arrays.asList("Animals"), column("SELECT name FROM TFolders WHERE parent_id=?", "-10"));
		int animals = id("SELECT _id FROM TFolders WHERE parent_id=?", "-10");
		assertEquals(Arrays.asList("Animals", "Animals(1)"), column("SELECT name FROM TPresets WHERE parent_id=? ORDER BY name", String.valueOf(animals)));
		assertEquals(Arrays.asList("cat", "cat(1)", "dog", "dog(1)"), column("SELECT name FROM TSets WHERE type=1 ORDER BY name"));
	}

	/** A pack needing an unknown feature, and a pack that breaks halfway, leave the library as it was. */
	@Test
	public void featureCheckAndRollback() throws Exception
	{
		List<String> before = library();
		assertEquals(ActionImport.IMPORT_RESULT_FEATURES_NOT_VALID, importPack("com.example.lrt.animals", null,
				new String[] { "CurrentVersion.xml", "FEATURES=\"1\"", "FEATURES=\"3\"" }));
		assertEquals(before, library());

		// A game's sound linked to a game the pack does not have fails after folders, words and files are in.
		assertEquals(ActionImport.IMPORT_RESULT_FAILED, importPack("com.example.lrt.animals", null,
				new String[] { "Structure.xml", "KeyId=\"501\" DescendantId=\"605\"", "KeyId=\"999\" DescendantId=\"605\"" }));
		assertEquals(before, library());
	}

	/** A folder of parent 0 stays out of the pack's tree and is not imported beside a subfolder of the category. */
	@Test
	public void parentZeroFoldersStayOut() throws Exception
	{
		assertEquals(ActionImport.IMPORT_RESULT_OK, importPack("com.example.lrt.animals", null, new String[] { "Structure.xml", "<FOLDERS>",
				"<FOLDERS><FOLDER ID=\"2\" parentId=\"0\" name=\"Loose\" contentType=\"4\" sortkey=\"1\" Parameters=\"\"/>"
						+ "<FOLDER ID=\"3\" parentId=\"1\" name=\"Pets\" contentType=\"4\" sortkey=\"1\" Parameters=\"\"/>" }));
		int animals = id("SELECT _id FROM TFolders WHERE parent_id=? AND name=?", "-10", "Animals");
		assertEquals(Arrays.asList("Pets"), column("SELECT name FROM TFolders WHERE parent_id=?", String.valueOf(animals)));
		assertEquals(Arrays.asList(), column("SELECT name FROM TFolders WHERE name=?", "Loose"));
	}

	/** A pack whose picture is damaged in the zip fails instead of importing without it. */
	@Test
	public void damagedMediaFails() throws Exception
	{
		File zip = zipPack("com.example.lrt.animals", null, null);
		byte[] data = Files.readAllBytes(zip.toPath());
		String name = "Media Library/cat.png";
		int at = new String(data, StandardCharsets.ISO_8859_1).indexOf(name);
		// the first byte of the entry's deflated data, after its local header's name and extra field: a reserved block type
		data[at + name.length() + (data[at - 2] & 0xff | (data[at - 1] & 0xff) << 8)] = (byte) 0xff;
		Files.write(zip.toPath(), data);
		assertEquals(ActionImport.IMPORT_RESULT_FAILED, importFile(zip, "com.example.lrt.animals"));
	}

	/** A pack file that is not there is reported as a failed import. */
	@Test
	public void missingFileFails()
	{
		assertEquals(ActionImport.IMPORT_RESULT_FAILED, importFile(new File(AppHost.app().getCacheDir(), "missing.zip"), "com.example.lrt.animals"));
	}

	/** Zips the content folder (with one text replaced in one entry, if given) and imports it through the service. */
	private static int importPack(String folder, String productId, String[] replace) throws Exception
	{
		return importFile(zipPack(folder, productId, replace), productId != null ? productId : folder);
	}

	private static File zipPack(String folder, String productId, String[] replace) throws Exception
	{
		File source = new File(CONTENT, folder);
		File zip = new File(AppHost.app().getCacheDir(), (productId != null ? productId : folder) + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			for (File file : Files.walk(source.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new))
			{
				String name = source.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
				byte[] data = Files.readAllBytes(file.toPath());
				if (replace != null && replace[0].equals(name))
				{
					String text = new String(data, StandardCharsets.UTF_8);
					assertTrue(text.contains(replace[1]));
					data = text.replace(replace[1], replace[2]).getBytes(StandardCharsets.UTF_8);
				}
				out.putNextEntry(new ZipEntry(name));
				out.write(data);
				out.closeEntry();
			}
		}
		return zip;
	}

	/** Imports this file through the service and returns the result it reports. */
	private static int importFile(File zip, String productId)
	{
		final int[] result = { Integer.MIN_VALUE };
		IntentImport intent = new IntentImport();
		intent.setFilePath(zip.getAbsolutePath());
		intent.setProductId(productId);
		intent.setMessenger(new Messenger(new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == ActionImport.IMPORT_RESULT)
				result[0] = msg.arg2;
			return true;
		})));
		AppHost.app().startService(intent.getRealIntent());
		assertTrue(AppHost.runUntil(() -> result[0] != Integer.MIN_VALUE, 20000));
		return result[0];
	}

	/** Row counts of the library's tables and the media files. */
	private static List<String> library()
	{
		List<String> state = new ArrayList<>();
		for (String table : new String[] { "TFolders", "TPresets", "TSets", "TElements", "TPresetsLinks" })
			state.addAll(column("SELECT count(*) FROM " + table));
		state.add(String.valueOf(Files.exists(new File(Pathes.getMediaLibraryPath()).toPath()) ? listFiles(new File(Pathes.getMediaLibraryPath())) : 0));
		return state;
	}

	private static int listFiles(File folder)
	{
		int count = 0;
		File[] files = folder.listFiles();
		for (File file : files == null ? new File[0] : files)
			count += file.isDirectory() ? listFiles(file) : (file.getName().startsWith(".") ? 0 : 1);
		return count;
	}

	private static int id(String sql, String... args)
	{
		List<String> ids = column(sql, args);
		assertEquals(sql + " " + Arrays.toString(args), 1, ids.size());
		return Integer.parseInt(ids.get(0));
	}

	private static List<String> column(String sql, String... args)
	{
		List<String> values = new ArrayList<>();
		try (Cursor cursor = DbHelper.rawQuery(sql, args.length == 0 ? null : args))
		{
			while (cursor.moveToNext())
				values.add(cursor.getString(0));
		}
		return values;
	}

	private static IActionContext context()
	{
		IActionContext context = ContentManager.captureActionContext();
		ContentManager.releaseContext();
		return context;
	}
}
