package com.cydetec.common.vr.sqliteutils;

/**
 * Reads and writes the rows of one Table class.
 */
public interface IBaseDao<T> {

    void createTable();

    /**
     * Inserts the row, replacing one with the same key; its row id, or -1 on failure.
     */
    long insert(T entity);

    /**
     * The first row that the selection matches, or null.
     */
    T queryFirstRecord(String selection, String... selectionArgs);
}
