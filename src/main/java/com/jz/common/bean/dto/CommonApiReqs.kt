package com.jz.common.bean.dto

import com.google.gson.annotations.SerializedName

/** 场景屏蔽: asks whether a feature is blocked in a scene. */
class BlockBySceneReq(@SerializedName("scene") val scene: Int)

/** 完善信息引导: the scene and the chat partner the guide is asked for. */
class CompletionGuideReq(
    @SerializedName("scene") val scene: Int?,
    @SerializedName("be_uid") val beUid: Long?,
    @SerializedName("group_id") val groupId: Long?,
)

/** 完善信息引导: which guide to show (none: empty condition type), its texts and where its button leads. */
class InfoCompleteGuideResp(
    @SerializedName("condition_type") var conditionType: String? = null,
    @SerializedName("button_name") var buttonName: String? = null,
    @SerializedName("message") var message: String = "",
    @SerializedName("h5_url") var h5Url: String? = null,
    @SerializedName("wx_app_id") var wxAppId: String? = null,
    /** The mini program page. */
    @SerializedName("url") var url: String? = null,
)
