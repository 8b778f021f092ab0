package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.LRLinkPreset;
import com.zallerex.littlereader.entities.LRSet;
import com.zallerex.littlereader.entities.LinkBase;
import com.zallerex.littlereader.entities.Set;
import com.zallerex.littlereader.entities.SetAudio;
import com.zallerex.littlereader.entities.SetBase;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.WordContext;
import com.zallerex.littlereader.entities.builders.BuilderSet;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersLink;
import com.zallerex.littlereader.entities.parameters.ParametersLinkTitle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Class providing access to TSets database table
 *
 * @see ProviderEntity
 */
public class ProviderSet extends ProviderEntity<SetBase> {

    //region Binders
    public static class Binders {
        /**
         * Binder deleting a set by its identifier.
         *
         * @param <T> Concrete object type
         */
        public static class DeleteById<T extends LRSet> implements DbHelperAbstract.IBinder<T> {

            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=?", LazyHolder.getTable(), "_id");
            }

            @Override
            public void bind(T item, SQLiteStatement statement) {
                // Binds the set id to the single placeholder of the DELETE.
                statement.bindLong(1, item.getId());
            }
        }
    }
    //endregion


    //region Constants

    public static class LazyHolder {
        // fabric
        static BuilderSet builder = new BuilderSet();

        /*
            Sql statements
         */

        // all columns of TSets
        static final String[] ColumnsArray = {"_id", "global_type", "parent_id", "sort_key", "type",
                "state", "name", "title", "statistics", "tag", "version", "creation_date", "last_modified",
                "parameters"};

        /**
         * These are the first nine entries of ColumnsArray in the same order, so the indexes read
         * in the static block also fit lightweight rows.
         */
        static final String[] ColumnsArrayLightweight = {"_id", "global_type", "parent_id", "sort_key", "type",
                "state", "name", "title", "statistics"};

        // column indexes
        static final int globalType;
        static final int id;
        static final int parentId;
        static final int sortKey;
        static final int type;
        static final int state;
        static final int name;
        static final int title;
        static final int parameters;
        static final int statistics;
        static final int creationDate;
        static final int lastModified;
        static final int version;
        static final int image;
        static final int tag;

        // link table column aliases
        static final String LINK_SORT_KEY = "tl_sort_key";
        static final String LINK_PARAMETERS = "tl_parameters";

        // Single preset select
        static final String SqlSelectItemById;
        static final String SqlSelectItemByIdLightweight;

        // several presets select
        static final String SqlSelectAllByParent;
        static final String SqlSelectAllByParentLightweight;
        static final String SqlSelectByParent;
        static final String SqlSelectByParentLightweight;

        // several word select
        static final String SqlSelectWordContextByParentSorted;
        static final String SqlSelectWordsByParent;
        static final String SqlSelectWordsByParentLightweight;

        // several audio select
        static final String SqlSelectAudiosByParent;
        static final String SqlSelectAudiosByParentLightweight;

        // several title select
        static final String SqlSelectTitlesByParentSorted;

        static {

            /*
                Getting column indexes
             */
            Cursor c = DbHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1",
                    ProviderSet.joinFields(",", ColumnsArray), getTable()), null);
            try {
                // These indexes are read once from a query listing ColumnsArray in order. Every
                // select below lists the ts columns first in that same order, so the same indexes
                // are valid for all of them.
                globalType = c.getColumnIndex("global_type");
                id = c.getColumnIndex("_id");
                parentId = c.getColumnIndex("parent_id");
                sortKey = c.getColumnIndex("sort_key");
                type = c.getColumnIndex("type");
                state = c.getColumnIndex("state");
                name = c.getColumnIndex("name");
                title = c.getColumnIndex("title");
                parameters = c.getColumnIndex("parameters");
                statistics = c.getColumnIndex("statistics");
                creationDate = c.getColumnIndex("creation_date");
                lastModified = c.getColumnIndex("last_modified");
                version = c.getColumnIndex("version");
                image = c.getColumnIndex("image");
                tag = c.getColumnIndex("tag");
            } finally {
                if (c != null) c.close();
            }

            /*
                Setting sql constants
             */
            SqlSelectItemById = String.format("SELECT %s FROM %s WHERE _id=?", ProviderSet.joinFields(",", ColumnsArray), getTable());
            SqlSelectItemByIdLightweight = String.format("SELECT %s FROM %s WHERE _id=?", ProviderSet.joinFields(",", ColumnsArrayLightweight), getTable());

            SqlSelectAllByParent = String.format("SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=2 AND tl.object_id=ts._id",
                    ProviderSet.joinFields("ts.", ",", ColumnsArray), getTable());
            SqlSelectAllByParentLightweight = String.format("SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=2 AND tl.object_id=ts._id",
                    ProviderSet.joinFields("ts.", ",", ColumnsArrayLightweight), getTable());

            // The remaining %s is filled later with a comma-separated list of type ordinals. The
            // earlier format call has already consumed the table and column placeholders.
            SqlSelectByParent = SqlSelectAllByParent + " AND tl.object_type IN (%s) ORDER BY tl.sort_key ASC ";
            SqlSelectByParentLightweight = SqlSelectAllByParentLightweight + " AND tl.object_type IN (%s) ORDER BY tl.sort_key ASC ";

            // The sort key and parameters of the link are appended after the set columns under
            // aliases. This keeps the set column indexes valid and lets the link values be found
            // by name. Rows with equal sort keys are ordered by link _id, which keeps the order
            // stable.
            SqlSelectWordContextByParentSorted = String.format("SELECT %s,tl.sort_key AS %s,tl.parameters AS %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=2 AND tl.object_id=ts._id AND (tl.object_type=1 OR tl.object_type=-1) ORDER BY tl.sort_key,tl._id",
                    ProviderSet.joinFields("ts.", ",", ColumnsArray), LINK_SORT_KEY, LINK_PARAMETERS, getTable());

            SqlSelectWordsByParent = String.format("SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=2 AND tl.object_id=ts._id AND (tl.object_type=1 OR tl.object_type=-1) ORDER BY tl.sort_key,tl._id",
                    ProviderSet.joinFields("ts.", ",", ColumnsArray), getTable());
            SqlSelectWordsByParentLightweight = String.format("SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=2 AND tl.object_id=ts._id AND (tl.object_type=1 OR tl.object_type=-1) ORDER BY tl.sort_key,tl._id",
                    ProviderSet.joinFields("ts.", ",", ColumnsArrayLightweight), getTable());

            SqlSelectAudiosByParent = String.format("SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=2 AND tl.object_id=ts._id AND (tl.object_type=%s) ",
                    ProviderSet.joinFields("ts.", ",", ColumnsArray), getTable(), Common.ESetType.AUDIO.ordinal());
            SqlSelectAudiosByParentLightweight = String.format("SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=2 AND tl.object_id=ts._id AND (tl.object_type=%s) ",
                    ProviderSet.joinFields("ts.", ",", ColumnsArrayLightweight), getTable(), Common.ESetType.AUDIO.ordinal());

            // The link parameters are exposed as "linkparam", which getTitlesOrdered looks up by
            // name.
            SqlSelectTitlesByParentSorted = String.format("SELECT %s,tl.parameters AS linkparam FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=2 AND tl.object_id=ts._id AND (tl.object_type=1 OR tl.object_type=-1) ORDER BY tl.sort_key ASC",
                    ProviderSet.joinFields("ts.", ",", ColumnsArray), getTable());
        }

        // For Insert query
        static String getInsertQuery() {
            // The thirteen placeholders match the thirteen columns in order, and the bind
            // positions in insert follow this list. _id is left out, so the database assigns it.
            return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", getTable(),
                    ProviderSet.joinFields(",", new String[]{"global_type", "parent_id", "sort_key", "type",
                            "state", "name", "title", "parameters", "statistics", "creation_date", "last_modified",
                            "version", "tag"}));
        }

        // SQL table with complete data
        static String getTable() {
            return "TSets";
        }
    }

    @Override
    protected String getTable() {
        return LazyHolder.getTable();
    }
    //endregion


    /**
     * Get item by identifier, optionally in the lightweight version including
     * only fields necessary for UI representation.
     *
     * @param id          Index identifier
     * @param lightweight load only the lightweight columns
     * @return Instance of {@link LRSet}
     */
    @Override
    public LRSet getById(int id, boolean lightweight) {
        return LazyHolder.builder.getUnit(getBaseById(id, lightweight));
    }

    /**
     * Get item by identifier, optionally in the lightweight version including
     * only fields necessary for UI representation.
     *
     * @param id          Index identifier
     * @param lightweight load only the lightweight columns
     * @return Instance of {@link SetBase}
     * @see #getById
     */
    @Override
    public SetBase getBaseById(int id, boolean lightweight) {
        return getBaseById(id, lightweight ? LazyHolder.SqlSelectItemByIdLightweight : LazyHolder.SqlSelectItemById, lightweight);
    }

    /**
     * Get lesson item by parent type among specified types.
     *
     * @param parentId  parent preset identifier
     * @param lightweight load only the lightweight columns
     * @param types  lesson types
     * @return List of {@link LRSet} items
     */
    public List<LRSet> getByParentId(int parentId, boolean lightweight, Common.ESetType... types) {
        List<SetBase> items = getBaseByParentId(parentId, lightweight, types);
        List<LRSet> result = new ArrayList<LRSet>(items.size());
        for (SetBase item : items)
            result.add(LazyHolder.builder.getUnit(item));
        return result;
    }

    /**
     * Get lesson item by parent type among specified types.
     *
     * @param parentId  parent preset identifier
     * @param lightweight load only the lightweight columns
     * @param types  lesson types
     * @return List of {@link SetBase} items
     */
    public List<SetBase> getBaseByParentId(int parentId, boolean lightweight, Common.ESetType... types) {
        String query;
        if (types.length > 0) {
            String[] array = new String[types.length];
            for (int i = 0; i < types.length; i++)
                array[i] = String.valueOf(types[i].ordinal());
            // For types with ordinals 1 and 3 the filter becomes "IN (1,3)". With no types given
            // there is no type filter and no ORDER BY.
            query = String.format(lightweight ? LazyHolder.SqlSelectByParentLightweight : LazyHolder.SqlSelectByParent, ProviderSet.joinFields(",", array));
        } else {
            query = lightweight ? LazyHolder.SqlSelectAllByParentLightweight : LazyHolder.SqlSelectAllByParent;
        }
        return getBaseByParentId(parentId, query, lightweight, ESorting.NONE);
    }

    @Override
    protected List<SetBase> getFromCursor(Cursor cursor, boolean lightweight) {
        // The cursor is always closed here, even on failure, so callers must not use it
        // afterwards.
        List<SetBase> items = new ArrayList<SetBase>(cursor.getCount());
        try {
            while (cursor.moveToNext()) items.add(build(cursor, lightweight));
        } finally {
            cursor.close();
        }
        return items;
    }

    private static SetBase build(Cursor cursor, boolean lightweight) {
        // In lightweight mode, columns that are not selected are filled with empty strings and
        // version -1 instead of being read.
        return lightweight
                ? new SetBase(
                cursor.getInt(LazyHolder.globalType), cursor.getInt(LazyHolder.id), cursor.getInt(LazyHolder.parentId), cursor.getInt(LazyHolder.sortKey), cursor.getInt(LazyHolder.type),
                cursor.getInt(LazyHolder.state), cursor.getString(LazyHolder.name), cursor.getString(LazyHolder.title),
                "", cursor.getString(LazyHolder.statistics), "", "", -1, "")
                : new SetBase(
                cursor.getInt(LazyHolder.globalType), cursor.getInt(LazyHolder.id), cursor.getInt(LazyHolder.parentId), cursor.getInt(LazyHolder.sortKey), cursor.getInt(LazyHolder.type),
                cursor.getInt(LazyHolder.state), cursor.getString(LazyHolder.name), cursor.getString(LazyHolder.title),
                cursor.getString(LazyHolder.parameters), cursor.getString(LazyHolder.statistics),
                cursor.getString(LazyHolder.creationDate), cursor.getString(LazyHolder.lastModified), cursor.getInt(LazyHolder.version), cursor.getString(LazyHolder.tag));
    }

    /**
     * Get Word entities and their context associated with lesson
     *
     * @param parentId lesson identifier
     * @return List of {@link com.zallerex.littlereader.entities.WordContext} items
     */
    public List<WordContext> getWordsByLesson(int parentId, Random rnd) {
        String query = LazyHolder.SqlSelectWordContextByParentSorted;
        List<WordContext> result = new ArrayList<WordContext>();

        Cursor cursor = DbHelper.rawQuery(query, new String[]{String.valueOf(parentId)});
        try {
            // These are the lesson's links to nested presets of the category, course or playlist
            // types, ordered by their sort key in the lesson. They are merged with the word rows
            // by sort key below.
            String q1 = String.format("SELECT %s,%s FROM %s WHERE %s=? AND %s=1 AND %s IN (%s) ORDER BY %s ASC",
                    "object_id",
                    "sort_key",
                    ProviderLinks.LazyHolder.getTable(),
                    "key_id",
                    "type",
                    "object_type",
                    joinFields(",", getSubPresetsTypesForLessons()),
                    "sort_key");
            Cursor cursor1 = DbHelper.rawQuery(q1, new String[]{String.valueOf(parentId)});
            try {
                int sortindex = cursor.getColumnIndex(LazyHolder.LINK_SORT_KEY);
                int linkparamindex = cursor.getColumnIndex(LazyHolder.LINK_PARAMETERS);
                int linksortindex = -1;
                // if there is the next subpreset in the collection...
                if (cursor1.moveToNext())
                    linksortindex = cursor1.getInt(1);

                List<WordContext> temp = new ArrayList<WordContext>();

                if (cursor.getCount() > 0) {

                    while (cursor.moveToNext()) {

                        // getting sort index in this lesson
                        int lessonsortindex = cursor.getInt(sortindex);
                        // getting some link parameters for this link
                        String param = cursor.getString(linkparamindex);

                        // if there is any subpreset with sort index from the collection and less than one from the current link
                        // i.e. that subpreset must be paste on this place in the lesson
                        while (linksortindex > 0 && lessonsortindex > linksortindex) {
                            // adding all words from this subpreset
                            result.addAll(getWordsByLesson(cursor1.getInt(0), rnd));

                            // if there are more subpresets...
                            if (cursor1.moveToNext())
                                linksortindex = cursor1.getInt(1);
                            else // ...no more subpresets for this lesson
                                linksortindex = -1;
                        }

                        // Every word in the lesson is built with full columns, because its options
                        // decide its position.
                        Word word = (Word) LazyHolder.builder.getUnit(build(cursor, false));

                        Common.EPosition pos = word.getOptions().getPosition();

                        // ANY words are buffered and shuffled as a group. A FIRST or LAST word
                        // flushes the buffer before it and keeps its own place. Words with any
                        // other position are not added.
                        if ( pos == Common.EPosition.ANY) {
                            temp.add(new WordContext(word, getLink(Common.EDescendant.SET, lessonsortindex, param)));
                        } else if (pos == Common.EPosition.FIRST || pos == Common.EPosition.LAST) {
                            if (temp.size() > 0) {
                                // With a null Random the buffered words keep their database order.
                                if (null != rnd)
                                    // shuffle the words collected before this one
                                    Collections.shuffle(temp, rnd);
                                result.addAll(temp);
                                temp.clear();
                            }
                            result.add(new WordContext(word, getLink(Common.EDescendant.SET, lessonsortindex, param)));
                        }

                    }

                    // subpresets placed after the last word follow all the words of the lesson
                    if (linksortindex > 0 && temp.size() > 0) {
                        if (null != rnd)
                            Collections.shuffle(temp, rnd);
                        result.addAll(temp);
                        temp.clear();
                    }
                    while (linksortindex > 0) {
                        result.addAll(getWordsByLesson(cursor1.getInt(0), rnd));
                        if (cursor1.moveToNext())
                            linksortindex = cursor1.getInt(1);
                        else
                            linksortindex = -1;
                    }
                } else if (cursor1.getCount() > 0) {
                    // A lesson with no words of its own is the concatenation of all its subpresets
                    // in sort order. moveToFirst is needed because the cursor was already advanced
                    // above.
                    cursor1.moveToFirst();
                    result.addAll(getWordsByLesson(cursor1.getInt(0), rnd));
                    while (cursor1.moveToNext()) {
                        result.addAll(getWordsByLesson(cursor1.getInt(0), rnd));
                    }
                }

                // ANY words left after the last FIRST or LAST word are shuffled and appended at
                // the end.
                if (temp.size() > 0) {
                    if (null != rnd)
                        // a few words from the end of the lesson
                        Collections.shuffle(temp, rnd);
                    result.addAll(temp);
                    temp.clear();
                }
            } finally {
                if (cursor1 != null) cursor1.close();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * This builds a detached link that carries only the sort key and parameters. Its ids are -1
     * because no link row is loaded.
     */
    private static LRLinkPreset getLink(Common.EDescendant type, int sortkey, String params) {
        return new LRLinkPreset(new LinkBase(Common.EGlobalType.READER.flag, -1, -1, -1, type, sortkey, params, 0, null, -1));
    }


    /**
     * Get Word entities associated with parent preset or lesson. Includes all nested presets and lessons
     *
     * @param parentId parent preset or lesson identifier
     * @param lightweight return lightweight version of the Sets
     * @return List of {@link Word} items
     */
    public List<Word> getWords(int parentId, boolean lightweight) {
        String query = lightweight ? LazyHolder.SqlSelectWordsByParentLightweight : LazyHolder.SqlSelectWordsByParent;
        List<Word> result = new ArrayList<Word>();

        Cursor cursor = DbHelper.rawQuery(query, new String[]{String.valueOf(parentId)});
        try {
            String q1 = String.format("SELECT %s FROM %s WHERE %s=? AND %s=1 AND %s IN (%s)",
                    "object_id",
                    ProviderLinks.LazyHolder.getTable(),
                    "key_id",
                    "type",
                    "object_type",
                    joinFields(",", getSubPresetsTypesForLessons()));
            Cursor cursor1 = DbHelper.rawQuery(q1, new String[]{String.valueOf(parentId)});
            try {
                // The parent's own words come first, then the words of each nested preset
                // depth-first. q1 has no ORDER BY, so the order of the nested presets is whatever
                // the database returns.
                while (cursor.moveToNext()) {
                    result.add((Word) LazyHolder.builder.getUnit(build(cursor, lightweight)));
                }
                while (cursor1.moveToNext()) {
                    result.addAll(getWords(cursor1.getInt(0), lightweight));
                }
            } finally {
                if (cursor1 != null) cursor1.close();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    private Integer[] getSubPresetsTypesForLessons() {
        return new Integer[] {
                Common.EPresetType.CATEGORY.ordinal(),
                Common.EPresetType.COURSE.ordinal(),
                Common.EPresetType.PLAYLIST.ordinal()
        };
    }

    /**
     * This is a mutable count shared across calls so the result list can be sized before it is
     * filled.
     */
    private class Counter {
        private int _total;
        private Counter(int total) {
            _total = total;
        }
        public void increment() {
            ++_total;
        }
        public int total() {
            return _total;
        }
    }

    /**
     * FIRST and LAST items are kept in fixed order. _any holds nodes whose order may be shuffled.
     * A node's subtree is visited only when _childs is set.
     */
    private class Node<T> {
        private T _item;
        private final List<T> _first;
        private final List<T> _last;
        private final List<Node<T>> _any;
        private Node<T> _childs;

        private Node() {
            this(null);
        }
        private Node(T item) {
            _item = item;
            _first = new ArrayList<T>();
            _last = new ArrayList<T>();
            _any = new ArrayList<Node<T>>();
        }
    }

    /**
     * Get Word entities and their context associated with category and another type of preset
     *
     * @param parentId parent preset identifier
     * @return List of {@link com.zallerex.littlereader.entities.WordContext} items
     */
    public List<WordContext> getWordsByCategory(int parentId, Random rnd) {
        Counter counter = new Counter(0);
        Node<WordContext> first = getWordsByCategory(parentId, counter);
        List<WordContext> result = new ArrayList<WordContext>(counter.total());
        nodeToList(result, first, rnd);
        return result;
    }

    /**
     * Output order is node._first, then the _any nodes, then node._last. Shuffling reorders
     * node._any in place, so the tree's order changes after the call.
     */
    private <T> void nodeToList(List<T> result, Node<T> node, Random rnd) {
        result.addAll(node._first);
        if (null != rnd) { // randomize the order
            Collections.shuffle(node._any, rnd);
        }

        for (Node<T> next : node._any) {
            if (next._childs != null) {
                nodeToList(result, next, rnd);
            }
            if (next._item != null) {
                result.add(next._item);
            }
        }
        result.addAll(node._last);
    }

    private Node<WordContext> getWordsByCategory(int parentId, Counter counter) {
        Node<WordContext> root = new Node<WordContext>();
        Cursor cursor = DbHelper.rawQuery(LazyHolder.SqlSelectWordContextByParentSorted, new String[]{String.valueOf(parentId)});
        try {
            int sortindex = cursor.getColumnIndex(LazyHolder.LINK_SORT_KEY);
            int linkparamindex = cursor.getColumnIndex(LazyHolder.LINK_PARAMETERS);
            while (cursor.moveToNext()) {
                // getting parameters of the link to this item
                int sortkey = cursor.getInt(sortindex);
                String param = cursor.getString(linkparamindex);

                Word temp = (Word) LazyHolder.builder.getUnit(build(cursor, false));
                // Each word built is counted so the caller can presize its result list.
                counter.increment();

                WordContext word = new WordContext(temp, getLink(Common.EDescendant.SET, sortkey, param));

                Common.EPosition pos = word.getPosition();

                // Any position other than ANY or FIRST, including NONE, goes to the last list.
                if (pos == Common.EPosition.ANY) {
                    root._any.add(new Node<WordContext>(word));
                } else if (pos == Common.EPosition.FIRST) {
                    root._first.add(word);
                } else {
                    root._last.add(word);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return root;
    }

    /**
     * Get audio attached to a given preset
     *
     * @param parentId parent preset identifier
     * @param lightweight load only the lightweight columns
     * @return List of {@link SetAudio} items
     */
    public List<SetAudio> getAudios(int parentId, boolean lightweight) {
        String query = lightweight ? LazyHolder.SqlSelectAudiosByParentLightweight : LazyHolder.SqlSelectAudiosByParent;
        List<SetAudio> result = new ArrayList<SetAudio>();

        Cursor cursor = DbHelper.rawQuery(query, new String[]{String.valueOf(parentId)});
        try {
            while (cursor.moveToNext()) {
                result.add((SetAudio) LazyHolder.builder.getUnit(build(cursor, lightweight)));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Get Title elements of a given preset accordingly to the preset type
     *
     * @param parentId parent preset identifier
     * @param parenttype ordinal of the parent preset type
     * @return {@link Common.EPosition#FIRST} and {@link Common.EPosition#LAST} mapping to the lists
     * of corresponding {@link Word} items
     */
    public Map<Common.EPosition, List<Word>> getTitlesOrdered(int parentId, int parenttype) {
        List<Word> first = new ArrayList<Word>();
        List<Word> last = new ArrayList<Word>();

        String query = LazyHolder.SqlSelectTitlesByParentSorted;
        Cursor cursor = DbHelper.rawQuery(query, new String[]{String.valueOf(parentId)});
        try {
            boolean isfirst = true;
            int columnindex = -1;
            while (cursor.moveToNext()) {
                Word word = (Word) LazyHolder.builder.getUnit(build(cursor, false));
                Common.EPosition pos = word.getOptions().getPosition();

                if (columnindex < 0)
                    columnindex = cursor.getColumnIndex("linkparam");

                String linksparams = cursor.getString(columnindex);
                // A title position in the link parameters overrides the word's own position,
                // unless that position is NONE. Empty or null link parameters leave the word's
                // position unchanged.
                if (null != linksparams && !linksparams.isEmpty()) {
                    // parsing link parameters
                    LRLinkPreset link = new LRLinkPreset(new LinkBase(Common.EGlobalType.READER.flag, -1, -1, -1, Common.EDescendant.SET, -1, linksparams, 0, null, -1));
                    IParametersLink params = link.getParams();
                    // if it is title link parameters and EPosition.NONE is not set
                    if(params.getParamType() == IParametersLink.EParamType.LINK_TITLE) {
                        ParametersLinkTitle p = (ParametersLinkTitle) params;
                        if (p.getPosition() != Common.EPosition.NONE)
                            pos = p.getPosition();
                    }
                }

                // FIRST titles are taken only from the leading run of FIRST titles, except in a
                // category, where any FIRST title counts. A LAST run is kept only if it is
                // trailing, because any other title clears it. For example F,F,X,L,X,L,L gives
                // first [F,F] and last [L,L].
                if ((isfirst || parenttype == Common.EPresetType.CATEGORY.ordinal()) && (pos == Common.EPosition.FIRST)) {
                    // leading FIRST titles, or any FIRST title of a category
                    first.add(word);
                } else {
                    if (pos == Common.EPosition.LAST) {
                        // all Sets with position EPosition.LAST
                        last.add(word);
                    } else {
                        // any other title discards the LAST titles collected so far
                        last.clear();
                    }
                    // Once a title other than a leading FIRST is seen, later FIRST titles are no
                    // longer leading.
                    isfirst = false;
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        // group them
        Map<Common.EPosition, List<Word>> result = new HashMap<Common.EPosition, List<Word>>();
        result.put(Common.EPosition.FIRST, first);
        result.put(Common.EPosition.LAST, last);
        return result;
    }

    /**
     * Add new row(s)
     *
     * @param items collection of {@link SetBase} objects to be added
     * @return operation result
     */
    public <T extends SetBase> boolean insert(Collection<T> items) {
        // Any exception during the batch insert is logged and reported as false rather than
        // thrown.
        try {
            insert(items, new DbHelperAbstract.IBinderInsert<T>() {

                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T item, SQLiteStatement statement) {
                    // The global type is always written as READER, whatever the item holds.
                    statement.bindLong(1, Common.EGlobalType.READER.flag);
                    statement.bindLong(2, item.getParentId());
                    statement.bindLong(3, item.getSortKey());
                    statement.bindLong(4, item.getSetTypeBase());
                    statement.bindLong(5, item.getStateFlags());
                    statement.bindString(6, item.getName());
                    statement.bindString(7, item.getTitle());
                    statement.bindString(8, item.getParametersString());
                    statement.bindString(9, item.getStatistics());
                    statement.bindString(10, item.getDateCreationString());
                    statement.bindString(11, item.getDateLastModifiedString());
                    statement.bindLong(12, item.getVersion());
                    statement.bindString(13, item.getTagKey());
                }

                // The id generated by the database is written back into the item.
                @Override
                public void changeId(T item, int id) {
                    item.changeId(id);
                }
            });
        } catch (Exception e) {
            Log.e("ProviderSet", "multiple insert", e);
            return false;
        }
        return true;
    }

    /**
     * Store the statistic based on input list
     *
     * @param items collection of item to be updated
     */
    public <T extends Set> void updateStatistic(List<T> items) {
        update(items, new BinderStatistics());
    }

    /**
     * Return a string of all table columns.
     * Helper method for SQL queries
     *
     * @param lightweight if true, only the lightweight columns are returned
     * @return string of comma separated columns
     */
    @Override
    protected String getAllColumns(boolean lightweight) {
        return lightweight ? joinFields(",", LazyHolder.ColumnsArrayLightweight) : joinFields(",", LazyHolder.ColumnsArray);
    }

    /**
     * Remove the given sets that are no longer referenced from the Link table
     *
     * @param setids collection of set identifiers
     * @return operation result
     */
    public int[] deleteUnused(List<Integer> setids) {
        return DbHelper.updateDetail(setids, new DbHelperAbstract.IBinder<Integer>() {

            @Override
            public String getQuery() {
                // A set is deleted only when no link row of type SET refers to it as its object. A
                // set that is still linked stays.
                return String.format("DELETE FROM %s WHERE %s=? AND NOT EXISTS (SELECT %s FROM %s WHERE %s=? AND %s=? LIMIT 1)", getTable(), "_id", "_id", ProviderLinks.LazyHolder.getTable(), "type", "object_id");
            }

            @Override
            public void bind(Integer item, SQLiteStatement statement) {
                statement.bindLong(1, item);
                // The id is bound twice: once for the row to delete and once for the link lookup.
                statement.bindLong(2, Common.EDescendant.SET.ordinal());
                statement.bindLong(3, item);
            }
        });
    }
}
