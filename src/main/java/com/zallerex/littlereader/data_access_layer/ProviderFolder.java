/*
 * Reads and writes folder rows in the TFolders SQLite table and turns them into FolderBase records
 * and full Folder objects. A lazily loaded holder keeps the SQL text, the column indices and the
 * two system root folders, all set up on first use. Queries build a FolderBase from each cursor
 * row, in full or lightweight form, and a shared BuilderFolder turns that into a Folder. Batch
 * inserts, updates and deletes go through DbHelper binders that pair a SQL statement with
 * per-entity argument binding. getFolders groups the rows of one folder type by parent into a
 * TreeFolders view.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.data_access_layer.views.ITreeFolders;
import com.zallerex.littlereader.data_access_layer.views.IViewEntity;
import com.zallerex.littlereader.data_access_layer.views.TreeFolders;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.FolderBase;
import com.zallerex.littlereader.entities.builders.BuilderFolder;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Folder provider on top of ProviderEntity. The base class runs the generic queries; this class
 * supplies the table name, the column lists and how a row is turned into a FolderBase.
 */
public class ProviderFolder extends ProviderEntity<FolderBase> {
    /**
     * Its static block runs only when a member is first touched, so the database is not queried
     * until a folder query or root lookup needs it.
     */
    private static class LazyHolder {
        static final String Columns = AbstractProvider.joinFields(",", new String[]{
                "_id",
                "global_type",
                "parent_id",
                "sort_key",
                "type",
                "state",
                "name",
                "statistics",
                "image",
                "tag",
                "version",
                "creation_date",
                "last_modified",
                "parameters",
        });
        /**
         * Must stay a prefix of Columns in the same order. build reads a lightweight cursor with
         * indices resolved against the full list, so the first nine positions have to match.
         */
        static final String ColumnsLightweight = AbstractProvider.joinFields(",", new String[]{
                "_id",
                "global_type",
                "parent_id",
                "sort_key",
                "type",
                "state",
                "name",
                "statistics",
                "image",
        });
        /**
         * System root folders (course and category) built in memory with the SYSTEM state. No
         * table row is read for them.
         */
        static Folder RootCategory;
        static Folder RootCourse;
        static final String SqlAllWhere;
        static final String SqlAllWhereLightweight;
        static final String SqlSelectItemById;
        static final String SqlSelectItemByIdLightweight;
        static final String SqlSelectItemByParent;
        static final String SqlSelectItemByParentLightweight;
        static final String SqlSelectOrderedByParent;

        static final int creationDate;
        static final int globalType;
        static final int id;
        static final int image;
        static final int lastModified;
        static final int name;
        static final int parameters;
        static final int parentId;
        static final int sortKey;
        static final int state;
        static final int statistics;
        static final int tag;
        static final int type;
        static final int version;
        /**
         * Shared by every method that turns a FolderBase into a Folder through getUnit.
         */
        static BuilderFolder builder = new BuilderFolder();

        static {
            // LIMIT 1 is enough because only the projection's column positions are needed. A
            // SQLite cursor reports its column names even when it has no rows.
            String Query = String.format("SELECT %s FROM %s LIMIT 1",new Object[]{Columns,getTable()});
            Cursor cursor = null;
            try{
                cursor= DbHelper.rawQuery(Query,null);
                globalType= cursor.getColumnIndex("global_type");
                id = cursor.getColumnIndex("_id");
                parentId = cursor.getColumnIndex("parent_id");
                sortKey = cursor.getColumnIndex("sort_key");
                type = cursor.getColumnIndex("type");
                state = cursor.getColumnIndex("state");
                name = cursor.getColumnIndex("name");
                parameters = cursor.getColumnIndex("parameters");
                statistics= cursor.getColumnIndex("statistics");
                creationDate = cursor.getColumnIndex("creation_date");
                lastModified = cursor.getColumnIndex("last_modified");
                version = cursor.getColumnIndex("version");
                image= cursor.getColumnIndex("image");
                tag = cursor.getColumnIndex("tag");
            }finally {
                if (cursor!= null)
                    cursor.close();
            }
            RootCourse = Folder.create(Common.EFolderContent.COURSE, RootCourseId, EnumSet.of(Common.EState.SYSTEM));
            RootCategory= Folder.create(Common.EFolderContent.CATEGORY,RootCategoryId,EnumSet.of(Common.EState.SYSTEM));
            SqlSelectItemById = String.format("SELECT %s FROM %s WHERE _id=?", new Object[]{Columns,getTable()});
            SqlSelectItemByIdLightweight=String.format("SELECT %s FROM %s WHERE _id=?", new Object[]{ColumnsLightweight,getTable()});
            SqlSelectItemByParent = String.format("SELECT %s FROM %s WHERE parent_id=?", new Object[]{Columns,getTable()});
            SqlSelectItemByParentLightweight= String.format("SELECT %s FROM %s WHERE parent_id=?", new Object[]{ColumnsLightweight,getTable()});
            // Ordering by parent_id and then sort_key is what lets getFolders gather each parent's
            // children as one run of consecutive rows.
            SqlSelectOrderedByParent = String.format("SELECT %s FROM %s WHERE type=? ORDER BY parent_id,sort_key",new Object[]{Columns,getTable()});
            // Left ending in WHERE so getByParent can append its parent_id condition and sort
            // clause.
            SqlAllWhere = String.format("SELECT %s FROM %s WHERE ",new Object[]{Columns,getTable()});
            SqlAllWhereLightweight=String.format("SELECT %s FROM %s WHERE ",new Object[]{ColumnsLightweight,getTable()});
        }

