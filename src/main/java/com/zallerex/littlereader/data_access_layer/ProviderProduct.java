/*
 * Reads and inserts product rows in TProducts through DbProductHelper and maps each row into a
 * ProductEntity. A static map, keyed by product id string, caches every product. getCachedProducts
 * fills it on first use by loading all rows. insert adds new items only when the map is already
 * loaded, delete removes items right away or from a callback in async mode, and
 * clearCachedProducts forces a full reload on next access.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallerex.littlereader.entities.productEntities.ProductEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderProduct extends AbstractProductProvider
{
    /**
     * Its static initializer runs a LIMIT 1 probe on first access to resolve the column indexes by
     * name, so the product database must be open by then.
     */
    public static class LazyHolder
    {
        public static final String Id = "_id";
        public static final String ProductId = "ProductsId";
        public static final String Title = "Title";
        public static final String Parameters = "Parameters";
        public static final String Tag = "Tag";

        static final String allColumns =
            AbstractProvider.joinFields(",", new String[] { Id, ProductId, Title, Parameters, Tag });

        static final int id, productId, title, parameters, tag;
        static
        {
            Cursor cursor = DbProductHelper.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", allColumns, getTable()), null);
            try {
                id = cursor.getColumnIndex(Id);
                productId = cursor.getColumnIndex(ProductId);
                title = cursor.getColumnIndex(Title);
                parameters = cursor.getColumnIndex(Parameters);
                tag = cursor.getColumnIndex(Tag);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Four placeholders for four columns. _id is left out and assigned by the database, then
         * handed back through changeId.
         */
        static String getInsertQuery() {
            return String.format(
                    "INSERT INTO %s (%s) VALUES(?,?,?,?)",
                    getTable(),
                    AbstractProvider.joinFields(",", new String[]
                    {
                        ProductId,
                        Title,
                        Parameters,
                        Tag
                    })
            );
        }

        static String getTable() {
            return "TProducts";
        }
    }

    @Override
    protected String getTable() {
        return LazyHolder.getTable();
    }

    public List<ProductEntity> getAllProducts()
    {
        return getFromCursor(DbProductHelper.rawQuery(String.format("SELECT %s FROM %s", LazyHolder.allColumns, getTable()), null));
    }

    public <V extends ProductEntity> Boolean delete(List<V> items) {
        return delete(items, false);
    }

    public <V extends ProductEntity> Boolean delete(final List<V> items, boolean async)
    {
        // In async mode the cache removal is passed to super.delete as a callback. Otherwise it
        // runs right after the call returns.
        Boolean b = super.delete(
                items,
                async ? new IAsyncCallback() {
                    @Override
                    public void execute() {
                       deleteFromCache(items);
                    }
                } :
                null
        );
        if (!async) {
            deleteFromCache(items);
        }
        return b;
    }

    private synchronized <V extends ProductEntity> void deleteFromCache(List<V> items)
    {
        // Calling getCachedProducts here loads the whole table first if the cache is empty.
        Map<String, ProductEntity> cache = getCachedProducts();
        for (V productEntity : items) {
            cache.remove(productEntity.getProductIdString());
        }

    }

    /**
     * Takes ownership of the cursor and always closes it, even when building a row throws.
     */
    private List<ProductEntity> getFromCursor(Cursor cursor)
    {
        List<ProductEntity> list = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext())
            {
                list.add(build(cursor));
            }
        }
        finally {
            cursor.close();
        }

        return list;
    }

    private static ProductEntity build(Cursor cursor){
        // The id and product id string go to the constructor; parameters, title and tag are set
        // afterwards from their own columns.
        ProductEntity productEntity = new ProductEntity(cursor.getInt(LazyHolder.id), cursor.getString(LazyHolder.productId));
        productEntity.setParametersString(cursor.getString(LazyHolder.parameters));
        productEntity.setTitle(cursor.getString(LazyHolder.title));
        productEntity.setTag(cursor.getString(LazyHolder.tag));
        return productEntity;
    }

    /**
     * The cache is only updated when it is already loaded; otherwise getCachedProducts later loads
     * all products, these included, from the database.
     */
    public <T extends ProductEntity> boolean insert(List<T> items)
    {
        try {
            insert(items, new DbHelperAbstract.IBinderInsert<T>()
            {
                @Override
                public String getQuery() {
                    return LazyHolder.getInsertQuery();
                }

                @Override
                public void bind(T item, SQLiteStatement statement)
                {
                    statement.bindString(1, item.getProductIdString());
                    statement.bindString(2, item.getTitle());
                    statement.bindString(3, item.getParameters(1));
                    statement.bindString(4, item.getTag());
                }

                @Override
                public void changeId(T item, int newId) {
                    item.setBaseId(newId);
                }
            });


            if (_cachedProducts != null) {
                for (T item : items)
                {
                    _cachedProducts.put(item.getProductIdString(), item);
                }
            }

            return true;
        }
        catch (Exception e) {
            Log.e("ProviderProduct", "insert", e);
        }
        return false;
    }

    /**
     * Static, so every provider instance shares it. It stays null until getCachedProducts loads
     * it.
     */
    private static Map<String, ProductEntity> _cachedProducts;
    public static void clearCachedProducts(){
        if (_cachedProducts != null){
            // The map is emptied before it is dropped, so a caller still holding the old reference
            // sees no products rather than stale ones.
            _cachedProducts.clear();
            _cachedProducts = null;
        }
    }
    public static Map<String, ProductEntity> getCachedProducts(){
        if (_cachedProducts == null)
        {
            // Loads all rows through a new provider. If two rows share a product id string, the
            // later one replaces the earlier one.
            ProviderProduct provider = new ProviderProduct();

            _cachedProducts = new HashMap<>();
            List<ProductEntity> allEntities = provider.getAllProducts();
            for (ProductEntity productEntity : allEntities)
            {
                _cachedProducts.put(productEntity.getProductIdString(), productEntity);
            }
        }
        return _cachedProducts;
    }

    public static final int SystemGameProduct = -10;
}
