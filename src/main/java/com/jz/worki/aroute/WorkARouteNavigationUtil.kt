package com.jz.worki.aroute

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.common.AppGlobal
import java.io.Serializable

/**
 * Opens the work module's pages for the other modules, by route: each page carries
 * `@Route(path = WorkARouteNavigationUtil.PATH_…)` and reads the extras named here.
 */
object WorkARouteNavigationUtil {

    const val PATH_WORK_DETAIL = "/work_impl/ui/work_detail/work_detail_activity"
    const val PATH_PUBLISH_RECRUITMENT = "/work_impl/ui/publish_recruit/publish_recruitment_activity"
    const val PATH_MY_RECRUIT = "/work_impl/ui/my_recruit_activity"
    const val PATH_SUBSCRIBE_WORK_TYPE = "/work_impl/subscribe_work_type"
    const val PATH_SUBSCRIBE_WORK_LIST = "/subscribe/job/list"
    const val PATH_PUBLISH_WORKER_CARD_A = "/work_impl/find_work_card"
    const val PATH_PUBLISH_WORKER_CARD_B = "/work_impl/find_work_card_b"
    const val PATH_PUBLISH_WORKER_CARD_LABEL = "/work_impl/find_work_card_label"
    const val PATH_HIGH_QUALITY_WORKER = "/work_impl/high_quality_worker"
    const val PATH_CALL_ME_RECORD = "/work_impl/call_me_record"
    const val PATH_CONTACT_RECORD = "/work_impl/contact_record"
    const val PATH_RESUME_FILTER = "/work_impl/resume_filter"

    /** The recruitment's detail; tabType is the list it was opened from, isAutoCall dials at once. */
    @JvmStatic
    fun navigationWorkDetailActivity(activity: Activity, pid: String, tabType: Int = 0, isAutoCall: Boolean = false) {
        workDetail(pid, tabType, isAutoCall).navigation(activity)
    }

    @JvmStatic
    fun navigationWorkDetailActivity(fragment: Fragment, pid: String, tabType: Int = 0, isAutoCall: Boolean = false) {
        workDetail(pid, tabType, isAutoCall).navigation(fragment.requireActivity())
    }

    private fun workDetail(pid: String, tabType: Int, isAutoCall: Boolean) =
        ARouter.getInstance().build(PATH_WORK_DETAIL)
            .withString("pid", pid)
            .withInt("from_page_type", tabType)
            .withBoolean("detail_call_phone", isAutoCall)

    /** Publishing a recruitment (pid: a saved one waiting to be published). */
    @JvmStatic
    fun navigationPublishRecruitmentActivity(type: Int = 0, from: Int = 0, extraString: String? = null, pid: Number? = null) {
        ARouter.getInstance().build(PATH_PUBLISH_RECRUITMENT)
            .withInt("type", type)
            .withInt("from", from)
            .withString("extra_string", extraString)
            .withLong("pid", pid?.toLong() ?: 0L)
            .navigation()
    }

    /** The user's recruitments; selectEntry is the status tab to show (-1: the page's own choice). */
    @JvmStatic
    fun navigationMyRecruit(
        isPublishSuccess: Boolean = false,
        isFromEnterprise: Boolean = false,
        precinctCate: String? = null,
        selectEntry: Int = -1,
        isFromAi: Boolean = false,
        workTypeClassify: String = "",
    ) {
        ARouter.getInstance().build(PATH_MY_RECRUIT)
            .withBoolean("is_publish_success", isPublishSuccess)
            .withBoolean("key_from_enterprise", isFromEnterprise)
            .withString("key_from_enterprise_precinct_cate", precinctCate)
            .withInt("anchor_status", selectEntry)
            .withBoolean("is_from_ai", isFromAi)
            .withString("work_type_classify", workTypeClassify)
            .navigation()
    }

