/*
 * Empty configuration type, returned new by TraceConfigManage.getTraceConfig.
 */
package com.belnovel.record.model;

public class TraceConfig {
}
