/*
 * Wraps android.util.Log so that each level writes only when Define.DEBUG is true; when it is
 * false, every call does nothing, though the caller still builds the message string first.
 */
package com.telretra.sojourn.common;

/**
 * Description : Log
 */
public class Log {
    public static void v(String tag, String msg) {
        if(Define.DEBUG){
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if(Define.DEBUG){
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if(Define.DEBUG){
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if(Define.DEBUG){
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(Define.DEBUG){
            android.util.Log.e(tag, msg);
        }
    }
}
