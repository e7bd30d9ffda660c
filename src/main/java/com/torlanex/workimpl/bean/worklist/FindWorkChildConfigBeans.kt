package com.torlanex.workimpl.bean.worklist

import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import java.io.Serializable

/** An entry of the list head's porcelain area (瓷片区): who sees it (0 everyone, 1 worker, 2 recruiter); the answer carries them in configList. */
class PorcelainAreaConfigBean : Serializable {
    var name: String? = null
    var icon: String? = null
    var showIdentity: Int? = null
    var jumpConfig: JumpConfigBean? = null
    var configList: List<PorcelainAreaConfigBean>? = null
}

/** The backend's tip banner settings for the find-work list. */
class StreamerConfigBean : Serializable

/** What a voice search filled in: the city picked from the recognized ones and the work types. */
class VoiceRecognizeData(val cityData: CityDataBean?, val workTypeList: List<WorkTypeDto>) : Serializable
