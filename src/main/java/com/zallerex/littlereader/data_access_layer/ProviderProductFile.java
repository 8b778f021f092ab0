/*
 * Reads and writes rows of the TFiles table, each holding a file name, a hash and flags under an
 * integer _id, and turns them into ProductFileEntity objects. Lookup methods run a SELECT over
 * allColumns and hand the cursor to build. build reads columns by indexes that LazyHolder resolves
 * once, with a probe query, the first time it is initialized. insert binds each entity's values
 * into a prepared statement and puts the id it is given back on the entity. deleteUnused removes a
 * file row only while no other product has a TEntities row of file type pointing at it.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductFileEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProviderProductFile extends AbstractProductProvider {

    @Override
    protected String getTable() {
        // Calling a static method of LazyHolder initializes it, so the first call here runs the
        // probe query in its static block.
        return ProviderProductFile.LazyHolder.getTable();
    }

    public ProductFileEntity getById(int id) {
        try {
            // The id is a bound argument. Only the first matching row is built, and null comes
            // back when no row matches or the query fails.
            Cursor cursor = DbProductHelper.rawQuery(ProviderProductFile.LazyHolder.sqlSelectById, new String[]{String.valueOf(id)});
            try {
                if (cursor.moveToNext()) {
                    return build(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            Log.e("ProviderProductFile", "getById", ex);
        }
        return null;
    }

    public List<ProductFileEntity> getByIds(List<Integer> ids) {
        // The ids are written into the SQL text as a comma-joined list rather than bound, e.g. [4,
        // 9] gives "... WHERE _id IN(4,9)". ids.toArray() runs before the try, so a null list
        // throws out of this method instead of giving an empty result.
        String sql = String.format("SELECT %s FROM %s WHERE %s IN(%s)", ProviderProductFile.LazyHolder.allColumns , this.getTable(), ProviderProductFile.LazyHolder.Id, joinFields(",", ids.toArray()));
        try {
            Cursor cursor = DbProductHelper.rawQuery(sql, null);
            return getFromCursor(cursor);
        } catch (Exception ex) {
            List<ProductFileEntity> list = new ArrayList<>();
            Log.e("ProviderProductFile", "getByIds", ex);
            return list;
        }
    }

    /**
     * Takes ownership of the cursor and closes it even when build throws. Rows keep cursor order,
     * and the list is presized with getCount.
     */
    private List<ProductFileEntity> getFromCursor(Cursor cursor) {
        List<ProductFileEntity> result = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                result.add(this.build(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public List<ProductFileEntity> getAll() {
        try {
            // On any exception the error is logged and an empty list is returned.
            return this.getFromCursor(DbProductHelper.rawQuery(ProviderProductFile.LazyHolder.sqlSelectAll, null));
        } catch (Exception ex) {
            List<ProductFileEntity> list = new ArrayList<>();
            Log.e("ProviderProductFile", "getAll", ex);
            return list;
        }
    }

    public Set<String> getNamesTable() {
        Set<String> list;
        try {
            // Only the FileName column is selected, so column 0 is the name, and equal names
            // collapse into one set entry. On an error the set is empty.
            Cursor cursor = DbProductHelper.rawQuery(ProviderProductFile.LazyHolder.sqlSelectAllNames, null);
            try {
                list = new HashSet<>(Common.getHashMapCapacity(cursor.getCount()));
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            list = new HashSet<>();
            Log.e("ProviderProductFile", "getNamesTable", ex);
        }
        return list;
    }

    /**
     * Reads columns by the indexes LazyHolder took from a query over allColumns, so every cursor
     * passed here must select allColumns in that same order.
     */
    private ProductFileEntity build(Cursor cursor) {
        return new ProductFileEntity(cursor.getString(ProviderProductFile.LazyHolder.fileName),
                cursor.getInt(ProviderProductFile.LazyHolder.id),
                cursor.getInt(ProviderProductFile.LazyHolder.hash),
                cursor.getInt(ProviderProductFile.LazyHolder.flags));
    }

    public <T extends ProductFileEntity> boolean insert(Collection<T> files) {
        try {
            // The binder's three parameters follow getInsertQuery's column order: FileName, Hash,
            // Flags. _id is not bound, and changeId writes the id it receives onto the entity with
            // setId.
            insert(files, new DbHelperAbstract.IBinderInsert<T>() {
                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T record, SQLiteStatement statement) {
                    statement.bindString(1, record.getFileName());
                    statement.bindLong(2, record.getHash());
                    statement.bindLong(3, record.getFlags());
                }

                @Override
                public void changeId(T record, int id) {
                    record.setId(id);
                }
            });
            // true only means no exception reached this method.
            return true;
        } catch (Exception ex) {
            Log.e("ProviderProductFile", "insert", ex);
            return false;
        }
    }

    // Deletes each file unless another product still references it.
    public int[] deleteUnused(List<Integer> ids, final int productId) {
        return DbProductHelper.updateDetail(ids, new DbHelperAbstract.IBinder<Integer>() {
            @Override
            public String getQuery() {
                // Binding order: 1 is the file row id to delete, 2 the same id matched against
                // TEntities.Value, 3 the product whose own links are ignored, 4 the file entity
                // type. E.g. file 7 leaving product 2 stays while product 5 still has a FILE row
                // with Value 7. It is deleted once only product 2 refers to it.
                return String.format("DELETE FROM %s WHERE %s=? AND NOT EXISTS " +
                                "(SELECT %s FROM %s WHERE  %s=? AND %s!=? AND %s=? LIMIT 1)",
                        getTable(),
                        ProviderProductFile.LazyHolder.Id,
                        ProviderProductFile.LazyHolder.Id,
                        ProviderProductItem.LazyHolder.getTable(),
                        ProviderProductItem.LazyHolder.Value,
                        ProviderProductItem.LazyHolder.ProductId,
                        ProviderProductItem.LazyHolder.Type);
            }

            @Override
            public void bind(Integer id, SQLiteStatement statement) {
                statement.bindLong(1, id);
                statement.bindLong(2, id);
                statement.bindLong(3, productId);
                statement.bindLong(4, StoreCommon.EProductsEntities.FILE.value);
            }
        });
    }

    public List<ProductFileEntity> getByHash(int hash){
        try {
            // The hash is formatted into the SQL as decimal text, negative values included.
            // Several rows may share one hash, so a list is returned.
            String sql = String.format("SELECT %s FROM %s WHERE %s=%s", ProviderProductFile.LazyHolder.allColumns, this.getTable(), LazyHolder.Hash,
                    String.valueOf(hash));
            Cursor cursor = DbProductHelper.rawQuery(sql ,null);
            return getFromCursor(cursor);
        } catch (Exception ex) {
            List<ProductFileEntity> result = new ArrayList<>();
            Log.e("ProviderProductFile", "getByHash", ex);
            return result;
        }
    }

    /**
     * Same polynomial as String.hashCode: the running value is multiplied by 31 before each char
     * is added, and int overflow wraps silently. E.g. "ab": 97, then 31*97+98 = 3105.
     */
    public static int getHashCode(String textValue) {
        int result = 0;
        for (int i = 0; i < textValue.length(); i++)
            result = 31 * result + (int) textValue.charAt(i);
        return result;
    }

    /**
     * Initialization-on-demand holder: the SQL strings and column indexes are built when the class
     * is first initialized. Id, FileName, Hash and Flags are compile-time constants, so reading
     * only them does not trigger that. Reading allColumns or a query, or calling getTable(), does.
     */
    private static class LazyHolder
    {
        static final String allColumns = AbstractProvider.joinFields(",", new String[]{ProviderProductFile.LazyHolder.Id,
                ProviderProductFile.LazyHolder.FileName,
                ProviderProductFile.LazyHolder.Hash,
                ProviderProductFile.LazyHolder.Flags});

        static final String sqlSelectById = String.format("SELECT %s FROM %s WHERE %s=?",
                allColumns,
                getTable(),
                ProviderProductFile.LazyHolder.Id);
        static final String sqlSelectAll = String.format("SELECT %s FROM %s", allColumns, getTable());
        static final String sqlSelectAllNames = String.format("SELECT %s FROM %s", ProviderProductFile.LazyHolder.FileName, getTable());
        public static final String Id = "_id";
        public static final String FileName = "FileName";
        public static final String Hash = "Hash";
        public static final String Flags = "Flags";

        static final int id;
        static final int fileName;
        static final int hash;
        static final int flags;

        // Column indexes are resolved once from a probe query.
        static {
            Cursor cursor = DbProductHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", allColumns, getTable()), null);
            try {
                // getColumnIndex returns -1 for a missing column. Since allColumns is selected,
                // these are the positions of _id, FileName, Hash and Flags in that list. Column
                // names come from the query, not from rows, so an empty table still resolves them.
                id = cursor.getColumnIndex("_id");
                fileName = cursor.getColumnIndex(FileName);
                hash = cursor.getColumnIndex(Hash);
                flags = cursor.getColumnIndex(Flags);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Three placeholders, bound in this order by insert's binder.
         */
        static String getInsertQuery() {
            return String.format("INSERT INTO %s (%s, %s, %s) VALUES(?, ?, ?)",
                    getTable(),
                    FileName,
                    Hash,
                    Flags);
        }

        static String getTable() { return "TFiles"; }
    }
}
