/*
 * Static file helpers: an existence check, MD5 hex digests, recursive size and deletion, age-based
 * pruning, and an intent that opens an APK for installation. Size and deletion walk directory
 * trees depth-first through listFiles and treat a null listing as empty. Most failures are
 * swallowed and reported as 0, null or no change.
 */
package com.mellatec.game.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

@SuppressWarnings("all")
public class FileUtils {

    /**
     * Blank or whitespace-only paths return false, and so do directories.
     */
    public static boolean isExistingFile(String file) {
        if (TextUtils.isEmpty(file) || TextUtils.isEmpty(file.trim()))
            return false;
        File f = new File(file);
        if (f.exists() && f.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    public void handleFile(String path, File f) {

    }

    /**
     * Streams the file in 1024-byte chunks into an MD5 digest and returns 32 lowercase hex
     * characters. Non-files and read errors return null.
     */
    public static String computeMd5(File file) {

        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream inputStream = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);

            while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

        return toHex(digest.digest());
    }

    /**
     * Pads each byte to two digits, so 0x0A gives "0a" and 0xFF gives "ff". Masking with 0xFF
     * stops negative bytes from becoming eight-digit strings. Null or empty input returns null.
     */
    private static String toHex(byte[] enc) {
        StringBuilder sb = new StringBuilder("");

        if (null != enc && enc.length > 0) {
            for (int i = 0; i < enc.length; i++) {
                String pre = Integer.toHexString(enc[i] & 0xFF);
                if (pre.length() < 2) {
                    sb.append(0);
                }
                sb.append(pre);
            }
        } else {
            return null;
        }

        return sb.toString();
    }

    /**
     * 获取文件夹和文件大小
     *
     * @param path 文件或者文件夹路径
     * @return 文件大小
     */
    public static long getSize(String path) {
        // A missing path is neither a directory nor an existing file, so its size is 0.
        File file = new File(path);
        long size = 0;
        try {
            if (file.isDirectory()) {
                size = getDirSize(file);
            } else {
                size = getFileSize(file);
            }
        } catch (Exception e) {
        }

        return size;
    }

    /**
     * 取得文件大小
     */
    private static long getFileSize(File file) {
        FileInputStream fis = null;

        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                // Takes the size from the file channel; any error gives 0.
                return fis.getChannel().size();
            } catch (Exception e) {
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return 0;
    }

    /**
     * 取得文件夹大小
     */
    private static long getDirSize(File f) {
        long size = 0;
        File flist[] = f.listFiles();
        if (flist == null)
            return size;
        // Adds up sizes recursively; a directory that cannot be listed adds 0.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirSize(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }

        return size;
    }

    /**
     * 删除一个文件
     *
     * @param path 文件或者文件夹路径
     */
    public static void deletePath(String path) {
        if (TextUtils.isEmpty(path))
            return;
        delete(new File(path));
    }

    /**
     * 删除一个文件
     *
     * @param file 文件或者文件夹路径
     */
    public static void delete(File file) {

        // Children go first because a non-empty directory cannot be deleted. Individual failures
        // are ignored.
        if (file.exists()) { // 判断文件是否存在
            if (file.isDirectory()) {
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                if (files != null) {
                    for (File os_file : files) {
                        // 遍历目录下所有的文件
                        delete(os_file);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * 删除修改时间早于timestamp的文件
     *
     * @param file      文件或者文件夹
     * @param timestamp 时间戳
     */
    public static void deleteOlderThan(File file, long timestamp) {
        // Only files are removed; directories stay even when they become empty. With timestamp T,
        // a file modified at T-1 is deleted and one modified at T is kept.
        if (file.exists()) { // 判断文件是否存在
            if (file.isDirectory()) {
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                if (files != null) {
                    for (File os_file : files) {
                        // 遍历目录下所有的文件
                        deleteOlderThan(os_file, timestamp);
                    }
                }
            } else {
                if (file.lastModified() < timestamp)
                    file.delete();
            }
        }
    }

    /**
     * The package-archive MIME type routes the intent to an installer.
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        openFile(file, context, "application/vnd.android.package-archive");
    }

    /**
     * 打开并安装文件
     */
    private static void openFile(File file, Context context, String type) {
        // 创建一个Intent
        Intent intent = new Intent();
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".provider",file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, type);
        }else {
            // 为Intent设置Data和Type属性
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        // 跳转
        try {
            // If no activity can handle the intent, the file is deleted and a short toast is
            // shown.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

}
