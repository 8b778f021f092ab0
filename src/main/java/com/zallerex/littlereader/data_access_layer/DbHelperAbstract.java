/*
 * Wraps one SQLite connection with a read-write lock. Queries take the read lock, single and batch
 * writes take the write lock, and file operations such as reset, backup and restore take both
 * locks and close the connection first. open creates the connection lazily and reopens it after
 * any close, so a file copy can replace the database between calls. Each batch write runs in one
 * non-exclusive transaction, which commits only if setTransactionSuccessful is reached before
 * endTransaction. The backup file sits beside the database, under its name with .back appended.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DbHelperAbstract
{
	private final String _dbName;
	private final ReentrantReadWriteLock.ReadLock _readLock;
	private final ReentrantReadWriteLock.WriteLock _writeLock;
	private final Context _context;
	/**
	 * Null until the first open; it is closed but kept during file operations, and open replaces
	 * it once it is no longer open.
	 */
	private SQLiteDatabase _db;
	private static final String EXTENSION = ".back";
	private final static String JOURNAL_WAL = "-wal";
	private final static String JOURNAL_SHM = "-shm";

	public interface IBinder<T>
	{
		/**
		 * The query is compiled once per batch, and bind fills the statement's arguments for one
		 * entity before each execution.
		 */
		String getQuery();
		void bind(T entity, SQLiteStatement stmt);
	}
	
	public interface IBinderInsert<T> extends IBinder<T>
	{
		/**
		 * Receives the row id produced by each insert so that the entity can store it.
		 */
		void changeId(T entity, int newId);
	}

	/**
	 * Объект этого класса не является иммутабельным. Завершение работы с
	 * данным классом автоматически не отслеживается. Особое внимание следует
	 * уделить безопасной работе с возвращаемым курсором из методов rawQuery**.
	 * По окончанию работы с ним следует обязательно выполнить cursor.close().
	 * В противном случае данный поток переходит в состояние постоянной работы
	 * в режиме блокировки чтения других pаблицы или всей базы, что не
	 * позволяет производить записи в них.
	 * !!! Более одного инстанса данного класса, работающего как одиночка не
	 * допускается.
	 */
	protected DbHelperAbstract(Context context, String dbName, int rawResourceId)
	{
		ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();
		_readLock = rwlock.readLock();
		_writeLock = rwlock.writeLock();
		
		_context = context;
		_dbName = dbName;
	}

	/**
	 * Открывает соединение при необходимости. Блокировки чтения/записи
	 * здесь не берутся, их должны брать вызывающие методы.
	 */
	private synchronized SQLiteDatabase open() 
	{
		if (_db == null || !_db.isOpen()) 
		{
			// Opened without a create flag, so a missing database file makes this throw;
			// NO_LOCALIZED_COLLATORS skips the locale metadata setup.
			_db = SQLiteDatabase.openDatabase(_context.getDatabasePath(_dbName).getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// SQLiteDatabase's own locking is turned off, which leaves this class's read-write
			// lock to guard access; write-ahead logging lets readers run while a write is in
			// progress.
			_db.setLockingEnabled(false);
			_db.enableWriteAheadLogging();
		}
		return _db;
	}

	/**
	 * !!!ВСЕГДА ПОЛЬЗОВАТЬСЯ СЕЙФОВЫМИ ОБЕРТКАМИ rawQuerySafelyInternal
	 * Метод служит для наибольшего быстродействия с модулем данных. Не
	 * рекомендуется использовать в случае обращения к таблицам, в которые
	 * ведется запись! !!!ВСЕГДА ПОЛЬЗОВАТЬСЯ СЕЙФОВЫМИ ОБЕРТКАМИ
	 * rawQuerySafelyInternal
	 */
	protected Cursor rawQueryInternal(String sql, String[] selectionArgs) 
	{
		return open().rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Основной метод для работы с базой данных. Рекомендуется всегда
	 * использовать этот метод при обращении к базе данных.
	 */
	protected Cursor rawQuerySafelyInternal(String sql, String[] selectionArgs) 
	{		
		_readLock.lock();
		try 
		{
			// The read lock covers only the rawQuery call, and the returned cursor is read after
			// the lock is released.
			return open().rawQuery(sql, selectionArgs);
		} finally 
		{
			_readLock.unlock();
		}
	}	

	protected int deleteInternal(String table, String whereClause,	String[] whereArgs) 
	{
		_writeLock.lock();
		try 
		{
			return open().delete(table, whereClause, whereArgs);
		} finally 
		{
			_writeLock.unlock();
		}
	}

	protected long insertInternal(String table, String nullColumnHack,ContentValues values) 
	{
		long rowId;
		_writeLock.lock();
		try
		{
			rowId = open().insert(table, nullColumnHack, values);			
		} finally 
		{
			_writeLock.unlock();
		}
		return rowId;
	}
	
	protected void insertInternal(String table, String nullColumnHack, List<ContentValues> values) 
	{
		_writeLock.lock();
		try 
		{
			SQLiteDatabase db = open();
			db.beginTransactionNonExclusive();
			try 
			{
	
				for (ContentValues contentValues : values) 
				{
					// insertOrThrow makes a bad row abort the loop, so endTransaction runs without
					// success and none of the rows are kept.
					db.insertOrThrow(table, nullColumnHack, contentValues);
				}
	
				db.setTransactionSuccessful();
			} finally 
			{
				db.endTransaction();
			}
		} finally 
		{
			_writeLock.unlock();
		}
	}
	
	/**
	 * При ошибке транзакция откатывается и выбрасывается
	 * IllegalArgumentException.
	 */
	protected <T> void insertInternal(Collection<T> collection, IBinderInsert<T> binder) 
	{
		_writeLock.lock();
		try 
		{					
			SQLiteDatabase db = open();
			db.beginTransactionNonExclusive();
			try 
			{	
				SQLiteStatement stmt = db.compileStatement(binder.getQuery());
				for (T entity : collection) 
				{
					binder.bind(entity, stmt);
					// The compiled statement is reused with new arguments for each entity, and a
					// row id of zero or less counts as failure.
					int id = (int) stmt.executeInsert();
					if (id <= 0)
						throw new IllegalArgumentException();
					binder.changeId(entity, id);
				}
				
				stmt.close();
				db.setTransactionSuccessful();
			} 
			catch (Exception e)
			{
				// Any failure, including the one thrown just above, is wrapped and rethrown;
				// setTransactionSuccessful was never reached, so the finally block rolls the
				// transaction back.
				throw new IllegalArgumentException(e);
			}
			finally 
			{
				db.endTransaction();
			}
		} finally 
		{
			_writeLock.unlock();
		}
	}	

	/**
	 * @return false, если при выполнении произошла ошибка
	 */
	protected <T> boolean updateInternal(Collection<T> collection, IBinder<T> binder) 
	{
		boolean result = false;
		_writeLock.lock();
		try 
		{
			SQLiteDatabase db = open();
			db.beginTransactionNonExclusive();
			try 
			{
				SQLiteStatement stmt = db.compileStatement(binder.getQuery());
				try 
				{
				for (T entity : collection) 
				{
					binder.bind(entity, stmt);
					stmt.execute();
				}
				
				// result becomes true only when every element has executed; an exception stops the
				// loop and leaves it false.
				result = true;
				}
				catch(Exception ex)
				{
					result = false;
				}
				
				stmt.close();
				
				db.setTransactionSuccessful();
			} 
			finally 
			{
				db.endTransaction();
			}
		} finally 
		{
			_writeLock.unlock();
		}
		return result;
	}	

	/**
	 * @return количество измененных строк для каждого элемента коллекции
	 */
	protected <T> int[] updateInternalDetail(Collection<T> collection, IBinder<T> binder) 
	{
		// Sized to the collection; entries from a failing element onward stay 0, so three elements
		// with the second throwing give [n, 0, 0].
		int[] result = new int[collection.size()];
		_writeLock.lock();
		try 
		{
			SQLiteDatabase db = open();
			db.beginTransactionNonExclusive();
			try 
			{
				SQLiteStatement stmt = db.compileStatement(binder.getQuery());
				try 
				{
					int index = 0;
					for (T entity : collection) 
					{
						binder.bind(entity, stmt);
						result[index] = stmt.executeUpdateDelete();
						index++;
					}
				}
				catch(Exception ex)
				{
					// The failure is only logged; the statement is still closed and the
					// transaction still marked successful.
					Log.e("DbHelperAbstract", "updateInternalDetail", ex);
				}
				stmt.close();
				db.setTransactionSuccessful();
			} 
			finally 
			{
				db.endTransaction();
			}
		} finally 
		{
			_writeLock.unlock();
		}
		return result;
	}	

	protected int updateInternal(String table, ContentValues values,
			String whereClause, String[] whereArgs) 
	{
		_writeLock.lock();
		try 
		{
			return open().update(table, values, whereClause, whereArgs);
		} finally 
		{
			_writeLock.unlock();
		}
	}
	
	protected void updateInternal(String table, List<ContentValues> values,
			String whereClause, List<String[]> listWhereArgs) 
	{
		_writeLock.lock();
		try 
		{
			SQLiteDatabase db = open();
			db.beginTransactionNonExclusive();
			try 
			{

				// values and listWhereArgs are paired by index, so listWhereArgs needs at least as
				// many entries as values.
				int sizeTransaction = values.size();
				for (int i = 0; i < sizeTransaction; i++) 
				{
					db.update(table, values.get(i), whereClause,
							listWhereArgs.get(i));
				}

				db.setTransactionSuccessful();
			} finally 
			{
				db.endTransaction();
			}
		} finally 
		{
			_writeLock.unlock();
		}
	}

	protected void copyFromContext(boolean fullOverride, int rawResourceId) 
	{
		lockFully();
		try 
		{
			// Обязательно закрыть соединение перед копированием файла базы
			closeInternal();
			File dbFile = _context.getDatabasePath(_dbName);
			InputStream is = _context.getResources().openRawResource(rawResourceId);
			// When fullOverride is false, an existing database file is left as it is.
			copyInternal(is, dbFile, fullOverride);
			is.close();
		} catch (Exception e) 
		{
			// Errors are logged rather than thrown, and the locks are released in finally.
			Log.i("DbHelper - resetDb", e.getMessage());
		} finally 
		{
			unlockFully();
		}
	}

	protected boolean copyTo(File backupFile, boolean fullOverride) 
	{
		boolean result = false;
		lockFully();
		try 
		{
			// Обязательно закрыть соединение перед копированием файла базы
			closeInternal();

			File dbFile = _context.getDatabasePath(_dbName);

			// If there is no database file, nothing is copied and false is returned.
			if (dbFile.exists()) 
			{

				FileInputStream dbInput = new FileInputStream(dbFile);
				result = copyInternal(dbInput, backupFile, fullOverride);
				dbInput.close();
			}
		} catch (Exception e) 
		{
			Log.i("DbHelper - copyTo", e.getMessage());
		} finally 
		{
			unlockFully();
		}

		return result;
	}

	protected boolean copyToBackup() 
	{
		return copyTo(getBackupFile(), true);
	}

	protected boolean deleteBackupInternal() 
	{
		return getBackupFile().delete();
	}

	protected boolean restoreBackupInternal() 
	{
		boolean result = false;
		lockFully();
		try 
		{
			// Обязательно закрыть соединение перед копированием файла базы
			closeInternal();

			File backupFile = getBackupFile();

			if (backupFile.exists()) 
			{
				File dbFile = _context.getDatabasePath(_dbName);

				FileInputStream dbBackup = new FileInputStream(backupFile);
				result = copyInternal(dbBackup, dbFile, true);
				dbBackup.close();
				
				// The WAL and shared-memory files belong to the replaced database, so they are
				// deleted to keep SQLite from applying them to the restored file.
				File walFile = new File(dbFile.getPath() + JOURNAL_WAL);
				walFile.delete();
				
				File shmFile = new File(dbFile.getPath() + JOURNAL_SHM);
				shmFile.delete();
			}
		} catch (Exception e) 
		{
			Log.i("DbHelper - restoreBackupInternal", e.getMessage());
		} finally 
		{
			unlockFully();
		}
		return result;
	}

	protected boolean closeAndClear()
	{
		lockFully();
		try 
		{
			// Обязательно закрыть соединение перед удалением файлов журнала
			closeInternal();

			File dbFile = _context.getDatabasePath(_dbName);

				File walFile = new File(dbFile.getPath() + JOURNAL_WAL);
				walFile.delete();
				
				File shmFile = new File(dbFile.getPath() + JOURNAL_SHM);
				shmFile.delete();
		} catch (Exception e) 
		{
			Log.i("DbHelper - restoreBackupInternal", e.getMessage());
		} finally 
		{
			unlockFully();
		}
		// Returns false whether or not the files were deleted.
		return false;
	}

	protected boolean isBackup() 
	{
		return getBackupFile().exists();
	}

	private File getBackupFile() 
	{
		// The backup sits in the databases directory under the database name with .back appended.
		return _context.getDatabasePath(_dbName + EXTENSION);
	}
	
	protected boolean isDbExists() 
	{
		return _context.getDatabasePath(_dbName).exists();
	}

	protected String getDbNameInrernal() 
	{
		return _dbName;
	}

	private void lockFully()
	{
		// The write lock is taken first: a thread holding it may also take the read lock, but
		// taking them in the reverse order would block forever.
		_writeLock.lock();
		_readLock.lock();
	}

	private void unlockFully() 
	{
		// Released in the reverse order of lockFully.
		_readLock.unlock();
		_writeLock.unlock();
	}

	// Возвращает true и тогда, когда файл уже существует и перезапись не требуется
	private boolean copyInternal(InputStream is, File to, boolean fullOverride)
	{
		boolean result = false;
		BufferedOutputStream dest = null;

		try 
		{
			if (!to.exists() || fullOverride) 
			{
	
				// Creates missing parent directories before the destination is written.
				if (!to.exists()) 
					to.getParentFile().mkdirs();
	
				dest = new BufferedOutputStream(new FileOutputStream(to));
	
				final int BUF_SIZE = 8 * 1024;
			    byte[] buf = new byte[BUF_SIZE];
					
				int sizeRead;
				// read returns -1 at end of stream, and copying also stops on a zero-length read.
				while ((sizeRead = is.read(buf)) > 0) 
				{
					dest.write(buf, 0, sizeRead);
				}
				dest.flush();
			}
			result = true;
		} catch (Exception e) 
		{
			result = false;
		} finally 
		{
			try 
			{
				if (dest != null) 
					dest.close();
			} catch (IOException e) 
			{
				// A failed close also reports false, even if every byte was written.
				result = false;
			}
		}
		return result;
	}

	protected synchronized void closeInternal() 
	{
		if (_db != null) {
			// The field keeps the closed object; open checks isOpen and opens a new one.
			_db.close();
		}
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Closes the connection when the object is finalized.
		closeInternal();
		super.finalize();
	}
}
