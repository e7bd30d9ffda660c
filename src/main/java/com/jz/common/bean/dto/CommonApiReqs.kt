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

class InfoCompleteGuideResp
