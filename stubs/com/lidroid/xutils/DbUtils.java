// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: Stores beans in SQLite, one table per class made from its fields on first use.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    /**
     * Only these field types become columns. Fields of other types, such as java.util.Date, short
     * or byte[], are silently left out of the table in this stub, while xUtils stores them through
     * its column converters.
     */
    private static final Map<Class<?>, String> COLUMN_TYPES = new HashMap<>();

    static {
        for (Class<?> type : new Class<?>[]{int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class}) {
            COLUMN_TYPES.put(type, "INTEGER");
        }
        for (Class<?> type : new Class<?>[]{float.class, Float.class, double.class, Double.class}) {
            COLUMN_TYPES.put(type, "REAL");
        }
        COLUMN_TYPES.put(String.class, "TEXT");
    }

    private final SQLiteDatabase db;
    private final Map<Class<?>, Table> tables = new ConcurrentHashMap<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db");
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /**
     * If the table does not exist yet, the query first creates it and returns an empty list.
     * xUtils instead returns null from findAll when the table is missing.
     */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector.getEntityType(), selector.getWhere(), selector.getOrderBy());
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> found = query(entityType, WhereBuilder.b(table(entityType).id.getName(), "=", idValue), null);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * In this stub, save writes the new auto-increment key back into the entity. In xUtils, plain
     * save leaves the key field as it was, and only saveBindingId writes it back.
     */
    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, true);
    }

    public void update(Object entity, String... columns) throws DbException {
        Table table = table(entity.getClass());
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Field field : table.columns) {
            if (field != table.id && (columns.length == 0 || Arrays.asList(columns).contains(field.getName()))) {
                sets.add('`' + field.getName() + "` = ?");
                args.add(get(field, entity));
            }
        }
        args.add(get(table.id, entity));
        execute("UPDATE " + table.name + " SET " + String.join(", ", sets) + " WHERE `" + table.id.getName() + "` = ?", args.toArray(), false);
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        execute("DELETE FROM " + table(entityType).name + " WHERE " + where, where.getArgs(), false);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        execute("DELETE FROM " + table(entityType).name, new Object[0], false);
    }

    // An auto-increment key is left to SQLite on save, and on saveOrUpdate while it is unset; the new key is written back.
    private void insert(Object entity, boolean replace) throws DbException {
        Table table = table(entity.getClass());
        List<String> names = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Field field : table.columns) {
            Object value = get(field, entity);
            if (field != table.id || !table.autoId || replace && value != null && ((Number) value).longValue() != 0) {
                names.add('`' + field.getName() + '`');
                args.add(value);
            }
        }
        long rowId = execute((replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + table.name + " (" + String.join(", ", names)
                + ") VALUES (" + String.join(", ", Collections.nCopies(names.size(), "?")) + ")", args.toArray(), true);
        if (table.autoId) {
            Class<?> type = table.id.getType();
            set(table.id, entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
    }

    private long execute(String sql, Object[] args, boolean insert) throws DbException {
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    private <T> List<T> query(Class<T> entityType, WhereBuilder where, String orderBy) throws DbException {
        Table table = table(entityType);
        String sql = "SELECT * FROM " + table.name + (where != null ? " WHERE " + where : "") + (orderBy != null ? " ORDER BY `" + orderBy + '`' : "");
        List<T> entities = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, where != null ? where.getArgs() : null)) {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : table.columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        set(field, entity, read(cursor, index, field.getType()));
                    }
                }
                entities.add(entity);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e.getMessage(), e);
        }
        return entities;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    private static void set(Field field, Object entity, Object value) throws DbException {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    // Columns are the simple instance fields of the class and its superclasses (a subclass field hides one of the same
    // name); the key is the @Id field, else the field named id or _id.
    private Table table(Class<?> entityType) throws DbException {
        Table table = tables.get(entityType);
        if (table != null) {
            return table;
        }
        table = new Table();
        table.name = entityType.getName().replace('.', '_');
        Set<String> names = new HashSet<>();
        for (Class<?> type = entityType; type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Transient.class)
                        && COLUMN_TYPES.containsKey(field.getType()) && names.add(field.getName())) {
                    field.setAccessible(true);
                    table.columns.add(field);
                    if (table.id == null && field.isAnnotationPresent(Id.class)) {
                        table.id = field;
                    }
                }
            }
        }
        for (Field field : table.columns) {
            if (table.id == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                table.id = field;
            }
        }
        if (table.id == null) {
            throw new DbException("field 'id' not found in " + entityType.getName(), null);
        }
        Class<?> idType = table.id.getType();
        table.autoId = (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class)
                && !table.id.isAnnotationPresent(NoAutoIncrement.class);
        List<String> columns = new ArrayList<>();
        for (Field field : table.columns) {
            columns.add('`' + field.getName() + "` " + COLUMN_TYPES.get(field.getType())
                    + (field != table.id ? "" : table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY"));
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.name + " (" + String.join(", ", columns) + ")");
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        }
        tables.put(entityType, table);
        return table;
    }

    private static class Table {
        String name;
        final List<Field> columns = new ArrayList<>();
        Field id;
        boolean autoId;
    }
}
