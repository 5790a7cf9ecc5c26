/*
 * Annotation kept at runtime and placed on classes, so reflection can read at runtime the list of
 * presenter classes it carries.
 */
package com.ixreno.ewrite.base.mvp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ================================================
 * 获取注入presenter注解
 * <p>
 * ================================================
 */
@Target(ElementType.TYPE) // 用于修饰类
@Retention(RetentionPolicy.RUNTIME)// 运行时可见
public @interface CreatePresenter {
    /**
     * Defaults to an empty array, so an annotated class that names nothing yields zero classes.
     */
    Class<?>[] presenter() default {};
}
