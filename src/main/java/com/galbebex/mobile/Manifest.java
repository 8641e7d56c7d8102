/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.galbebex.mobile;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.galbebex.mobile.permission.JPUSH_MESSAGE";
    }
}
