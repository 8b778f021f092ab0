/*
 * Reads and writes rows of the TStatus table, which holds per-object new and update counters
 * (flag_new, flag_update) keyed by object type and object id, along with a product id, parent id
 * and time. Each batch operation pairs a collection with a small binder: its getQuery supplies one
 * parameterised statement and its bind fills that statement for each item, and the pair is handed
 * to DbProductHelper.update or the inherited insert. LazyHolder owns the table name, column lists,
 * cursor column indices and select text. Its first use runs a probing query, so the database must
 * be readable by then. Counters are raised by increments, reset to zero, clamped from below,
 * recounted for folders from their presets, and cleared once stale.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IStatusSupport;
import com.zallerex.littlereader.entities.productEntities.StatusEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ProviderStatus extends AbstractProductProvider {

    /**
     * Layout of checkStatus's cutoff string; SQLite's date() in BinderCheckDate parses this layout
     * on both sides of its comparison.
     */
    private static final String DateFormat = "yyyy-MM-dd HH:mm:ss";

    @Override
    protected String getTable() {
        // Calling a static method of LazyHolder initialises that class, so the first call here
        // also runs its column-probing query.
        return LazyHolder.getTable();
    }

    /**
     * Inserts each entity as one row with the seven non-id columns. Returns true when the helper
     * finishes without throwing, and false after logging any exception.
     */
    public <T extends StatusEntity> boolean insert(final List<T> entities) {
        try {
            insert(entities, new DbHelperAbstract.IBinderInsert<T>() {
                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T entity, SQLiteStatement statement) {
                    // Bind positions 1 to 7 follow the column order in LazyHolder.getInsertQuery;
                    // reordering either side stores values in the wrong columns.
                    statement.bindLong(1, entity.getProductId());
                    statement.bindString(2, entity.getTime());
                    statement.bindLong(3, entity.getObjectId());
                    statement.bindLong(4, entity.getObjectType());
                    statement.bindLong(5, entity.getParentId());
                    statement.bindLong(6, entity.getFlagNew());
                    statement.bindLong(7, entity.getFlagUpdate());
                }

                @Override
                public void changeId(T entity, int id) {
                    // The id the helper passes back is written onto the entity, so callers see it
                    // on the same objects they passed in.
                    entity.setId(id);
                }
            });
            return true;
        } catch (Exception e) {
            Log.e("ProviderStatus", "insert", e);
        }
        return false;
    }

    /**
     * Returns the statuses under a parent, grouped first by object type and then by object id. For
     * example, rows (type 1, id 5), (type 1, id 6) and (type 2, id 5) give {1: {5, 6}, 2: {5}}. A
     * later row with the same type and id replaces the earlier one. Any exception is logged and
     * yields an empty map, as does a parent with no rows.
     */
    public Map<Integer, Map<Integer, StatusEntity>> getByParent(int parentId, boolean lightweight) {
        // The lightweight query leaves out product_id and time, and build then skips those fields.
        String query = lightweight ? LazyHolder.SqlSelectItemByParentLightweight : LazyHolder.SqlSelectItemByParent;

        StatusEntity entity;
        Cursor cursor = null;
        Map<Integer, StatusEntity> typedStatuses;
        try {
            cursor = DbProductHelper.rawQuery(query, new String[] { String.valueOf(parentId) });
            Map<Integer, Map<Integer, StatusEntity>> result = new HashMap<Integer, Map<Integer, StatusEntity>>();
            while (cursor.moveToNext()) {
                entity = build(cursor, lightweight);
                typedStatuses = result.get(entity.getObjectType());
                if (typedStatuses == null) {
                    typedStatuses = new HashMap<Integer, StatusEntity>();
                    result.put(entity.getObjectType(), typedStatuses);
                }
                typedStatuses.put(entity.getObjectId(), entity);
            }

            return result;
        } catch (Exception e) {
            Log.e("ProviderStatus", "getByParent", e);
        } finally {
            // Closed in finally so the cursor is released both on success and when the query or
            // build throws.
            if (cursor != null)
                cursor.close();
        }
        return new HashMap<Integer, Map<Integer, StatusEntity>>();
    }

    /**
     * Sets both counters to zero for each item, matching rows by the item's base type ordinal and
     * its id.
     */
    public <T extends IStatusSupport> void resetStatus(List<T> entities) {
        DbProductHelper.update(entities, new BinderResetStatus<T>());
    }

    /**
     * Adds value to both counters of each item's row. A negative value lowers them, and
     * validateStatusNew/Update can then lift results below zero back to zero.
     */
    public <T extends IStatusSupport> void increaseStatus(List<T> entities, int value) {
        DbProductHelper.update(entities, new BinderIncrementStatusItems<T>(value));
    }
    /**
     * Every id in objectIds is treated as an object of the one given type.
     */
    public void increaseStatus(List<Integer> objectIds, int objectType, int value) {
        DbProductHelper.update(objectIds, new BinderIncrementStatus(objectType, value));
    }
    /**
     * Adds each entity's own flag values as increments and overwrites the row's time with the
     * entity's time.
     */
    public void increaseStatus(Collection<StatusEntity> objectIds) {
        DbProductHelper.update(objectIds, new BinderIncrementStatusByEntity());
    }
    /**
     * Single-object form of the list overload, sharing its binder.
     */
    public void increaseStatus(int objectId, int objectType, int value) {
        List<Integer> list = new ArrayList<Integer>();
        list.add(objectId);
        DbProductHelper.update(list, new BinderIncrementStatus(objectType, value));
    }

    /**
     * Only rows whose flag_new is negative change; they are set to zero.
     */
    public void validateStatusNew(Collection<StatusEntity> statuses) {
        DbProductHelper.update(statuses, new BinderValidateStatus("flag_new"));
    }
    public void validateStatusUpdate(Collection<StatusEntity> statuses) {
        DbProductHelper.update(statuses, new BinderValidateStatus("flag_update"));
    }

    /**
     * Recomputes each folder's counter from its child presets, so it should run after those
     * presets' counters change.
     */
    public void validateFolderStatusNew(Collection<Integer> folderIds) {
        DbProductHelper.update(folderIds, new BinderValidateFolderStatus("flag_new"));
    }
    public void validateFolderStatusUpdate(Collection<Integer> folderIds) {
        DbProductHelper.update(folderIds, new BinderValidateFolderStatus("flag_update"));
    }

    /**
     * Clears both counters on stale rows; the cutoff is the current time minus four days. A row
     * stamped five days ago has an earlier date and is cleared. A row stamped four days ago shares
     * the cutoff's date and is kept, because date() drops the time of day and the comparison is
     * strict.
     */
    public void checkStatus() {
        SimpleDateFormat format = new SimpleDateFormat(DateFormat);
        // The formatter and the calendar share this zone, so the cutoff string is written in the
        // same zone the calendar counted in.
        TimeZone timeZone = new SimpleTimeZone(2, "UTC");
        format.setTimeZone(timeZone);
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.add(Calendar.DAY_OF_MONTH, -4);

        List<String> s = new ArrayList<String>();
        s.add(format.format(calendar.getTime()));
        DbProductHelper.update(s, new BinderCheckDate());
    }

    /**
     * Removes every status row of the product; the result is whatever DbProductHelper.update
     * reports.
     */
    public boolean deleteByProduct(int productId) {
        List<Integer> list = new ArrayList<Integer>();
        list.add(productId);
        return DbProductHelper.update(list, new DeleteByProduct());
    }

    /**
     * Deletes the product's rows whose object type is type and whose object id is in ids, one
     * statement per id.
     */
    public boolean deleteByObject(int productId, Collection<Integer> ids, int type) {
        return DbProductHelper.update(ids, new DeleteByObject(productId, type));
    }

    /**
     * Reads columns by the indices LazyHolder probed once. Those indices come from the full column
     * list, and the lightweight list is its first six columns in the same order, so the shared
     * indices stay valid for both cursors.
     */
    private static StatusEntity build(Cursor cursor, boolean lightweight) {
        StatusEntity entity = new StatusEntity();
        entity.setId(cursor.getInt(LazyHolder.id));
        entity.setObjectId(cursor.getInt(LazyHolder.objectId));
        entity.setObjectType(cursor.getInt(LazyHolder.objectType));
        entity.setFlagNew(cursor.getInt(LazyHolder.flagNew));
        entity.setFlagUpdate(cursor.getInt(LazyHolder.flagUpdate));
        // product_id and time are absent from a lightweight cursor, so they are read only for full
        // rows.
        if(!lightweight){
            entity.setProductId(cursor.getInt(LazyHolder.productId));
            entity.setTime(cursor.getString(LazyHolder.time));
            entity.setParentId(cursor.getInt(LazyHolder.parentId));
        }
        return entity;
    }

    /**
     * Adds one fixed increment to both counters of the row identified by the item's base type
     * ordinal and id.
     */
    private static class BinderIncrementStatusItems<T extends IStatusSupport> implements DbHelperAbstract.IBinder<T> {
        private final int _increment;

        private BinderIncrementStatusItems(int increment) {
            _increment = increment;
        }

        @Override
        public String getQuery() {
            return String.format("UPDATE %s SET %s=%s+?, %s=%s+? WHERE %s=? AND %s=?",
                    LazyHolder.getTable(), "flag_new", "flag_new", "flag_update", "flag_update",
                    "object_type", "object_id");
        }

        @Override
        public void bind(T item, SQLiteStatement statement) {
            statement.bindLong(1, _increment);
            statement.bindLong(2, _increment);
            // Matching relies on object_type holding the ordinal of the base type, so reordering
            // that enum's constants would change which rows match.
            statement.bindLong(3, item.getBaseType().ordinal());
            statement.bindLong(4, item.getId());
        }
    }

    /**
     * Same statement as BinderIncrementStatusItems, but the object type is fixed at construction
     * and each list element supplies only the object id.
     */
    private static class BinderIncrementStatus implements DbHelperAbstract.IBinder<Integer> {
        private final int _type;
        private final int _increment;

        private BinderIncrementStatus(int statusType, int increment) {
            _type = statusType;
            _increment = increment;
        }

        @Override
        public String getQuery() {
            return String.format("UPDATE %s SET %s=%s+?, %s=%s+? WHERE %s=? AND %s=?",
                    LazyHolder.getTable(), "flag_new", "flag_new", "flag_update", "flag_update",
                    "object_type",  "object_id");
        }

        @Override
        public void bind(Integer objectId, SQLiteStatement statement) {
            statement.bindLong(1, _increment);
            statement.bindLong(2, _increment);
            statement.bindLong(3, _type);
            statement.bindLong(4, objectId);
        }
    }

    /**
     * Unlike the fixed-increment binders, each entity carries its own per-counter increments and a
     * new time value.
     */
    private static class BinderIncrementStatusByEntity<T extends StatusEntity> implements DbHelperAbstract.IBinder<T> {
        @Override
        public String getQuery() {
            return String.format("UPDATE %s SET %s=%s+?, %s=%s+?, %s=? WHERE %s=? AND %s=?",
                    LazyHolder.getTable(), "flag_new", "flag_new", "flag_update", "flag_update",
                    "time", "object_type", "object_id");
        }

        @Override
        public void bind(T entity, SQLiteStatement statement) {
            // Parameter positions follow the SET clause and then the WHERE clause: new, update,
            // time, type, id.
            statement.bindLong(1, entity.getFlagNew());
            statement.bindLong(2, entity.getFlagUpdate());
            statement.bindString(3, entity.getTime());
            statement.bindLong(4, entity.getObjectType());
            statement.bindLong(5, entity.getObjectId());
        }
    }

    private static class BinderResetStatus<T extends IStatusSupport> implements DbHelperAbstract.IBinder<T> {
        @Override
        public String getQuery() {
            return String.format("UPDATE %s SET %s=?,%s=? WHERE %s=? AND %s=?",
                    LazyHolder.getTable(), "flag_new", "flag_update", "object_type", "object_id");
        }

        @Override
        public void bind(T item, SQLiteStatement statement) {
            statement.bindLong(1, 0);
            statement.bindLong(2, 0);

            statement.bindLong(3, item.getBaseType().ordinal());
            statement.bindLong(4, item.getId());
        }
    }

    /**
     * The field name is formatted straight into the SQL text, so only column names belong here;
     * the shown callers pass flag_new or flag_update.
     */
    private static class BinderValidateStatus implements DbHelperAbstract.IBinder<StatusEntity> {
        private final String _field;

        private BinderValidateStatus(String fieldName) {
            _field = fieldName;
        }

        @Override
        public String getQuery() {
            // For example, a flag value of -2 becomes 0, while 0 or 3 stays untouched.
            return String.format("UPDATE %s SET %s=0 WHERE %s<0 AND %s=? AND %s=?",
                    LazyHolder.getTable(), _field, _field, "object_type", "object_id");
        }

        @Override
        public void bind(StatusEntity entity, SQLiteStatement statement) {
            statement.bindLong(1, entity.getObjectType());
            statement.bindLong(2, entity.getObjectId());
        }
    }

    private static class BinderValidateFolderStatus implements DbHelperAbstract.IBinder<Integer> {
        private final String _field;

        private BinderValidateFolderStatus(String fieldName) {
            _field = fieldName;
        }

        // Sets the folder's flag to the number of its presets whose flag is set
        @Override
        public String getQuery() {
            // It counts presets with a positive value rather than summing them: for folder 7 with
            // presets at 3, 0 and 1, the folder's value becomes 2.
            return String.format("UPDATE %s SET %s=(SELECT COUNT(*) FROM %s WHERE %s=? AND %s=? AND %s > 0) WHERE %s=? AND %s=?",
                    LazyHolder.getTable(), _field, LazyHolder.getTable(), "object_type", "parent_id", _field, "object_type", "object_id");
        }

        @Override
        public void bind(Integer objectId, SQLiteStatement statement) {
            // Parameters 1 and 2 select the child presets in the subquery by parent_id, and 3 and
            // 4 pick the folder's own row; the same folder id fills both.
            statement.bindLong(1, Common.EType.PRESET.ordinal());
            statement.bindLong(2, objectId);
            statement.bindLong(3, Common.EType.FOLDER.ordinal());
            statement.bindLong(4, objectId);
        }
    }

    /**
     * Takes a single string item, the cutoff built by checkStatus.
     */
    private static class BinderCheckDate implements DbHelperAbstract.IBinder<String> {
        @Override
        public String getQuery() {
            // The guard on positive flags limits writes to rows that have something to clear.
            return String.format("UPDATE %s SET %s=0,%s=0 WHERE (%s>0 OR %s>0) AND date(?) > date(%s)",
                    LazyHolder.getTable(), "flag_new", "flag_update", "flag_new", "flag_update", "time");
        }

        @Override
        public void bind(String time, SQLiteStatement statement) {
            statement.bindString(1, time);
        }
    }

    /**
     * Each item is a product id, and each runs one delete.
     */
    private static class DeleteByProduct implements DbHelperAbstract.IBinder<Integer> {
        @Override
        public String getQuery() {
            return String.format("DELETE FROM %s WHERE %s=?", LazyHolder.getTable(), "product_id");
        }

        @Override
        public void bind(Integer productId, SQLiteStatement statement) {
            statement.bindLong(1, productId);
        }
    }

    private static class DeleteByObject implements DbHelperAbstract.IBinder<Integer> {
        private int _type;
        private int _productId;

        /**
         * The constructor takes (productId, type), while bind uses product, then type, then the
         * object id.
         */
        private DeleteByObject(int productId, int type) {
            _type = type;
            _productId = productId;
        }

        @Override
        public String getQuery() {
            return String.format("DELETE FROM %s WHERE %s=? AND %s=? AND %s=?",
                    LazyHolder.getTable(), "product_id", "object_type", "object_id");
        }

        @Override
        public void bind(Integer objectId, SQLiteStatement statement) {
            statement.bindLong(1, _productId);
            statement.bindLong(2, _type);
            statement.bindLong(3, objectId);
        }
    }

    /**
     * Its static block runs on first access to any member, including getTable, and opens a cursor
     * on TStatus to learn column indices. If that query throws, the class fails to initialise and
     * every later use of it fails too.
     */
    private static class LazyHolder {
        static final String [] ColumnsArray = {"_id", "object_id", "object_type", "parent_id", "flag_new", "flag_update", "product_id", "time"};
        static final String [] ColumnsArrayLightweight = {"_id", "object_id", "object_type", "parent_id", "flag_new", "flag_update"};

        static final String Columns = joinFields(",", ColumnsArray);
        static final String ColumnsLightweight = joinFields(",", ColumnsArrayLightweight);
        static final int id;
        static final int productId;
        static final int time;
        static final int objectId;
        static final int objectType;
        static final int parentId;
        static final int flagNew;
        static final int flagUpdate;

        static final String SqlSelectItemById;
        static final String SqlSelectItemByIdLightweight;
        static final String SqlSelectItemByParent;
        static final String SqlSelectItemByParentLightweight;

        static {
            // LIMIT 1 keeps the probe small; column indices come from the result's column names,
            // so an empty table still yields them.
            Cursor cursor = DbProductHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", Columns, getTable()), null);
            try {
                id = cursor.getColumnIndex("_id");
                productId = cursor.getColumnIndex("product_id");
                time = cursor.getColumnIndex("time");
                objectId= cursor.getColumnIndex("object_id");
                objectType = cursor.getColumnIndex("object_type");
                parentId = cursor.getColumnIndex("parent_id");
                flagNew = cursor.getColumnIndex("flag_new");
                flagUpdate = cursor.getColumnIndex("flag_update");
            }
            finally {
                if(cursor != null)
                    cursor.close();
            }

            // Select text is built once, after the probe; the by-parent pair backs getByParent.
            SqlSelectItemById = String.format("SELECT %s FROM %s WHERE _id=?", Columns, getTable());
            SqlSelectItemByIdLightweight = String.format("SELECT %s FROM %s WHERE _id=?", ColumnsLightweight, getTable());
            SqlSelectItemByParent = String.format("SELECT %s FROM %s WHERE parent_id=?", Columns, getTable());
            SqlSelectItemByParentLightweight = String.format("SELECT %s FROM %s WHERE parent_id=?", ColumnsLightweight, getTable());
        }

        static String getInsertQuery(){
            // This column order must match the bind positions in insert.
            return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?)", getTable(), AbstractProvider.joinFields(",",
                    new String[]{"product_id", "time", "object_id", "object_type",
                            "parent_id", "flag_new", "flag_update"}));
        }

        static String getTable(){
            return "TStatus";
        }
    }
}
