/*
 * Stand-in for LitePal's DataSupport (not served in a usable form): the members the app calls,
 * keeping rows for real in the app's SQLite database, one table per model class with one TEXT
 * column per declared String field. See stubs/ in README.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {
    private static SQLiteDatabase database;
    private static Context databaseContext;
    private long baseObjId;

    public synchronized boolean save() {
        SQLiteDatabase db = open(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                values.put(field.getName(), (String) field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (baseObjId > 0) {
            db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
        } else {
            baseObjId = db.insert(table(getClass()), null, values);
        }
        return baseObjId > 0;
    }

    // After this the same object saves as a new row.
    public void clearSavedState() {
        baseObjId = 0;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        List<Field> fields = columns(modelClass);
        Cursor cursor = open(modelClass).query(table(modelClass), null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                ((DataSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                for (Field field : fields) {
                    field.set(row, cursor.getString(cursor.getColumnIndex(field.getName())));
                }
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public static int deleteAll(Class<?> modelClass) {
        return open(modelClass).delete(table(modelClass), null, null);
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /**
     * Only the class's own non-static String fields become columns here, unlike LitePal, which
     * also maps numeric, boolean and date fields.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    // One open database for the application that LitePal was handed.
    private static synchronized SQLiteDatabase open(Class<?> modelClass) {
        if (databaseContext != LitePal.getContext()) {
            if (database != null) {
                database.close();
            }
            databaseContext = LitePal.getContext();
            database = databaseContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        // Tables are made on first use with CREATE TABLE IF NOT EXISTS, so a field added later
        // gets no column; LitePal builds and upgrades tables from litepal.xml's mapping list and
        // version.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(field.getName()).append(" TEXT");
        }
        database.execSQL(sql.append(")").toString());
        return database;
    }
}
