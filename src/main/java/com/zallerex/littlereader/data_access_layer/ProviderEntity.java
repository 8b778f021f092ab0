package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.EntityBase;
import com.zallerex.littlereader.entities.interfaces.IStatisticsSupport;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;
import com.zallerex.littlereader.entities.proxy.ProxyEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Работа с таблицами сущностей
 */
public abstract class ProviderEntity<T extends IProxyEntity> extends AbstractProvider {

    // *****************************************************************************************************
    // *** PROXY ENTITY ************************************************************************************
    // *****************************************************************************************************

    /**
     * Виды сортировок для прокси
     */
    public enum ESorting {
        NONE,                       // Сортировка не нужна
        BY_SORT_KEY,                // Сортировать по "sort_key"
        BY_NAME,                    // Сортировать по "name"
        BY_PARENT_ID_and_SORT_KEY   // Сортировать по "parent_id", затем по "sort_key"
    }

    public List<IProxyEntity> getProxyByParent(int parentId) {
        return getProxyByParent(parentId, ESorting.NONE);
    }

    public List<IProxyEntity> getProxyByParent(int parentId, ESorting sort) {
        // The sort clause is appended directly after the WHERE clause; NONE yields an empty
        // string, so the statement still ends cleanly.
        String sql = String.format("SELECT %s,%s,%s,%s FROM %s WHERE %s=? %s",
                                   "_id","parent_id","sort_key","name",
                                   getTable(),"parent_id",getSorting(sort));
        Cursor c = DbHelper.rawQuery(sql, new String[]{String.valueOf(parentId)});
        // The list is presized to the cursor's row count; getCount runs the query before the try,
        // so a failure here leaves the cursor unclosed.
        List<IProxyEntity> result = new ArrayList<>(c.getCount());
        try {
            while (c.moveToNext()) {
                result.add(build(c));
            }
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Получить контейнер из proxy сущностей по родителю
     * @return Map<Имя сущности, IProxyEntity>
     */
    public Map<String, IProxyEntity> getProxyMapNameByParent(int parentId) {
        String sql = String.format("SELECT %s,%s,%s,%s FROM %s WHERE %s=?",
                                   "_id","parent_id","sort_key","name",
                                   getTable(),"parent_id");
        Cursor c = DbHelper.rawQuery(sql, new String[]{String.valueOf(parentId)});
        // The map ignores case in names, so two rows whose names differ only in case collapse into
        // one entry and the row read later wins.
        Map<String, IProxyEntity> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try {
            while (c.moveToNext()) {
                IProxyEntity entity = build(c);
                // A null name from the cursor would make the TreeMap throw when comparing keys.
                result.put(entity.getName(), entity);
            }
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Получить контейнер из всех proxy сущностей
     * @return Map<Имя сущности, IProxyEntity>
     */
    public Map<String, IProxyEntity> getProxyMapNameAll() {
        String sql = String.format("SELECT %s,%s,%s,%s FROM %s",
                "_id","parent_id","sort_key","name",
                getTable());
        Cursor c = DbHelper.rawQuery(sql, null);
        Map<String, IProxyEntity> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try {
            while (c.moveToNext()) {
                IProxyEntity entity = build(c);
                result.put(entity.getName(), entity);
            }
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Создание нового экземпляра сущности и заполнение из курсора
     */
    private IProxyEntity build(Cursor c) {
        // Column order must match the SELECT lists above: _id, parent_id, sort_key, name.
        return new ProxyEntity(
                c.getInt(0),    // id
                c.getInt(1),    // parentId
                c.getInt(2),    // sortKey
                c.getString(3));// name
    }


    // *****************************************************************************************************
    // *** Provider Entity **********************************************************************************
    // *****************************************************************************************************

    /**
     * Получить базу по сущности
     * @param id ID сущности
     * @param baseColumns SQL-запрос выборки
     * @param lightweight Only the lightweight columns?
     * @return Сущность
     */
    protected T getBaseById(int id, String baseColumns, boolean lightweight) {
        // baseColumns is the full select statement and must contain exactly one placeholder, which
        // takes the id.
        Cursor c = DbHelper.rawQuery(baseColumns, new String[] { String.valueOf(id) });
        List<T> result = getFromCursor(c, lightweight);
        // Only the first row is used; if none match, null is returned.
        return (result.size() > 0) ? result.get(0) : null;
    }

    /**
     * Получить базу по сущности
     * @param name Имя сущности
     * @param baseColumns SQL-запрос выборки
     * @param lightweight Only the lightweight columns?
     * @return Сущность
     */
    protected T getBaseByName(String name, String baseColumns, boolean lightweight) {
        Cursor c = DbHelper.rawQuery(baseColumns, new String[] { name });
        List<T> result = getFromCursor(c, lightweight);
        return (result.size() > 0) ? result.get(0) : null;
    }

    /**
     * Получить базы сущностей по родителю
     * @param parentId ID родителя
     * @param baseColumns SQL-запрос выборки
     * @param lightweight Only the lightweight columns?
     * @param sort Порядок сортировки
     * @return Список сущностей
     */
    List<T> getBaseByParentId(int parentId, String baseColumns, boolean lightweight, ESorting sort) {
        String sql = baseColumns;
        // baseColumns must already end in a WHERE that takes one parent_id parameter, with no
        // ORDER BY of its own, because the ORDER BY is appended to it.
        if (sort != ESorting.NONE) {
            sql += getSorting(sort);
        }
        Cursor c = DbHelper.rawQuery(sql, new String[] { String.valueOf(parentId) });
        return getFromCursor(c, lightweight);
    }

    /**
     * Получить сущность по ее ID
     * @param id ID сущности
     * @return Сущность
     */
	public abstract T getById(int id, boolean lightweight);

    /**
     * Получить базу сущности по ее ID
     * @param id ID сущности
     * @return Сущность
     */
    public abstract T getBaseById(int id, boolean lightweight);

    /**
     * Получить список сущностей по ID
     * @param ids Список ID сущностей
     * @param lightweight Only the lightweight columns?
     * @return Список сущностей
     */
    public List<T> getByIds(List<Integer> ids, boolean lightweight) {
        return getByIds(ids, lightweight, null);
    }

    /**
     * Получить список сущностей по ID
     * @param ids Список ID сущностей
     * @param lightweight Only the lightweight columns?
     * @param type Тип сущности
     * @return Список сущностей
     */
    public List<T> getByIds(List<Integer> ids, boolean lightweight, Integer type) {
        // The ids are joined straight into the SQL text rather than bound as parameters, so a very
        // long list makes one very long statement; the partitioned overload exists to split it.
        String formedIds = joinFields(",", ids.toArray());
        String sql = (type == null) ?
                String.format("SELECT %s FROM %s WHERE %s IN(%s)",
                        getAllColumns(lightweight), getTable(), "_id", formedIds):

                String.format("SELECT %s FROM %s WHERE type=%s AND %s IN(%s)",
                        getAllColumns(lightweight), getTable(), String.valueOf(type), "_id", formedIds);

        List<T> entities;
        // Any failure in the query or in getFromCursor is logged and turns into an empty list, so
        // callers cannot tell "no rows" from an error.
        try {
            Cursor c = DbHelper.rawQuery(sql, null);
            entities = getFromCursor(c, lightweight);
        }
        catch (Exception e){
            entities = new ArrayList<>();
            Log.e("ProviderEntities", "getByIds", e);
        }
        return entities;
    }

    /**
     * Получить список сущностей по ID
     * @param ids Список ID сущностей
     * @param lightweight Only the lightweight columns?
     * @param type Тип сущности
     * @param sizeParetion Размер части ID в одном запросе
     * @return Список сущностей
     */
    public List<T> getByIds(List<Integer> ids, boolean lightweight, Integer type, int sizeParetion) {
        List<T> result = new ArrayList<>(ids.size());
        int startPos = 0;
        // Первая часть забирает остаток от деления, остальные - ровно по sizeParetion
        int endPos = (ids.size() >= sizeParetion) ? ids.size() - (int)((float)ids.size()/sizeParetion)*sizeParetion + sizeParetion : ids.size();
        // Each step adds exactly sizeParetion, and the first endPos leaves a multiple of
        // sizeParetion after it, so the last endPos equals ids.size() and no id is skipped. An
        // empty list gives endPos 0 and one query with an empty IN().
        while (endPos <= ids.size()) {
            result.addAll(getByIds(ids.subList(startPos, endPos), lightweight, type));
            startPos = endPos;
            endPos += sizeParetion;
        }
        return result;
    }

    /**
     * Заполнение списка объектов по курсору
     * @param c Курсор
     * @param lightweight Only the lightweight columns?
     * @return Список заполненных объектов
     */
    protected abstract List<T> getFromCursor(Cursor c, boolean lightweight);


    // *****************************************************************************************************
    // *** HELPER *******************************************************************************************
    // *****************************************************************************************************

    /**
     * Вставка объектов в таблицу.
     */
    protected <V extends IProxyEntity> void insert(Collection<V> entities, DbHelperAbstract.IBinderInsert<V>
            binder) {
        DbHelper.insert(entities, binder);
    }

    /**
     * Изменение в базе объектов, реализующих IBinder.
     *
     * @param entities Коллекция объектов
     * @param binder   Биндер для этих объектов
     * @param <V>      Конкретный тип объекта
     */
    public <V extends IProxyEntity> Boolean update(Collection<V> entities, DbHelperAbstract.IBinder<V> binder) {
        return update(entities, binder, false);
    }

    /**
     * Изменение в базе объектов, реализующих IBinder.
     *
     * @param entities Коллекция объектов
     * @param binder   Биндер для этих объектов
     * @param multiThread Не ждать обработки в текущем потоке
     * @param <V>      Конкретный тип объекта
     */
    public <V extends IProxyEntity> Boolean update(final Collection<V> entities,
                                                   final DbHelperAbstract.IBinder<V> binder,
                                                   boolean multiThread) {
        // In threaded mode the update runs on a new thread and the method returns null at once, so
        // a caller that unboxes the Boolean gets a NullPointerException. The collection must not
        // be changed while that thread is still reading it.
        if (multiThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DbHelper.update(entities, binder);
                }
            }).start();
            // Null means the outcome is unknown, not that the update failed.
            return null;

        } else {
            return DbHelper.update(entities, binder);
        }
    }

    /**
     * Удаление списка по ID-шникам.
     * @param ids Список ID
     * @param multiThread Не ждать обработки в текущем потоке
     */
    public Boolean deleteIds(final List<Integer> ids, boolean multiThread) {
        // Same contract as update: null in threaded mode, otherwise the result of DbHelper.update.
        if (multiThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The delete goes through update with a binder because a DELETE is one more
                    // bound statement run once per item.
                    DbHelper.update(ids, new BinderDeleteId());
                }
            }).start();
            return null;

        } else {
            return DbHelper.update(ids, new BinderDeleteId());
        }
    }

