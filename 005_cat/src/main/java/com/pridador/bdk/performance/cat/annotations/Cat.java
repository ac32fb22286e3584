/*
 * Marks a method so that CatAspect records each call as a CAT transaction.
 */
package com.pridador.bdk.performance.cat.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Call CAT anntation
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Cat {

    // An empty type falls back to the declaring class's simple name, and an empty name falls back
    // to the method name.
    String type() default "";

    String name() default "";

}
