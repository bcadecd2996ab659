package com.qualcomm.ltebc.connection;

import android.util.Log;

/**
 * Log wrapper of the connection and configuration classes.
 */
public class LtebcLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
