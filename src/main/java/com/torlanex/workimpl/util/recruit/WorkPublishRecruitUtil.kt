package com.torlanex.workimpl.util.recruit

import com.jz.common.bean.RxBusAddressBean
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonLocationInfo
import com.jz.worki.aroute.WorkARouteNavigationUtil

/**
 * Publishing a recruitment: opening the publish page and reporting what came of a publication.
 */
object WorkPublishRecruitUtil {

    /** Opens the publish page (type 1: a recruitment, from: the page it came from). */
    @JvmStatic
    @JvmOverloads
    fun navigationPublishRecruitment(type: Int, from: Int, extraString: String? = null) {
        WorkARouteNavigationUtil.navigationPublishRecruitmentActivity(type, from, extraString)
    }

    /**
     * A page's "publish" button (scene: the page's code, eventSource: its path for the analytics):
     * reports the click and opens the publish page.
     */
    @JvmStatic
    @JvmOverloads
    fun navigationPublishRecruitmentJudgeMyRecruitNew(scene: Int, from: Int = 0, eventSource: String = "") {
        AppMarKEventUtil.initialize().clickRecritMainPublishBtn(eventSource.ifEmpty { MarkCompatUtil.getMarKatPage() })
        navigationPublishRecruitment(1, from)
    }

    /**
     * Reports the result of an action on one of the user's recruitments (functionAction: "refresh",
     * "edit" …; result: whether it went through).
     */
    @JvmStatic
    fun publishRecruitmentMarkForPid(pid: Number, from: Int, result: Boolean, functionAction: String, extra: String) {
        AppMarKEventUtil.initialize().publishRecruitmentInfoResult(
            from, pid.toLong(), MarkCompatUtil.getMarKatPage(), result, functionAction, extra
        )
    }

    /** The phone's located place as the address pages hand one on (district from the location's hometown). */
    @JvmStatic
    fun commonLocationInfoToRxBusAddress(location: CommonLocationInfo): RxBusAddressBean =
        RxBusAddressBean(
            location.provinceName, location.provinceCode, location.cityName, location.cityCode,
            location.hometownName, location.hometownCode, location.detailAddress, location.latitude, location.longitude,
        ).apply { street = location.street }
}
