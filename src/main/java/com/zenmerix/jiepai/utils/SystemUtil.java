/*
 * Writes a message to standard output, one line per call.
 */
package com.zenmerix.jiepai.utils;

public class SystemUtil {

    public static void print(String msg) {
        System.out.println(msg);
    }
}
