/*
 * Gives static access to one shared DbHelperAbstract instance for the products database file.
 * start builds that instance from the application context, the file name and a raw resource id.
 * Every other static method simply forwards its arguments to a matching method of the instance and
 * returns that method's result unchanged. Because the instance lives in a static field, all
 * callers in the process share one helper, and start must be called before any other method.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallerex.littlereaderandroid.R;

import java.util.Collection;
import java.util.List;

public class DbProductHelper extends DbHelperAbstract
{
    /**
     * Null until start runs; getInstance does no check, so any wrapper called earlier throws
     * NullPointerException. A later start replaces the reference, and the previous instance is not
     * closed here.
     */
    private static DbProductHelper _instance;
    private static final String _dbName = "productsdatabase.db";

    private static DbProductHelper getInstance()
    {
       return _instance;
    }
    
    /**
     * Synchronized so concurrent starts assign one after the other; the application context is
     * taken so the helper does not keep an Activity or other short-lived context alive.
     */
    public static synchronized void start(Context context)
    {
       _instance = new DbProductHelper(context.getApplicationContext(), _dbName);
    }
    
    public DbProductHelper(Context context, String dbFullPath) 
    { 
       // The raw resource id given here is the same one resetDb copies from.
       super(context, dbFullPath, R.raw.productsdatabase);
    }
    
    public static Cursor rawQuery(String sql, String[] selectionArgs)
    {
       return getInstance().rawQueryInternal(sql, selectionArgs);
    }
    
    public static Cursor rawQuerySafely(String sql, String[] selectionArgs)
    {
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
    
    /**
     * This list overload discards the per-row result that the single-row overload returns.
     */
    public static void insert(String table, String nullColumnHack, List<ContentValues> values)
    {
       getInstance().insertInternal(table, nullColumnHack, values);
    }
    
    public static <T> void insert(Collection<T> entities, IBinderInsert<T> binder)
    {
       getInstance().insertInternal(entities, binder);
    }
    
    public static <T> boolean update(Collection<T> entities, IBinder<T> binder)
    {
       return getInstance().updateInternal(entities, binder);
    }
    
    public static <T> int[] updateDetail(Collection<T> entities, IBinder<T> binder)
    {
       return getInstance().updateInternalDetail(entities, binder);
    }
    
    public static int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
       return getInstance().updateInternal(table, values, whereClause, whereArgs);
    }
    
    public static void update(String table, List<ContentValues> values, String whereClause, List<String[]> whereArgs)
    {
       getInstance().updateInternal(table, values, whereClause, whereArgs);
    }
    
    public static void resetDb()
    {
       // Passes true together with the constructor's resource id, so a reset uses the same source
       // the helper was created from.
       getInstance().copyFromContext(true, R.raw.productsdatabase);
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
       getInstance().closeAndClear();
    }
    
    public static boolean isExists()
    {
       return getInstance().isDbExists();
    }
}
