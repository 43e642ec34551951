package com.cydetec.common.vr.sqliteutils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a class to an SQLite table; its fields marked Column are the table's columns.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Column {
        String name();

        /** TEXT, INTEGER or BLOB */
        String type();

        boolean isPrimaryKey() default false;

        boolean isUnique() default false;

        boolean isNull() default true;
    }
}
