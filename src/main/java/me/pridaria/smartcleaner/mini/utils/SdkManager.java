/*
 * Method annotation kept at runtime, so reflection can read its int tag from annotated methods.
 */
package me.pridaria.smartcleaner.mini.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SdkManager {
    int tag();
}
