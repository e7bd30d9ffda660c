/*
 * Sends tracking events to a remote log store over HTTP without blocking the caller. The
 * JSONObject entry reads and strips two optional marker keys that carry a topic and a source,
 * serializes what is left, and hands the string plus markers to the string entry. That entry
 * launches a coroutine on the IO dispatcher that posts the event, wrapped under the key "json" by
 * AliYunDataBuilder with the topic and source applied, as a Gson-serialized body.
 */
package com.daltato.pointer.net.repository

import com.google.gson.reflect.TypeToken
import com.daltato.net.utils.RequestUtils
import com.daltato.pointer.ali.AliYunDataBuilder
import com.daltato.utils.lang.json.GsonUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class CommitPointerRepository {

    fun commit(data: JSONObject) {
        try {
            val fileTopic: String? =
                if (data.has("aliyun_point__topic__")) data.getString("aliyun_point__topic__")
                    .toString() else null
            val fileSource: String? =
                if (data.has("aliyun_point__source__")) data.getString("aliyun_point__source__") else null
            // Markers are removed only when non-empty, so an empty marker stays in the sent
            // payload and is still passed on as an empty string.
            if (!fileTopic.isNullOrEmpty())
                data.remove("aliyun_point__topic__")//移除新来来源为了设置Topic的标识字段
            if (!fileSource.isNullOrEmpty())
                data.remove("aliyun_point__source__")//移除新来来源为了设置Source的标识字段
            // The string is taken after the markers are removed, so they never appear inside the
            // "json" property.
            val sendData = data.toString()
            commit(sendData, fileTopic, fileSource)
        } catch (e: Exception) {
            // On any exception while reading the markers the event is dropped after the trace is
            // printed, and nothing is sent.
            e.printStackTrace()
        }
    }

    /**
     * Returns as soon as the coroutine is launched; the POST's result is never returned to the
     * caller.
     */
    fun commit(data: String, topicValue: String? = null, sourceValue: String? = null) {

        // 不阻塞，使用异步请求
        GlobalScope.launch(Dispatchers.IO) {
            postCommit(data, topicValue, sourceValue)
        }
    }

    private suspend fun getCommit(data: String) =
        RequestUtils.doGet<String>(
            url = com.jz.basic.network.ApiManager.mapUrl("https://log-project.example/logstores/app-sensors-event/track?APIVersion=0.6.0"),
            params = mapOf("json" to data),
            objType = object : TypeToken<String>() {}.type
        )

    /**
     * Topic and source are applied after the "json" property is added, and both may be null when
     * the caller gave none.
     */
    private suspend fun postCommit(data: String, topicValue: String?, sourceValue: String?) =
        RequestUtils.doPostJson<String>(
            url = com.jz.basic.network.ApiManager.mapUrl("https://log-project.example/logstores/app-datacenter-event/track"),
            headers = mapOf(
                "x-log-apiversion" to "0.6.0",
                "x-log-bodyrawsize" to "1234"
            ), data = AliYunDataBuilder().addProperties(
                "json", data
            ).fromSetting(topicValue, sourceValue).build().run { GsonUtil.toJson(this) },
            objType = object : TypeToken<String>() {}.type
        )


}
