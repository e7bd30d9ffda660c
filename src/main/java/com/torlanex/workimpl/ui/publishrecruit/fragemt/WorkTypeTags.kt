package com.torlanex.workimpl.ui.publishrecruit.fragemt

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po

/** The work type's label groups, read from the JSON the tree keeps (null when it holds none). */
internal val WorkTypeV2Po.tagList: List<WorkTypeTagDto?>?
    get() = tags?.takeIf { it.trim().startsWith("[") }
        ?.let { runCatching { Gson().fromJson<List<WorkTypeTagDto?>>(it, object : TypeToken<List<WorkTypeTagDto?>>() {}.type) }.getOrNull() }
