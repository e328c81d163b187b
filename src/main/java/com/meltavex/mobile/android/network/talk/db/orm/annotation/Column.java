/*
 * Marks a model field as a column named by value. notNull and unique add those constraints when
 * SQLiteUtils creates the table.
 */
package com.meltavex.mobile.android.network.talk.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();

    boolean notNull() default false;

    boolean unique() default false;
}
