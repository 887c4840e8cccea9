package com.kuaike.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 导出列的标题, and how the exporter writes the column's values
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldDesc {

    String desc();

    /** a number written as a fraction of percentLenth (100 or 10000) */
    boolean percent() default false;

    int percentLenth() default 100;

    /** the format of a date value */
    String dateFormat() default "yyyy-MM-dd";
}
