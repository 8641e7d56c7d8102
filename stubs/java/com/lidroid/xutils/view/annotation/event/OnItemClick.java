/* Stand-in for xUtils (not served by any registry here): the list ids whose item clicks call a method. */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    /**
     * No parentId element, unlike the library.
     */
    int[] value();
}
