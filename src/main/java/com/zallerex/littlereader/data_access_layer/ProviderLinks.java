/*
 * Writes and deletes rows of the TPresetsLinks table, which hold a key id, an object id, a type, a
 * sort key and state flags. Each operation builds an IBinder or IBinderInsert that supplies one
 * SQL statement and binds each list element to it, then passes the list and the binder to
 * DbHelper. No method here reads links back.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.LRLinkPreset;
import com.zallerex.littlereader.entities.LinkBase;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;

import java.util.List;

public class ProviderLinks extends AbstractProvider {

    @Override
    protected String getTable() {
        return LazyHolder.getTable();
    }

    /**
     * Holds the table name and the insert statement; the nested Binders and the delete methods use
     * it directly.
     */
    public static class LazyHolder {
        static String getInsertQuery() {
            // Nine placeholders in column order, filled at positions 1 to 9 by the binder in
            // insert; _id is not inserted.
            return String.format("INSERT INTO %s (%s) VALUES(?,?,?,?,?,?,?,?,?)", getTable(), AbstractProvider.joinFields(",", new String[] {"global_type", "key_id", "object_id", "type", "sort_key", "parameters", "state", "tag", "object_type"}));
        }

        static String getTable() {
            return "TPresetsLinks";
        }
    }

    /**
     * Sends the list and binder to DbHelper.insert.
     */
    protected <V extends LinkBase> void insert(List<V> linkBases, DbHelperAbstract.IBinderInsert<V> binder){
        DbHelper.insert(linkBases, binder);
    }

    public <V extends LinkBase> void update(List<V> linkBases, DbHelperAbstract.IBinder<V> binder) {
        DbHelper.update(linkBases, binder);
    }

    // C
    public <T extends LinkBase> boolean insert(List<T> linkBases) {
        // Any exception is logged and turned into false; true means the insert call returned
        // normally.
        try {
            insert(linkBases, new DbHelperAbstract.IBinderInsert<T>() {
                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T link, SQLiteStatement stm) {
                    // global_type is always written as the READER flag.
                    stm.bindLong(1, Common.EGlobalType.READER.flag);
                    stm.bindLong(2, link.getKeyId());
                    stm.bindLong(3, link.getDescendantId());
                    // The type column stores the ordinal of the getDescendant enum value. The
                    // stored number therefore depends on the declaration order of that enum's
                    // constants, and reordering them changes what existing numbers mean.
                    stm.bindLong(4, link.getDescendant().ordinal());
                    stm.bindLong(5, link.getSortKey());
                    stm.bindString(6, link.getParametersString());
                    stm.bindLong(7, link.getStateFlags());
                    stm.bindString(8, link.getTagKey());
                    stm.bindLong(9, link.getDescendantType());
                }

                @Override
                public void changeId(T link, int id) {
                    // The id it receives is stored with setId.
                    link.setId(id);
                }
            });
            return true;
        } catch (Exception ex) {
            Log.e("ProviderLinks", "multiple insert", ex);
            return false;
        }
    }

    // D
    public static class Binders {
        /**
         * Deletes the row whose _id equals the preset's id.
         */
        public static class DeleteById implements DbHelperAbstract.IBinder<LRLinkPreset> {
            @Override
            public String getQuery() {
                return String.format("DELETE FROM %s WHERE %s=?", LazyHolder.getTable(), "_id");
            }

            @Override
            public void bind(LRLinkPreset preset, SQLiteStatement statement) {
                statement.bindLong(1, preset.getId());
            }
        }
    }

    public void deleteByKey(final List<Integer> ids){
        DbHelper.update(ids, new DbHelperAbstract.IBinder<Integer>() {
            @Override
            public String getQuery() {
                // Every row whose key_id equals a bound id is removed, so one key can delete many
                // links.
                return String.format("DELETE FROM %s WHERE %s=?", ProviderLinks.this.getTable(), "key_id");
            }

            @Override
            public void bind(Integer item, SQLiteStatement stm) {
                stm.bindLong(1, item);
            }
        });
    }

    public <T extends Preset> void deleteByKeyItems(final List<T> ids){
        DbHelper.update(ids, new DbHelperAbstract.IBinder<T>() {
            @Override
            public String getQuery() {
                // Same delete by key_id, but the key comes from each preset's getId.
                return String.format("DELETE FROM %s WHERE %s=?", ProviderLinks.this.getTable(), "key_id");
            }

            @Override
            public void bind(T item, SQLiteStatement stm) {
                stm.bindLong(1, item.getId());
            }
        });
    }

    /**
     * In background mode the delete runs on a new thread and null is returned at once, so the
     * caller gets no result and cannot assume the rows are gone on return. Otherwise the boolean
     * from DbHelper.update is returned, boxed.
     */
    public Boolean deleteIds(final List<Integer> ids, boolean inBackground){
        if (inBackground) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DbHelper.update(ids, new BinderDeleteId());
                }
            }).start();
            return null;
        } else
            return DbHelper.update(ids, new BinderDeleteId());
    }
}
