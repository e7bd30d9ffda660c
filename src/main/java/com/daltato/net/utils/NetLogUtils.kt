/*
 * Sends network debug output to LogUtil under fixed tags: request info and errors share one tag,
 * curl dumps and pointer logs each get their own, and header maps are flattened into a single
 * readable line.
 */
package com.daltato.net.utils

import com.daltato.utils.log.LogUtil

object NetLogUtils {
    private const val NET_TAG = "NetRequest"
    private const val CRUL_TAG = "CRUL"
    private const val CURL = "CURL"
    private const val POINTER_TAG = "Pointer"
    //阿里云日志接口
    internal const val POINTER_URL = "http://netlog.example/logstores"

    /**
     * 日志是否格式化
     */
    private const val IS_FORMAT_CONTENT = false

    /**
     * 打印网络请求信息
     */
    @JvmStatic
    fun printInfo(content: String) {
        LogUtil.d(NET_TAG, content)
    }

    fun printPointerLog(content: String) {
        LogUtil.d(POINTER_TAG, content)
    }

    /**
     * 打印网络CRUL调试信息
     */
    @JvmStatic
    fun printCrul(content: String) {
        LogUtil.d(CRUL_TAG, content)
    }

    @JvmStatic
    fun printError(content: String) {
        LogUtil.e(NET_TAG, content)
    }

    internal fun map2String(mapContent: Map<String, String>): String {
        // For {a=1, b=2} this yields "[\ta:1\tb:2\t]", and an empty map gives "[\t]".
        val printMap = StringBuilder("[\t")
        for ((key, value) in mapContent) {
            printMap.append(key).append(":").append(value).append("\t")
        }
        printMap.append("]")
        return printMap.toString()
    }

}
