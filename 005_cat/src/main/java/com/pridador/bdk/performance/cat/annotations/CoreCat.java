/*
 * Marks a method so that CoreCatAspect records each call as a "Core" transaction with its
 * arguments.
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
public @interface CoreCat {

    // When empty, the name is ClassName.methodName.
    String name() default "";

}
