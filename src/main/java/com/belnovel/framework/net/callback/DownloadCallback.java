/*
 * Saves a downloaded response body to a file in a given directory, reports progress after each
 * chunk and hands the finished file to the subclass. onResponse passes straight to saveFile.
 * saveFile copies the body in 2048-byte reads, posts each inProgress call through RetrofitCjiaM's
 * delivery executor, then calls outFile. Any exception during the copy goes to onFailure, and the
 * body and both streams are closed afterward.
 */
package com.belnovel.framework.net.callback;

import com.belnovel.framework.net.RetrofitCjiaM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 下载回调
 */
public abstract class DownloadCallback implements Callback<ResponseBody> {
    private String destFileDir;
    private String destFileName;

    public DownloadCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        saveFile(call, response);
    }

    public void saveFile(Call<ResponseBody> call, Response<ResponseBody> response) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            long total = response.body().contentLength();
            long sum = 0;
            is = response.body().byteStream();
            File dir = new File(destFileDir);
            // Missing parent directories are created first so that the FileOutputStream below can
            // open the target file.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                // The running sum is copied into a final local so each posted runnable reports the
                // count as of its own chunk. For example, reads of 2048 and 1000 bytes from a
                // 3048-byte body give progress values of about 0.67 and then 1.0.
                final long finalSum = sum += len;
                fos.write(buf, 0, len);
                RetrofitCjiaM.getInstance().getDelivery().execute(new Runnable() {
                    @Override
                    public void run() {
                        inProgress((finalSum * 1.0f) / total, total);
                    }
                });
            }
            fos.flush();
            outFile(file);
        } catch (Exception e) {
            // Failures while reading, creating directories or writing are reported through the
            // Callback failure method left to subclasses.
            onFailure(call, e);
        } finally {
            try {
                if (response.body() != null)
                    response.body().close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
    }

    public abstract void outFile(File file);

    /**
     * progress is the number of bytes written divided by the body's contentLength, passed as a
     * float.
     */
    public abstract void inProgress(float progress, long total);
}
