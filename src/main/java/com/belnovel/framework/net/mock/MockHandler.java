/*
 * Helpers for serving canned JSON from assets. isMockService flags any URL that contains
 * "/mock_data". getServiceNameFormUrl turns a URL path into a file name, and getFromAssets reads
 * that file, which the interceptor looks up under "mock/".
 */
package com.belnovel.framework.net.mock;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import okhttp3.HttpUrl;

public class MockHandler {
    public static final String MOCK_MARK    =   "/mock_data";
    final static int           BUFFER_SIZE  =   4096;
    final static String        FILE_SUFFIX  =   ".json";
    final static String        MOCK_PATH    =   "mock/";//在assets目录下的文件夹

    /**
     * 判断是否mock接口
     */
    public static boolean isMockService(String url) {
        if (url.contains(MOCK_MARK)) {
            return true;
        }
        return false;
    }

    /**
     * 从url中解析出要加载的mock数据文件名
     */
    public static String getServiceNameFormUrl(HttpUrl url) {
        List<String> segments = url.pathSegments();
        StringBuffer serviceNameBuilder = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            String nameFragment = segments.get(i);
            // Each path segment is capitalised and the segments are joined with no separator, so
            // /user/getInfo becomes UserGetInfo.json. An empty segment, such as one left by a
            // trailing slash, makes substring(0, 1) throw StringIndexOutOfBoundsException.
            serviceNameBuilder.append(nameFragment.substring(0, 1).toUpperCase() + nameFragment.substring(1));
        }
        return serviceNameBuilder.append(FILE_SUFFIX).toString();
    }

    /**
     * 读取assets中的文件内容
     */
    public static String getFromAssets(Context context, String fileName) throws IOException {
        InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = "";
        String result = "";
        try {
            // readLine drops line breaks, so a multi-line JSON file comes back as a single line.
            while ((line = bufReader.readLine()) != null)
                result += line;
        } finally {
            bufReader.close();
        }
        return result;
    }

    /**
     * 字节流 转字符串
     */
    public static String inputStreamTOString(InputStream is) throws Exception {
        int len = -1;
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
            os.write(buffer, 0, len);
        }
        // All bytes are collected before decoding as UTF-8, so a multibyte character split across
        // two reads still decodes correctly.
        return new String(os.toByteArray(), "utf-8");
    }
}
