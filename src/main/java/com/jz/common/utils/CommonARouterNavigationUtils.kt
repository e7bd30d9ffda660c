package com.jz.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.common.AppGlobal
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.bean.CityDataBean
import com.jz.scaffold.extension.navigation
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper

/**
 * Opens the app's main page on one of its tabs (AppMainActivity.EXTRA_TAB with a TAB_ key). The
 * main page is single-task: an open main page comes to the front and switches tab
 * (onNewIntent). When the main page has an ARouter route, the route is used; else an intent.
 */
object CommonARouterNavigationUtils {

    /** Opens the main page on [tab] (a TAB_ key); "" keeps the tab it is on (or its first). */
    @JvmStatic
    @JvmOverloads
    fun openAppMainPage(tab: String? = "") {
        val context: Context = AppGlobal.getInstance().topActivityOfStack ?: AppGlobal.getInstance().application
        val route = AppMainActivity::class.java.getAnnotation(Route::class.java)?.path
        if (route != null) {
            val postcard = ARouter.getInstance().build(route)
            if (!tab.isNullOrEmpty()) postcard.withString(AppMainActivity.EXTRA_TAB, tab)
            postcard.navigation(context)
            return
        }
        val intent = Intent(context, AppMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (!tab.isNullOrEmpty()) intent.putExtra(AppMainActivity.EXTRA_TAB, tab)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The main page on the find-work tab (workers' job list). */
    @JvmStatic
    fun openAppMainPageToFindWork() = openAppMainPage(AppMainActivity.TAB_FIND_WORK)

    /** The main page on the find-worker tab (recruiters' worker list). */
    @JvmStatic
    fun openAppMainPageToFindWorker() = openAppMainPage(AppMainActivity.TAB_FIND_WORKER)

    /** The main page on the record-account tab. */
    @JvmStatic
    fun openAppMainPageToRecordAccount() = openAppMainPage(AppMainActivity.TAB_RECORD_ACCOUNT)

    /** The address page's route: it takes and answers a [RxBusAddressBean] as [EXTRA_CITY_DATA]. */
    const val PATH_NEW_ADDRESS_SELECT = "/common/address/new_select"
    const val EXTRA_CITY_DATA = "city_data"

    /**
     * Opens the address page (a place by search, WorkSearchAddressActivity) seeded with [address];
     * the place picked comes back to [onSelected].
     */
    @JvmStatic
    fun openNewAddressSelectPage(activity: Activity, address: RxBusAddressBean?, onSelected: (RxBusAddressBean) -> Unit) {
        ARouter.getInstance().build(PATH_NEW_ADDRESS_SELECT).withSerializable(EXTRA_CITY_DATA, address)
            .navigation(activity) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    (result.data?.getSerializableExtra(EXTRA_CITY_DATA) as? RxBusAddressBean)?.let(onSelected)
                }
            }
    }

    /**
     * The work-address manager's add and edit: the city selector page picks one place (any level),
     * seeded with [address]'s district; the place comes back to [onSelected] as an address.
     */
    @JvmStatic
    fun showCitySelectorDialog(activity: Activity, address: RxBusAddressBean?, onSelected: (RxBusAddressBean) -> Unit) =
        CitySelectorHelper.openPageSearchWork(activity, false, listOfNotNull(address?.adCode)) { result ->
            val city = result.data?.getSerializableExtra("cityData") as? CityDataBean
            if (result.resultCode == Activity.RESULT_OK && city != null) {
                onSelected(RxBusAddressBean(adName = city.name, adCode = city.code, snippet = city.poiName ?: city.name,
                    latitude = city.latitude?.toDoubleOrNull() ?: 0.0, longitude = city.longitude?.toDoubleOrNull() ?: 0.0))
            }
        }

    /**
     * The address page for [launcher]'s result (the answer's [EXTRA_CITY_DATA]), seeded with
     * [address]; the publishing page's two switches ride along as extras.
     */
    @JvmStatic
    fun launchAddressSelectPage(
        activity: Activity, launcher: ActivityResultLauncher<Intent>, address: RxBusAddressBean?,
        fromPublish: Boolean, needDetail: Boolean
    ) {
        val postcard = ARouter.getInstance().build(PATH_NEW_ADDRESS_SELECT).withSerializable(EXTRA_CITY_DATA, address)
            .withBoolean("from_publish", fromPublish).withBoolean("need_detail", needDetail)
        try {
            LogisticsCenter.completion(postcard)
        } catch (e: NoRouteFoundException) {
            return
        }
        launcher.launch(Intent(activity, postcard.destination).putExtras(postcard.extras))
    }

    /** The map page's route: a project's place ([longitude], [latitude]) and its address. */
    const val PATH_PROJECT_MAP = "/common/map/project"

    /** Opens the map page on a project's place; no page holds the route yet, so nothing opens. */
    @JvmStatic
    fun navigationToProjectMap(longitude: Double, latitude: Double, address: String?, showNavigation: Boolean) {
        ARouter.getInstance().build(PATH_PROJECT_MAP).withDouble("longitude", longitude).withDouble("latitude", latitude)
            .withString("address", address).withBoolean("show_navigation", showNavigation)
            .navigation(AppGlobal.getInstance().topActivityOfStack ?: AppGlobal.getInstance().application)
    }
}
