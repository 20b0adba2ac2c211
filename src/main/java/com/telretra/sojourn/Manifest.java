package com.telretra.sojourn;

/**
 * 自动生成的帮助类，描述在清单文件中申明的 permission
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Custom permission names for push message delivery. They must equal the names declared in the
     * manifest.
     */
    public static final class permission {
        /**
         * 自定义的权限，保证JPUSH 接收消息的安全性
         */
        public static final java.lang.String JPUSH_MESSAGE="com.telretra.sojourn.activity.permission.JPUSH_MESSAGE";
        /**
         * 自定义的小米推送权限，保证应用的安全性
         */
        public static final java.lang.String MIPUSH_RECEIVE="com.telretra.sojourn.activity.permission.MIPUSH_RECEIVE";
    }
}
