/*
 * Method annotation that carries a retry count, 1 by default. It is kept at runtime so it can be
 * read by reflection.
 */
package com.cydetec.common.vr.rtc.net.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RetryCount {

    int count() default 1;
}
