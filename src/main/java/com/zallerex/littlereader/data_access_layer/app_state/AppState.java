/*
 * Keeps a few integers of app state in a small binary file named appstate in the app's database
 * directory, each at a fixed byte offset given by Field. Every read or write opens the file, seeks
 * to the offset, moves one big-endian int and closes it. On any exception, reads fall back to -1
 * (0 for the version pair) and writes report false. The initialization state is also cached in a
 * static field behind synchronized accessors, and a missing file is created on first access with
 * the current migration version written in.
 */
package com.zallerex.littlereader.data_access_layer.app_state;

import com.zallerex.littlereader.help_classes.ContextHelper;

import java.io.File;
import java.io.RandomAccessFile;

public class AppState
{
    private AppState()
	{
		
	}
    
    private static EInitializationState _state;
    /**
     * Reads the file only on the first call; afterwards the cached value is returned even if the
     * file changes.
     */
    public static synchronized EInitializationState getInitializationState()
	{
        if (_state == null)
            _state = readState();
		
		return _state;
	}
    
    public static synchronized void setInitializationState(EInitializationState state)
	{
        if (state == null)
            return;
        
        // The cache is updated only when the write succeeded, so a failed write leaves both file
        // and cache at the old state.
        if (write(Field.INIT_STATE, state.ordinal()))
            _state = state;
    }
    
    public static synchronized boolean isEmptyInitializationState() {
    	return getInitializationState() == EInitializationState.NONE;
    }

    private static EInitializationState readState()
    {
        final int value = read(Field.INIT_STATE);
        // Zero and the -1 failure value both map to NONE; a stored 3, for example, gives
        // MEDIA_EXTRACTION.
        return (value > 0) ? EInitializationState.values()[value] : EInitializationState.NONE;
    }

    private static int read(Field f)
	{
        int result;
        try
        {
            // Any failure, including a missing file or a read past the end of the file, yields -1.
            RandomAccessFile raf = new RandomAccessFile(getFile(), "r");
            raf.seek(f.offset);
            result = raf.readInt();
            raf.close();
        }
        catch (Exception e)
        {
            result = -1;
        }

        return result;
	}

    private static boolean write(Field f, int value)
	{
		boolean result = false;
		try
		{
			// Mode rw creates the file if it is absent, and seeking past the end and then writing
			// extends it.
			RandomAccessFile raf = new RandomAccessFile(getFile(), "rw");
			raf.seek(f.offset);
			raf.writeInt(value);
			raf.close();
			result = true;
        }
        catch (Exception e)
        {

		}
		
		return result;
	}

    private static final String STATE_FILE = "appstate";

    public static void setContentLength(int length)
	{
        write(Field.CONTENT_LENGTH, length);
	}

    public static int getContentLength()
	{
        return read(Field.CONTENT_LENGTH);
    }
    
    private static File getFile()
	{
        // Because a file created here gets the CURRENT migration version, it reads back as already
        // migrated.
        final File result = ContextHelper.getApplicationContext().getDatabasePath(STATE_FILE);
        if (!result.exists())
		{
            result.getParentFile().mkdirs();
            initializeDefault(result);
        }

        return result;
	}

    private static void initializeDefault(File f)
    {
        // Passes the file directly instead of calling the public setMigrationVersion, which would
        // call getFile again while the file still does not exist.
        setMigrationVersion(MigrationVersion.CURRENT, f);
    }

    public static synchronized void setDefaultInitializationState()
	{
        // These are two separate writes, each opening and closing the file on its own.
        setInitializationState(EInitializationState.WEB_EXTRACTION);
        setContentLength(0);
    }

    public static synchronized boolean isNeedToExecute(EInitializationState state)
    {
        // Stages run in enum order. With the stored state WEB_EXTRACTION (1), asking about
        // MEDIA_EXTRACTION (3) gives true and asking about NONE (0) gives false.
        return getInitializationState().ordinal() <= state.ordinal();
    }

    public static void setDbState(int oldVersion) {
        write(Field.DB_STATE, oldVersion);
    }

    public static int getDbState() {
        return read(Field.DB_STATE);
    }

    public static MigrationVersion getMigrationVersion() {
        final int[] values = new int[2];
        final Field[] fields = new Field[] {Field.VERSION_MAJOR, Field.VERSION_MINOR };

        final File f = getFile();
        // On any failure both values are reset to 0, so the result is {0.0}, which
        // MigrationVersion.isEmpty reports as empty.
        readVector(fields, values, f);

        return new MigrationVersion(values[0], values[1]);
    }

    private static void readVector(Field[] fields, int[] values, File f) {
        try
        {
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            for (int i = 0; i < values.length; ++i) {
                raf.seek(fields[i].offset);
                values[i] = raf.readInt();
            }
            raf.close();
        }
        catch (Exception e)
        {
            for (int i = 0; i < values.length; ++i) {
                values[i] = 0;
            }
        }
    }

    private static boolean writeVector(Field[] fields, int[] values, File f) {
        boolean result = false;
        try
        {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            for (int i = 0; i < values.length; ++i) {
                raf.seek(fields[i].offset);
                raf.writeInt(values[i]);
            }
            raf.close();
            result = true;
        }
        catch (Exception e)
        {

        }

        return result;
    }

    public static void setMigrationVersion(MigrationVersion version) {
        setMigrationVersion(version, getFile());
    }

    private static void setMigrationVersion(MigrationVersion version, File file) {
        writeVector(new Field[] {Field.VERSION_MAJOR, Field.VERSION_MINOR },
                new int[] { version.Major, version.Minor }, file);
    }

    private enum Field
	{
        /**
         * Offsets are four bytes apart because each field holds one int; changing an offset or the
         * order here would misread existing files.
         */
        INIT_STATE(0),
        CONTENT_LENGTH(4),
        DB_STATE(8),
        VERSION_MAJOR(12),
        VERSION_MINOR(16)

		;
		
		final int offset;
		
		Field(int offset)
		{
			this.offset = offset;
		}
	}

    /**
     * Stored by ordinal, so the order of the constants is part of the file format and is also the
     * stage order used by isNeedToExecute.
     */
    public static enum EInitializationState
	{
        NONE,
        WEB_EXTRACTION,
        DOWNLOADING_DEFAULT_CONTENT,
        MEDIA_EXTRACTION,
        REMOVE_CONTENT,
        MIGRATION
	}
}
