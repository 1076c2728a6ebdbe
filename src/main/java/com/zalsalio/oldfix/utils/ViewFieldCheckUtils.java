/*
 * Checks by exact name whether a class itself declares a field of any visibility; inherited fields
 * are not searched.
 */
package com.zalsalio.oldfix.utils;

import java.lang.reflect.Field;

public class ViewFieldCheckUtils {

    private static boolean hasField(Class<?> clazz,String name) {
        for (Field field : clazz.getDeclaredFields()) {
            if (name.equals(field.getName())) {
                return true;
            }
        }
        return false;
    }
}
