package com.torlanex.workimpl.ui.cityselector

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.result.ARouterActivityResultApi
import com.jz.common.city.bean.CityDataBean

/**
 * Opens the city selector page (CitySelectorActivity) in the mode of the page asking
 * ("citySelectorType"), with the codes chosen before, and hands its result (the picked cities
 * under "cityDataList", the first under "cityData") to the caller.
 */
object CitySelectorHelper {
    private const val PAGE = "com.torlanex.workimpl.ui.cityselector.CitySelectorActivity"

    /** The find-worker filters: several cities, or one in [singleMode]. */
    fun openPageFromFindWorker(activity: Activity?, selectedCityCodes: List<String>?, callback: (ActivityResult) -> Unit) =
        openPageFromFindWorker(activity, false, selectedCityCodes, callback)

    fun openPageFromFindWorker(activity: Activity?, singleMode: Boolean, selectedCityCodes: List<String>?, callback: (ActivityResult) -> Unit) =
        open(activity, "findWorker", singleMode, selectedCityCodes, callback = callback)

    /** The find-work filters: several places down to districts. */
    fun openPageFromFindWork(activity: Activity?, selectedCityCodes: List<String>?, callback: (ActivityResult) -> Unit) =
        open(activity, "findWork", false, selectedCityCodes, callback = callback)

    /** The search page: one place at any level ("0" the whole country); the page's search mode sets no limit of its own. */
    fun openPageSearchWork(context: Activity?, unlimitedSelection: Boolean, selectedCityDataList: List<String>?, callback: (ActivityResult) -> Unit) =
        open(context, "searchWork", true, selectedCityDataList, callback = callback)

    /**
     * A page of its own ([from] the selector type, e.g. "newUserExpectedCity"; [sourceType] the
     * caller's source, the page's "from"); the selector page has no long-click or tab variant.
     */
    fun openPage(
        activity: Activity?,
        isLongClick: Boolean,
        isShowTab: Boolean,
        sourceType: Int,
        from: String,
        chooseCityCode: List<String?>?,
        callback: (ActivityResult) -> Unit,
    ) = open(activity, from, false, chooseCityCode?.filterNotNull(), extras = { putExtra("from", sourceType) }, callback = callback)

    /** The picked places' names for a filter's title: "" for none, else the names joined with "、". */
    fun formatCityName(cityDataList: List<CityDataBean>?): String =
        cityDataList.orEmpty().joinToString("、") { it.name }

    /** As [formatCityName], for the find-work filters. */
    fun formatCityNameForFindWork(cityDataList: List<CityDataBean>?): String = formatCityName(cityDataList)

    private fun open(
        activity: Activity?,
        type: String,
        singleMode: Boolean,
        codes: List<String>?,
        extras: Intent.() -> Unit = {},
        callback: (ActivityResult) -> Unit,
    ) {
        activity ?: return
        val intent = Intent().setClassName(activity, PAGE)
            .putExtra("citySelectorType", type)
            .putExtra("singleMode", singleMode)
            .putExtra("selectedCityCodeList", ArrayList(codes.orEmpty()))
            .apply(extras)
        if (activity is FragmentActivity) {
            ARouterActivityResultApi.registerForActivityResult(activity, intent) { callback(it) }
        } else {
            activity.startActivity(intent)
        }
    }
}