        /**
         * _id is not in this list, so the database assigns it. The 13 placeholders match the 13
         * columns, in the order that insert's binder fills them.
         */
        static String getInsertQuery(){
            return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{
                    getTable(),
                    AbstractProvider.joinFields(",",new String[]{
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
                            "tag",
                    })
            });
        }

        static String getTable(){
            return "TFolders";
        }
    }

    /**
     * These root ids are negative, so they sit apart from the ids the database assigns to stored
     * rows.
     */
    public static final int RootCategoryId = -10;
    public static final int RootCourseId = -11;
    public static final int RootGameId = -16;
    public static final int RootPlaylistId = -12;
    public static final int RootSmartCourseId = -30;
    public static final int RootTrashId = -13;


    public static class Binders{
        /**
         * Deletes a row only when both its _id and its type match. The type is fixed per binder
         * instance, and each bound item supplies the id.
         */
        public static class BinderDeleteIdAndType extends Object implements DbHelperAbstract.IBinder<Integer>{
            private final int _type;
            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=? AND %s=?",new Object[]{LazyHolder.getTable(),"_id","type"});
            }

            public BinderDeleteIdAndType(int type){
                super();
                _type = type;
            }
            @Override
            public void bind(Integer id, SQLiteStatement stmt){
                stmt.bindLong(1,id);
                stmt.bindLong(2,_type);
            }
        }
        /**
         * Writes the entity's current parent_id back to its row, matched by _id.
         */
        public static class UpdateParentId extends Object implements DbHelperAbstract.IBinder<Folder>{
            @Override
            public String getQuery() {
                return String.format("UPDATE %s SET %s=? WHERE %s=?",new Object[]{LazyHolder.getTable(),"parent_id","_id"});
            }
            @Override
            public void bind(Folder entity,SQLiteStatement stmt){
                stmt.bindLong(1,entity.getParentId());
                stmt.bindLong(2,entity.getId());
            }
        }
        public static class DeleteById extends Object implements DbHelperAbstract.IBinder<Folder>{
            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=?",new Object[]{LazyHolder.getTable(),"_id"});
            }

            @Override
            public void bind(Folder folder, SQLiteStatement stmt){
                stmt.bindLong(1,folder.getId());
            }
        }
    }

    /**
     * Returns the array that DbHelper.updateDetail gives back after binding each id with the given
     * type.
     */
    public  int[] deleteIds(List<Integer> entityIds, int type){
        return DbHelper.updateDetail(entityIds,new Binders.BinderDeleteIdAndType(type));
    }

    @Override
    public  Folder getById(int entityId, boolean lightweight) {
        // Loads the FolderBase and then has the shared builder turn it into a Folder.
        return LazyHolder.builder.getUnit(getBaseById(entityId,lightweight));
    }

    @Override
    public  FolderBase getBaseById(int entityId,boolean lightweight){
        // The flag picks both the SQL and how build reads the row, so the two always agree.
        return getBaseById(entityId,lightweight?LazyHolder.SqlSelectItemByIdLightweight:LazyHolder.SqlSelectItemById,lightweight);
    }

    public  List<Folder> getByParentId(int parent, boolean lightweight, ESorting type) {
        List<FolderBase> list = getBaseByParentId(parent, lightweight,type);
        // The list is pre-sized to the number of base records, since each one maps to exactly one
        // Folder.
        List<Folder> list2 = new ArrayList<Folder>(list.size());
        for(FolderBase proxy:list){
            list2.add(LazyHolder.builder.getUnit(proxy));
        }
        return list2;
    }

    public  List<FolderBase> getBaseByParentId(int parent, boolean lightweight, ESorting type) {
        return getBaseByParentId(parent, lightweight?LazyHolder.SqlSelectItemByParentLightweight:LazyHolder.SqlSelectItemByParent,lightweight, type);
    }

    @Override
    protected String getTable() {
        return LazyHolder.getTable();
    }

    public List<Folder> getByParent(boolean lite, ESorting sorting, int... ids){
        // The parent_id condition for the ids comes from getOR, and getSorting adds the ordering.
        String query = (lite? LazyHolder.SqlAllWhereLightweight:LazyHolder.SqlAllWhere)+getOR("parent_id",ids)
                +getSorting(sorting);
        Cursor cursor = null;
        try {
            cursor  = DbHelper.rawQuery(query,null);
            ArrayList<Folder> list = new ArrayList<Folder>(cursor.getCount());
            while (cursor.moveToNext()){
                FolderBase proxy = build(cursor,lite);
                list.add(LazyHolder.builder.getUnit(proxy));
            }
            return list;
        } catch (Exception e) {
            Log.e("ProviderFolder","GetByParent",e);
        }
        finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return new ArrayList<Folder>();
    }


    public int getParentId(int entityId){
        // Selects only parent_id, so the value is read at column 0.
        String query = String.format("SELECT %s FROM %s WHERE _id=%s",new Object[]{"parent_id",getTable(),entityId});
        // Stays -1 when no row has this id or the query fails.
        int parentId =-1;
        Cursor cursor = null;

        try {
            cursor = DbHelper.rawQuery(query,null);
            // If more than one row matched, the last row's value would win.
            while (cursor.moveToNext()){
                parentId = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e("ProviderFolder","GetByParent",e);
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return parentId;
    }

    @Override
    protected String getAllColumns(boolean lightweight) {
        return lightweight?LazyHolder.ColumnsLightweight: LazyHolder.Columns;
    }

    @Override
    protected List<FolderBase> getFromCursor(Cursor cursor, boolean lightweight) {
        // Closes the cursor it is given, so callers must not use it afterwards. An exception while
        // reading is dropped, and the rows built so far are returned.
        List<FolderBase> list = new ArrayList<FolderBase>(cursor.getCount());
        try {
            while (cursor.moveToNext())
                list.add(build(cursor, lightweight));
        } catch (Exception ex) {
        } finally {
            cursor.close();
        }
        return list;
    }

    private static FolderBase build(Cursor cursor,boolean lite){
        // The lightweight form fills the unselected fields with empty strings and a version of -1,
        // since those columns are not in the cursor.
        return lite?
                new FolderBase(cursor.getInt(LazyHolder.globalType)
                ,cursor.getInt(LazyHolder.id)
                ,cursor.getInt(LazyHolder.parentId)
                ,cursor.getInt(LazyHolder.sortKey)
                ,cursor.getInt(LazyHolder.type)
                ,cursor.getInt(LazyHolder.state)
                ,cursor.getString(LazyHolder.name)
                ,"" //params
                ,cursor.getString(LazyHolder.statistics)
                ,"" //creation
                ,"" //last_modified
                ,-1 //version
                ,cursor.getString(LazyHolder.image)
                ,"" //tag
        )
                :new FolderBase(cursor.getInt(LazyHolder.globalType)
                ,cursor.getInt(LazyHolder.id)
                ,cursor.getInt(LazyHolder.parentId)
                ,cursor.getInt(LazyHolder.sortKey)
                ,cursor.getInt(LazyHolder.type)
                ,cursor.getInt(LazyHolder.state)
                ,cursor.getString(LazyHolder.name)
                ,cursor.getString(LazyHolder.parameters)
                ,cursor.getString(LazyHolder.statistics)
                ,cursor.getString(LazyHolder.creationDate)
                ,cursor.getString(LazyHolder.lastModified)
                ,cursor.getInt(LazyHolder.version)
                ,cursor.getString(LazyHolder.image)
                ,cursor.getString(LazyHolder.tag)
        );

    }

    /**
     * Returns false and logs if any part of the batch insert throws. Otherwise returns true.
     */
    public <T extends FolderBase> boolean insert(List<T> folders){
        try{
            insert(folders,new DbHelperAbstract.IBinderInsert<T>() {
                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T entity, SQLiteStatement stmt) {
                    // Every inserted row gets the READER global type, whatever value the entity
                    // holds.
                    stmt.bindLong(1, Common.EGlobalType.READER.flag);
                    stmt.bindLong(2, entity.getParentId());
                    stmt.bindLong(3, entity.getSortKey());
                    // The folder's content type is stored in the type column, which getFolders
                    // later filters on.
                    stmt.bindLong(4, entity.getContentBase());
                    stmt.bindLong(5, entity.getStateFlags());
                    stmt.bindString(6, entity.getName());
                    stmt.bindString(7, entity.getParametersString());
                    stmt.bindString(8, entity.getStatistics());
                    stmt.bindString(9, entity.getDateCreationString());
                    stmt.bindString(10, entity.getDateLastModifiedString());
                    stmt.bindLong(11, entity.getVersion());
                    stmt.bindString(12, entity.getImage());
                    stmt.bindString(13, entity.getTagKey());
                }
                @Override
                public void changeId(T entity, int newId) {
                    // Called with the id the database generated, so the in-memory entity matches
                    // its new row.
                    entity.changeId(newId);
                }
            });
            return true;
        }
        catch (Exception ex){
           Log.e("ProviderFolder","multiple insert",ex);
            return false;
        }
    }

    /**
     * These roots live only in memory; the first call triggers the LazyHolder setup.
     */
    public static Folder getCategoriesRoot(){
        return LazyHolder.RootCategory;
    }

    public static Folder getCoursesRoot(){
        return LazyHolder.RootCourse;
    }

    public <T extends Folder> void updateStatistic(List<T> list){
        // Uses the base class's statistics binder, with multiThread set to false.
        update(list,new ProviderEntity.BinderStatistics(),false);
    }
    /**
     * The multiThread flag is passed through to update unchanged. The single-argument overload
     * passes false.
     */
    public <T extends Folder> void updateStatistic(List<T> list, boolean multiThread){
        update(list,new ProviderEntity.BinderStatistics(),multiThread);
    }

    public boolean updateParent(List<IProxyEntity> entities){
        // Returns update's result. The binder sets each entity's parent_id, matched by its _id.
        return update(entities,new DbHelperAbstract.IBinder<IProxyEntity>() {
            @Override
            public String getQuery() {
                return String.format("UPDATE %s SET %s=? WHERE %s=?",new Object[]{getTable(), "parent_id","_id"});
            }
            @Override
            public void bind(IProxyEntity entity, SQLiteStatement stmt) {
                stmt.bindLong(1,entity.getParentId());
                stmt.bindLong(2,entity.getId());
            }
        });
    }

    public ITreeFolders getFolders(Folder root){
        // Only folders whose type equals the root's content type are read, ordered by parent and
        // then sort key.
        Cursor cursor = DbHelper.rawQuery(LazyHolder.SqlSelectOrderedByParent,new String[]{String.valueOf(root.getContentBase())});
        TreeFolders treeFolders= new TreeFolders(root);
        try {
            // 0 marks that no group is open yet. A group is flushed only once a real parent has
            // been seen.
            int current = 0;
            List<IViewEntity> group =  new ArrayList<>();
            // Ids of folder products waiting to be removed. A row is skipped when either its own
            // id or its parent's id is in this set.
            Set<Integer> ids = QueueRemoveProduct.getFilter(StoreCommon.EProductsEntities.FOLDER);

            // rows come ordered by parent, so children of one parent are collected into one group
            while (cursor.moveToNext()){
                int parent = cursor.getInt(LazyHolder.parentId);
                int id = cursor.getInt(LazyHolder.id);

                if (ids.contains(parent)||ids.contains(id))continue;

                // For example, parents -10, -10, 3, 3 give add(-10, [a, b]) when the parent
                // changes to 3, and then add(3, [c, d]) after the loop.
                if (current!=parent){
                    if (current!=0){
                        treeFolders.add(current,group);
                        group = new ArrayList<>();
                    }
                    current = parent;
                }
                group.add(treeFolders.getNew(LazyHolder.builder.getUnit(build(cursor,false))));
            }
            // Flushes the last group, which the loop leaves open because no further parent change
            // follows it.
            if (current!=0){
                treeFolders.add(current,group);
            }
        }finally {
            if (cursor!=null)
                cursor.close();
        }
        return treeFolders;
    }

}
