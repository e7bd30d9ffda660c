/*
 * Handles the all-city response. Only a successful response with a non-empty list reaches
 * model.flushCityData. Failures and null or empty lists are dropped here with no further action.
 */
package com.torlanex.workimpl.ui.cityselector

import com.google.gson.JsonElement
import com.jz.scaffold.keel.bean.RespListPack
import com.jz.scaffold.keel.bean.RespRoot

internal class CitySelectorViewModelAllCityDataHandler(
    private val model: CitySelectorViewModel
) : (RespRoot<RespListPack<JsonElement>>) -> Unit {
    override fun invoke(it: RespRoot<RespListPack<JsonElement>>) {
        if (it.success()) {
            val dataList = it.data.list
            if (dataList.isNullOrEmpty().not()) {
                model.flushCityData(dataList!!)
            }
        }
    }
}
