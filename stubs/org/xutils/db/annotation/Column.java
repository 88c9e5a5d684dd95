// Small replacement for xUtils (org.xutils) written for this project: a stored field of an entity class.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    /** An int/long id with autoGen is an AUTOINCREMENT key, left out of inserts. */
    boolean autoGen() default true;
}
