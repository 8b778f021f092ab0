/*
 * Reads and writes rows of the TSystem SQLite table as SystemItem objects. A query returns a
 * cursor that getFromCursor turns into SystemItemBase rows via build, and the shared
 * BuilderSystemItem then turns each base row into a typed SystemItem. Writes go through the
 * Binders classes, each of which supplies a SQL string and binds an item's fields into a compiled
 * statement by position. LazyHolder holds the column lists, cached column indexes and SQL strings;
 * its first use runs a one-row query to resolve the indexes, so the database must be reachable by
 * then. The lightweight flag picks a narrower column list and leaves parameters, dates and version
 * unread.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.SystemItem;
import com.zallerex.littlereader.entities.SystemItemBase;
import com.zallerex.littlereader.entities.builders.BuilderSystemItem;
import com.zallerex.littlereader.entities.helpers.Common;

import java.util.ArrayList;
import java.util.List;

public class ProviderSystem extends ProviderEntity<SystemItemBase>
{
    @Override
    protected String getTable()
    {
        return LazyHolder.getTable();
    }

    @Override
    public SystemItem getById(int id, boolean lightweight)
    {
        // Ids of zero or below return null without touching the database; positive ids go through
        // getBaseById and are then converted by the builder.
        if (id <= 0)
            return null;

        return LazyHolder.builder.getUnit(getBaseById(id, lightweight));
    }

    @Override
    public SystemItemBase getBaseById(int id, boolean lightweight)
    {
        // Picks the full or narrow SELECT by _id and hands it, with the same flag, to the
        // inherited lookup, so the cursor's columns match what build will read.
        return getBaseById(id, lightweight ? LazyHolder.SqlSelectItemByIdLightweight : LazyHolder.SqlSelectItemById, lightweight);
    }

    public <V extends SystemItem> List<V> getByType(Common.ESystemItemType type, boolean lightweight)
    {
        // The type is stored as its enum ordinal, so the query parameter is that ordinal as text;
        // reordering ESystemItemType would change which stored rows match.
        final Cursor cursor = DbHelper.rawQuery(
                lightweight ? LazyHolder.SqlSelectItemByTypeLightweight : LazyHolder.SqlSelectItemByType,
                new String[] {String.valueOf(type.ordinal())});

        final List<SystemItemBase> units = getFromCursor(cursor, lightweight);
        final List<V> result = new ArrayList<V>(units.size());
        for (SystemItemBase unit : units)
        {
            // The cast to V is unchecked: the caller must ask for a type that matches what the
            // builder makes for rows of this system type, or a ClassCastException surfaces later,
            // where the element is used.
            result.add((V) LazyHolder.builder.getUnit(unit));
        }

        return result;
    }

    public List<Integer> getIdsByType(Common.ESystemItemType type, int limit)
    {
        final Cursor cursor = DbHelper.rawQuery(
                LazyHolder.SqlSelectIdsByType,
                new String[] {String.valueOf(type.ordinal()), String.valueOf(limit)});

        // limit only presizes the list; the LIMIT parameter in the query caps the row count. The
        // cursor is closed in finally even if reading throws.
        final List<Integer> result = new ArrayList<Integer>(limit);
        try
        {
            while (cursor.moveToNext())
                result.add(cursor.getInt(0));
        }
        finally
        {
            cursor.close();
        }

        return result;
    }

    public SystemItem getNew(Common.ESystemItemType type)
    {
        // Builds an empty item for the type's ordinal and inserts it right away, so the returned
        // object has already been through the insert path.
        final SystemItem result = LazyHolder.builder.getUnit(type.ordinal());
        insert(result);
        return result;
    }

    public void insert(SystemItem el)
    {
        // Wraps the single item in a one-element list so single and batch inserts share one path;
        // the boolean result of the batch insert is dropped here.
        final List<SystemItem> l = new ArrayList<SystemItem>(1);
        l.add(el);
        insert(l);
    }

    public <T extends SystemItem> boolean insert(List<T> arrayItems)
    {
        boolean result = true;
        try
        {
            // Any exception from the batch insert is logged under the ProviderSystem tag and
            // turned into a false return rather than propagated.
            insert(arrayItems, new Binders.InsertAll());
        }
        catch (Exception ex)
        {
            Log.e("ProviderSystem", "multiple insert", ex);
            result = false;
        }

        return result;
    }

    public <V extends SystemItem> void update(List<V> rows)
    {
        update(rows, false);
    }

    /**
     * Both list forms use UpdateAll; onlyStates is handed to the inherited update unchanged.
     */
    public <V extends SystemItem> void update(List<V> rows, boolean onlyStates)
    {
        update(rows, new Binders.UpdateAll(), onlyStates);
    }

    public <V extends SystemItem> void update(V row)
    {
        update(row, false);
    }

    public <V extends SystemItem> void update(V row, boolean onlyState) {
        // Uses the same one-element list wrapping as insert, so single-row updates reuse the batch
        // path.
        final List<V> l = new ArrayList<V>(1);
        l.add(row);
        update(l, new Binders.UpdateAll(), onlyState);
    }

    @Override
    protected List<SystemItemBase> getFromCursor(Cursor c, boolean lightweight)
    {
        // getCount presizes the list. The cursor is closed in finally, so callers must not use it
        // afterwards.
        final List<SystemItemBase> result = new ArrayList<SystemItemBase>(c.getCount());
        try
        {
            while (c.moveToNext()) result.add(build(c, lightweight));
        }
        finally
        {
            c.close();
        }

        return result;
    }

    private static SystemItemBase build(Cursor c, boolean lightweight)
    {
        // Lightweight rows read only the first six cached columns. They fill parameters and both
        // dates with empty strings and version with -1, so those values on a lightweight item are
        // placeholders, not stored data.
        return lightweight
                ? new SystemItemBase(
                        c.getInt(LazyHolder.globalType),
                        c.getInt(LazyHolder.id),
                        c.getInt(LazyHolder.sortKey),
                        c.getInt(LazyHolder.type),
                        c.getInt(LazyHolder.state),
                        c.getString(LazyHolder.name),
                        "",
                        "",
                        "",
                        -1)
                : new SystemItemBase(
                        c.getInt(LazyHolder.globalType),
                        c.getInt(LazyHolder.id),
                        c.getInt(LazyHolder.sortKey),
                        c.getInt(LazyHolder.type),
                        c.getInt(LazyHolder.state),
                        c.getString(LazyHolder.name),
                        c.getString(LazyHolder.parameters),
                        c.getString(LazyHolder.creationDate),
                        c.getString(LazyHolder.lastModified),
                        c.getInt(LazyHolder.version));
    }

    @Override
    protected String getAllColumns(boolean lightweight)
    {
        return lightweight ? LazyHolder.ColumnsLightweight : LazyHolder.Columns;
    }

    public static class Binders
    {
        /**
         * changeId forwards the id it is given to the item's own changeId.
         */
        private static class InsertAll<T extends SystemItem> implements DbHelperAbstract.IBinderInsert<T>
        {
            public void changeId(T item, int newId)
            {
                item.changeId(newId);
            }

            public String getQuery()
            {
                return LazyHolder.getInsertQuery();
            }

            public void bind(T item, SQLiteStatement statement)
            {
                // Positions 1 to 9 follow the column order in getInsertQuery. global_type is
                // always written as the READER flag rather than taken from the item, and the
                // item's id is not bound because _id is not in the insert column list.
                statement.bindLong(1, Common.EGlobalType.READER.flag);
                statement.bindLong(2, item.getSortKey());
                statement.bindLong(3, item.getSystemType().ordinal());
                statement.bindLong(4, item.getStateFlags());
                statement.bindString(5, item.getName());
                statement.bindString(6, item.getParametersString());
                statement.bindString(7, item.getDateCreationString());
                statement.bindString(8, item.getDateLastModifiedString());
                statement.bindLong(9, item.getVersion());
            }
        }

        public static class UpdateAll<T extends SystemItem> implements DbHelperAbstract.IBinder<T>
        {
            public String getQuery()
            {
                return LazyHolder.getUpdateQuery();

            }
            public void bind(T item, SQLiteStatement statement)
            {
                // Positions 1 to 7 follow the SET columns in getUpdateQuery, and position 8 is the
                // _id in the WHERE clause. global_type and creation_date are not updated, so they
                // keep the values written at insert.
                statement.bindLong(1, item.getSortKey());
                statement.bindLong(2, item.getSystemType().ordinal());
                statement.bindLong(3, item.getStateFlags());
                statement.bindString(4, item.getName());
                statement.bindString(5, item.getParametersString());
                statement.bindString(6, item.getDateLastModifiedString());
                statement.bindLong(7, item.getVersion());
                statement.bindLong(8, item.getId());
            }
        }

        public static class DeleteById<T extends SystemItem> implements DbHelperAbstract.IBinder<T>
        {
            public String getQuery()
            {
                // The DELETE string is rebuilt on each call; its single placeholder is bound to
                // the item's id.
                return String.format("DELETE FROM %s WHERE %s=?", LazyHolder.getTable(), "_id");
            }

            public void bind(T item, SQLiteStatement statement)
            {
                statement.bindLong(1, item.getId());
            }
        }
    }

    private static class LazyHolder
    {
        static final String Columns = AbstractProvider.joinFields(",", new String[] {
                "_id",
                "global_type",
                "sort_key",
                "type",
                "state",
                "name",
                "version",
                "creation_date",
                "last_modified",
                "parameters"});

        /**
         * The first six names are in the same order as in Columns, which lets the indexes resolved
         * against Columns also address a lightweight cursor. Changing the order of either list
         * would make build read the wrong columns.
         */
        static final String ColumnsLightweight = AbstractProvider.joinFields(",", new String[] {
                "_id",
                "global_type",
                "sort_key",
                "type",
                "state",
                "name",
                "version"});

        /**
         * One builder instance is shared by every ProviderSystem, and both getById and getByType
         * use it.
         */
        static BuilderSystemItem builder = new BuilderSystemItem();

        /**
         * Column positions in a cursor over Columns, for example _id is 0 and name is 5; the
         * static block below fills them once.
         */
        static final int globalType;
        static final int id;
        static final int sortKey;
        static final int type;
        static final int state;
        static final int name;
        static final int parameters;
        static final int creationDate;
        static final int lastModified;
        static final int version;

        // Resolve column indexes once from a sample query
        static
        {
            // Java runs static initializers in textual order, so Columns is already set here while
            // the Sql strings declared below are not yet. A column missing from the table would
            // give -1 from getColumnIndex.
            final Cursor temp = DbHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", Columns, getTable()), null);
            try
            {
                globalType = temp.getColumnIndex("global_type");
                id = temp.getColumnIndex("_id");
                sortKey = temp.getColumnIndex("sort_key");
                type = temp.getColumnIndex("type");
                state = temp.getColumnIndex("state");
                name = temp.getColumnIndex("name");
                parameters = temp.getColumnIndex("parameters");
                creationDate = temp.getColumnIndex("creation_date");
                lastModified = temp.getColumnIndex("last_modified");
                version = temp.getColumnIndex("version");
            }
            finally
            {
                if (temp != null)
                    temp.close();
            }
        }

        static final String SqlSelectItemById = String.format("SELECT %s FROM %s WHERE _id=?", Columns, getTable());
        static final String SqlSelectItemByIdLightweight = String.format("SELECT %s FROM %s WHERE _id=?", ColumnsLightweight, getTable());
        static final String SqlSelectItemByType = String.format("SELECT %s FROM %s WHERE type=?", Columns, getTable());
        static final String SqlSelectItemByTypeLightweight = String.format("SELECT %s FROM %s WHERE type=? ", ColumnsLightweight, getTable());
        static final String SqlSelectIdsByType = String.format("SELECT _id FROM %s WHERE type=? LIMIT ?", getTable());

        /**
         * Built on each call. The seven SET columns and the _id condition give eight placeholders,
         * matching UpdateAll.bind.
         */
        static String getUpdateQuery()
        {
            return String.format(
                    "UPDATE %s SET %s WHERE %s=?",
                    getTable(),
                    AbstractProvider.joinFieldsWithSuffix("=?", ",", new String[] {
                            "sort_key",
                            "type",
                            "state",
                            "name",
                            "parameters",
                            "last_modified",
                            "version"}),
                    "_id");
        }

        static String getInsertQuery()
        {
            // The nine placeholders match the nine listed columns; _id is left out of the list.
            return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?,?,?)",
                    getTable(),
                    AbstractProvider.joinFields(",", new String[] {
                            "global_type",
                            "sort_key",
                            "type",
                            "state",
                            "name",
                            "parameters",
                            "creation_date",
                            "last_modified",
                            "version"}));
        }

        static String getTable()
        {
            return "TSystem";
        }
    }
}
