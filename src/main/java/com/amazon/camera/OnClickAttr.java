/*
 * Marks methods with a marker that has no elements and is kept at runtime, so it can be found by
 * reflection.
 */
package com.amazon.camera;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClickAttr {
}
