/*
 * Requests finalization and garbage collection from the runtime in one call.
 */
package com.valsalix.gamebooster.utility;

public class MemoryUtils {
    public static void runGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
}