    // *****************************************************************************************************
    // *** Binders ******************************************************************************************
    // *****************************************************************************************************

    /**
     * Удаление по родителю
     */
    public class BinderDeleteByParent implements DbHelperAbstract.IBinder<Integer> {

        @Override
        public String getQuery() {
            return String.format("DELETE FROM %s WHERE %s=?", getTable(), "parent_id");
        }

        @Override
        public void bind(Integer item, SQLiteStatement statement){
            statement.bindLong(1, item);
        }
    }

    /**
     * Удаление объекта
     */
    protected class BinderDeleteItem<V extends IProxyEntity> implements DbHelperAbstract.IBinder<V> {

        @Override
        public String getQuery() {
            return String.format("DELETE FROM %s WHERE %s=?", getTable(), "_id");
        }

        @Override
        public void bind(V item, SQLiteStatement statement) {
            // The statement binds the row id only; every other field of the item is ignored.
            statement.bindLong(1, item.getId());
        }
    }

    /**
     * Заполнение параметров
     */
    public class BinderParameters<V extends EntityBase> implements DbHelperAbstract.IBinder<V> {

        @Override
        public String getQuery() {
            return String.format("UPDATE %s SET %s=? WHERE %s=?", getTable(), "parameters", "_id");
        }

        @Override
        public void bind(V item, SQLiteStatement statement) {
            // bindString throws on null, so getParametersString must not return null.
            statement.bindString(1, item.getParametersString());
            statement.bindLong(2, item.getId());
        }
    }

