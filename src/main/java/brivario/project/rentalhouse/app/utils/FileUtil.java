package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import brivario.project.rentalhouse.app.common.Constants;

/**
 * 文件工具类：删除、目录、安装包下载
 */
public class FileUtil {

    /**
     * Set to true to stop a running downloadApp; the partial file is then deleted.
     */
    public static volatile boolean isCancel = false;

    /** Part of the names the app gives its saved pictures (fdlq_bill…, fdlq_qr…, fdlq_code…). */
    private static final String IMAGE_KEYWORD = "fdlq";

    /**
     * Folder for downloaded documents (contract PDFs), created if missing.
     */
    public static String createPath(Context context) {
        File dir = context.getExternalFilesDir("pdf");
        if (dir == null)
            dir = new File(context.getFilesDir(), "pdf");
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path))
            return false;
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDirectory(String path) {
        if (StringUtils.isEmpty(path))
            return false;
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists())
            return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /**
     * Deletes the app's saved pictures (names containing "fdlq") in the folder and below.
     * Returns how many were deleted, 0 when the folder doesn't exist, -1 on failure.
     */
    public static int deleteFilesContainingKeyword(String dirPath) {
        if (StringUtils.isEmpty(dirPath))
            return 0;
        try {
            return deleteMatching(new File(dirPath));
        } catch (SecurityException e) {
            return -1;
        }
    }

    private static int deleteMatching(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null)
            return 0;
        for (File f : files) {
            if (f.isDirectory()) {
                count += deleteMatching(f);
            } else if (f.getName().contains(IMAGE_KEYWORD) && f.delete()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Downloads the installer to fileName on a new thread. Progress (0-100) goes out as the local
     * broadcast Constants.UploadApkProgress with extra "progress", completion as
     * Constants.UploadOK. Setting isCancel stops it without the completion broadcast.
     */
    public static void downloadApp(final String url, final String fileName) {
        new Thread(() -> {
            Context context = CommonUtils.getContext();
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            File file = new File(fileName);
            HttpURLConnection conn = null;
            boolean done = false;
            try {
                if (file.getParentFile() != null)
                    file.getParentFile().mkdirs();
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                long total = conn.getContentLength();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long read = 0;
                    int lastProgress = -1;
                    int n;
                    while (!isCancel && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        read += n;
                        int progress = total > 0 ? (int) (read * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            Intent intent = new Intent(Constants.UploadApkProgress);
                            intent.putExtra("progress", progress);
                            lbm.sendBroadcast(intent);
                        }
                    }
                }
                done = !isCancel;
            } catch (Exception e) {
                e.printStackTrace();
                Tools.Toast_S("下载失败，请稍后重试");
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            if (done) {
                lbm.sendBroadcast(new Intent(Constants.UploadOK));
            } else {
                file.delete();
            }
        }).start();
    }
}
