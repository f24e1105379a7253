/*
 * Backs CjiaLog's output. It maps CjiaLog's level numbers to Android log priorities and letters,
 * pretty-prints JSON messages before logging them, and appends entries to a log file. printJson
 * falls back to the raw message when it does not parse, and logs the header, a line separator and
 * the body in one call.
 */
package com.belnovel.framework.utils.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * CjiaLog 的输出：控制台、JSON 格式化、写文件
 */
public class BaseLog {

    /**
     * Indexed by type: slot 0 is unused so V is 1 and A is 6; an index outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TYPE_NAMES = {"", "V", "D", "I", "W", "E", "A"};
    private static final String DEFAULT_FILE_NAME = "CjiaLog.txt";

    /**
     * type 为 CjiaLogInterface 的 V(1)..A(6)，对应 Log.VERBOSE(2)..Log.ASSERT(7)
     */
    public static void printDefault(int type, String tag, String msg) {
        // For example, W (4) plus one gives 5, which is Log.WARN.
        Log.println(type + 1, tag, msg);
    }

    public static String getTypeName(int type) {
        return TYPE_NAMES[type];
    }

    public static void printJson(int type, String tag, String msg, String headString) {
        String json = msg;
        try {
            // Only the first character is checked, so a message with leading whitespace is logged
            // unformatted.
            if (msg.startsWith("{")) {
                json = new JSONObject(msg).toString(CjiaLogInterface.JSON_INDENT);
            } else if (msg.startsWith("[")) {
                json = new JSONArray(msg).toString(CjiaLogInterface.JSON_INDENT);
            }
        } catch (JSONException e) {
            // 不是 JSON，原样输出
        }
        printDefault(type, tag, headString + CjiaLogInterface.LINE_SEPARATOR + json);
    }

    /**
     * 追加写入 targetDirectory/fileName，fileName 为 null 时使用默认文件名
     */
    public static void printFile(String tag, File targetDirectory, String fileName, String headString, String msg) {
        // The folder is created on each call if it is missing.
        targetDirectory.mkdirs();
        File file = new File(targetDirectory, fileName == null ? DEFAULT_FILE_NAME : fileName);
        try {
            // true opens the file in append mode; a new writer is opened and closed for every
            // entry.
            FileWriter writer = new FileWriter(file, true);
            // Each entry is the tag, a space, the header, the message and a line separator.
            writer.write(tag + " " + headString + msg + CjiaLogInterface.LINE_SEPARATOR);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
