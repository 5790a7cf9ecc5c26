// Stand-in for LitePal (org.litepal.crud.DataSupport): model rows kept in Android's SQLite, one table per model class.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A model extends this class. Its table (lower-case class name) is made from its fields on first use:
 * a long/int field named id is the row id; String, int, long, short, boolean, float, double and byte[]
 * fields are columns (lower-case field names); a List of String goes to a side table "table_field";
 * a List of another model is a one-to-many link held as the column "table_id" on the child's table.
 */
public class DataSupport {
    private static final String TAG = "DataSupport";
    private static final Map<Class<?>, Table> TABLES = new HashMap<>();
    private static SQLiteDatabase tablesDb;

    /** Row id of this object once saved or loaded; 0 while unsaved. */
    private transient long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    // ------------------------------------------------------------------ instance operations

    /** Inserts this object, or updates its row if it is saved; returns false if the database refused it. */
    public boolean save() {
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            db.beginTransaction();
            try {
                saveRow(db, table(getClass(), db));
                db.setTransactionSuccessful();
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "save failed", e);
                return false;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * conditions[0] is a where clause ("col = ?"), the rest its values. Every matching row is updated with
     * this object's values and this object becomes that row; with no match it is saved as a new row.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            Table t = table(getClass(), db);
            List<Long> ids = new ArrayList<>();
            Cursor c = db.rawQuery("SELECT id FROM " + t.name + " WHERE " + conditions[0], args(conditions));
            try {
                while (c.moveToNext()) ids.add(c.getLong(0));
            } finally {
                c.close();
            }
            if (ids.isEmpty()) return save();
            db.beginTransaction();
            try {
                for (long id : ids) {
                    baseObjId = id;
                    saveRow(db, t);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "saveOrUpdate failed", e);
                return false;
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Deletes this object's row with its list values and the child rows linked to it; returns rows deleted. */
    public int delete() {
        synchronized (LitePal.class) {
            if (!isSaved()) return 0;
            SQLiteDatabase db = LitePal.getDatabase();
            db.beginTransaction();
            try {
                int n = deleteRows(db, table(getClass(), db), "id = ?", new String[]{String.valueOf(baseObjId)});
                db.setTransactionSuccessful();
                baseObjId = 0;
                return n;
            } finally {
                db.endTransaction();
            }
        }
    }

    // ------------------------------------------------------------------ static operations

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return findAll(modelClass, false);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager) {
        return find(modelClass, null, null, isEager);
    }

    /** The row with the lowest id, or null when the table is empty. */
    public static <T> T findFirst(Class<T> modelClass) {
        // Reads every row of the table and keeps the first. LitePal instead queries a single row
        // ordered by id.
        List<T> all = findAll(modelClass);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Deletes the rows matching the optional conditions (all rows without them); returns rows deleted. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            boolean all = conditions == null || conditions.length == 0;
            db.beginTransaction();
            try {
                int n = deleteRows(db, table(modelClass, db), all ? null : conditions[0], all ? null : args(conditions));
                db.setTransactionSuccessful();
                return n;
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Rows of modelClass matching where/args, by id. Eager also fills its model lists (one level). */
    static <T> List<T> find(Class<T> modelClass, String where, String[] args, boolean isEager) {
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            Table t = table(modelClass, db);
            List<T> result = new ArrayList<>();
            Cursor c = db.rawQuery("SELECT * FROM " + t.name + (where == null ? "" : " WHERE " + where)
                    + " ORDER BY id", args);
            try {
                while (c.moveToNext()) {
                    T row = newInstance(modelClass);
                    long id = c.getLong(c.getColumnIndexOrThrow("id"));
                    ((DataSupport) row).baseObjId = id;
                    setId(t, row, id);
                    for (Field f : t.columns) readColumn(c, f, row);
                    for (Field f : t.stringLists) f.set(row, readStringList(db, t, f, id));
                    if (isEager) {
                        for (Field f : t.children) {
                            List<?> kids = find(childType(f), t.name + "_id = ?", new String[]{String.valueOf(id)}, false);
                            f.set(row, new ArrayList<>(kids));
                        }
                    }
                    result.add(row);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                c.close();
            }
            return result;
        }
    }

    // ------------------------------------------------------------------ rows

    private void saveRow(SQLiteDatabase db, Table t) {
        try {
            ContentValues values = new ContentValues();
            for (Field f : t.columns) putValue(values, column(f), f.get(this));
            if (isSaved()) {
                if (values.size() > 0) {
                    db.update(t.name, values, "id = ?", new String[]{String.valueOf(baseObjId)});
                }
            } else {
                baseObjId = db.insertOrThrow(t.name, "id", values);
            }
            setId(t, this, baseObjId);
            String[] self = {String.valueOf(baseObjId)};
            for (Field f : t.stringLists) {
                String side = t.name + "_" + column(f);
                db.delete(side, t.name + "_id = ?", self);
                Collection<?> list = (Collection<?>) f.get(this);
                if (list == null) continue;
                for (Object s : list) {
                    ContentValues v = new ContentValues();
                    v.put(column(f), s == null ? null : String.valueOf(s));
                    v.put(t.name + "_id", baseObjId);
                    db.insertOrThrow(side, null, v);
                }
            }
            // Saving the "one" side links each listed, saved child to this row.
            for (Field f : t.children) {
                Collection<?> list = (Collection<?>) f.get(this);
                if (list == null) continue;
                Table child = table(childType(f), db);
                ContentValues v = new ContentValues();
                v.put(t.name + "_id", baseObjId);
                for (Object o : list) {
                    DataSupport kid = (DataSupport) o;
                    if (kid != null && kid.isSaved()) {
                        db.update(child.name, v, "id = ?", new String[]{String.valueOf(kid.baseObjId)});
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes matching rows of t, their list values, and (one level) the child rows linked to them. */
    private static int deleteRows(SQLiteDatabase db, Table t, String where, String[] args) {
        List<String> ids = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id FROM " + t.name + (where == null ? "" : " WHERE " + where), args);
        try {
            while (c.moveToNext()) ids.add(c.getString(0));
        } finally {
            c.close();
        }
        for (String id : ids) {
            String[] one = {id};
            for (Field f : t.stringLists) db.delete(t.name + "_" + column(f), t.name + "_id = ?", one);
            for (Field f : t.children) {
                Table child = table(childType(f), db);
                for (Field g : child.stringLists) {
                    db.delete(child.name + "_" + column(g), child.name + "_id IN (SELECT id FROM " + child.name
                            + " WHERE " + t.name + "_id = ?)", one);
                }
                db.delete(child.name, t.name + "_id = ?", one);
            }
            db.delete(t.name, "id = ?", one);
        }
        return ids.size();
    }

    private static ArrayList<String> readStringList(SQLiteDatabase db, Table t, Field f, long id) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT " + column(f) + " FROM " + t.name + "_" + column(f) + " WHERE "
                + t.name + "_id = ? ORDER BY rowid", new String[]{String.valueOf(id)});
        try {
            while (c.moveToNext()) list.add(c.getString(0));
        } finally {
            c.close();
        }
        return list;
    }

    private static void putValue(ContentValues v, String key, Object value) {
        if (value == null) v.putNull(key);
        else if (value instanceof String) v.put(key, (String) value);
        else if (value instanceof Boolean) v.put(key, (Boolean) value ? 1 : 0);
        else if (value instanceof Integer) v.put(key, (Integer) value);
        else if (value instanceof Long) v.put(key, (Long) value);
        else if (value instanceof Short) v.put(key, (Short) value);
        else if (value instanceof Float) v.put(key, (Float) value);
        else if (value instanceof Double) v.put(key, (Double) value);
        else if (value instanceof byte[]) v.put(key, (byte[]) value);
    }

    private static void readColumn(Cursor c, Field f, Object row) throws IllegalAccessException {
        int i = c.getColumnIndex(column(f));
        if (i < 0) return;
        Class<?> type = f.getType();
        if (c.isNull(i)) {
            if (!type.isPrimitive()) f.set(row, null);
        } else if (type == String.class) f.set(row, c.getString(i));
        else if (type == int.class || type == Integer.class) f.set(row, c.getInt(i));
        else if (type == long.class || type == Long.class) f.set(row, c.getLong(i));
        else if (type == short.class || type == Short.class) f.set(row, c.getShort(i));
        else if (type == boolean.class || type == Boolean.class) f.set(row, c.getInt(i) != 0);
        else if (type == float.class || type == Float.class) f.set(row, c.getFloat(i));
        else if (type == double.class || type == Double.class) f.set(row, c.getDouble(i));
        else if (type == byte[].class) f.set(row, c.getBlob(i));
    }

    private static void setId(Table t, Object row, long id) {
        if (t.idField == null) return;
        try {
            Class<?> type = t.idField.getType();
            if (type == int.class || type == Integer.class) t.idField.set(row, (int) id);
            else t.idField.set(row, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] args(String[] conditions) {
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    // ------------------------------------------------------------------ tables

    private static final class Table {
        String name;
        Field idField;
        final List<Field> columns = new ArrayList<>();
        final List<Field> stringLists = new ArrayList<>();
        final List<Field> children = new ArrayList<>();
    }

    private static String column(Field f) {
        return f.getName().toLowerCase();
    }

    /**
     * Date and char fields get no column here, so they are neither saved nor loaded. LitePal
     * stores both kinds.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == byte[].class) return "BLOB";
        return null;
    }

    /** Element type of a List field, or null. */
    private static Class<?> elementType(Field f) {
        if (!Collection.class.isAssignableFrom(f.getType())) return null;
        Type g = f.getGenericType();
        if (!(g instanceof ParameterizedType)) return null;
        Type arg = ((ParameterizedType) g).getActualTypeArguments()[0];
        return arg instanceof Class ? (Class<?>) arg : null;
    }

    private static Class<?> childType(Field f) {
        return elementType(f);
    }

    /** The table of a model class, created (and missing columns added) on first use with this database. */
    private static Table table(Class<?> type, SQLiteDatabase db) {
        // Tables are made here from the model class itself on first use, and they only ever gain
        // columns. LitePal instead builds them from the classes listed in its litepal.xml and
        // upgrades them, dropping removed columns as well, when that file's version number rises.
        if (tablesDb != db) {
            TABLES.clear();
            tablesDb = db;
        }
        Table t = TABLES.get(type);
        if (t != null) return t;
        t = new Table();
        t.name = type.getSimpleName().toLowerCase();
        Map<String, String> cols = new HashMap<>();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> k = type; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            chain.add(0, k);
        }
        for (Class<?> k : chain) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                f.setAccessible(true);
                Class<?> ft = f.getType();
                Class<?> element = elementType(f);
                if (f.getName().equalsIgnoreCase("id") && (ft == long.class || ft == Long.class
                        || ft == int.class || ft == Integer.class)) {
                    t.idField = f;
                } else if (element == String.class) {
                    t.stringLists.add(f);
                } else if (element != null && DataSupport.class.isAssignableFrom(element)) {
                    // Every list of models is taken here as one-to-many, with the link held on the
                    // child's table. LitePal makes a many-to-many join table when the other model
                    // also holds a list of this one. It also links a single model field one-to-one
                    // or many-to-one, while this stub gives such a field no column at all.
                    t.children.add(f);
                } else if (sqlType(ft) != null && !f.getName().equalsIgnoreCase("id")) {
                    t.columns.add(f);
                    cols.put(column(f), sqlType(ft));
                }
            }
        }
        TABLES.put(type, t);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + t.name + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        addColumns(db, t.name, cols);
        for (Field f : t.stringLists) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + t.name + "_" + column(f) + " (\"" + column(f) + "\" TEXT, \""
                    + t.name + "_id\" INTEGER)");
        }
        for (Field f : t.children) {
            Map<String, String> fk = new HashMap<>();
            fk.put(t.name + "_id", "INTEGER");
            addColumns(db, table(childType(f), db).name, fk);
        }
        return t;
    }

    private static void addColumns(SQLiteDatabase db, String table, Map<String, String> cols) {
        Set<String> have = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
        } finally {
            c.close();
        }
        for (Map.Entry<String, String> e : cols.entrySet()) {
            if (!have.contains(e.getKey())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + e.getKey() + "\" " + e.getValue());
            }
        }
    }
}