    /** The user's published recruitments, with the recruitment just changed (bean_object). */
    @JvmStatic
    fun navigationMyPublishRecruitActivity(myRecruitmentInfo: Serializable? = null, tabPosition: Int = -1) {
        ARouter.getInstance().build(PATH_MY_RECRUIT)
            .withSerializable("bean_object", myRecruitmentInfo)
            .withInt("anchor_status", tabPosition)
            .navigation()
    }

    /** Publishing a recruitment in the enterprise zone. */
    @JvmStatic
    fun navigationEnterPriseRecruit(isEnterPriseType: Int, specialId: Int, pageNumber: Int = 0) {
        ARouter.getInstance().build(PATH_PUBLISH_RECRUITMENT)
            .withInt("is_enterprise_type", isEnterPriseType)
            .withInt("special_id", specialId)
            .withInt("from", pageNumber)
            .navigation()
    }

    /** Subscribing to work types (keyWord: a search word to start with). */
    @JvmStatic
    fun navigationSubscribeWorkType(keyWord: String) {
        ARouter.getInstance().build(PATH_SUBSCRIBE_WORK_TYPE).withString("key_word", keyWord).navigation()
    }

    /** The recruitments of the user's subscribed work types. */
    @JvmStatic
    fun navigationSubscribeWorkList() {
        ARouter.getInstance().build(PATH_SUBSCRIBE_WORK_LIST).navigation()
    }

    @JvmStatic
    fun navigationPublishWorkerCardA(activity: Activity, isBack: Int = 0, from: Int = 0) {
        ARouter.getInstance().build(PATH_PUBLISH_WORKER_CARD_A).withInt("is_back", isBack).withInt("from", from).navigation(activity)
    }

    @JvmStatic
    fun navigationPublishWorkerCardB(activity: Activity, isBack: Int = 0, from: Int = 0) {
        ARouter.getInstance().build(PATH_PUBLISH_WORKER_CARD_B).withInt("is_back", isBack).withInt("from", from).navigation(activity)
    }

    @JvmStatic
    fun navigationPublishWorkerCardLabel(activity: Activity, isBack: Int = 0) {
        ARouter.getInstance().build(PATH_PUBLISH_WORKER_CARD_LABEL).withInt("is_back", isBack).navigation(activity)
    }

    /** Workers fitting a recruitment (workTypes and location: comma lists of ids and city codes). */
    @JvmStatic
    fun navigationHighQualityWorker(pid: String, isEnterprise: Boolean, workTypes: String?, location: String?) {
        ARouter.getInstance().build(PATH_HIGH_QUALITY_WORKER)
            .withString("pid", pid)
            .withBoolean("isEnterprise", isEnterprise)
            .withString("workTypes", workTypes)
            .withString("cityCodes", location)
            .navigation()
    }

    /** Who called about the recruitment pid. */
    @JvmStatic
    fun navigationCallMeRecordActivity(pid: Int, proTitle: String?) {
        ARouter.getInstance().build(PATH_CALL_ME_RECORD).withInt("pid", pid).withString("title", proTitle).navigation()
    }

    /** The user's contact records. */
    @JvmStatic
    fun navigationContactRecordActivity(fromMine: Boolean = false) {
        ARouter.getInstance().build(PATH_CONTACT_RECORD).withBoolean("isMineFragment", fromMine).navigation()
    }

    /** The intent of the resume filter page of the find-worker list, for a result launcher. */
    @JvmStatic
    fun withFindWorkerEmptyPageFilter(cityCode: String?): Intent {
        val postcard = ARouter.getInstance().build(PATH_RESUME_FILTER).withString("city_code", cityCode)
        return intentOf(AppGlobal.getInstance().application, postcard)
    }

    private fun intentOf(context: Context, postcard: Postcard): Intent {
        val intent = Intent().putExtras(postcard.extras)
        try {
            LogisticsCenter.completion(postcard)
            intent.setClass(context, postcard.destination)
        } catch (e: NoRouteFoundException) {
            // the page is not in the program: the intent names no page
        }
        return intent
    }
}
