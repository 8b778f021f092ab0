/*
 * Reads and writes rows of the TEntities table, each linking a product id to a value of some type,
 * with a state and a bit-flag field. Select methods compose SQL over allColumns, either directly
 * or through the getSQLWhere overloads, and pass it to getItems. getItems builds one
 * ProductItemEntity per row, using column indexes that LazyHolder resolves once. Inserts, deletes
 * and flag updates give DbProductHelper a query plus a binder that fills the statement's
 * parameters from one list element. The deleteUnused methods keep a row while another product
 * still links the same type and value. LazyHolder is public so other providers can reuse its
 * column names.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.entities.productEntities.IRecord;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProviderProductItem extends AbstractProductProvider {

    @Override
    protected String getTable() {
        // Calling this static holder method initializes LazyHolder, which runs its probe query the
        // first time.
        return ProviderProductItem.LazyHolder.getTable();
    }

    public List<ProductItemEntity> getByTypeAndValue(int type, Integer[] ids) {
        try {
            // type is bound as the only parameter, while ids are written literally into the IN
            // list. E.g. type 2 with ids {5, 8} gives "... WHERE Type=? AND Value IN (5,8)" with
            // args {"2"}. Errors are logged and yield an empty list.
            return getItems(getSQLWhere(ProviderProductItem.LazyHolder.allColumns, ProviderProductItem.LazyHolder.Type, ProviderProductItem.LazyHolder.Value, joinFields(",", ids)),
                    new String[]{String.valueOf(type)});
        } catch (Exception ex) {
            Log.e("ProviderProductItem", "getByTypeAndValue", ex);
            return new ArrayList<>();
        }
    }

    public List<ProductItemEntity> getByProductIdAndTypeAndFlag(int productId, int type, int flag) {
        try {
            // Matches Flags exactly: with flag 1, a row whose Flags is 3 is not returned.
            return getItems(String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=?", ProviderProductItem.LazyHolder.allColumns, getTable(),
                    ProviderProductItem.LazyHolder.ProductId,
                    ProviderProductItem.LazyHolder.Type,
                    ProviderProductItem.LazyHolder.Flags),
                    new String[]{String.valueOf(productId), String.valueOf(type), String.valueOf(flag)});
        } catch (Exception ex) {
            Log.e("ProviderProductItem", "getByProductIdAndTypeAndFlag", ex);
            return new ArrayList<>();
        }
    }

    public List<ProductItemEntity> getByProductIdAndFlag(int productId, int flag) {
        try {
            // Tests bits rather than equality. With flag 1, a row with Flags 3 matches since 3&1 =
            // 1, and flag 0 matches no row.
            return getItems(String.format("SELECT %s FROM %s WHERE %s=? AND (%s&?)!=0", ProviderProductItem.LazyHolder.allColumns, getTable(),
                    ProviderProductItem.LazyHolder.ProductId,
                    ProviderProductItem.LazyHolder.Flags),
                    new String[]{String.valueOf(productId), String.valueOf(flag)});
        } catch (Exception ex) {
            Log.e("ProviderProductItem", "getByProductIdAndFlag", ex);
            return new ArrayList<>();
        }
    }

    public List<ProductItemEntity> getByProductIdAndType(int productId, Integer... types) {
        try {
            // Only productId is bound; the types are joined into the SQL text, e.g. types 1, 4
            // give "Type IN (1,4)".
            return getItems(String.format("SELECT %s FROM %s WHERE %s=? AND %s IN (%s)", ProviderProductItem.LazyHolder.allColumns, getTable(),
                    ProviderProductItem.LazyHolder.ProductId,
                    ProviderProductItem.LazyHolder.Type,
                    joinFields(",",types)),
                    new String[]{String.valueOf(productId)});
        } catch (Exception ex) {
            Log.e("ProviderProductItem", "getByProductIdAndType", ex);
            return new ArrayList<>();
        }
    }

    public List<ProductItemEntity> getByState(int stateValue) {
        try {
            // The two-argument getSQLWhere binds this one value and orders rows by Type.
            return getItems(getSQLWhere(ProviderProductItem.LazyHolder.allColumns, ProviderProductItem.LazyHolder.State), new String[]{String.valueOf(stateValue)});
        } catch (Exception ex) {
            Log.e("ProviderProductItem", "getByState", ex);
            return new ArrayList<>();
        }
    }

    public List<ProductItemEntity> getByProductId(int productId) {
        try {
            return getItems(getSQLWhere(ProviderProductItem.LazyHolder.allColumns, ProviderProductItem.LazyHolder.ProductId),
                    new String[]{String.valueOf(productId)});
        } catch (Exception ex) {
            Log.e("ProviderProductItem", "getByProductId", ex);
            return new ArrayList<>();
        }
    }

    public int getCountOfUsing(ProductItemEntity item) {
        // Counts each row with the item's type and value whose State is not 3, across all products
        // and including the item's own stored row. count(*) always yields one row, so column 0
        // after moveToFirst holds the count. On an exception 0 is returned.
        String sql = String.format("SELECT count(*) from TEntities where %s=? and %s=? and %s!=3",
                ProviderProductItem.LazyHolder.Type, ProviderProductItem.LazyHolder.Value, ProviderProductItem.LazyHolder.State);
        try {
            Cursor cursor = DbProductHelper.rawQuery(sql, new String[] { String.valueOf(item.getType()), String.valueOf(item.getValueId()) });
            try {
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            Log.e("ProviderProductItem", "getCountOfUsing", ex);
            return 0;
        }
    }

    /**
     * The first column is compared with a bound parameter and the second with a literal IN list.
     * Unlike the two-argument form, there is no ORDER BY.
     */
    private String getSQLWhere(String columns, String where, String where2, String values) {
        return String.format("SELECT %s FROM %s WHERE %s=? AND %s IN (%s)", columns, getTable(), where, where2, values);
    }

    /**
     * One bound equality on the given column, with results sorted by Type.
     */
    private String getSQLWhere(String columns, String where) {
        return String.format("SELECT %s FROM %s WHERE %s=? ORDER BY %s", columns, getTable(), where, ProviderProductItem.LazyHolder.Type);
    }

    /**
     * The cursor goes to getProductItemFromCursor, which closes it. A failing query throws to the
     * public caller, which logs it.
     */
    private List<ProductItemEntity> getItems(String sql, String[] args) {
        final Cursor cursor = DbProductHelper.rawQuery(sql, args);
        return getProductItemFromCursor(cursor);
    }

    public <T extends ProductItemEntity> boolean insert(List<T> items) {
        try {
            // Parameters 1 to 5 follow getInsertQuery's column list: ProductId, Type, Value,
            // State, Flags. _id is not bound, and changeId stores the id it receives with
            // setBaseId.
            insert(items, new DbHelperAbstract.IBinderInsert<T>() {
                @Override
                public String getQuery() {
                    return ProviderProductItem.LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T record, SQLiteStatement statement) {
                    statement.bindLong(1, record.getProductId());
                    statement.bindLong(2, record.getType());
                    statement.bindLong(3, record.getValueId());
                    statement.bindLong(4, record.getState());
                    statement.bindLong(5, record.getFlags());
                }

                @Override
                public void changeId(T record, int id) {
                    record.setBaseId(id);
                }
            });
            // true only means no exception reached this method.
            return true;
        } catch (Exception ex) {
            Log.e("ProviderProductItem", "insert", ex);
            return false;
        }
    }

    /**
     * Closes the cursor in every case and keeps cursor order.
     */
    private List<ProductItemEntity> getProductItemFromCursor(Cursor cursor) {
        List<ProductItemEntity> items = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                items.add(build(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Every query that reaches here selects allColumns, the list whose order the LazyHolder
     * indexes were taken from.
     */
    private ProductItemEntity build(Cursor record){
        return new ProductItemEntity(record.getInt(ProviderProductItem.LazyHolder.id),
                                    record.getInt(ProviderProductItem.LazyHolder.productId),
                                    record.getInt(ProviderProductItem.LazyHolder.type),
                                    record.getInt(ProviderProductItem.LazyHolder.value),
                                    record.getInt(ProviderProductItem.LazyHolder.state),
                                    record.getInt(ProviderProductItem.LazyHolder.flags));
    }

    /**
     * Removes all rows, for any product, whose Value is a record's id and whose Type is the given
     * entity type. type.value is bound as parameter 2 for every record.
     */
    public <T extends IRecord> void delete(final StoreCommon.EProductsEntities type, List<T> recordValues) {
        DbProductHelper.update(recordValues, new DbHelperAbstract.IBinder<T>() {
            @Override
            public String getQuery() {
            return String.format("DELETE FROM %s WHERE %s=? AND %s=?", getTable(), ProviderProductItem.LazyHolder.Value, ProviderProductItem.LazyHolder.Type);
            }

            @Override
            public void bind(T record, SQLiteStatement statement) {
                statement.bindLong(1, record.getId());
                statement.bindLong(2, type.value);
            }
        });
    }

    /**
     * Deletes by row _id, so only these exact rows go and other products' rows with the same value
     * stay.
     */
    public void delete(List<ProductItemEntity> items){
        DbProductHelper.update(items, new DbHelperAbstract.IBinder<ProductItemEntity>() {
            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=?", getTable(), ProviderProductItem.LazyHolder.Id);
            }
            @Override
            public void bind(ProductItemEntity record, SQLiteStatement statement) {
                statement.bindLong(1, record.getId());
            }
        });
    }

    // Deletes an item if its merge flag bit is clear or no other product uses the same value.
    public int[] deleteUnused(final List<ProductItemEntity> items){
        // A row is deleted when bit 0 of its stored Flags is 0, or when no row of another product
        // has the same Value and Type. The flag test reads the column, not record.getFlags(). E.g.
        // a row with Flags 1 stays while product 9 also links value 12 of this type. With Flags 2
        // it is deleted anyway, since 2&1 = 0.
        return DbProductHelper.updateDetail(items, new DbHelperAbstract.IBinder<ProductItemEntity>() {
            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=? AND " +
                                "((%s&1)=0 OR " +
                                "NOT EXISTS (SELECT %s FROM %s WHERE %s=? AND %s=? AND %s!=? LIMIT 1))",
                        getTable(),
                        ProviderProductItem.LazyHolder.Id,
                        ProviderProductItem.LazyHolder.Flags,
                        ProviderProductItem.LazyHolder.Id,
                        getTable(),
                        ProviderProductItem.LazyHolder.Value,
                        ProviderProductItem.LazyHolder.Type,
                        ProviderProductItem.LazyHolder.ProductId);
            }

            @Override
            public void bind(ProductItemEntity record, SQLiteStatement statement) {
                // Parameters: 1 the row id, 2 the value, 3 the type, 4 the owning product, which
                // the subquery excludes.
                statement.bindLong(1, record.getId());
                statement.bindLong(2, record.getValueId());
                statement.bindLong(3, record.getType());
                statement.bindLong(4, record.getProductId());
            }
        });
    }

    /**
     * Like deleteUnused but without the Flags test: a row goes only when no other product links
     * the same Value and Type.
     */
    public int[] deleteUnusedWithoutMerge(final List<ProductItemEntity> items){
        return DbProductHelper.updateDetail(items, new DbHelperAbstract.IBinder<ProductItemEntity>() {
            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=? AND " +
                                "NOT EXISTS (SELECT %s FROM %s WHERE %s=? AND %s=? AND %s!=? LIMIT 1)",
                        getTable(),
                        ProviderProductItem.LazyHolder.Id,
                        ProviderProductItem.LazyHolder.Id,
                        getTable(),
                        ProviderProductItem.LazyHolder.Value,
                        ProviderProductItem.LazyHolder.Type,
                        ProviderProductItem.LazyHolder.ProductId);
            }

            @Override
            public void bind(ProductItemEntity record, SQLiteStatement statement) {
                statement.bindLong(1, record.getId());
                statement.bindLong(2, record.getValueId());
                statement.bindLong(3, record.getType());
                statement.bindLong(4, record.getProductId());
            }
        });
    }

    /**
     * Overwrites the whole Flags field with flag rather than setting a bit. It applies to every
     * row of the given type whose Value is in valueIds, across all products.
     */
    public void updateFlags(final int type, final List<Integer> valueIds, final int flag){
        DbProductHelper.update(valueIds, new DbHelperAbstract.IBinder<Integer>() {
            @Override
            public String getQuery() {
                return String.format("UPDATE %s SET %s=? WHERE %s=? AND %s=?", getTable(), ProviderProductItem.LazyHolder.Flags, ProviderProductItem.LazyHolder.Value, ProviderProductItem.LazyHolder.Type);
            }
            @Override
            public void bind(Integer valueId, SQLiteStatement statement) {
                statement.bindLong(1, flag);
                statement.bindLong(2, valueId);
                statement.bindLong(3, type);
            }
        });
    }

    /**
     * Non-static inner class, so it needs an enclosing ProviderProductItem and takes getTable()
     * from it. It deletes one product's rows of a fixed type, one bound Value per list element.
     */
    public class DeleteByProductAndTypeAndValue implements DbHelperAbstract.IBinder<Integer> {
        private final int _type;
        private final int _productId;

        public DeleteByProductAndTypeAndValue(int productId, int type){
            _type = type;
            _productId = productId;
        }

        @Override
        public String getQuery() {
            return String.format("DELETE FROM %s WHERE %s=? AND %s=? AND %s=?",
                    getTable(),
                    ProviderProductItem.LazyHolder.ProductId,
                    ProviderProductItem.LazyHolder.Type,
                    ProviderProductItem.LazyHolder.Value);
        }
        @Override
        public void bind(Integer record, SQLiteStatement statement) {
            // Parameter order matches the WHERE clause: ProductId, Type, Value.
            statement.bindLong(1, _productId);
            statement.bindLong(2, _type);
            statement.bindLong(3, record);
        }
    }

    /**
     * Sets State on every row of the product in one ContentValues update. The literal table name
     * is the one LazyHolder.getTable() returns.
     */
    public void updateEntitiesStateByProductId(int productId, int state) {
        ContentValues cv = new ContentValues();
        String where = ProviderProductItem.LazyHolder.ProductId + " = ?";
        String[] whereValue = new String[] { String.valueOf(productId)};
        cv.put(ProviderProductItem.LazyHolder.State, state);
        DbProductHelper.update("TEntities", cv, where, whereValue);
    }

    /**
     * Maps each item's value id to the number of rows with its type and value whose State is not
     * 3, counted from the returned _id rows. Items that share a value id but differ in type end up
     * with the last item's count. On an exception the map gathered so far is returned, without
     * logging.
     */
    public HashMap<Integer, Integer> getCountOfUsing(List<ProductItemEntity> items) {
        HashMap<Integer, Integer> result = new HashMap<>(items.size());
        try {
            for (ProductItemEntity item:items) {
                String sql = "SELECT _id FROM TEntities WHERE Type=? AND Value=? AND State!=3";
                Cursor cursor = DbProductHelper.rawQuery(sql, new String[] { String.valueOf(item.getType()), String.valueOf(item.getValueId()) });
                try {
                    result.put(item.getValueId(), cursor.getCount());
                } finally {
                    cursor.close();
                }
            }
            return result;
        } catch (Exception ex) {
            return result;
        }
    }

    /**
     * The column-name strings are compile-time constants, so reading them does not trigger
     * initialization. Reading allColumns or an index, or calling getTable(), does, and the static
     * block then runs a probe query.
     */
    public static class LazyHolder {
        static final String allColumns = AbstractProvider.joinFields(",", new String[]{ProviderProductItem.LazyHolder.Id,
                ProviderProductItem.LazyHolder.ProductId,
                ProviderProductItem.LazyHolder.Type,
                ProviderProductItem.LazyHolder.Value,
                ProviderProductItem.LazyHolder.State,
                ProviderProductItem.LazyHolder.Flags});
        public static final String Id = "_id";
        public static final String ProductId = "ProductId";
        public static final String Type = "Type";
        public static final String Value = "Value";
        public static final String State = "State";
        public static final String Flags = "Flags";

        static final int id;
        static final int productId;
        static final int type;
        static final int value;
        static final int state;
        static final int flags;

        // Column indexes are resolved once from a probe query.
        static {
            Cursor cursor = DbProductHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", allColumns, getTable()), null);
            try {
                // getColumnIndex gives -1 for an absent column; here each index is the column's
                // position in allColumns. Names come from the query, so an empty table still
                // resolves them.
                id = cursor.getColumnIndex("_id");
                productId = cursor.getColumnIndex(ProductId);
                type = cursor.getColumnIndex(Type);
                value = cursor.getColumnIndex(Value);
                state = cursor.getColumnIndex(State);
                flags = cursor.getColumnIndex(Flags);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        static String getInsertQuery() {
            // Five placeholders, one per listed column, bound in this order by insert's binder.
            return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?)",
                    getTable(),
                    AbstractProvider.joinFields(",", new String[]{ProductId, Type, Value, State, Flags}));
        }

        static String getTable() {
            return "TEntities";
        }
    }
}
