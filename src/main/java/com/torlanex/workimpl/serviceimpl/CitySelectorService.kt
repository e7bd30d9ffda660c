package com.torlanex.workimpl.serviceimpl

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import com.jz.common.compat.service.ICitySelectorService
import com.torlanex.workimpl.ui.cityselector.CitySelectorActivity
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper

/**
 * The mine page's way into the worker card: the city selector page for the places the worker looks
 * for work in (its new-user expected-city mode), which goes on to the work types and publishes the
 * card; the picked places come back to [openCitySelectorPage]'s callback when the user leaves.
 */
class CitySelectorService : ICitySelectorService {

    override fun init(context: Context?) {}

    override fun openCitySelectorPage(activity: Activity, selectedCodes: List<String>?, callback: (ActivityResult) -> Unit) =
        CitySelectorHelper.openPage(activity, isLongClick = false, isShowTab = false, sourceType = FROM_MINE,
            from = CitySelectorActivity.CitySelectorType.NEW_USER_EXPECTED_CITY, chooseCityCode = selectedCodes, callback = callback)

    private companion object {
        /** The mine page, as the worker card's publish events name their source. */
        const val FROM_MINE = 5
    }
}
