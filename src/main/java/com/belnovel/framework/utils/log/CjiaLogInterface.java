/*
 * Shared constants: level codes 1 to 6 for V through A, fallback texts for null or absent
 * messages, formatting values.
 */
package com.belnovel.framework.utils.log;

public interface CjiaLogInterface {
    int JSON_INDENT = 4;

    int V = 0x1;
    int D = 0x2;
    int I = 0x3;
    int W = 0x4;
    int E = 0x5;
    int A = 0x6;
    
    String NULL_TIPS = "Log with null object";
    String DEFAULT_MESSAGE = "Demo默认日志输出:您好！";
    String LINE_SEPARATOR = System.getProperty("line.separator");
}
