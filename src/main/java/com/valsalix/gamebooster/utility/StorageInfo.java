/*
 * Plain holder for one volume's free and total byte counts.
 */
package com.valsalix.gamebooster.utility;

public class StorageInfo {
    public long freeBytes;
    public long totalBytes;
}
