/*
 * Declares a marker annotation with no members that can be placed on types and read through
 * reflection at runtime.
 */
package com.jaltelio.swingx.jxlayer.plaf.ext.transform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TransformRPMAnnotation {

}
