/*
 * Extracts a zip archive from disk into a destination folder, refusing entries whose resolved
 * paths would land outside it. upZipFile walks the archive's entries, checks each resolved path
 * with isInsideDir, and uses getRealFileName to create parent folders and name the output file
 * before copying the bytes. On an IOException it logs and returns false, and any files written
 * before the failure stay on disk.
 */
package brivario.project.rentalhouse.app.common;

import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * folderPath is joined to entry names by plain string concatenation, so it must end with a
     * separator. "/data/out/" plus "a.txt" gives "/data/out/a.txt", while "/data/out" gives
     * "/data/outa.txt", which fails the inside check and returns false. Exceptions other than
     * IOException propagate to the caller.
     */
    public static boolean upZipFile(File zipFile, String folderPath) throws Exception {
        Logger.e("开始解压" + zipFile.getAbsolutePath());
        try {

            File desDir = new File(folderPath);

            // The mkdirs result is not checked. If the folder cannot be created, the later
            // FileOutputStream throws an IOException and the method returns false.
            if (!desDir.exists()) {
                desDir.mkdirs();
            }
            ZipFile zf = new ZipFile(zipFile);
            try {
            byte[] buf = new byte[1024];
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                if (entry.isDirectory()) {
                    // directory entry: re-decode the name as GB2312 before creating it
                    String path = folderPath + entry.getName();
                    // The name's characters are turned back into ISO-8859-1 bytes and read as
                    // GB2312, so directories stored with GB2312 names get their proper characters.
                    // File entries do not get this step.
                    String iso = new String(path.getBytes("8859_1"), "GB2312");
                    File sonFile = new File(iso);
                    // The check runs on the re-decoded path because decoding can change which path
                    // the name resolves to.
                    if (!isInsideDir(desDir, sonFile)) {
                        throw new IOException("Zip entry outside target directory: " + entry.getName());
                    }
                    sonFile.mkdir();
                    continue;
                }
                // Both the concatenated form, which getRealFileName uses, and the File(desDir,
                // name) form must resolve inside. An entry such as "../x.txt" resolves above
                // desDir and aborts the whole extraction.
                if (!isInsideDir(desDir, new File(folderPath + entry.getName()))
                        || !isInsideDir(desDir, new File(desDir, entry.getName()))) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(folderPath, entry.getName())));
                try {
                    InputStream is = new BufferedInputStream(zf.getInputStream(entry));
                    try {
                        int readLen = 0;
                        // read may return fewer than 1024 bytes, so only readLen bytes are written
                        // each time. A return of -1 marks the end of the entry.
                        while ((readLen = is.read(buf, 0, 1024)) != -1) {
                            os.write(buf, 0, readLen);
                        }
                    } finally {
                        // The nested finally blocks close the input before the output, and still
                        // close the output if opening the input throws.
                        is.close();
                    }
                } finally {
                    os.close();
                }
            }
            } finally {
                // The archive is closed even when an inside-directory check throws partway through
                // the entries.
                zf.close();
            }
            Logger.e("解压成功" + folderPath);
            return true;
        } catch (IOException e) {

            e.printStackTrace();
            Logger.e("解压失败"+e.getMessage());
            return false;
        }
    }


    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. A target equal to the base directory counts as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // Appending a separator stops a sibling from matching: "/data/out2/f" does not start with
        // "/data/out/", although it does start with "/data/out".
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    // creates the parent directories of the entry under baseDir and returns the target file
    public static File getRealFileName(String baseDir, String absFileName) {
        // Example: with baseDir "/x/" and name "a/b/c.txt", this creates "/x/a/" and then
        // "/x/a/b/", and returns File("/x/a/b/", "c.txt").
        String[] dirs = absFileName.split("/");
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                baseDir = baseDir + dirs[i] + "/";
                File dir = new File(baseDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            return new File(baseDir, dirs[dirs.length - 1]);

        } else
            return new File(baseDir, absFileName);
    }


}
