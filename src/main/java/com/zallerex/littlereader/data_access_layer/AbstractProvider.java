/*
 * Base for table providers: each subclass names its table through getTable. The shared pieces are
 * the column-name constants, helpers that build separator-joined column lists for SQL text, and a
 * binder that deletes a row by an Integer id. IAsyncCallback is the hook that callers run after
 * background work completes.
 */
package com.zallerex.littlereader.data_access_layer;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

public abstract class AbstractProvider {

    protected abstract String getTable();

    /*
	 * Fields names
	 * */
    protected static class Fields {
        /**
         * Column names shared by all providers; code builds SQL text from these constants.
         */
        static final String Id = "_id";
        static final String Type = "type";
        static final String ProductId = "product_id";
        static final String Parameters = "parameters";
        static final String Time = "time";
        static final String FlagNew = "flag_new";
        static final String FlagUpdate = "flag_update";
        static final String KeyId = "key_id";
        static final String Name = "name";
        static final String Title = "title";
        static final String ParentId = "parent_id";
        static final String ParentType = "parent_type";
        static final String ObjectId = "object_id";
        static final String ObjectType = "object_type";
        static final String Version = "version";
        static final String SortKey = "sort_key";
        static final String CreationDate = "creation_date";
        static final String LastModified = "last_modified";
        static final String GlobalType = "global_type";
        static final String State = "state";
        static final String Statistics = "statistics";
        static final String Tag = "tag";
        static final String Image = "image";
        static final String Dynamic = "dynamic";
    }

    static String joinFields(String separator, Object[] fields) {
        // Same as the three-argument form with a null prefix, which joins the fields as they are.
        return joinFields(null, separator, fields);
    }

    /*
     * Make string like: "_id, type, product_id, ..."
     * */
    static String joinFields(String prefix, String separator, Object[] fields) {
        // Without a prefix the platform join is used. With one, the prefix goes before every
        // field, e.g. prefix "t.", separator ", ", fields {"_id","type"} gives "t._id, t.type". An
        // empty array gives an empty string in both branches.
        if (prefix == null) {
            return TextUtils.join(separator, fields);
        } else {
            StringBuilder sb = new StringBuilder();
            boolean firstWord = true;
            for (Object field : fields) {
                // The flag keeps the separator off the front, so it appears only between fields.
                if (firstWord) {
                    firstWord = false;
                } else {
                    sb.append(separator);
                }
                sb.append(prefix);
                sb.append(field);
            }
            return sb.toString();
        }
    }

    /*
	* Make string like: "a<suffix>, b<suffix>, ..."
	* */
    static String joinFieldsWithSuffix(String suffix, String separator, String[] fields) {
        // Mirror of joinFields but the text goes after each field, e.g. suffix "=?", separator ",
        // ", fields {"name","title"} gives "name=?, title=?". A null suffix falls back to a plain
        // join.
        if (suffix == null) {
            return TextUtils.join(separator, fields);
        } else {
            StringBuilder sb = new StringBuilder();
            boolean firstWord = true;
            for (Object field : fields) {
                if (firstWord) {
                    firstWord = false;
                } else {
                    sb.append(separator);
                }
                sb.append(field);
                sb.append(suffix);
            }
            return sb.toString();
        }
    }


    /**
     * Run by providers after an asynchronous operation succeeds.
     */
    public interface IAsyncCallback {
        void execute();
    }

    /*
	 * bind -> DELETE FROM %s WHERE _id=?
	 * Object -> Integer
	 */
    protected class BinderDeleteId implements DbHelperAbstract.IBinder<Integer> {
        @Override
        public String getQuery() {
            return String.format("DELETE FROM %s WHERE %s=?", getTable(), Fields.Id);
        }

        @Override
        public void bind(Integer value, SQLiteStatement sqLiteStatement) {
            sqLiteStatement.bindLong(1, value);
        }
    }
}
