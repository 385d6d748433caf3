/*
 * Exposes a custom permission name as a string constant in a nested class.
 */
package com.privonex;

public final class Manifest {

    public static final class permission {

        /**
         *  JPush 消息权限
         */
        public static final String JPUSH_MESSAGE="com.privonex.permission.JPUSH_MESSAGE";
    }
}
