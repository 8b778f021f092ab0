/*
 * Sends batch inserts, updates and deletes for product tables to DbProductHelper. Each call passes
 * a binder, which supplies the SQL text and binds one item at a time into the compiled statement.
 * An update can run on the calling thread and return the helper's result. It can also run on a new
 * background thread and return null at once, optionally running a callback after a successful
 * update. Deletes are updates that use a DeleteById binder built on the subclass's table.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.sqlite.SQLiteStatement;

import com.zallerex.littlereader.entities.productEntities.IRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractProductProvider extends AbstractProvider {

	/*
	* Batch Insert
	* */
	protected <V> void insert(Collection<V> items, DbHelperAbstract.IBinderInsert<V> binder) {
		DbProductHelper.insert(items, binder);
	}

	/**
	 * Wraps the one item in a list of size 1 and runs the list update synchronously (async false),
	 * so the helper's result is returned.
	 */
	public <V extends IRecord> Boolean update(V item, DbHelperAbstract.IBinder<V> binder) {
		List<V> list = new ArrayList<V>(1);
		list.add(item);
		return update(list, binder, false);
	}

	/*
	* Block call
	* */
	public <V> Boolean update(List<V> items, DbHelperAbstract.IBinder<V> binder) {
		return DbProductHelper.update(items, binder);
	}

	public <V extends IRecord> Boolean update(final List<V> items, final DbHelperAbstract.IBinder<V> binder, boolean async) {
		// When async, the work runs on a fresh thread and the method returns null at once, so the
		// caller never sees whether the update succeeded.
		if (async) {
			Thread m = new Thread(new Runnable() {
				@Override
				public void run() {
					DbProductHelper.update(items, binder);
				}
			});
            m.start();
			return null;
		} else {
			return DbProductHelper.update(items, binder);
		}
	}

	/**
	 * A non-null callback selects the background path: the callback runs on the worker thread, and
	 * only when the helper reports true. A null callback runs the update on the calling thread and
	 * returns its result.
	 */
	public <V extends IRecord> Boolean update(final List<V> items, final DbHelperAbstract.IBinder<V> binder, final IAsyncCallback callback) {
		if (callback != null) {
			Thread m = new Thread(new Runnable() {
				@Override
				public void run() {
					if (DbProductHelper.update(items, binder)) {
						callback.execute();
					}
				}
			});
            m.start();
			return null;
		} else {
			return DbProductHelper.update(items, binder);
		}
	}

	protected <V extends IRecord> Boolean delete( List<V> items, IAsyncCallback callback){
		// Reuses the update path, so each record's id is bound into the same DELETE statement.
		return update(items, new DeleteById(), callback);
	}

	/**
	 * bind -> DELETE FROM %s WHERE _id=?
	 * IRecord -> Integer getId
	 */
	public class DeleteById<T extends IRecord> implements DbHelperAbstract.IBinder<T> {
		@Override
		public String getQuery() {
			// Table name comes from the subclass's getTable; the single placeholder is filled by
			// bind with the record id.
			return String.format("DELETE FROM %s WHERE %s=?", getTable(), Fields.Id);
		}

		@Override
		public void bind(T value, SQLiteStatement sqLiteStatement) {
			sqLiteStatement.bindLong(1, value.getId());
		}
	}


}
