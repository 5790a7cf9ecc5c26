/*
 * Marker annotation with no members, placed on fields and kept at runtime so reflection can find
 * those fields.
 */
package com.ixreno.ewrite.base.mvp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PresenterVariable {
}
