/*
 * Static logging facade: each public v/d/i/w/e/a, json and file overload forwards a level code
 * from CjiaLogInterface, a tag (MYTAG when omitted) and a message to one of three private print
 * methods. Those methods return at once unless init turned IS_SHOW_LOG on; otherwise they call
 * wrapperContent to build a caller-location header and hand the text to BaseLog. When
 * is_WRITE_TO_FILE is also set, plain and JSON messages are appended to a per-day text file under
 * external storage, while the file overloads only reach BaseLog.printFile. Both flags start false,
 * so init must run before anything is logged.
 */
package com.belnovel.framework.utils.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CjiaLog implements CjiaLogInterface {

    /**
     * Gates every print path; while false, every public logging call returns without output, file
     * writes included.
     */
    private static boolean IS_SHOW_LOG = false;				// 是否打印log
    /**
     * Only read after IS_SHOW_LOG has passed, so writing to the daily file needs both flags true.
     */
    private static boolean is_WRITE_TO_FILE = false;		// 是否写入文件
    public static String MYTAG = "CjiaLog";					// tag 名称
	private static String APP_DIR = "/demo";				//本地app标识
	/**
	 * Computed once when the class loads; if storage is not mounted then, getSDPath returns null
	 * and string concatenation yields the relative path "null/demo".
	 */
	private static String CJIALOG_DIR = getSDPath() + APP_DIR;		//日志文件目录
	private static String CJIALOG_FILE_NAME = "CjiaLog.txt";		//日志文件名称
	
	//日志的输出格式和日志文件的命名格式
	private static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Both formatters are shared static instances; their use in writeLogtoFile and delFile is
	 * serialized because those methods synchronize on the class.
	 */
	private static SimpleDateFormat logFileFormat = new SimpleDateFormat("yyyy-MM-dd");
	
    /**
     * 设置是否打印log
     */
    public static void init(boolean isLog) {
		// Leaves is_WRITE_TO_FILE as it was; the two-argument overload is the way to switch file
		// writing.
		IS_SHOW_LOG = isLog;
	}

	public static void init(boolean isLog, boolean isWrite) {
		IS_SHOW_LOG = isLog;
		is_WRITE_TO_FILE = isWrite;
	}

	public static void v() {
		printLog(V, MYTAG, DEFAULT_MESSAGE);
	}

	public static void v(final Object object) {
		printLog(V, MYTAG, object);
	}

	public static void v(String tag, String object) {
		printLog(V, tag, object);
	}

	public static void d() {
		printLog(D, MYTAG, DEFAULT_MESSAGE);
	}

	public static void d(final Object object) {
		printLog(D, MYTAG, object);
	}

	public static void d(String tag, Object object) {
		printLog(D, tag, object);
	}

	public static void i() {
		printLog(I, MYTAG, DEFAULT_MESSAGE);
	}

	public static void i(final Object object) {
		printLog(I, MYTAG, object);
	}

	public static void i(String tag, Object object) {
		printLog(I, tag, object);
	}

	public static void w() {
		printLog(W, MYTAG, DEFAULT_MESSAGE);
	}

	public static void w(final Object object) {
		printLog(W, MYTAG, object);
	}

	public static void w(String tag, Object object) {
		printLog(W, tag, object);
	}

	public static void e() {
		printLog(E, MYTAG, DEFAULT_MESSAGE);
	}

	public static void e(final Object object) {
		printLog(E, MYTAG, object);
	}

	public static void e(String tag, Object object) {
		printLog(E, tag, object);
	}

	public static void a() {
		printLog(A, MYTAG, DEFAULT_MESSAGE);
	}

	public static void a(final Object object) {
		printLog(A, MYTAG, object);
	}

	public static void a(String tag, Object object) {
		printLog(A, tag, object);
	}

	/**
	 * Overloads without a type log at level D; BaseLog.printJson receives the header as a separate
	 * argument rather than prefixed to the text.
	 */
	public static void json(String jsonFormat) {
		printJsonLog(D, MYTAG, jsonFormat);
	}

	public static void json(String tag, String jsonFormat) {
		printJsonLog(D, tag, jsonFormat);
	}

	public static void json(int type, String tag, String jsonFormat) {
		printJsonLog(type, tag, jsonFormat);
	}

	/**
	 * No file name is given here, so null is passed on to BaseLog.printFile.
	 */
	public static void file(File targetDirectory, Object msg) {
		printFile(MYTAG, targetDirectory, null, msg);
	}

	public static void file(String tag, File targetDirectory, Object msg) {
		printFile(tag, targetDirectory, null, msg);
	}

	public static void file(String tag, File targetDirectory, String fileName, Object msg) {
		printFile(tag, targetDirectory, fileName, msg);
	}

	/**
	 * simply print content
	 */
	private static void printLog(int type, String tagStr, Object objects) {
		if (!IS_SHOW_LOG) {
			return;
		}
		String[] contents = wrapperContent(tagStr, objects);
		String tag = contents[0];
		String msg = contents[1];
		String headString = contents[2];

		// The header is prefixed, so the console line starts with the caller's file, line and
		// method.
		BaseLog.printDefault(type, tag, headString + msg);
		if (is_WRITE_TO_FILE){
			// The file line uses BaseLog's name for the level code plus the same
			// header-and-message text.
			writeLogtoFile(BaseLog.getTypeName(type), tag, headString + msg);
		}
	}

	/**
	 * @param type        int
	 * @param tagStr      String
	 * @param objects     Object
	 */
	private static void printJsonLog(int type, String tagStr, Object objects) {
		if (!IS_SHOW_LOG) {
			return;
		}
		String[] contents = wrapperContent(tagStr, objects);
		String tag = contents[0];
		String msg = contents[1];
		String headString = contents[2];

		BaseLog.printJson(type, tag, msg, headString);
		if (is_WRITE_TO_FILE){
			writeLogtoFile(BaseLog.getTypeName(type), tag, headString + msg);
		}
	}

	/**
	 * @param tagStr          String
	 * @param targetDirectory 存储的目录
	 * @param fileName        文件名称
	 * @param objects         Object
	 */
	private static void printFile(String tagStr, File targetDirectory, String fileName, Object objects) {
		if (!IS_SHOW_LOG) {
			return;
		}
		String[] contents = wrapperContent(tagStr, objects);
		String tag = contents[0];
		String msg = contents[1];
		String headString = contents[2];

		BaseLog.printFile(tag, targetDirectory, fileName, headString, msg);
	}

	/**
	 * 组装 tag、内容以及调用位置信息
	 * @return {tag, 内容, 调用位置}
	 */
	private static String[] wrapperContent(String tagStr, Object objects) {

		// Index 5 is taken as the code that called the public logging method; this relies on the
		// chain public method, print method, wrapperContent with no extra layer, so adding a
		// wrapper shifts the reported location.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		String className = stackTrace[5].getFileName();
		String methodName = stackTrace[5].getMethodName();
		int lineNumber = stackTrace[5].getLineNumber();
		methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
		StringBuilder stringBuilder = new StringBuilder()
				.append("【 (").append(className).append(":").append(lineNumber).append(")#").append(methodName)
				.append(" 】 ");
		String headString = stringBuilder.toString();
		// 空处理
		String[] contents = {
				tagStr == null ? className : tagStr,
				objects == null ? NULL_TIPS : objects.toString(),
				headString};

		// The order {tag, message, header} is what the print methods read as indexes 0, 1 and 2; a
		// null tag becomes the caller's file name and a null message NULL_TIPS.
		return contents;

	}

	/**
	 * 写入本地SD卡内存中
	 * @param Type			Log类型
	 * @param tag			Tag
	 * @param message		Log内容
	 */
	private static synchronized void writeLogtoFile(String Type, String tag, String message) {
		Date now = new Date();				//获取当前时间
		String date = logFileFormat.format(now);		//获取日志文件名命名时间
		// Each line reads 【timestamp】 || tag || level: message, with the timestamp to the second.
		String needWriteMessage = "【" + logTimeFormat.format(now) + "】 || " + tag + " || " + Type + ": " +message;		//获取日志内容
		//创建日志文件夹路径
		File destDir = new File(CJIALOG_DIR);
		if(!destDir.exists()){
			destDir.mkdirs();
		}
		
		// One file per day: the yyyy-MM-dd string is prefixed to CjiaLog.txt, so the first write
		// after midnight starts a new file.
		File file = new File(CJIALOG_DIR, date + CJIALOG_FILE_NAME);
		try {
			if(!file.exists()){
				file.createNewFile();
			}
				// Append mode keeps the day's earlier lines; closing the BufferedWriter in finally
				// flushes the line even when write throws, and IOExceptions are only printed.
				FileWriter filerWriter = new FileWriter(file, true);
				BufferedWriter bufWriter = new BufferedWriter(filerWriter);
				try {
					bufWriter.write(needWriteMessage);
					bufWriter.newLine();
				} finally {
					bufWriter.close();
				}
				filerWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 删除制定的日志文件
	 */
	public static synchronized void delFile() {
		// The name is built from getDateBefore, which yields the current day, so this targets the
		// current day's log file.
		String needDelFiel = logFileFormat.format(getDateBefore());
        File file = new File(CJIALOG_DIR, needDelFiel + CJIALOG_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
    }
	
	 /**
     * 得到当前日期
     *
     */
    private static Date getDateBefore() {
        Date nowDate = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowDate);
        
        // Setting DATE to the value just read leaves the date unchanged, so the result is the
        // current moment.
        int day = now.get(Calendar.DATE);
        now.set(Calendar.DATE, day);

        return now.getTime();
    }
    
    /**
	 * @return 返回SD卡路径， 如果没有SD卡或是SD卡不可用，返回null;
	 */
	public static String getSDPath(){
		String sdcard_status = Environment.getExternalStorageState();
		// Returns the external storage root only in the MEDIA_MOUNTED state, otherwise null, which
		// anything building a path from it must allow for.
		return sdcard_status.equals(android.os.Environment.MEDIA_MOUNTED) ?Environment.getExternalStorageDirectory().toString():null;
	}
}
