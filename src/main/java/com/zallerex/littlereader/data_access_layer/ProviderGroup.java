/*
 * Reads and writes rows of the TGroup table and turns them into group objects. A nested holder is
 * initialized on first use. It resolves column positions from a one-row query and prepares the
 * SELECT statements. The public lookups pick the full or lightweight statement and hand it to the
 * inherited lookup methods; getFromCursor is the override that turns cursor rows into GroupBase
 * objects, which a BuilderGroup then converts into the richer group types. Inserts and deletes
 * pass binder objects, which fill prepared statements, to the inherited insert and update. The
 * default-font group id is cached per provider instance.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.Group;
import com.zallerex.littlereader.entities.GroupBase;
import com.zallerex.littlereader.entities.LRGroup;
import com.zallerex.littlereader.entities.builders.BuilderGroup;
import com.zallerex.littlereader.entities.helpers.Common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProviderGroup extends ProviderEntity<GroupBase> {

    /**
     * Name that getDefaultFontGroup matches, together with type 1, to find the font group.
     */
    public static final String DefaultFontGroupName = "Default Fonts";
    /**
     * Cached id of the default-font group; -1 means not looked up yet, and getDefaultFontGroupId
     * queries only while the value is negative.
     */
    private int _defaultFontGroupId = -1;

    /**
     * Holder idiom: the JVM runs this class's static initializer only when one of its members is
     * first touched. The query that resolves column indices therefore happens on first use rather
     * than when ProviderGroup loads, and DbHelper must be able to run queries at that moment.
     */
    private static class LazyHolder {
        /**
         * Full column list. ColumnsLightweight must stay an exact prefix of it, with the same
         * names in the same order, because cursor indices are resolved once against this list and
         * reused for lightweight cursors; for example, name is position 6 in both.
         */
        static final String Columns = AbstractProvider.joinFields(",", new String[] {"_id", "global_type", "parent_id", "sort_key", "type", "state", "name", "statistics", "tag", "version", "creation_date", "last_modified", "parameters"});
        static final String ColumnsLightweight = AbstractProvider.joinFields(",", new String[] {"_id", "global_type", "parent_id", "sort_key", "type", "state", "name"});
        /**
         * Shared converter from GroupBase rows to the group types returned by the public getters.
         */
        static BuilderGroup builder = new BuilderGroup();
        static String getTable() {
            return "TGroup";
        }
        /**
         * Cursor column positions, looked up by name once in the static block and read by
         * getFromCursor for every row.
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
        static final int tag;

        static  final String SqlSelectItemById;
        static  final String SqlSelectItemByIdLightweight;

        static final String SqlSelectItemByParent;
        static final String SqlSelectItemByParentLightweight;

        static final String SqlSelectItemByName;
        static final String SqlSelectItemByNameLightweight;


        static {
            // Resolve column indices once from a single-row query
            Cursor cursor = DbHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", Columns, getTable()), null);
            // getColumnIndex resolves by name, so these values follow the order of names in
            // Columns, not the order of these assignments; a name the query did not select gives
            // -1.
            try {
                global_type =  cursor.getColumnIndex("global_type");
                _id =  cursor.getColumnIndex("_id");
                parent_id =  cursor.getColumnIndex("parent_id");
                sort_key =  cursor.getColumnIndex("sort_key");
                type =  cursor.getColumnIndex("type");
                state =  cursor.getColumnIndex("state");
                name =  cursor.getColumnIndex("name");
                parameters =  cursor.getColumnIndex("parameters");
                statistics =  cursor.getColumnIndex("statistics");
                creation_date =  cursor.getColumnIndex("creation_date");
                last_modified =  cursor.getColumnIndex("last_modified");
                version =  cursor.getColumnIndex("version");
                tag =  cursor.getColumnIndex("tag");
            } finally {
                // Closed in finally so a failing lookup does not leak the cursor; the resolved
                // indices are plain ints and stay usable after the close.
                if (cursor != null) cursor.close();
            }

            // Each statement has one ? placeholder that the caller binds to the id, parent id or
            // name; the lightweight variants select only the first seven columns.
            SqlSelectItemById = String.format("SELECT %s FROM %s WHERE %s=?", Columns, getTable(), "_id");
            SqlSelectItemByIdLightweight = String.format("SELECT %s FROM %s WHERE %s=?", ColumnsLightweight, getTable(), "_id");

            SqlSelectItemByParent = String.format("SELECT %s FROM %s WHERE %s=?", Columns, getTable(), "parent_id");
            SqlSelectItemByParentLightweight = String.format("SELECT %s FROM %s WHERE %s=?", ColumnsLightweight, getTable(), "parent_id");

            SqlSelectItemByName = String.format("SELECT %s FROM %s WHERE %s=?", Columns, getTable(), "name");
            SqlSelectItemByNameLightweight = String.format("SELECT %s FROM %s WHERE %s=?", ColumnsLightweight, getTable(), "name");
        }

        /**
         * Twelve placeholders, one per listed column, in the order the binder in insert fills
         * positions 1 to 12; _id is left out. Adding a column means changing this list, the
         * placeholder count and the bind positions together.
         */
        static String getInsertQuery() {
            return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", getTable(), AbstractProvider.joinFields(",", new String[] {"global_type", "parent_id", "sort_key", "type", "state", "name", "parameters", "statistics", "creation_date", "last_modified", "version", "tag"}));
        }
    }

    @Override
    protected String getTable() {
        return LazyHolder.getTable();
    }

    /**
     * Loads the base row by id and passes whatever getBaseById returns straight to the builder.
     */
    @Override
    public LRGroup getById(int id, boolean lightweight){
        return LazyHolder.builder.getUnit(getBaseById(id, lightweight));
    }

    @Override
    public GroupBase getBaseById(int id, boolean lightweight) {
        // Picks the statement whose columns match what getFromCursor reads for the same flag.
        return getBaseById(id, lightweight ? LazyHolder.SqlSelectItemByIdLightweight : LazyHolder.SqlSelectItemById, lightweight);
    }

    /**
     * Converts each base row under the parent into a Group, keeping the order from
     * getBaseByParentId; an empty source gives an empty list.
     */
    public List<Group> getByParentId(int id, boolean lightweight){
        List<GroupBase> source = getBaseByParentId(id, lightweight);
        List<Group> result = new ArrayList<Group>(source.size());
        for (GroupBase item : source)
            result.add(LazyHolder.builder.getUnit(item));

        return result;
    }

    public Group getByName(String name, boolean lightweight) {
        GroupBase base = getBaseByName(name, lightweight ? LazyHolder.SqlSelectItemByNameLightweight : LazyHolder.SqlSelectItemByName, lightweight);
        // A null base is returned as null rather than passed to the builder.
        return base != null ? LazyHolder.builder.getUnit(base) : null;
    }

    /**
     * Same lookup as getByName without the builder step.
     */
    public GroupBase getBaseByName(String name, boolean lightweight) {
        return getBaseByName(name, lightweight ? LazyHolder.SqlSelectItemByNameLightweight : LazyHolder.SqlSelectItemByName, lightweight);
    }

    public LRGroup getDefaultFontGroup() {
        // Builds its own statement, always with the full column list plus type=1, so only a group
        // of that type with the default name matches; false keeps getFromCursor on the full-row
        // path to match those columns.
        GroupBase base = getBaseByName(DefaultFontGroupName, String.format("SELECT %s FROM %s WHERE %s=? AND %s=1", LazyHolder.Columns, getTable(), "name", "type"), false);
        return base != null ? LazyHolder.builder.getUnit(base) : null;
    }

    public int getDefaultFontGroupId() {
        // Queries only while the cached value is negative; once set, the id is reused for the life
        // of this provider, so later changes to that row are not seen. The default-font group must
        // exist, since getId is called on the result directly.
        if (_defaultFontGroupId < 0)
            _defaultFontGroupId = getDefaultFontGroup().getId();
        return _defaultFontGroupId;
    }

    public List<GroupBase> getBaseByParentId(int id, boolean lightweight) {
        return getBaseByParentId(id, lightweight ? LazyHolder.SqlSelectItemByParentLightweight : LazyHolder.SqlSelectItemByParent, lightweight, ESorting.NONE);
    }

    @Override
    protected List<GroupBase> getFromCursor(Cursor cursor, boolean lightweight) {
        // Presizes the list to the row count; the method owns the cursor and closes it in finally
        // even if reading a row throws, so callers must not use the cursor afterwards.
        final List<GroupBase> result = new ArrayList<GroupBase>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                // The lightweight branch reads only the seven columns the lightweight statements
                // select, and it fills parameters, statistics, both dates and tag with empty
                // strings and version with -1. Values are passed as global_type, then _id, which
                // is not the column-list order.
                result.add(lightweight ? new GroupBase(
                                cursor.getInt(LazyHolder.global_type),
                                cursor.getInt(LazyHolder._id),
                                cursor.getInt(LazyHolder.parent_id),
                                cursor.getInt(LazyHolder.sort_key),
                                cursor.getInt(LazyHolder.type),
                                cursor.getInt(LazyHolder.state),
                                cursor.getString(LazyHolder.name),
                                "",
                                "",
                                "",
                                "",
                                -1,
                                "") :
                                new GroupBase(
                                cursor.getInt(LazyHolder.global_type),
                                cursor.getInt(LazyHolder._id),
                                cursor.getInt(LazyHolder.parent_id),
                                cursor.getInt(LazyHolder.sort_key),
                                cursor.getInt(LazyHolder.type),
                                cursor.getInt(LazyHolder.state),
                                cursor.getString(LazyHolder.name),
                                cursor.getString(LazyHolder.parameters),
                                cursor.getString(LazyHolder.statistics),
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
        // Returns the same lists the prepared selects use, chosen by the lightweight flag.
        return lightweight ? LazyHolder.ColumnsLightweight : LazyHolder.Columns;
    }

    // C
    public <T extends Group> boolean insert(List<T> groups) {
        // Any exception from the batch insert is caught, logged and turned into false; true means
        // insert returned without throwing.
        try {
            insert(groups, new DbHelperAbstract.IBinderInsert<T>() {
                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T group, SQLiteStatement stm) {
                    // global_type is always written as the READER flag, whatever the group holds.
                    stm.bindLong(1, Common.EGlobalType.READER.flag);
                    stm.bindLong(2, group.getParentId());
                    stm.bindLong(3, group.getSortKey());
                    // The type column is filled from getGroupTypeBase.
                    stm.bindLong(4, group.getGroupTypeBase());
                    stm.bindLong(5, group.getStateFlags());
                    stm.bindString(6, group.getName());
                    stm.bindString(7, group.getParametersString());
                    stm.bindString(8, group.getStatistics());
                    stm.bindString(9, group.getDateCreationString());
                    stm.bindString(10, group.getDateLastModifiedString());
                    stm.bindLong(11, group.getVersion());
                    stm.bindString(12, group.getTagKey());
                }

                @Override
                public void changeId(T group, int id) {
                    // Passes the id it receives to the group's changeId.
                    group.changeId(id);
                }
            });
            return true;
        } catch (Exception ex) {
            // Errors from this provider are logged under the tag ProviderFolder.
            Log.e("ProviderFolder", "multiple insert", ex);
            return false;
        }
    }

    // D
    public <T extends Group> void delete(Collection<T> groups) {
        // Deletion runs through the inherited update with a BinderDeleteItem that supplies the
        // statement and bindings; no success flag is returned.
        update(groups, new BinderDeleteItem());
    }
}
