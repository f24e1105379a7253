/*
 * Entry points for loading, saving and reading the trace configuration; load and save have empty
 * bodies, and getTraceConfig returns a new TraceConfig on every call.
 */
package com.belnovel.record;

import com.belnovel.record.model.TraceConfig;

public class TraceConfigManage {
    public static void loadTraceConfig() {
    }



    public static void saveTraceConfig(TraceConfig traceConfig) {
    }

    public static TraceConfig getTraceConfig() {
        return new TraceConfig();
    }
}
