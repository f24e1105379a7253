package com.belnovel.record.utils;

/**
 * 日志：与 hybrid 模块共用同一个 L（v/d/i/w/e/a 转发到 CjiaLog）
 */
public class L extends com.belnovel.hybrid.utils.L {
}
