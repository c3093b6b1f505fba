/*
 * Measures free and total bytes of the data partition and of removable external storage through
 * StatFs. It also formats byte counts as short text in B, KB, MB or GB.
 */
package com.valsalix.gamebooster.utility;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

public class StorageUtils {
    /**
     * Units step by 1024: 1536 bytes gives 1.50KB and 204800 gives 200KB. Above 100 of a unit, KB
     * and MB drop the decimals, while exactly 100 still shows two. Negative input falls into the
     * plain bytes branch.
     */
    public static String formatSize(long bytes) {
        if (bytes >= 1073741824) {
            // GB always keeps two decimals: 1073741824 bytes gives 1.00GB.
            return String.format(Locale.US, "%.2fGB", ((double) bytes) / 1.073741824E9d);
        }
        if (bytes >= 1048576) {
            double megabytes = ((double) bytes) / 1048576.0d;
            return String.format(Locale.US, megabytes > 100.0d ? "%.0fMB" : "%.2fMB", megabytes);
        } else if (bytes < 1024) {
            return String.format(Locale.US, "%dB", bytes);
        } else {
            double kilobytes = ((double) bytes) / 1024.0d;
            return String.format(Locale.US, kilobytes > 100.0d ? "%.0fKB" : "%.2fKB", kilobytes);
        }
    }

    public static StorageInfo getExternalStorageInfo() {
        // Returns null unless the primary external storage is both removable and mounted, so
        // devices with built-in storage get null here.
        if (!Environment.isExternalStorageRemovable() || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        try {
            StatFs statFs = new StatFs(externalStorageDirectory.getPath());
            long blockSize;
            long blockCount;
            long availableBlocks;
            // Before API 18 StatFs offers only the int getters; from API 18 the long getters are
            // used, which suit large volumes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockCount = statFs.getBlockCount();
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            } else {
                blockCount = statFs.getBlockCountLong();
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            }
            StorageInfo storageInfo = new StorageInfo();
            // Each total is a block count times the block size. The available count is the blocks
            // apps may use, not every free block.
            storageInfo.totalBytes = blockCount * blockSize;
            storageInfo.freeBytes = availableBlocks * blockSize;
            return storageInfo;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static StorageInfo getInternalStorageInfo(Context context) {
        // Measures the partition that holds the system data directory.
        File dataDirectory = Environment.getDataDirectory();
        try {
            StatFs statFs = new StatFs(dataDirectory.getPath());
            long blockSize;
            long blockCount;
            long availableBlocks;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSize();
                blockCount = statFs.getBlockCount();
                availableBlocks = statFs.getAvailableBlocks();
            } else {
                blockSize = statFs.getBlockSizeLong();
                blockCount = statFs.getBlockCountLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            }
            StorageInfo storageInfo = new StorageInfo();
            storageInfo.totalBytes = blockCount * blockSize;
            storageInfo.freeBytes = availableBlocks * blockSize;
            return storageInfo;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
