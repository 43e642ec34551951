/*
 * Maps annotated classes to SQLite rows by reflection. A DAO reads its class's Table name and
 * Column fields once, when it is built. createTable turns them into a CREATE TABLE statement, and
 * insert copies field values into ContentValues, replacing any clashing row. queryFirstRecord
 * builds a new object and fills its fields from the first matching row, by each column's declared
 * type.
 */
package com.cydetec.common.vr.sqliteutils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the DAO of a Table class from its annotations.
 */
public class DaoFactory {

    /**
     * Each call builds a new DAO and rescans the class's fields.
     */
    public static <T> IBaseDao<T> createGenericDao(DbSqlite db, Class<T> type) {
        return new GenericDao<>(db.getDatabase(), type);
    }

    private static class GenericDao<T> implements IBaseDao<T> {
        private final SQLiteDatabase mDb;
        private final Class<T> mType;
        private final String mTable;
        private final List<Field> mFields = new ArrayList<>();

        GenericDao(SQLiteDatabase db, Class<T> type) {
            mDb = db;
            mType = type;
            // The class must carry @Table; without it getAnnotation gives null and this line
            // throws NullPointerException.
            mTable = type.getAnnotation(Table.class).name();
            // Only the class's own fields are scanned, not inherited ones, and reflection returns
            // them in no promised order, which the CREATE TABLE column order then follows.
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Table.Column.class)) {
                    field.setAccessible(true);
                    mFields.add(field);
                }
            }
        }

        @Override
        public void createTable() {
            // For example, table user with id INTEGER isPrimaryKey and name TEXT isNull false
            // gives "CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY, name TEXT NOT
            // NULL)"; an existing table is left as it is.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTable).append(" (");
            for (int i = 0; i < mFields.size(); i++) {
                Table.Column column = mFields.get(i).getAnnotation(Table.Column.class);
                sql.append(i == 0 ? "" : ", ").append(column.name()).append(' ').append(column.type());
                if (column.isPrimaryKey()) sql.append(" PRIMARY KEY");
                if (column.isUnique()) sql.append(" UNIQUE");
                if (!column.isNull()) sql.append(" NOT NULL");
            }
            mDb.execSQL(sql.append(')').toString());
        }

        @Override
        public long insert(T entity) {
            ContentValues values = new ContentValues();
            try {
                for (Field field : mFields) {
                    String name = field.getAnnotation(Table.Column.class).name();
                    Object value = field.get(entity);
                    // Null becomes SQL NULL, byte[] a blob and Integer an integer; any other value
                    // is stored as its toString text, so a Boolean true is stored as "true".
                    if (value == null) {
                        values.putNull(name);
                    } else if (value instanceof byte[]) {
                        values.put(name, (byte[]) value);
                    } else if (value instanceof Integer) {
                        values.put(name, (Integer) value);
                    } else {
                        values.put(name, value.toString());
                    }
                }
            } catch (IllegalAccessException e) {
                return -1;
            }
            try {
                return mDb.insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
                // A broken constraint (a null in a NOT NULL column) inserts nothing.
                return -1;
            }
        }

        @Override
        public T queryFirstRecord(String selection, String... selectionArgs) {
            // The limit is "1" with no ordering, so when several rows match, which one comes first
            // is up to SQLite.
            try (Cursor cursor = mDb.query(mTable, null, selection, selectionArgs, null, null, null, "1")) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // Needs an accessible no-argument constructor; without one the reflective failure
                // is caught below and null is returned.
                T entity = mType.getDeclaredConstructor().newInstance();
                for (Field field : mFields) {
                    Table.Column column = field.getAnnotation(Table.Column.class);
                    int index = cursor.getColumnIndex(column.name());
                    // A column missing from the result, or NULL in it, leaves the field at
                    // whatever the constructor set.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    switch (column.type()) {
                        case "INTEGER":
                            // INTEGER columns are read as int, so the field must accept an int or
                            // Integer; TEXT and any other declared type take the string branch.
                            field.set(entity, cursor.getInt(index));
                            break;
                        case "BLOB":
                            field.set(entity, cursor.getBlob(index));
                            break;
                        default:
                            field.set(entity, cursor.getString(index));
                    }
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
    }
}
