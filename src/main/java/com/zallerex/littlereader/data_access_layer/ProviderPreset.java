/*
 * Loads, builds, inserts and deletes preset rows in the TPresets table and turns each row into a
 * Preset through a shared BuilderPreset. Each read follows the same path: pick a full or
 * lightweight SQL string from LazyHolder, run it, map each cursor row in build, then wrap the
 * PresetBase with builder.getUnit. Unsaved drafts never reach the database; they get negative ids
 * from a static counter, and a static id-to-type map lets getById rebuild them. Column indexes are
 * resolved once, when LazyHolder is first used, so that class needs a working database before any
 * query runs here.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.PresetBase;
import com.zallerex.littlereader.entities.PresetGame;
import com.zallerex.littlereader.entities.builders.BuilderPreset;
import com.zallerex.littlereader.entities.helpers.Common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderPreset extends ProviderEntity<PresetBase>
{
    /**
     * Holds the table name, the SQL strings and the cached column indexes. The Java class-holder
     * idiom defers its static initializer, and with it the probing query, until the first access.
     */
    private static class LazyHolder
    {
        static String getTable() { return "TPresets"; }

        /**
         * The order matters: the lightweight array must stay an exact prefix of this one, because
         * build reads lightweight cursors with indexes resolved from the full column list.
         */
        static final String[] ColumnsArray = new String[] {
                "_id", "global_type", "parent_id", "sort_key", "type", "state", "name", "statistics", "image",
                "tag", "version", "creation_date", "last_modified", "parameters"
        };
        static final String[] ColumnsArrayLightweight = new String[] {
                "_id", "global_type", "parent_id", "sort_key", "type", "state", "name", "statistics", "image"
        };

        static final String Columns = AbstractProvider.joinFields(",", ColumnsArray);
        static final String ColumnsLightweight = AbstractProvider.joinFields(",", ColumnsArrayLightweight);

        static BuilderPreset builder = new BuilderPreset();

        /**
         * Indexes are looked up by name on a LIMIT 1 query over the full column list. For the nine
         * lightweight columns they equal positions 0 to 8, so they also fit lightweight cursors.
         */
        static final int globalType, id, parentId, sortKey, type, state, name, parameters, statistics, creationDate, lastModified, version, image, tag;
        static
        {
            Cursor cursor = DbHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", Columns, getTable()), null);
            try {
                globalType = cursor.getColumnIndex("global_type");
                id = cursor.getColumnIndex("_id");
                parentId = cursor.getColumnIndex("parent_id");
                sortKey = cursor.getColumnIndex("sort_key");
                type = cursor.getColumnIndex("type");
                state = cursor.getColumnIndex("state");
                name = cursor.getColumnIndex("name");
                parameters = cursor.getColumnIndex("parameters");
                statistics = cursor.getColumnIndex("statistics");
                creationDate = cursor.getColumnIndex("creation_date");
                lastModified = cursor.getColumnIndex("last_modified");
                version = cursor.getColumnIndex("version");
                image = cursor.getColumnIndex("image");
                tag = cursor.getColumnIndex("tag");
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * The 13 placeholders follow the 13 listed columns, and _id is left out so the database
         * assigns it. The bind indexes in insert must keep this exact order.
         */
        static String getInsertQuery() {
            return String.format(
                    "INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    getTable(),
                    AbstractProvider.joinFields(",", new String[]
                    {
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
                            "image",
                            "tag"
                    })
            );
        }

        static final String SqlSelectItemById = String.format("SELECT %s FROM %s WHERE _id=?", Columns, getTable());
        static final String SqlSelectItemByIdLightweight = String.format("SELECT %s FROM %s WHERE _id=?", ColumnsLightweight, getTable());

        static final String SqlSelectItemByParent = String.format("SELECT %s FROM %s WHERE parent_id=?", Columns, getTable());
        static final String SqlSelectItemByParentLightweight = String.format("SELECT %s FROM %s WHERE parent_id=?", ColumnsLightweight, getTable());
        static final String SqlSelectItemByParentOrdered = String.format("SELECT %s FROM %s WHERE parent_id=? ORDER BY name COLLATE UNICODE ASC", Columns, getTable());
        static final String SqlSelectItemByParentLightweightOrdered = String.format("SELECT %s FROM %s WHERE parent_id=?  ORDER BY name COLLATE UNICODE ASC", ColumnsLightweight, getTable());

        static final String SqlSelectItemByType = String.format("SELECT %s FROM %s WHERE type=?", Columns, getTable());
        static final String SqlSelectItemByTypeLightweight = String.format("SELECT %s FROM %s WHERE type=?", ColumnsLightweight, getTable());

        static final String SqlAllWhere = String.format("SELECT %s FROM %s WHERE ", Columns, getTable());
        static final String SqlAllWhereLightweight = String.format("SELECT %s FROM %s WHERE ", ColumnsLightweight, getTable());

        /**
         * Only the first part goes through String.format here; the appended tail keeps two %s
         * slots that getSubPresets fills with the type ordinal and limit. Links with object_type
         * -1 match whatever type is requested.
         */
        static final String SqlSelectSubPreset = String.format(
                "SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=1 AND tl.object_id=ts._id AND ",
                AbstractProvider.joinFields("ts.", ",", ColumnsArray), getTable()) +
                "(tl.object_type=%s OR tl.object_type=-1) LIMIT %s";

        static final String SqlSelectSubPresetLightweight = String.format(
                "SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=1 AND tl.object_id=ts._id AND ",
                AbstractProvider.joinFields("ts.", ",", ColumnsArrayLightweight), getTable()) +
                "(tl.object_type=%s OR tl.object_type=-1) LIMIT %s";
    }

    @Override
    protected String getTable() {
        return ProviderPreset.LazyHolder.getTable();
    }

    @Override
    public Preset getById(int id, boolean lightweight) {
        // Ids at or below DRAFT_MAX (-100) are in-memory drafts. A known draft id gives a freshly
        // built draft of the recorded type, with reset parameters, not a stored object; an unknown
        // one gives null.
        if (id <= DRAFT_MAX) {
            Common.EPresetType type = _draftTypes.get(id);
            return type == null ? null: getDraft(type, id);
        }

        return LazyHolder.builder.getUnit(getBaseById(id, lightweight));
    }

    @Override
    public PresetBase getBaseById(int id, boolean lightweight)
    {
        return getBaseById(
                id, (lightweight ? LazyHolder.SqlSelectItemByIdLightweight : LazyHolder.SqlSelectItemById), lightweight
        );
    }

    public List<Preset> getByParentId(int parentId, boolean lightweight, ESorting sorting)
    {
        List<PresetBase> list = getBaseByParentId(parentId, lightweight, sorting);
        List<Preset> result = new ArrayList<>(list.size());
        for (PresetBase preset: list) {
            result.add(LazyHolder.builder.getUnit(preset));
        }
        return result;
    }
    public List<PresetBase> getBaseByParentId(int parentId, boolean lightweight, ESorting sorting)
    {
        return getBaseByParentId(
                parentId,(lightweight ? LazyHolder.SqlSelectItemByParentLightweight : LazyHolder.SqlSelectItemByParent), lightweight, sorting
        );
    }
    public Map<Integer, List<Preset>> getMapByParent(boolean lightweight, int... parentIds)
    {
        // The WHERE clause comes from getOR over the given parent ids. The order by parent id and
        // then sort key puts each parent's rows next to each other, and the grouping loop below
        // depends on that.
        String sql = (lightweight ? LazyHolder.SqlAllWhereLightweight : LazyHolder.SqlAllWhere) +
                getOR("parent_id", parentIds) +
                getSorting(ESorting.BY_PARENT_ID_and_SORT_KEY);

        int parentId = 0;
        Cursor cursor = null;
        Map<Integer, List<Preset>> result = null;
        try {
            cursor = DbHelper.rawQuery(sql, null);
            // The map capacity is sized from the row count, which is an upper bound on the number
            // of distinct parents.
            result = new HashMap<>(Common.getHashMapCapacity(cursor.getCount()));

            List<Preset> list = new ArrayList<>();
            while (cursor.moveToNext())
            {
                PresetBase preset = build(cursor, lightweight);
                // A new list is started and stored each time the parent id changes. For example,
                // rows with parents 5, 5, 7 give {5: two units, 7: one unit}.
                if (parentId != preset.getParentId())
                {
                    parentId = preset.getParentId();
                    list = new ArrayList<>();
                    result.put(parentId, list);
                }
                list.add(LazyHolder.builder.getUnit(preset));
            }
        }
        catch (Exception e) {
            Log.e("ProviderPreset", "getMapByParent", e);
            result = new HashMap<>();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds the same parent_id OR filter as getMapByParent but returns one flat list in the
     * caller's sorting. On any exception it logs and returns an empty list.
     */
    public List<Preset> getByParent(boolean lightweight, ESorting sorting, int... ids)
    {
        String sql = (lightweight ? LazyHolder.SqlAllWhereLightweight : LazyHolder.SqlAllWhere) +
                getOR("parent_id", ids) +
                getSorting(sorting);

        Cursor cursor = null;
        List<Preset> result = null;
        try {
            cursor = DbHelper.rawQuery(sql, null);
            result = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                PresetBase base = build(cursor, lightweight);
                result.add(LazyHolder.builder.getUnit(base));
            }
        }
        catch (Exception e) {
            Log.e("ProviderPreset", "GetByParent", e);
            result = new ArrayList<>();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    public List<Preset> getByType(Common.EPresetType type, boolean lightweight){
        return getByType(type, ESorting.NONE, lightweight);
    }

    /**
     * ЭКСЕПШЕНЫ:
     *          getFromCursor
     */
    public List<Preset> getByType(Common.EPresetType type, ESorting sorting, boolean lightweight)
    {
        // The type is bound as the decimal string of its enum ordinal. An ORDER BY clause is
        // appended only when the sorting is not NONE.
        String sql = lightweight ? LazyHolder.SqlSelectItemByTypeLightweight : LazyHolder.SqlSelectItemByType;
        if (sorting != ESorting.NONE) {
            sql += getSorting(sorting);
        }
        List<PresetBase> list = getFromCursor(DbHelper.rawQuery(sql, new String[] {String.valueOf(type.ordinal())}), lightweight);
        List<Preset> result = new ArrayList<>(list.size());
        for (PresetBase presetBase: list) {
            result.add(LazyHolder.builder.getUnit(presetBase));
        }

        return result;
    }

    /**
     * ЭКСЕПШЕНЫ:
     *          getFromCursor
     */
    public Map<String, PresetGame> getGames()
    {
        // Always reads full rows, so each game's tag is loaded and can serve as the map key.
        List<PresetBase> list = getFromCursor(
            DbHelper.rawQuery(LazyHolder.SqlSelectItemByType, new String[] {
                String.valueOf(Common.EPresetType.GAME.ordinal())
            })
            // lightweight = false
            , false
        );
        // The map is sized for all games and each built unit is stored under its tag key.
        Map<String, PresetGame> result = new HashMap<>(
                Common.getHashMapCapacity(list.size())
        );
        // If two games share a tag key, the later row replaces the earlier one. The cast throws
        // ClassCastException if the builder returns anything other than a PresetGame for a game
        // row.
        for (PresetBase base : list) {
            result.put(base.getTagKey(), (PresetGame) LazyHolder.builder.getUnit(base));
        }
        return result;
    }

    public List<Preset> getSubPresets(int id, boolean lightweight, Common.EPresetType type)
    {
        // A limit of -1 ends up as LIMIT -1, which SQLite treats as no row limit.
        return getSubPresets(id, lightweight, type, -1);
    }

    public List<Preset> getSubPresets(int id, boolean lightweight, Common.EPresetType type, int limit)
    {
        // The type ordinal and the limit go straight into the SQL text, while the key id is bound
        // as the single ? parameter.
        String sql = String.format(
                lightweight ? LazyHolder.SqlSelectSubPresetLightweight : LazyHolder.SqlSelectSubPreset, String.valueOf(type.ordinal()), limit
        );

        List<Preset> result = new ArrayList<>();

        Cursor cursor = DbHelper.rawQuery(sql, new String[] { String.valueOf(id) });
        try {
            while (cursor.moveToNext()) {
                PresetBase base = build(cursor, lightweight);
                result.add(LazyHolder.builder.getUnit(base));
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public <T extends Preset> void updateStatistic(List<T> items)
    {
        updateStatistic(items, false);
    }

    public <T extends Preset> void updateStatistic(List<T> items, boolean liteStatistic)
    {
        // Writes the items through the inherited update using a BinderStatistics binder.
        update(items, new BinderStatistics());
    }

    @Override
    protected String getAllColumns(boolean lightweight) {
        return lightweight ? LazyHolder.ColumnsLightweight : LazyHolder.Columns;
    }

    /**
     * Takes a new negative id, so each call gives a separate draft.
     */
    public Preset getDraft(Common.EPresetType presetType){
        return getDraft(presetType, nextDraftId(presetType));
    }

    private Preset getDraft(Common.EPresetType presetType, int presetId){
        // The builder makes an empty unit from the type ordinal. Its id is then replaced with the
        // draft id, and its parameters are reset before the type is recorded for later getById
        // calls.
        Preset preset = LazyHolder.builder.getUnit(presetType.ordinal());
        preset.changeId(presetId);
        preset.resetParameters(1);

        _draftTypes.put(presetId, presetType);

        return preset;
    }

    /**
     * Static, so all provider instances share the draft ids and their types until resetDrafts is
     * called.
     */
    private static final Map<Integer, Common.EPresetType> _draftTypes = new HashMap<>();

    private static final int DRAFT_MAX = -100;
    private static int _draftId = DRAFT_MAX;
    public static int nextDraftId(Common.EPresetType presetType) {
        // Post-decrement hands out -100 first, then -101, -102 and so on, so draft ids stay at or
        // below DRAFT_MAX and never clash with stored row ids.
        int id = _draftId--;
        _draftTypes.put(id, presetType);
        return id;
    }
    /**
     * Restarts numbering at -100 and forgets every draft type, so getById returns null for any
     * draft id handed out earlier.
     */
    public static void resetDrafts() {
        _draftId = DRAFT_MAX;
        _draftTypes.clear();
    }

    private static PresetBase build(Cursor cursor, boolean lightweight) {
        // A lightweight cursor has no parameters, dates, version or tag columns. Those fields are
        // filled with empty strings and version -1 so the object is still complete.
        return lightweight ?
                new PresetBase(
                        cursor.getInt(LazyHolder.globalType),
                        cursor.getInt(LazyHolder.id),
                        cursor.getInt(LazyHolder.parentId),
                        cursor.getInt(LazyHolder.sortKey),
                        cursor.getInt(LazyHolder.type),
                        cursor.getInt(LazyHolder.state),
                        cursor.getString(LazyHolder.name),
                        "",
                        cursor.getString(LazyHolder.statistics),
                        "",
                        "",
                        -1,
                        cursor.getString(LazyHolder.image),
                        "") :
                new PresetBase(
                        cursor.getInt(LazyHolder.globalType),
                        cursor.getInt(LazyHolder.id),
                        cursor.getInt(LazyHolder.parentId),
                        cursor.getInt(LazyHolder.sortKey),
                        cursor.getInt(LazyHolder.type),
                        cursor.getInt(LazyHolder.state),
                        cursor.getString(LazyHolder.name),
                        cursor.getString(LazyHolder.parameters),
                        cursor.getString(LazyHolder.statistics),
                        cursor.getString(LazyHolder.creationDate),
                        cursor.getString(LazyHolder.lastModified),
                        cursor.getInt(LazyHolder.version),
                        cursor.getString(LazyHolder.image),
                        cursor.getString(LazyHolder.tag));
    }

    public <T extends PresetBase> boolean insert(List<T> items)
    {
        try {
            // Each item is bound with the READER global type, whatever global type it had before.
            // Through changeId the binder receives the database-assigned id and stores it on the
            // item.
            insert(items, new DbHelperAbstract.IBinderInsert<T>()
            {
                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T item, SQLiteStatement statement)
                {
                    statement.bindLong(1, Common.EGlobalType.READER.flag);
                    statement.bindLong(2, item.getParentId());
                    statement.bindLong(3, item.getSortKey());
                    statement.bindLong(4, item.getPresetTypeBase());
                    statement.bindLong(5, item.getStateFlags());
                    statement.bindString(6, item.getName());
                    statement.bindString(7, item.getParametersString());
                    statement.bindString(8, item.getStatistics());
                    statement.bindString(9, item.getDateCreationString());
                    statement.bindString(10, item.getDateLastModifiedString());
                    statement.bindLong(11, item.getVersion());
                    statement.bindString(12, item.getImage());
                    statement.bindString(13, item.getTagKey());
                }

                @Override
                public void changeId(T item, int newId) {
                    item.changeId(newId);
                }
            });
            return true;
        }
        catch (Exception e) {
            Log.e("ProviderPreset", "multiple insert", e);
        }
        return false;
    }

    /**
     * Takes ownership of the cursor: it is always closed here, even when building a row throws.
     */
    @Override
    protected List<PresetBase> getFromCursor(Cursor cursor, boolean lightweight)
    {
        List<PresetBase> list = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                list.add(build(cursor, lightweight));
            }
        }
        finally {
            cursor.close();
        }

        return list;
    }

    public static class Binders
    {
        /**
         * Deletes one preset row per item, matched by _id.
         */
        public static class DeleteById<T extends Preset> implements DbHelperAbstract.IBinder<T>
        {
            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=?", LazyHolder.getTable(), "_id");
            }

            @Override
            public void bind(T item, SQLiteStatement statement) {
                statement.bindLong(1, item.getId());
            }
        }
    }

    public static class GameExtension{
        public static final String GuidWordGame = "3960145b-bcbb-4211-907e-6730de2dc67c";
        public static final String GuidPictureGame = "cb2dbbe7-c342-4e77-813d-f17d00e898dd";

        /**
         * True only when the guid equals one of the two fixed GUIDs above. A null guid gives
         * false, because equals(null) is false.
         */
        public static boolean isDefault(String guid){
            return (GuidPictureGame.equals(guid) || GuidWordGame.equals(guid));
        }

        private GameExtension(){}
    }

    /**
     * Each id is bound three times: as the row to delete, as the object_id looked up in the links
     * table, and with the PRESET descendant ordinal as object_type. A preset is removed only when
     * no link row still refers to it.
     */
    public int[] deleteUnused(Collection<Integer> items) {
        return DbHelper.updateDetail(items, new DbHelperAbstract.IBinder<Integer>() {

            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=? AND NOT EXISTS (SELECT %s FROM %s WHERE %s=? AND %s=? LIMIT 1)",
                        ProviderPreset.this.getTable(), "_id", "_id", ProviderLinks.LazyHolder.getTable(), "object_id",
                        "object_type");
            }

            @Override
            public void bind(Integer item, SQLiteStatement statement) {
                statement.bindLong(1, item);
                statement.bindLong(2, item);
                statement.bindLong(3, Common.EDescendant.PRESET.ordinal());
            }
        });
    }
}
