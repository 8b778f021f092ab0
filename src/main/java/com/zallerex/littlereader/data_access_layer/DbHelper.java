/*
 * Exposes one shared DbHelper through static methods, each forwarding to the matching operation of
 * the base class on the current instance. start must be called before any other method; until then
 * getInstance returns null and every wrapper throws NullPointerException.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallerex.littlereaderandroid.R;

import java.util.Collection;
import java.util.List;

public class DbHelper	extends DbHelperAbstract 
{
	private static final String _dbName = "lrdatabase.db";
	private static DbHelper _instance;
	
	public DbHelper(Context context, String dbName)
	{
		super(context, dbName, R.raw.lrdatabase);
	}

	/**
	 * Данный метод является небезопасным. Следует использовать только в тех методах, для которых реализованы нижние обертки.
	 * @return возвращает экземпляр данного класса. Если инстанс не инициализирован, то возвращает null.
	 */
	private static DbHelper getInstance()
	{
		return _instance;
	}

	/**
	 * Модуль данных сделан потоко-безопасным. Может быть использовано разными потоками.
	 * При повторной инициализации предыдущий экземпляр будет затерт новым.
	 */
	public static synchronized void start(Context context)
	{
		// Stores the application context, so the instance is not tied to the lifetime of the
		// caller's context.
		_instance = new DbHelper(context.getApplicationContext(), _dbName);
	}
	
	public static Cursor rawQuery(String sql, String[] selectionArgs) 
	{
		// Takes no lock, unlike rawQuerySafely.
		return getInstance().rawQueryInternal(sql, selectionArgs);
	}

	public static Cursor rawQuerySafely(String sql, String[] selectionArgs)
	{
		// Holds the read lock only while the query is issued, and the caller must close the
		// returned cursor.
		return getInstance().rawQuerySafelyInternal(sql, selectionArgs);
	}

	public static int delete(String table, String whereClause, String[] whereArgs) 
	{
		return getInstance().deleteInternal(table, whereClause, whereArgs);
	}
	
	public static long insert(String table, String nullColumnHack, ContentValues values) 
	{
		return getInstance().insertInternal(table, nullColumnHack, values);
	}
	
	public static void insert(String table, String nullColumnHack, List<ContentValues> values) 
	{
		getInstance().insertInternal(table, nullColumnHack, values);
	}
	
	public static <T> void insert(Collection<T> collection, IBinderInsert<T> binder) 
	{
		// Each inserted row's new id is written back to its entity through binder.changeId; any
		// failure rolls back the whole batch and comes out as IllegalArgumentException.
		getInstance().insertInternal(collection, binder);
	}	

	public static <T> boolean update(Collection<T> collection, IBinder<T> updater) 
	{
		return getInstance().updateInternal(collection, updater);
	}	
	
	public static <T> int[] updateDetail(Collection<T> collection, IBinder<T> updater) 
	{
		// Returns the affected-row count for each element, in iteration order.
		return getInstance().updateInternalDetail(collection, updater);
	}
	
	public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) 
	{
		return getInstance().updateInternal(table, values, whereClause, whereArgs);
	}
	
	public static void update(String table, List<ContentValues> values, String whereClause, List<String[]> listWhereArgs) 
	{
		getInstance().updateInternal(table, values, whereClause, listWhereArgs);
	}

	public static void resetDb() 
	{
		// Replaces the database file with the bundled raw resource after closing the connection;
		// the next call reopens it.
		getInstance().copyFromContext(true, R.raw.lrdatabase);
	}	

	public static boolean createBackup() 
	{
		return getInstance().copyToBackup();
	}
	
	public static boolean isBackupExists()
	{
		return getInstance().isBackup();
	}
	
	public static boolean deleteBackup()
	{
		return getInstance().deleteBackupInternal();
	}
	
	public static boolean restoreBackup()
	{
		// Copies the backup over the database and deletes the WAL and shared-memory files; returns
		// false when no backup exists.
		return getInstance().restoreBackupInternal();
	}
	
	public static String getDbName()
	{
		return getInstance().getDbNameInrernal();
	}

	public static void closeConnection()
	{
		getInstance().closeInternal();
	}

	public static void clearJournal()
	{
		// Closes the connection and deletes the journal files; the underlying call's return value
		// is discarded.
		getInstance().closeAndClear();
	}

	public static boolean isExists()
	{
		return getInstance().isDbExists();
	}
}
