/*
 * Builds an event's parameter map by chained calls: each one writes one key into the shared params
 * map and returns this configurator, so a later call for the same key overwrites the earlier one.
 */
package com.jz.common.meerkat

import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap

/**
 * Fills the usual parameters of an event (user, page, block, title, seat, info id) into [params].
 */
class MeerkatParamConfigurator(val params: MeerkatMap = MeerkatMap()) {
    fun userId() = apply { params["user_id"] = AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId) }
    fun page() = apply { params["page"] = MarkCompatUtil.getMarKatPage() }
    /**
     * Null becomes an empty string here, whereas infoId and put pass null through as given.
     */
    fun page(page: String?) = apply { params["page"] = page ?: "" }
    fun block(block: String?) = apply { params["block"] = block ?: "" }
    fun title(title: String?) = apply { params["title"] = title ?: "" }
    fun seat(seat: Int) = apply { params["seat"] = seat }
    fun infoId(id: Any?) = apply { params["info_id"] = id }
    fun put(key: String, value: Any?) = apply { params[key] = value }
}
