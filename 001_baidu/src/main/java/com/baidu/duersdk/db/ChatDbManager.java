/*
 * Keeps one SQLiteOpenHelper for the duersdk_chat.db file behind a lazily created singleton, and
 * maps plain objects to tables by reflection. getFinalDb opens the helper on first use. Each save,
 * update, delete or query first goes through table, which creates the entity's table the first
 * time this helper sees that class. values turns an object's fields into a row and findAllByWhere
 * turns rows back into new objects; both use columns to pick every non-static declared field.
 * destory closes the helper, and the next getFinalDb builds a fresh one.
 */
package com.baidu.duersdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The local chat store: one SQLite table per entity class, named after it, with a column per
 * field. The where and order clauses are SQL fragments written by the caller.
 */
public class ChatDbManager {
    private static final String DB_NAME = "duersdk_chat.db";
    private static ChatDbManager instance;
    private ChatDb chatDb;

    public static synchronized ChatDbManager getInstance() {
        if (instance == null) {
            instance = new ChatDbManager();
        }
        return instance;
    }

    public static ChatDb getFinalDb(Context context) {
        return getInstance().open(context);
    }

    private synchronized ChatDb open(Context context) {
        if (chatDb == null) {
            // The application context is kept, so the helper does not hold on to an activity.
            chatDb = new ChatDb(context.getApplicationContext());
        }
        return chatDb;
    }

    public synchronized void destory() {
        if (chatDb != null) {
            chatDb.close();
            chatDb = null;
        }
    }

    public static class ChatDb extends SQLiteOpenHelper {
        private final Set<String> tables = new HashSet<String>();

        ChatDb(Context context) {
            // Version 1 with an empty onCreate and onUpgrade: tables come from table, not from the
            // helper's lifecycle.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public void save(Object entity) {
            // The row id comes from the AUTOINCREMENT id column, which no entity field fills.
            table(entity.getClass()).insert(entity.getClass().getSimpleName(), null, values(entity));
        }

        public void update(Object entity, String where) {
            // A null where updates every row of the table.
            table(entity.getClass()).update(entity.getClass().getSimpleName(), values(entity), where, null);
        }

        public void deleteByWhere(Class<?> clazz, String where) {
            table(clazz).delete(clazz.getSimpleName(), where, null);
        }

        public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
            return findAllByWhere(clazz, where, null);
        }

        public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
            // Example: DuerMessage with where "msg_operation = 0" and orderBy "sort_key" runs
            // SELECT * FROM DuerMessage WHERE msg_operation = 0 ORDER BY sort_key.
            String sql = "SELECT * FROM " + clazz.getSimpleName() + " WHERE " + where
                    + (orderBy == null ? "" : " ORDER BY " + orderBy);
            List<T> list = new ArrayList<T>();
            Cursor cursor = table(clazz).rawQuery(sql, null);
            try {
                while (cursor.moveToNext()) {
                    // Needs a no-argument constructor that reflection can reach.
                    T entity = clazz.newInstance();
                    for (Field field : columns(clazz)) {
                        int index = cursor.getColumnIndex(field.getName());
                        // Reference-typed fields are read as strings, matching the TEXT columns
                        // that table declares for them.
                        if (field.getType() == long.class) {
                            field.setLong(entity, cursor.getLong(index));
                        } else if (field.getType() == int.class) {
                            field.setInt(entity, cursor.getInt(index));
                        } else {
                            field.set(entity, cursor.getString(index));
                        }
                    }
                    list.add(entity);
                }
            } catch (Exception e) {
                // Reflection and cursor errors surface unchecked, and the finally still closes the
                // cursor.
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
            return list;
        }

        private synchronized SQLiteDatabase table(Class<?> clazz) {
            SQLiteDatabase db = getWritableDatabase();
            // The set remembers names per helper, so CREATE runs at most once per class until
            // destory replaces the helper. IF NOT EXISTS leaves an existing table and its columns
            // as they are.
            if (tables.add(clazz.getSimpleName())) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName()
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(clazz)) {
                    // Example: DuerMessage gives id first, then sort_key INTEGER, client_msg_id
                    // TEXT, and so on up to msg_operation INTEGER.
                    sql.append(", ").append(field.getName()).append(field.getType().isPrimitive() ? " INTEGER" : " TEXT");
                }
                db.execSQL(sql.append(")").toString());
            }
            return db;
        }

        private static ContentValues values(Object entity) {
            ContentValues values = new ContentValues();
            try {
                for (Field field : columns(entity.getClass())) {
                    Object value = field.get(entity);
                    if (value == null) {
                        values.putNull(field.getName());
                    } else if (value instanceof Number) {
                        // Field.get boxes primitive fields, so both int and long land here and are
                        // stored as a long.
                        values.put(field.getName(), ((Number) value).longValue());
                    } else {
                        values.put(field.getName(), value.toString());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            return values;
        }

        private static List<Field> columns(Class<?> clazz) {
            List<Field> fields = new ArrayList<Field>();
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Makes private fields readable and writable for values and findAllByWhere.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        }
    }
}