    /**
     * Заполнение sort_key
     */
    public class BinderSortKey<V extends IProxyEntity> implements DbHelperAbstract.IBinder<V> {

        @Override
        public String getQuery() {
            return String.format("UPDATE %s SET %s=? WHERE %s=?", getTable(), "sort_key", "_id");
        }

        @Override
        public void bind(V item, SQLiteStatement statement) {
            statement.bindLong(1, item.getSortKey());
            statement.bindLong(2, item.getId());
        }
    }

    /**
     * Заполнение данных статистики
     */
    public class BinderStatistics<V extends IStatisticsSupport> implements DbHelperAbstract.IBinder<V> {

        @Override
        public String getQuery() {
            return String.format("UPDATE %s SET %s=? WHERE %s=?", getTable(), "statistics", "_id");
        }

        @Override
        public void bind(V item, SQLiteStatement statement) {
            // statisticToString must not return null either, since bindString rejects it.
            statement.bindString(1, item.statisticToString());
            statement.bindLong(2, item.getId());
        }
    }


    // *****************************************************************************************************
    // *** HELPER METHODS ***********************************************************************************
    // *****************************************************************************************************

    /**
     * Возвращает параметры сортировки
     * @param sort - Вид сортировки
     * @return Строка-запрос для сортировки
     */
    protected String getSorting(ESorting sort) {
        String sorting = "";
        // Any value not listed here, NONE included, gives an empty clause.
        switch (sort) {
            case BY_SORT_KEY:
                sorting = " ORDER BY sort_key";
                break;
            case BY_NAME:
                // The UNICODE collation is the one registered by Android's SQLite, so this sort
                // only works on a database opened through the Android SQLite API.
                sorting = " ORDER BY name COLLATE UNICODE ASC";
                break;
            case BY_PARENT_ID_and_SORT_KEY:
                sorting = " ORDER BY parent_id,sort_key";
                break;
        }
        return sorting;
    }

    /**
     * Все поля из списка сущностей, разделенные OR
     * @return Набор SQL-запроса
     */
    protected String getOR(String field, int... ids) {
        // An empty id array returns an empty string, which is not a valid condition on its own
        // inside a WHERE.
        StringBuilder result = new StringBuilder();
        int length = ids.length;
        for (int i=0; i<length; i++) {
            result.append(field);
            result.append("=");
            result.append(ids[i]);
            if (i+1 < length) {
                result.append(" OR ");
            }
        }
        return result.toString();
    }

    /**
     * Получить все поля таблицы
     * @param lightweight Вся таблица или ее часть
     * @return Набор полей SQL-запроса
     */
    protected abstract String getAllColumns(boolean lightweight);

}
