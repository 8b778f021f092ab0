/*
 * Reads and writes rows of the TGroupItem table. A lazily initialized holder resolves column
 * positions and prepares the SELECT statements. getFromCursor turns cursor rows into GroupItemBase
 * objects, and a BuilderGroupItem converts them into the LRGroupItem values the public getters
 * return. Parent lookups take an ESorting value that is forwarded to the inherited lookup.
 * Inserts, single deletes and deletes by parent id are done with binder objects over prepared
 * statements.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.GroupItem;
import com.zallerex.littlereader.entities.GroupItemBase;
import com.zallerex.littlereader.entities.LRGroupItem;
import com.zallerex.littlereader.entities.builders.BuilderGroupItem;
import com.zallerex.littlereader.entities.helpers.Common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProviderGroupItem extends ProviderEntity<GroupItemBase> {

    /**
     * Its static initializer runs a one-row query on first use, so DbHelper must be able to query
     * at that point.
     */
    private static class LazyHolder {
        /**
         * The first seven names here must stay identical to ColumnsLightweight, in the same order,
         * since indices resolved against this list are reused for lightweight cursors.
         */
        static final String Columns = AbstractProvider.joinFields(",", new String[]{"_id", "global_type", "parent_id", "sort_key", "type", "state", "name", "tag", "version", "creation_date", "last_modified", "parameters"});
        static final String ColumnsLightweight = AbstractProvider.joinFields(",", new String[]{"_id", "global_type", "parent_id", "sort_key", "type", "state", "name"});
        /**
         * Shared converter from GroupItemBase rows to LRGroupItem.
         */
        static BuilderGroupItem builder = new BuilderGroupItem();

        static String getTable() {
            return "TGroupItem";
        }

        /**
         * Column positions resolved once by name and read for every row in getFromCursor.
         */
        static final int global_type;
        static final int _id;
        static final int parent_id;
        static final int sort_key;
        static final int type;
        static final int state;
        static final int name;
        static final int parameters;
        static final int statistics;
        static final int creation_date;
        static final int last_modified;
        static final int version;
        static final int image;
        static final int tag;

        static final String SqlSelectItemById;
        static final String SqlSelectItemByIdLightweight;

        static final String SqlSelectItemByParent;
        static final String SqlSelectItemByParentLightweight;

        static {
            // Resolve column indices once from a single-row query
            Cursor cursor = DbHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", Columns, getTable()), null);
            // Indices are looked up by name, so they follow the column list rather than the order
            // of these assignments.
            try {
                global_type = cursor.getColumnIndex("global_type");
                _id = cursor.getColumnIndex("_id");
                parent_id = cursor.getColumnIndex("parent_id");
                sort_key = cursor.getColumnIndex("sort_key");
                type = cursor.getColumnIndex("type");
                state = cursor.getColumnIndex("state");
                name = cursor.getColumnIndex("name");
                parameters = cursor.getColumnIndex("parameters");
                statistics = cursor.getColumnIndex("statistics");
                creation_date = cursor.getColumnIndex("creation_date");
                last_modified = cursor.getColumnIndex("last_modified");
                version = cursor.getColumnIndex("version");
                image = cursor.getColumnIndex("image");
                tag = cursor.getColumnIndex("tag");
            } finally {
                // The cursor is closed even if a lookup throws.
                if (cursor != null) cursor.close();
            }
            // Lookups by id and by parent, each with one ? placeholder; the lightweight variants
            // select only the first seven columns.
            SqlSelectItemById = String.format("SELECT %s FROM %s WHERE %s=?", Columns, getTable(), "_id");
            SqlSelectItemByIdLightweight = String.format("SELECT %s FROM %s WHERE %s=?", ColumnsLightweight, getTable(), "_id");
            SqlSelectItemByParent = String.format("SELECT %s FROM %s WHERE %s=?", Columns, getTable(), "parent_id");
            SqlSelectItemByParentLightweight = String.format("SELECT %s FROM %s WHERE %s=?", ColumnsLightweight, getTable(), "parent_id");
        }

        static String getInsertQuery() {
            // Eleven placeholders for eleven columns, matching bind positions 1 to 11 in insert;
            // _id is not inserted.
            return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?,?,?,?,?)", getTable(), AbstractProvider.joinFields(",", new String[]{"global_type", "parent_id", "sort_key", "type", "state", "name", "parameters", "creation_date", "last_modified", "version", "tag"}));
        }
    }

    @Override
    protected String getTable() {
        return LazyHolder.getTable();
    }

    /**
     * Passes the base row from getBaseById straight to the builder.
     */
    @Override
    public LRGroupItem getById(int id, boolean lightweight) {
        return LazyHolder.builder.getUnit(getBaseById(id, lightweight));
    }

    @Override
    public GroupItemBase getBaseById(int id, boolean lightweight) {
        // Chooses the id statement whose columns match what getFromCursor reads for the same flag.
        return getBaseById(id, lightweight ? LazyHolder.SqlSelectItemByIdLightweight : LazyHolder.SqlSelectItemById, lightweight);
    }

    /**
     * Converts each row in the order getBaseByParentId returns for the given sorting; no rows give
     * an empty list.
     */
    public List<LRGroupItem> getByParentId(int parentId, boolean lightweight, ESorting sorting) {
        List<GroupItemBase> source = getBaseByParentId(parentId, lightweight, sorting);
        List<LRGroupItem> result = new ArrayList<LRGroupItem>(source.size());
        for (GroupItemBase item : source)
            result.add(LazyHolder.builder.getUnit(item));

        return result;
    }

    public List<GroupItemBase> getBaseByParentId(int parentId, boolean lightweight, ESorting sorting) {
        // The sorting value is forwarded unchanged to the inherited lookup together with the
        // chosen statement.
        return getBaseByParentId(parentId, lightweight ? LazyHolder.SqlSelectItemByParentLightweight : LazyHolder.SqlSelectItemByParent, lightweight, sorting);
    }

    @Override
    protected List<GroupItemBase> getFromCursor(Cursor cursor, boolean lightweight) {
        // Takes ownership of the cursor: it is read to the end and closed in finally, even on
        // error.
        final List<GroupItemBase> result = new ArrayList<GroupItemBase>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                // Lightweight rows read only the seven selected columns and use empty strings for
                // parameters, both dates and tag, and -1 for version; full rows read every value
                // the constructor takes.
                result.add(lightweight ? new GroupItemBase(cursor.getInt(LazyHolder.global_type),
                        cursor.getInt(LazyHolder._id),
                        cursor.getInt(LazyHolder.parent_id),
                        cursor.getInt(LazyHolder.sort_key),
                        cursor.getInt(LazyHolder.type),
                        cursor.getInt(LazyHolder.state),
                        cursor.getString(LazyHolder.name),
                        "",
                        "",
                        "",
                        -1,
                        "") : new GroupItemBase(cursor.getInt(LazyHolder.global_type),
                        cursor.getInt(LazyHolder._id),
                        cursor.getInt(LazyHolder.parent_id),
                        cursor.getInt(LazyHolder.sort_key),
                        cursor.getInt(LazyHolder.type),
                        cursor.getInt(LazyHolder.state),
                        cursor.getString(LazyHolder.name),
                        cursor.getString(LazyHolder.parameters),
                        cursor.getString(LazyHolder.creation_date),
                        cursor.getString(LazyHolder.last_modified),
                        cursor.getInt(LazyHolder.version),
                        cursor.getString(LazyHolder.tag)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    protected String getAllColumns(boolean lightweight) {
        return lightweight ? LazyHolder.ColumnsLightweight : LazyHolder.Columns;
    }

    // C
    public <T extends GroupItem> boolean insert(List<T> items) {
        // Any exception is caught, logged under the tag ProviderFolder and reported as false; true
        // means insert returned without throwing.
        try {
            insert(items, new DbHelperAbstract.IBinderInsert<T>() {
                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T item, SQLiteStatement stm) {
                    // global_type is always stored as the READER flag.
                    stm.bindLong(1, Common.EGlobalType.READER.flag);
                    stm.bindLong(2, item.getParentId());
                    stm.bindLong(3, item.getSortKey());
                    // The type column is filled from getParentTypeBase.
                    stm.bindLong(4, item.getParentTypeBase());
                    stm.bindLong(5, item.getStateFlags());
                    stm.bindString(6, item.getName());
                    stm.bindString(7, item.getParametersString());
                    stm.bindString(8, item.getDateCreationString());
                    stm.bindString(9, item.getDateLastModifiedString());
                    stm.bindLong(10, item.getVersion());
                    stm.bindString(11, item.getTagKey());
                }

                @Override
                public void changeId(T item, int id) {
                    // Passes the id it receives to the item's changeId.
                    item.changeId(id);
                }
            });
            return true;
        } catch (Exception ex) {
            Log.e("ProviderFolder", "multiple insert", ex);
            return false;
        }
    }

    // D
    public <T extends GroupItem> void delete(Collection<T> items) {
        // Deletion goes through the inherited update with a BinderDeleteItem; no result is
        // returned.
        update(items, new BinderDeleteItem());
    }

    /**
     * Hands the parent ids and a BinderDeleteByParent to DbHelper.update and returns its boolean
     * result.
     */
    public boolean deleteByParents(List<Integer> parents) {
        return DbHelper.update(parents, new BinderDeleteByParent());
    }
}
