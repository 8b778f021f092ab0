/*
 * Reads and writes rows of the TElements table through DbHelper and turns them into element
 * objects. Column names, resolved column indexes and SQL text live in the nested LazyHolder, whose
 * static initializer runs a one-row probe query on first use, so DbHelper must already be able to
 * query by then. Each read picks the full or the lightweight column set from its light flag.
 * getFromCursor turns the cursor into ElementBase rows, and each row goes to the shared
 * BuilderElement to get the typed unit. Writes pass DbHelperAbstract binder objects that supply
 * one SQL string and bind one item at a time.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.Element;
import com.zallerex.littlereader.entities.ElementBase;
import com.zallerex.littlereader.entities.LRElement;
import com.zallerex.littlereader.entities.Set;
import com.zallerex.littlereader.entities.builders.BuilderElement;
import com.zallerex.littlereader.entities.helpers.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderElement extends ProviderEntity<ElementBase>
{
    /**
     * Java initializes a nested class only when it is first used, so the probe query below runs
     * when a ProviderElement method first touches LazyHolder, even just through getTable, not when
     * ProviderElement itself loads.
     */
    private static class LazyHolder
    {
        /**
         * Single builder shared by every read path that converts ElementBase rows into units.
         */
        private static BuilderElement builder = new BuilderElement();
        
        static String getTable()
        {
           return "TElements";
        }
        
        static final String Columns = joinFields(",", new String[]
        {
           "_id",  "global_type", "parent_id", "sort_key", "type", "state", "name", "parent_type", "statistics", "tag", 
           "version", "creation_date", "last_modified", "parameters"
        });
        
        /**
         * Leaves out parameters, statistics, tag, version and both dates; getFromCursor fills
         * those with empty strings and -1 for light rows.
         */
        static final String ColumnsLightweight = joinFields(",", new String[]
        {
           "_id",  "global_type", "parent_id", "sort_key", "type", "state", "name", "parent_type"
        });
        
        /**
         * Indexes are taken from a cursor over Columns and reused for lightweight cursors too.
         * That works because ColumnsLightweight is exactly the first eight names of Columns in the
         * same order, so for example name sits at index 6 and parent_type at 7 in both; the other
         * indexes are never read from a light cursor.
         */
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
        static final int parentType;
        static final int tag;
        
        // Column indexes are resolved once from a probe query
        static
        {
           Cursor cursor = null;
           try
           {
              // getColumnIndex works from the result's column names, so the probe gives indexes
              // even when the table is empty. If this query throws, the static finals stay
              // unassigned, class initialization fails, and every later use of LazyHolder throws
              // as well.
              cursor = DbHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", Columns, getTable()), null);
              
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
              parentType = cursor.getColumnIndex("parent_type");
              tag = cursor.getColumnIndex("tag");
              
           }
           finally
           {
              // cursor stays null when rawQuery itself throws, so the close is guarded.
              if(cursor != null)
              {
                 cursor.close();
              }
           }
        }
        
        static final String SqlSelectItemById = String.format("SELECT %s FROM %s WHERE _id=?", Columns, getTable());
        static final String SqlSelectItemByIdLightweight = String.format("SELECT %s FROM %s WHERE _id=?", ColumnsLightweight, getTable());
        static final String SqlSelectItemByParent = String.format("SELECT %s FROM %s WHERE parent_id=?", Columns, getTable());
        static final String SqlSelectItemByParentLightweight = String.format("SELECT %s FROM %s WHERE parent_id=?", ColumnsLightweight, getTable());
        /**
         * In SQLite, & binds tighter than !=, so this keeps rows whose type shares at least one
         * bit with the mask; with mask 5, types 1, 4 and 5 match but 2 does not.
         */
        static final String SqlSelectItemByParentFiltered = String.format("SELECT %s FROM %s WHERE parent_id=? AND (type & ? != 0)", Columns, getTable());
        static final String SqlSelectItemByParentLightweightFiltered = String.format("SELECT %s FROM %s WHERE parent_id=? AND (type & ? != 0)", ColumnsLightweight, getTable());
        /**
         * The parent list is not bound: the trailing %s is filled later by String.format with
         * comma-joined ids, so the SQL text holds them directly, e.g. "(3,7) ".
         */
        static final String SqlSelectItemByParents = String.format("SELECT %s FROM %s WHERE parent_id IN ", Columns, getTable()) + "(%s) ";
        static final String SqlSelectItemByParentsLightweight = String.format("SELECT %s FROM %s WHERE parent_id IN ", ColumnsLightweight, getTable()) + "(%s) ";
        
        /**
         * Thirteen placeholders for thirteen names; _id is not among them, and the insert binder
         * must bind positions in exactly this order.
         */
        static String getInsertQuery()
        {
           return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", getTable(), 
              joinFields(",", new String[]
              {
                 "global_type", "parent_id", "sort_key", "type", "state", "name",
                 "parameters", "statistics", "creation_date", "last_modified", "version", "parent_type", "tag"
              })
           ); 
        }
    }
    
    @Override
    protected String getTable()
    {
       return LazyHolder.getTable();
    }
    
    @Override
    public Element getById(int id, boolean light)
    {
       // Loads the base row with the chosen column set, then lets the shared builder turn it into
       // an Element.
       return LazyHolder.builder.getUnit(getBaseById(id, light));
    }
    
    @Override
    public ElementBase getBaseById(int id, boolean light)
    {
       // The light flag is passed on as well so getFromCursor reads only the columns that were
       // selected.
       return getBaseById(id, light ? LazyHolder.SqlSelectItemByIdLightweight : LazyHolder.SqlSelectItemById, light);
    }
    
    public List<LRElement> getByParentId(int parentId, boolean light, ESorting sorting)
    {
       List<ElementBase> bases = getBaseByParentId(parentId, light, sorting);
       // Keeps the base list's order, so any sorting applied there is preserved.
       List<LRElement> dest = new ArrayList<LRElement>(bases.size());
       for(ElementBase base: bases)
       {
          dest.add(LazyHolder.builder.getUnit(base));
       }
       
       return dest;
    }
    
    public Map<Integer, List<LRElement>> getByParentId(int parentId, boolean light, Common.EElementCategory... categories)
    {
       Map<Integer, List<LRElement>> result = new HashMap<Integer, List<LRElement>>(categories.length);

       // The category values are ORed into one mask and each gets an empty list first, so
       // requested categories without rows still map to an empty list; values 1 and 4 give mask 5
       // and keys 1 and 4. With no categories the mask is 0, nothing matches and the map is empty.
       int restrictions = 0;
       for (Common.EElementCategory category : categories) 
       {
          restrictions |= category.value;
          result.put(category.value, new ArrayList<LRElement>());
       }
       
       Cursor cursor = DbHelper.rawQuery
       (
          light ? LazyHolder.SqlSelectItemByParentLightweightFiltered : LazyHolder.SqlSelectItemByParentFiltered, 
          new String[]
          {
             String.valueOf(parentId),
             String.valueOf(restrictions)
          }
       );
       
       for(ElementBase base : getFromCursor(cursor, light))
       {
          // Rows are grouped by getCategoryBase, which insert stores in the type column; each
          // row's value must equal one of the requested category values, since only those keys
          // exist in the map.
          result.get(base.getCategoryBase()).add(LazyHolder.builder.getUnit(base));
       }
       
       return result;
    }
    
    public <T extends Set> Map<Integer, List<LRElement>> getByParents(List<T> parents, boolean light)
    {
       int[] ids = new int[parents.size()];
       int i = 0;
       // Ids are copied in the list's iteration order; duplicates are removed by the overload
       // below.
       for (Set parent : parents)
       {
          ids[i] = parent.getId();
          i ++;
       }
       
       return getByParents(light, ids);
    }
    
    public Map<Integer, List<LRElement>> getByParents(boolean light, int... parentId)
    {
       Map<Integer, List<LRElement>> result = new HashMap<Integer, List<LRElement>>(parentId.length);
       StringBuilder sb = new StringBuilder();
       for (int i = 0; i < parentId.length; i++)
       {
          int id = parentId[i];
          // The map doubles as a seen-set so each id enters the IN list once; ids 3, 7, 3 give
          // "3,7" and two keys.
          if (!result.containsKey(id))
          {
             result.put(id, new ArrayList<LRElement>());
             
             if (sb.length() > 0)
             {
                sb.append(",");
             }
             sb.append(id);
          }
       }
       
       Cursor cursor = DbHelper.rawQuery
       (
          String.format(light ? LazyHolder.SqlSelectItemByParentsLightweight : LazyHolder.SqlSelectItemByParents, sb.toString()), null
       );
       
       for(ElementBase base : getFromCursor(cursor, light))
       {
          // Every row's parent_id is one of the listed ids because the query filtered on them, so
          // the lookup always finds a list.
          result.get(base.getParentId()).add(LazyHolder.builder.getUnit(base));
       }
       
       return result;
    }
    
    public List<LRElement> getByParents(Object[] parentIds)
    {
       // Unlike the int overload, this one joins the ids as given without removing duplicates,
       // always reads full columns and returns one flat list.
       Cursor cursor = DbHelper.rawQuery
       (
          String.format(LazyHolder.SqlSelectItemByParents, joinFields(",", parentIds)), null
       );
       
       List<ElementBase> bases = getFromCursor(cursor, false);
       List<LRElement> dest = new ArrayList<LRElement>(bases.size());
       for(ElementBase base: bases)
       {
          dest.add(LazyHolder.builder.getUnit(base));
       }
       
       return dest;
    }
    
    public List<ElementBase> getBaseByParentId(int parentId, boolean light, ESorting sorting)
    {
       // Only picks the SQL text and forwards it with light and sorting to the inherited overload.
       return getBaseByParentId
       (
          parentId, 
          light ? LazyHolder.SqlSelectItemByParentLightweight : LazyHolder.SqlSelectItemByParent, 
          light, 
          sorting
       );
    }
    
    public static class Binders
    {
       /**
        * Rewrites just the parameters column of one row per element, matched by _id; bind position
        * 1 is the new text and 2 the id.
        */
       public static class UpdateParameters implements DbHelperAbstract.IBinder<Element>
       {
          @Override
          public String getQuery()
          {
             return String.format
             (
                "UPDATE %s SET %s=? WHERE %s=?", 
                LazyHolder.getTable(), "parameters", "_id"
             );
          }

          @Override
          public void bind(Element item, SQLiteStatement stm)
          {
             // Serialized with ECompatibility.NONE, while insert uses the no-argument
             // getParametersString.
             stm.bindString(1, item.getParametersString(Common.ECompatibility.NONE));
             stm.bindLong(2, item.getId());
          }
       }
       
       /**
        * Deletes one TElements row per element, matched by its _id.
        */
       public static class DeleteById implements DbHelperAbstract.IBinder<Element>
       {
          @Override
          public String getQuery()
          {
             return String.format("DELETE FROM %s WHERE %s=?", LazyHolder.getTable(), "_id");
          }

          @Override
          public void bind(Element item, SQLiteStatement stm)
          {
             stm.bindLong(1, item.getId());
          }
       }
    }
    
    @Override
    protected List<ElementBase> getFromCursor(Cursor cursor, boolean light) 
    {
       // Pre-sized from getCount. The finally block closes the cursor even when a getter throws,
       // so the caller's cursor is consumed and must not be reused.
       List<ElementBase> result = new ArrayList<ElementBase>(cursor.getCount());
       try
       {
          while (cursor.moveToNext()) 
          {
             // The constructor's argument order is global type, id, parent id, sort key, type,
             // state, name, parameters, statistics, creation date, last modified, version, parent
             // type, tag; light rows pass empty strings and -1 for the columns they did not
             // select.
             result.add
             (
                light 
                ? new ElementBase
                (
                   cursor.getInt(LazyHolder.globalType), cursor.getInt(LazyHolder.id), 
                   cursor.getInt(LazyHolder.parentId), cursor.getInt(LazyHolder.sortKey), 
                   cursor.getInt(LazyHolder.type), cursor.getInt(LazyHolder.state), 
                   cursor.getString(LazyHolder.name), "", "", "", "", -1,
                   cursor.getInt(LazyHolder.parentType), ""
                )
                : new ElementBase
                (
                   cursor.getInt(LazyHolder.globalType), cursor.getInt(LazyHolder.id),
                   cursor.getInt(LazyHolder.parentId), cursor.getInt(LazyHolder.sortKey),
                   cursor.getInt(LazyHolder.type), cursor.getInt(LazyHolder.state),
                   cursor.getString(LazyHolder.name), cursor.getString(LazyHolder.parameters),
                   cursor.getString(LazyHolder.statistics), cursor.getString(LazyHolder.creationDate),
                   cursor.getString(LazyHolder.lastModified), cursor.getInt(LazyHolder.version),
                   cursor.getInt(LazyHolder.parentType), cursor.getString(LazyHolder.tag)
                )
             );
          }
       }
       finally
       {
          cursor.close();
       }
       
       return result;
    }

    /**
     * Any exception from the batch insert is logged under the tag ProviderElement and turned into
     * false; true only means the call returned without throwing.
     */
    public <T extends ElementBase> boolean insert(List<T> items) 
    { 
       try 
       {
          insert
          (
             items, 
             new DbHelperAbstract.IBinderInsert<T>() 
             {
                @Override 
                public String getQuery()
                { 
                   return LazyHolder.getInsertQuery(); 
                }
    
                @Override
                public void bind(T item, SQLiteStatement stm)
                {
                   // global_type is always written as the READER flag, whatever the item holds.
                   stm.bindLong(1, Common.EGlobalType.READER.flag);
                   stm.bindLong(2, item.getParentId());
                   stm.bindLong(3, item.getSortKey());
                   // The type column takes the category base, the value the filtered queries test
                   // against their mask.
                   stm.bindLong(4, item.getCategoryBase());
                   stm.bindLong(5, item.getStateFlags());
                   stm.bindString(6, item.getName());
                   stm.bindString(7, item.getParametersString());
                   stm.bindString(8, item.getStatistics());
                   stm.bindString(9, item.getDateCreationString());
                   stm.bindString(10, item.getDateLastModifiedString());
                   stm.bindLong(11, item.getVersion());
                   stm.bindLong(12, item.getParentTypeBase());
                   stm.bindString(13, item.getTagKey());
                }
    
                @Override
                public void changeId(T item, int newId)
                {
                   // Passes newId to the item so the caller's object reflects it after the insert.
                   item.changeId(newId);
                }
             }
          );
          
          return true;
       } 
       catch (Exception ex) 
       {
          Log.e("ProviderElement", "multiple insert", ex);
       }
       
       return false;
    }

    @Override
    protected String getAllColumns(boolean light)
    {
       // Lets the inherited queries use the same column sets as this class.
       return light ? LazyHolder.ColumnsLightweight : LazyHolder.Columns;
    }

    
    public boolean deleteByParents(List<Integer> parentIds)
    {
       // Runs the whole list through DbHelper.update with a BinderDeleteByParent and returns its
       // boolean result.
       return DbHelper.update(parentIds, new BinderDeleteByParent());
    }
}
