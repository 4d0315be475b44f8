/*
 * Runtime field annotation giving a value string, a pattern defaulting to yyyy-MM-dd, and a Parser
 * subclass, defaulting to Parser itself, for reading a field.
 */
package com.calnetra.client.annotation;

import com.calnetra.parse.Parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for specifying how to parse a field value.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldFormat {
    String value() default "";
    String pattern() default "yyyy-MM-dd";

    Class<? extends Parser> converter() default Parser.class;
}
