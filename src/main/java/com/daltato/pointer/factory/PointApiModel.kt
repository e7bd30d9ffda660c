/*
 * Builds named analytics events from page-level UI actions and hands each one to the shared
 * pointer factory for submission. Most methods fill a JSONObject with snake_case keys and pass it
 * through setPointSubmit. setPointSubmit logs the payload, wraps it in an IPointer and commits it
 * through the Volcengine-only delegate. The popup methods choose between an exposure event and a
 * click event depending on whether a click value is present, so one call site can report both.
 * workerRefreshPointer skips setPointSubmit and commits fixed properties directly.
 */
package com.daltato.pointer.factory

import com.daltato.pointer.point.IPointer
import com.daltato.pointer.point.impl.IPointerImpl
import com.daltato.utils.log.LogUtil
import org.json.JSONObject

/**
 * 埋点设置
 */
class PointApiModel {

    /**
     * 显示置顶找零活设置
     */
    fun setTopRecruitment(json: JSONObject? = null) {
        setPointSubmit("topRecruitment", json)
    }

    /**
     * 找零活置顶弹框点击
     */
    fun setFindConvertibleTop(json: JSONObject? = null) {
        setPointSubmit("findConvertibleTop", json)
    }

    /**
     * 发布招零活用户弹窗
     */
    fun setReleaseRecruitmentUserPopupExposure(
        name: String? = null,
        pageName: String? = null,
        click: String? = null
    ) {
        val jsonObject = JSONObject().apply {
            // org.json's put with a null value removes the key instead of storing JSON null, so a
            // null name or pageName leaves that key out of the payload.
            put("name", name)
            put("page_name", pageName)
        }
        // A null, empty or whitespace-only click means the popup was only shown. Any other value,
        // such as "close", switches to the click event and adds it as the "click" property.
        if (click.isNullOrBlank()) {
            setPointSubmit(
                "releaseRecruitmentUserPopupExposure",
                jsonObject
            )
        } else {
            jsonObject.apply {
                put("click", click)
            }
            setPointSubmit(
                "releaseRecruitmentUserPopupClick",
                jsonObject
            )
        }
    }

    /**
     * 置顶用户弹窗
     */
    fun setTopUserPopupExposure(name: String? = null, pageName: String? = null, click: String? = null) {
        val jsonObject = JSONObject().apply {
            put("name", name)
            put("page_name", pageName)
        }
        if (click.isNullOrBlank()) {
            setPointSubmit("topUserPopupExposure", jsonObject)
        } else {
            jsonObject.apply {
                put("click", click)
            }
            setPointSubmit("topUserPopupClick", jsonObject)
        }
    }

    /**
     *  发布招零活
     */
    fun setReleaseRecruitment(json: JSONObject? = null) {
        setPointSubmit("releaseRecruitment", json)
    }

    /**
     * 找零活、招零活刷新的时候
     * 招零活刷新不是必传
     */
    fun setRecruitmentRefresh(
        consumptionPoints: String? = null,// 本次消耗积分
        source: String? = null,
        refreshResults: String? = null,// 刷新结果
        recruitmentRefresh: Boolean? = true// 招零活刷新
    ) {
        val jsonObject = JSONObject().apply {
            put("consumption_points", consumptionPoints)
            put("source", source)
            put("refresh_results", refreshResults)
        }
        // Only an explicit true picks the recruitment event; false and null both fall through to
        // "findRefresh".
        if (recruitmentRefresh == true) {
            setPointSubmit("recruitmentRefresh", jsonObject)
        } else {
            setPointSubmit("findRefresh", jsonObject)
        }
    }

    /**
     * 招零活刷新弹框
     */
    fun setRefreshRecruitmentUserPopupExposure(
        name: String? = null,
        pageName: String? = null,
        click: String? = ""
    ) {
        // The default click of "" is blank, so calling this without a click reports an exposure.
        val jsonObject = JSONObject().apply {
            put("name", name)
            put("page_name", pageName)
        }
        if (click.isNullOrBlank()) {
            setPointSubmit("refreshRecruitmentUserPopupExposure", jsonObject)
        } else {
            jsonObject.apply {
                put("click", click)
            }
            setPointSubmit("refreshRecruitmentUserPopupClick", jsonObject)
        }
    }


    /**
     * 招零活刷新
     * consumption_points 属性值：0
     * source 属性值：您还在招人吗？
     * refresh_results 属性值：成功
     */
    fun workerRefreshPointer() {
        // Commits straight to the Volcengine delegate without the Exposure log. consumption_points
        // is sent as the number 0 here, whereas setRecruitmentRefresh sends it as a string.
        PointerApiFactory.instance.apiFindVolcengine().autoCommit(
            IPointerImpl("recruitmentRefresh")
                .addProperties("consumption_points", 0)
                .addProperties("source", "您还在招人吗？")
                .addProperties("refresh_results", "成功")

        )
    }


    /**
     * 开始埋点
     */
    private fun setPointSubmit(eventName: String? = null, jsonData: JSONObject? = null) {
        // Every event routed through here is logged under the same "Exposure" tag, clicks
        // included. A null payload logs as null.
        LogUtil.d("Exposure", jsonData?.toString())
        val setPointer = object : IPointer {
            override fun eventName(): String? = eventName

            override fun properties(): JSONObject? = jsonData
        }
        // apiFindAll resolves to the same Volcengine-only delegate as apiFindVolcengine, so this
        // and the direct commits reach the same backend.
        PointerApiFactory.instance.apiFindAll().autoCommit(setPointer)
    }
}
