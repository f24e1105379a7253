/*
 * Serializable wrapper that carries one TraceSceneInfo as basic data for a single UI.
 */
package com.belnovel.record.model;

import java.io.Serializable;

/**
 * 基础数据，单个UI的基础数据
 */
public class BasisDataModel implements Serializable {

    public TraceSceneInfo clientTraceSceneInfo;

}
