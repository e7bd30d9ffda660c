package com.daltato.net.core

/**
 * What a global dynamic header provider (NetConfig.registerGlobalDynamicHeadersOnce) is told about
 * the request it adds headers to, so it can choose by address or method.
 */
class NetHeaderFilter(val url: String, val host: String, val path: String, val method: String)
