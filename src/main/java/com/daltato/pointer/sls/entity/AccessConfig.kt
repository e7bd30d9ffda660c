package com.daltato.pointer.sls.entity

/**
 * SLS接入配置
 */
data class AccessConfig(
    val accessKeyId: String? = null,
    val accessKeySecret: String? = null,
    val accessKeyToken: String? = null,
    val accessKeyTokenExpiration: String? = null,
    val serverTime: String? = null
)
