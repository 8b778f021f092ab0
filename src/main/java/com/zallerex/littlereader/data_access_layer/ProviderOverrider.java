/*
 * Reads and writes override records in the TOverriders table. Reads can load a row by id with
 * either the full column set or a lightweight one, or load the profile linked to a preset key
 * through TPresetsLinks. Writes are batch inserts, plus a delete-by-id binder. Cursor rows become
 * OverriderBase objects in getFromCursor and build, and a shared BuilderOverrider turns them into
 * concrete units. A lazily loaded holder probes the table once for column indices and prebuilds
 * every SQL string.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.OverriderBase;
import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.PresetProfile;
import com.zallerex.littlereader.entities.builders.BuilderOverrider;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

import java.util.ArrayList;
import java.util.List;

public class ProviderOverrider extends ProviderEntity<OverriderBase> {

    /**
     * These ordinals are bound to TPresetsLinks' type and object_type columns in getProfile, so
     * reordering either enum changes which stored links match.
     */
    private static final String ProfileDescendant = String.valueOf(Common.EDescendant.OVERRIDE_PRESET.ordinal());
    private static final String ProfileType = String.valueOf(Common.EOverrideType.PRESET_PROFILE.ordinal());

    @Override
    protected String getTable() {
        // Going through the holder means the first call loads it, which runs the probe query
        // against the database.
        return LazyHolder.getTable();
    }

    @Override
    public OverriderPreset getById(int id, boolean lightweight) {
        // Loads the base row and hands it to the shared builder to produce the concrete preset.
        return LazyHolder.builder.getUnit(getBaseById(id, lightweight));
    }

    @Override
    public OverriderBase getBaseById(int id, boolean lightweight) {
        // Picks the precomputed query whose column set matches the flag, so build only reads
        // columns the cursor actually contains.
        return getBaseById(id,
                lightweight ? LazyHolder.SqlSelectItemByIdLightweight : LazyHolder.SqlSelectItemById,
                lightweight);
    }

    /**
     * The inner query finds the first TPresetsLinks row with key_id = id, type = OVERRIDE_PRESET
     * ordinal and object_type = PRESET_PROFILE ordinal; the outer query loads the overrider named
     * by its object_id.
     */
    public PresetProfile getProfile(int id, boolean lightweight) {
        String sql = lightweight
                ? LazyHolder.SqlSelectItemProfileByIdLightweight
                : LazyHolder.SqlSelectItemProfileById;
        List<OverriderBase> list = getFromCursor(DbHelper.rawQuery(sql, new String[]{String.valueOf(id), ProfileDescendant, ProfileType}), lightweight);
        // Returns null when no link or row matched; otherwise the builder's result is cast, which
        // throws ClassCastException if it is not a PresetProfile.
        return list.size() > 0 ? (PresetProfile) LazyHolder.builder.getUnit(list.get(0)) : null;
    }

    @Override
    protected List<OverriderBase> getFromCursor(Cursor c, boolean lightweight) {
        // The finally block closes the cursor even when build throws, so the cursor is consumed
        // and must not be reused by the caller.
        List<OverriderBase> list = new ArrayList<OverriderBase>(c.getCount());
        try {
            while (c.moveToNext()) {
                list.add(build(c, lightweight));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Column indices come from the holder's probe of the full list, yet also work on lightweight
     * cursors because both lists start with the same seven names in the same order (for example,
     * name is index 6 in both). Fields that a lightweight row does not load are filled with empty
     * strings and a version of -1.
     */
    private static OverriderBase build(Cursor c, boolean lightweight) {
        return lightweight
                ? new OverriderBase(c.getInt(LazyHolder.globalType),
                c.getInt(LazyHolder.id), c.getInt(LazyHolder.parentId), c.getInt(LazyHolder.sortKey),
                c.getInt(LazyHolder.type), c.getInt(LazyHolder.state), c.getString(LazyHolder.name),
                "", "", "", "", -1, "")
                : new OverriderBase(c.getInt(LazyHolder.globalType),
                c.getInt(LazyHolder.id), c.getInt(LazyHolder.parentId), c.getInt(LazyHolder.sortKey),
                c.getInt(LazyHolder.type), c.getInt(LazyHolder.state), c.getString(LazyHolder.name),
                c.getString(LazyHolder.parameters), c.getString(LazyHolder.statistics),
                c.getString(LazyHolder.creationDate), c.getString(LazyHolder.lastModified),
                c.getInt(LazyHolder.version), c.getString(LazyHolder.tag));
    }

    /**
     * Returns true only when the base helper finishes without throwing; any exception is logged
     * and reported as false.
     */
    public <T extends OverriderBase> boolean insert(List<T> items) {
        try {
            insert(items, new DbHelperAbstract.IBinderInsert<T>() {
                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T entity, SQLiteStatement stmt) {
                    // global_type is always the READER flag, whatever the entity holds. Indices 1
                    // to 12 follow the column order in getInsertQuery. Android's bindString throws
                    // on null, so a null text field ends the insert through the outer catch.
                    stmt.bindLong(1, Common.EGlobalType.READER.flag);
                    stmt.bindLong(2, entity.getParentId());
                    stmt.bindLong(3, entity.getSortKey());
                    stmt.bindLong(4, entity.getOverriderTypeBase());
                    stmt.bindLong(5, entity.getStateFlags());
                    stmt.bindString(6, entity.getName());
                    stmt.bindString(7, entity.getParametersString());
                    stmt.bindString(8, entity.getStatistics());
                    stmt.bindString(9, entity.getDateCreationString());
                    stmt.bindString(10, entity.getDateLastModifiedString());
                    stmt.bindLong(11, entity.getVersion());
                    stmt.bindString(12, entity.getTagKey());
                }

                @Override
                public void changeId(T entity, int id) {
                    // Receives the id assigned to the inserted row and writes it back into the
                    // entity.
                    entity.changeId(id);
                }
            });
            return true;
        } catch (Exception e) {
            Log.e("ProviderOverrider", "multiple insert", e);
            return false;
        }
    }

    @Override
    protected String getAllColumns(boolean lightweight) {
        return lightweight ? LazyHolder.ColumnsLightweight : LazyHolder.Columns;
    }

    /**
     * The JVM initializes this class only on first access, so the probe and query strings are
     * built once, at that moment, and the database must already be usable.
     */
    private static class LazyHolder {

        /**
         * One builder instance is shared by every provider instance.
         */
        static BuilderOverrider builder = new BuilderOverrider();

        static final String Columns = AbstractProvider.joinFields(",", new String[]{
                "_id",
                "global_type",
                "parent_id",
                "sort_key",
                "type",
                "state",
                "name",
                "statistics",
                "tag",
                "version",
                "creation_date",
                "last_modified",
                "parameters"
        });
        static final String ColumnsLightweight = AbstractProvider.joinFields(",", new String[]{
                "_id",
                "global_type",
                "parent_id",
                "sort_key",
                "type",
                "state",
                "name"
        });
        static final int globalType;
        static final int id;
        static final int parentId;
        static final int sortKey;
        static final int type;
        static final int state;
        static final int name;
        static final int parameters;
        static final int statistics;
        static final int creationDate;
        static final int lastModified;
        static final int version;
        static final int tag;

        static final String SqlSelectItemById;
        static final String SqlSelectItemByIdLightweight;
        static final String SqlSelectItemByParent;
        static final String SqlSelectItemByParentLightweight;
        static final String SqlSelectItemProfileById;
        static final String SqlSelectItemProfileByIdLightweight;

        static {
            // The probe needs only the result's column layout, so it works on an empty table.
            // Indices are positions in Columns: _id 0, global_type 1, name 6, parameters 12.
            // getColumnIndex gives -1 for a name the cursor lacks.
            Cursor c = DbHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1",
                    Columns, getTable()), null);
            try {
                globalType = c.getColumnIndex("global_type");
                id = c.getColumnIndex("_id");
                parentId = c.getColumnIndex("parent_id");
                sortKey = c.getColumnIndex("sort_key");
                type = c.getColumnIndex("type");
                state = c.getColumnIndex("state");
                name = c.getColumnIndex("name");
                parameters = c.getColumnIndex("parameters");
                statistics = c.getColumnIndex("statistics");
                creationDate = c.getColumnIndex("creation_date");
                lastModified = c.getColumnIndex("last_modified");
                version = c.getColumnIndex("version");
                tag = c.getColumnIndex("tag");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            SqlSelectItemById = String.format("SELECT %s FROM %s WHERE _id=?",
                    Columns, getTable());
            SqlSelectItemByIdLightweight = String.format("SELECT %s FROM %s WHERE _id=?",
                    ColumnsLightweight, getTable());
            // Selects every child row with the given parent_id, in full or lightweight form below.
            SqlSelectItemByParent = String.format("SELECT %s FROM %s WHERE parent_id=?",
                    Columns, getTable());
            SqlSelectItemByParentLightweight = String.format("SELECT %s FROM %s WHERE parent_id=?",
                    ColumnsLightweight, getTable());
            // The inner LIMIT 1 keeps the subquery scalar when several links match, and the outer
            // one caps the result at a single row.
            SqlSelectItemProfileById = String.format("SELECT %s FROM %s " +
                            "WHERE _id=(SELECT object_id FROM TPresetsLinks WHERE key_id=? AND type=? AND object_type=? LIMIT 1) " +
                            "LIMIT 1",
                    Columns, getTable());
            SqlSelectItemProfileByIdLightweight = String.format("SELECT %s FROM %s " +
                            "WHERE _id=(SELECT object_id FROM TPresetsLinks WHERE key_id=? AND type=? AND object_type=? LIMIT 1) " +
                            "LIMIT 1",
                    ColumnsLightweight, getTable());
        }

        static String getInsertQuery() {
            // The twelve placeholders pair with the twelve names below; _id is left out so SQLite
            // assigns it, and the order must stay in step with the bind indices in insert.
            return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
                    getTable(),
                    AbstractProvider.joinFields(",", new String[]{
                            "global_type",
                            "parent_id",
                            "sort_key",
                            "type",
                            "state",
                            "name",
                            "parameters",
                            "statistics",
                            "creation_date",
                            "last_modified",
                            "version",
                            "tag"
                    }));
        }

        static String getTable() {
            return "TOverriders";
        }
    }

    public static class Binders {
        /**
         * Removes one row by primary key, binding the entity's id as the only argument.
         */
        public static class DeleteById<T extends IProxyEntity> implements DbHelperAbstract.IBinder<T> {

            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=?", LazyHolder.getTable(), "_id");
            }

            @Override
            public void bind(T entity, SQLiteStatement stmt) {
                stmt.bindLong(1, entity.getId());
            }
        }
    }


}
