/*
 * Reads two recommendation switches from DataStoreProxy, each defaulting to true, and combines
 * them into a hide decision.
 */
package com.jz.common.utils

import com.jz.basic.datastore.DataStoreProxy

/**
 * 推荐开关读取工具类：个人化推荐 + 内容推荐
 */
object RecommendSwitchHelper {

    /** 个人化推荐（默认true） */
    private const val KEY_PERSON_RECOMMEND = "pub_recommend"

    /** 内容推荐（默认true） */
    private const val KEY_CONTENT_RECOMMEND = "content_recommendation"


    /**
     * 返回个人化推荐开关值，默认true
     */
    @JvmStatic
    fun isPersonRecommendOn(): Boolean {
        // The cast throws ClassCastException if a non-Boolean value is stored under the key.
        return DataStoreProxy.instance().getValue(KEY_PERSON_RECOMMEND, true) as Boolean
    }

    /**
     * 返回内容推荐开关值，默认true
     */
    @JvmStatic
    fun isContentRecommendOn(): Boolean {
        return DataStoreProxy.instance().getValue(KEY_CONTENT_RECOMMEND, true) as Boolean
    }

    /**
     * 场景：用户关闭个人化推荐和内容推荐任一开关，均需隐藏推荐UI
     */
    @JvmStatic
    fun shouldHideRecommendUi(): Boolean {
        // Off/on, on/off or off/off gives true; only on/on gives false.
        return !(isPersonRecommendOn() && isContentRecommendOn())
    }
}
