package com.daltato.pointer.sls.entity

/**
 * SLS配置
 */
data class LogServiceConfig(
    val endpoint: String? = null,
    val project: String? = null,
    val logstore: String? = null,
    // 访问凭证
    val accessKeyId: String? = null,
    val accessKeySecret: String? = null,
    val accessKeyToken: String? = null,
    val accessKeyTokenExpiration: String? = null,
    val persistent: Int? = null,  // 日志缓存
    val persistentForceFlush: Int? = null, // 是否立即写入磁盘
    val packetLogBytes: Int? = null, // 一次日志传输的字节数
    val packetLogCount: Int? = null, // 一次上报的条数
    val packetTimeout: Int? = null, // 日志传输超时时间
    val dropDelayLog: Int? = null, // 是否丢弃耗时日志
    val serverTime: String? = null
)
