/*
 * Loads the native library named by EventTracker.libraryName when the class is first used, and
 * wraps its character transform as a Java string method.
 */
package com.garrotia.fabric.compat;

import android.text.TextUtils;

import app.sdk.EventTracker;

public class ExpJ {
    static {
        System.loadLibrary(EventTracker.libraryName);
    }

    /**
     * transformChars passes an output array the same length as the input for the native code to
     * fill.
     */
    public native static void log(final char[] input, final char[] output, int key);

    /**
     * 通过本地方法按 key 转换字符串中的字符
     * 字符串为空或出错时返回 null
     */
    public static String transformChars(String str, int key) {
        // Null or empty input returns null without calling native code.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String transform = null;
        try {
            final int length = str.length();
            final char[] chars = new char[length];
            log(str.toCharArray(), chars, key);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sb.append(chars[i]);
            }
            transform = sb.toString();
        } catch (Exception e) {
            // Any exception is printed, and null is returned.
            e.printStackTrace();
        }
        return transform;
    }
}
