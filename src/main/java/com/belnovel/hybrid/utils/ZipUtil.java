/*
 * Packs a list of files into one flat zip archive, and unpacks a zip into a directory from either
 * a file or an app asset. Both unpack entry points open a stream and hand it to the private unzip
 * routine. That routine walks the entries in order and resolves each target through entryFile, so
 * nothing is written outside the destination. The overwrite flag decides whether existing files
 * and directories are replaced or skipped. Failures come back as a false result, except errors
 * opening the source, which the public unpack methods throw.
 */
package com.belnovel.hybrid.utils;

import android.content.Context;

import com.belnovel.framework.utils.log.CjiaLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    private static final String TAG = "ZipUtil";

    /**
     * zip 多个文件
     */
    public static boolean zipFiles(File[] src, File output) {

        byte[] buffer = new byte[1024];
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(output))) {
            for (int i = 0; i < src.length; i++) {
                try (FileInputStream in = new FileInputStream(src[i])) {
                    // Each entry takes only the file's bare name, so the archive has no folders.
                    // Two sources with the same name in different directories make ZipOutputStream
                    // reject the second as a duplicate entry, and the method returns false.
                    zipOut.putNextEntry(new ZipEntry(src[i].getName()));
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zipOut.write(buffer, 0, len);
                    }
                    zipOut.closeEntry();
                }
            }
        } catch (Exception e) {
            // Any failure, including a null array or a missing source, ends here. The output file
            // opened above is left on disk, possibly holding a partial archive.
            CjiaLog.e(TAG, "zip file failed");
            e.printStackTrace();
            return false;
        }


        return true;

    }

    /**
     * 输入流unzip
     *
     * @param is   输入流
     * @param desc 目标文件夹地址
     */
    private static boolean unzip(InputStream is, String desc, boolean overwrite) {

        FileUtil.makeDirs(desc);

        FileOutputStream fos = null;
        ZipInputStream zipIs = null;

        try {


            zipIs = new ZipInputStream(is);
            ZipEntry entry = zipIs.getNextEntry();

            byte[] buf = new byte[1024 * 1024];

            while (entry != null) {

                File temp;

                if (entry.isDirectory()) {

                    temp = entryFile(desc, entry.getName());

                    if (overwrite || !temp.exists()) {
                        FileUtil.makeDirs(temp.getAbsolutePath());
                    }

                } else {

                    temp = entryFile(desc, entry.getName());

                    FileUtil.makeDirs(temp.getParent());

                    // When overwrite is false and the file already exists, the entry's bytes are
                    // never read; the next getNextEntry call skips past them.
                    if (overwrite || !temp.exists()) {

                        temp.createNewFile();
                        fos = new FileOutputStream(temp);

                        int count = 0;
                        while ((count = zipIs.read(buf)) > 0) {
                            fos.write(buf, 0, count);
                        }

                        fos.close();
                    }

                }

                entry = zipIs.getNextEntry();
            }

            return true;

        } catch (IOException e) {

            // An entry resolving outside desc throws from entryFile and also lands here.
            // Extraction stops at that entry, and files already written stay in place.
            e.printStackTrace();

            return false;

        } finally {

            if (zipIs != null) {
                try {
                    zipIs.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private static File entryFile(String desc, String entryName) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links before the containment test.
        // Example: desc "/data/app" with entry "../x" gives "/data/x", which neither equals the
        // base nor starts with "/data/app/", so it throws.
        String basePath = new File(desc + File.separator).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/apps/f" from passing as inside
        // "/data/app".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        File target = new File(desc + File.separator + entryName);
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
        return target;
    }

    public static boolean unZipFiles(File zipFile, String desc, boolean overwrite)
        throws FileNotFoundException {

        // A missing zip throws here before unzip runs; after that, unzip closes the stream through
        // its ZipInputStream.
        InputStream fis = new FileInputStream(zipFile);

        return unzip(fis, desc, overwrite);
    }

    public static boolean unZipAssetsToDir(Context context, String assetsFileName, String desc, boolean overwrite) throws IOException {

        InputStream fis = context.getAssets().open(assetsFileName);

        return unzip(fis, desc, overwrite);
    }

}
