/*
 * Measures and clears the app's cache directories: the internal cache and, when external storage
 * is mounted, the external cache. getCacheSize sums both trees with the recursive getFileSize and
 * turns the byte count into short text with formatSize. clearCache walks the same directories with
 * deleteRecursive.
 */
package com.tornetra.aoying.storewood.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存工具类
 */
public class CacheUtils {
    /**
     * 获取缓存大小
     *
     * @param context 上下文
     * @throws Exception e
     */
    public static String getCacheSize(Context context) throws Exception {
        long cacheSize = getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFileSize(context.getExternalCacheDir());
        }
        return formatSize(cacheSize);
    }

    /**
     * 清除缓存
     *
     * @param context 上下文
     */
    public static void clearCache(Context context) {
        // The boolean from deleteRecursive is not checked, and the call also removes the top
        // directory itself once its contents are gone.
        deleteRecursive(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursive(context.getExternalCacheDir());
        }
    }

    /**
     * 删除文件和目录
     *
     * @param fileOrDirectory 文件或目录
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        // Children are deleted depth first, so each directory is empty before its own delete. The
        // first failure stops the walk and returns false, and a null argument counts as success.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursive(new File(fileOrDirectory, child))) {
                        return false;
                    }
                }
            }
        }
        return fileOrDirectory == null ? true : fileOrDirectory.delete();
    }

    /**
     * 获取文件大小
     *
     * @param directory 文件夹
     *
     * @return 文件大小
     */
    public static long getFileSize(File directory) throws Exception {
        long size = 0;
        File[] fileList = null;
        try {
            // A null directory makes listFiles throw NullPointerException, which is caught, so the
            // result is 0. An unreadable directory returns null from listFiles and adds nothing.
            fileList = directory.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    // 如果下面还有文件
                    if (file.isDirectory()) {
                        // Subdirectories are summed recursively, so the total counts file lengths
                        // at every depth; directory entries themselves add nothing.
                        size = size + getFileSize(file);
                    } else {
                        size = size + file.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param byteSize byteSize
     *
     * @return string
     */
    public static String formatSize(double byteSize) {
        double kilobyte = byteSize / 1024;
        String sizeString = "0.00MB";
        // Anything under 1024 bytes is reported as 0.00MB rather than in bytes or KB.
        if (kilobyte < 1) {
            sizeString = "0.00MB";
        } else {
            // Each unit is used once the value in the next larger unit drops below 1, and the
            // value is rounded half up to two places. For example, 1536 bytes is 1.5 KB, shown as
            // 1.50KB, and 2621440 bytes is 2.5 MB, shown as 2.50MB.
            double megabyte = kilobyte / 1024;
            if (megabyte < 1) {
                BigDecimal result = new BigDecimal(Double.toString(kilobyte));
                sizeString = result.setScale(2, BigDecimal.ROUND_HALF_UP)
                                   .toPlainString() + "KB";
            } else {
                double gigabyte = megabyte / 1024;
                if (gigabyte < 1) {
                    BigDecimal result = new BigDecimal(Double.toString(megabyte));
                    sizeString = result.setScale(2, BigDecimal.ROUND_HALF_UP)
                                       .toPlainString() + "MB";
                } else {
                    double terabyte = gigabyte / 1024;
                    if (terabyte < 1) {
                        BigDecimal result = new BigDecimal(Double.toString(gigabyte));
                        sizeString = result.setScale(2, BigDecimal.ROUND_HALF_UP)
                                           .toPlainString() + "GB";
                    } else {
                        BigDecimal result = new BigDecimal(terabyte);
                        sizeString = result.setScale(2, BigDecimal.ROUND_HALF_UP)
                                           .toPlainString() + "TB";
                    }
                }
            }
        }
        return sizeString;
    }
}
