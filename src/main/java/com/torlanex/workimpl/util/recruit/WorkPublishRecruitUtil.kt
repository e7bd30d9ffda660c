package com.torlanex.workimpl.util.recruit

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.jz.basic.BasicRuntime
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.popup.OnViewClickListenerForPopup
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.keel.model.dto.setupconfig.PublishCountOfDay
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.WebLauncher
import com.jz.scaffold.onClick
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.CachePublishRecruitInfoBean
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitGuideTextBean
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.repo.WorkTypeService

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

    // ---- the publishing forms (architecture and enterprise forms, their modify page, the label dialog)

    private const val STORE = "store_publish_recruitment"
    private const val KEY_CACHE = "key_cache_publish_recruit_info_"
    private const val RESULT_PAGE = "com.torlanex.workimpl.ui.publishrecruit.activity.ArchitectureRecruitResultActivity"

    private fun cacheKey() = KEY_CACHE + UserManager.getUserId()

    /** Keeps the architecture form left unfinished (work types, place, detail, full-/part-time). */
    @JvmStatic
    fun cachePublishRecruitInfo(level3List: List<WorkTypeDto>, level2List: List<WorkTypeDto>, address: RxBusAddressBean?, detail: String?, jobType: String?) =
        cachePublishRecruitInfo(level3List, level2List, address, detail, null, null, jobType)

    /** Keeps the enterprise form left unfinished (also its title and enterprise zone). */
    @JvmStatic
    fun cachePublishRecruitInfo(
        level3List: List<WorkTypeDto>, level2List: List<WorkTypeDto>, address: RxBusAddressBean?, detail: String?,
        title: String?, specialId: Int?, jobType: String?,
    ) {
        val bean = CachePublishRecruitInfoBean(level2List, level3List, address, detail, title, specialId, jobType)
        DataStoreProxy.instance().putValue(cacheKey(), Gson().toJson(bean), STORE)
    }

    /** Drops the kept form (published, or turned into the backend's draft). */
    @JvmStatic
    fun removeCachePublishRecruitInfo() {
        DataStoreProxy.instance().putValue(cacheKey(), "", STORE)
    }

    /** With a kept form, asks whether to go on with it; "继续编辑" hands it to [onContinue], "重新发布" drops it. */
    @JvmStatic
    fun checkCachePublishRecruitInfo(activity: Activity, onContinue: (CachePublishRecruitInfoBean) -> Unit) {
        val json = DataStoreProxy.instance().getValue(cacheKey(), "", STORE).ifBlank { return }
        val cache = runCatching { Gson().fromJson(json, CachePublishRecruitInfoBean::class.java) }.getOrNull() ?: return
        SimpleActionDialog.Builder(activity)
            .setContent("检测到您有编辑后未发布的招工信息，是否继续上次的编辑？")
            .setNegativeButtonText("重新发布")
            .setPositiveButtonText("继续编辑")
            .setOnNegativeClickListener { env, _ ->
                removeCachePublishRecruitInfo()
                env.dismiss()
            }
            .setOnPositiveClickListener { env, _ ->
                env.dismiss()
                onContinue(cache)
            }
            .build()
            .show()
    }

    /** The modify page's title by the recruitment's full-time (1) or part-time (2) kind. */
    @JvmStatic
    fun getModifyRecruitTitle(employmentType: Int?): String = when (employmentType) {
        1, 2 -> "修改招聘岗位"
        else -> "修改岗位"
    }

    /** Opens the address page; the place picked comes back to the form through RxBus. */
    @JvmStatic
    fun skipNewAddressSelectActivity(address: RxBusAddressBean?) {
        ARouter.getInstance().build(CommonARouterNavigationUtils.PATH_NEW_ADDRESS_SELECT)
            .withSerializable(CommonARouterNavigationUtils.EXTRA_CITY_DATA, address)
            .withBoolean("from_publish", true)
            .navigation()
    }

    /** The publish result page for [result] (by class name: it is the publishing part's page). */
    @JvmStatic
    fun skipForPublishRecruitmentFinish(result: PublishRecruitmentResult?) {
        val context = com.jz.common.ActivityStackManager.getTopActivity() ?: BasicRuntime.application()
        val intent = Intent().setComponent(ComponentName(context.packageName, RESULT_PAGE)).putExtra("data", result)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    /** Reports a publication's outcome (its page of origin and form are on [result]). */
    @JvmStatic
    fun publishRecruitmentMark(result: PublishRecruitmentResult, success: Boolean) {
        AppMarKEventUtil.initialize().publishRecruitmentInfoResult(
            result.from, (result.work_info?.id ?: 0).toLong(), MarkCompatUtil.getMarKatPage(), success, "publish", "ab_test_type=${result.abTestType}"
        )
    }

    /** The line under the form: keeping the publishing rules, with the rules' page behind its link. */
    @JvmStatic
    fun setPublishRecruitmentRule(activity: Activity?, textView: TextView) {
        val context = activity ?: textView.context
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = SpannedString(SpannableStringBuilder().apply {
            append("发布招工即表示遵守")
            append("《吉工家岗位发布规则》".onClick(ContextCompat.getColor(context, R.color.scaffold_primary)) {
                WebLauncher.launchPublishRecruitmentRule(context)
            })
            append("，如果违反规则可能导致你的账号异常")
        })
    }

    /** Code 4001: a recruitment like this one is already published; the user may look at theirs. */
    @JvmStatic
    fun showSimilarityDialog(activity: Activity?) {
        activity ?: return
        SimpleActionDialog.Builder(activity)
            .setContent("您已发布过相似的招工信息，请勿重复发布")
            .setNegativeButtonText("我知道了")
            .setPositiveButtonText("查看我的招工")
            .setOnNegativeClickListener { env, _ -> env.dismiss() }
            .setOnPositiveClickListener { env, _ ->
                env.dismiss()
                WorkARouteNavigationUtil.navigationMyRecruit()
            }
            .build()
            .show()
    }

    /** Leaving a changed form: "继续发布" runs [onPublish], "狠心离开" closes the page. */
    @JvmStatic
    fun showDetentionDialog(activity: Activity, onPublish: () -> Unit) {
        SimpleActionDialog.Builder(activity)
            .setContent("信息还未发布，确定要离开吗？发布后最快5分钟就能招到靠谱牛人！")
            .setNegativeButtonText("狠心离开")
            .setPositiveButtonText("继续发布")
            .setOnNegativeClickListener { env, _ ->
                env.dismiss()
                activity.finish()
            }
            .setOnPositiveClickListener { env, _ ->
                env.dismiss()
                onPublish()
            }
            .build()
            .show()
    }

    /** Over the day's publishing count: the dialog's buttons go to [listener] (its end button publishes anyway). */
    @JvmStatic
    fun showPublishLimitDialog(activity: Activity?, publishCountOfDay: PublishCountOfDay?, listener: OnViewClickListenerForPopup) {
        activity ?: return
        TextContentDoubleUnfilledBtWctDialog.Builder({ TextContentDoubleUnfilledBtWctDialog(activity) })
            .setTitleText("温馨提示")
            .setContentText("您今天已发布${publishCountOfDay?.count ?: 0}条招工信息，超出每日${publishCountOfDay?.limit_count ?: 0}条免费发布，继续发布每条需${publishCountOfDay?.amount ?: 0}个工豆")
            .setBottomStartBtText("取消")
            .setBottomEndBtText("继续发布")
            .setOnDialogViewClickListener { popup, view ->
                (popup as? TextContentDoubleUnfilledBtWctDialog)?.dismiss()
                listener.onViewClick(popup, view)
            }
            .build()
            .show()
    }

    /** The enterprise form's tip from the backend's figures (validity, workers to chat with, beans, VIP quotas). */
    @JvmStatic
    fun getRecruitGuideText(bean: EnterpriseRecruitGuideTextBean): String = listOfNotNull(
        bean.jobValidity?.let { "岗位有效期${it}天" },
        bean.singleJobContactWorkerNum?.let { "单个岗位可沟通${it}位牛人" },
        bean.singleJobExpendBeanNum?.let { "发布消耗${it}个工豆" },
        bean.vipCanContactWorkerNum?.let { "会员可沟通${it}位牛人" },
        bean.vipCanPubJobNumMax?.let { "会员可发布${bean.vipCanPubJobNumMin ?: it}-${it}个岗位" },
    ).joinToString("，")

    /** The level-2 work types [list] that have labels to choose in the tree. */
    @JvmStatic
    fun filterHaveTagTypeWorkList(list: List<WorkTypeDto>?): List<WorkTypeDto> {
        val service = WorkTypeService(BasicRuntime.application())
        return list.orEmpty().filter { service.queryHasLabel(it.id) }
    }

    /** One entry per level-2 work type with the level-3 ones chosen under it (tag_ids). */
    @JvmStatic
    fun generateWorkTypeProperties(level2List: List<WorkTypeDto>?, level3List: List<WorkTypeDto>?): MutableList<WorkTypeProperties> =
        level2List.orEmpty().filter { it.id != null }.mapTo(mutableListOf()) { level2 ->
            WorkTypeProperties().apply {
                work_type_id = level2.id!!.toInt()
                tag_ids = level3List.orEmpty().filter { it.pid == level2.id && it.id != null }.map { it.id!!.toInt() }
            }
        }

    /**
     * Whether the published recruitment goes on to the label page: some level-2 work type has
     * labels. A recruitment without labels yet gets their frame (level-2 with its level-3 ids);
     * [isModify]: an edited one keeps what it has.
     */
    @JvmStatic
    @JvmOverloads
    fun getWorkTypeLabel(result: PublishRecruitmentResult?, level2List: List<WorkTypeDto>?, level3List: List<WorkTypeDto>?, isModify: Boolean = false): Boolean {
        val tagged = filterHaveTagTypeWorkList(level2List)
        if (tagged.isEmpty()) return false
        val info = result?.work_info ?: return false
        if (!isModify || info.work_type_properties.isNullOrBlank()) {
            val old = parseProperties(info.work_type_properties).associateBy { it.work_type_id }
            info.work_type_properties = Gson().toJson(generateWorkTypeProperties(tagged, level3List).map { p ->
                p.apply { old[work_type_id]?.let { properties = it.properties } }
            })
        }
        return true
    }

    /** The recruitment's labels follow a changed level-3 choice: each level-2 entry takes the level-3 ids now under it. */
    @JvmStatic
    fun dealLevel3WorkTypeLabel(result: PublishRecruitmentResult?, level2List: List<WorkTypeDto>?, level3List: List<WorkTypeDto>?) {
        val info = result?.work_info ?: return
        val list = parseProperties(info.work_type_properties).ifEmpty { return }
        list.forEach { p -> p.tag_ids = level3List.orEmpty().filter { it.pid?.toInt() == p.work_type_id && it.id != null }.map { it.id!!.toInt() } }
        info.work_type_properties = Gson().toJson(list)
    }

    /** The label entries (JSON) of level-2 work types still chosen; "" when none is left. */
    @JvmStatic
    fun filterInConformityLabel(level2List: List<WorkTypeDto>?, workTypeProperties: String?): String {
        val ids = level2List.orEmpty().mapNotNull { it.id?.toInt() }.toSet()
        val kept = parseProperties(workTypeProperties).filter { it.work_type_id in ids }
        return if (kept.isEmpty()) "" else Gson().toJson(kept)
    }

    private fun parseProperties(json: String?): List<WorkTypeProperties> =
        if (json.isNullOrBlank()) emptyList() else runCatching { JsonProxy.instance().jsonToList(json, WorkTypeProperties::class.java).toList() }.getOrDefault(emptyList())

    /** Whether two choices hold the same work types (by id, order aside). */
    @JvmStatic
    fun workTypeIsSame(old: List<WorkTypeDto>?, new: List<WorkTypeDto>?): Boolean =
        old.orEmpty().map { it.id }.toSet() == new.orEmpty().map { it.id }.toSet()

    /** Whether two places are the same (codes, address and coordinates). */
    @JvmStatic
    fun addressIsSame(old: RxBusAddressBean?, new: RxBusAddressBean?): Boolean {
        if (old == null || new == null) return old == null && new == null
        return TextUtils.equals(old.provinceCode, new.provinceCode) && TextUtils.equals(old.cityCode, new.cityCode) &&
            TextUtils.equals(old.adCode, new.adCode) && TextUtils.equals(old.snippet, new.snippet) &&
            old.latitude == new.latitude && old.longitude == new.longitude
    }

    /** Whether two label choices are the same (per level-2 work type: level-3 ids and each label's options and note). */
    @JvmStatic
    fun workTypePropertiesIsSame(old: List<WorkTypeProperties>?, new: List<WorkTypeProperties>?): Boolean {
        fun key(list: List<WorkTypeProperties>?) = list.orEmpty().associate { p ->
            p.work_type_id to (p.tag_ids.orEmpty().toSet() to p.properties.orEmpty().associate { it.type_id to (it.property_ids.orEmpty().toSet() to it.note.orEmpty()) })
        }
        return key(old) == key(new)
    }

    /**
     * What was typed into [label]'s input: the input option's text, or a custom work date/time as
     * its note ("start-end"); "" when nothing. A custom date/time chosen without both ends is refused.
     */
    @JvmStatic
    fun getInputLabel(label: WorkLabelsBean): String {
        val custom = label.list.firstOrNull { it.isCheck && it.isWorkDateOrWorkTimeCustom }
        if (custom != null) {
            if (custom.startWorkDateOrTime <= 0 && custom.endWorkDateOrTime <= 0 || custom.endWorkDateOrTime <= 0) {
                throw BusinessException(0, "请选择${label.labelName}的开始和结束")
            }
            return custom.workDateOrTimeNote
        }
        return label.list.firstOrNull { it.isEdit }?.name?.trim().orEmpty()
    }

    /**
     * Whether the label dialog's choice can be taken ([isCheckMustOptional]: the labels that must be
     * chosen are); a missing or wrongly typed one is told in a toast.
     */
    @JvmStatic
    fun checkFillData(labels: List<WorkLabelsBean>, isCheckMustOptional: Boolean): Boolean {
        val message = labels.firstNotNullOfOrNull { label ->
            val chosen = label.list.firstOrNull { it.isCheck && !it.isEdit }
            val input = try {
                getInputLabel(label)
            } catch (e: BusinessException) {
                return@firstNotNullOfOrNull e.msg
            }
            when {
                isCheckMustOptional && label.must_optional == 1 && chosen == null && input.isEmpty() -> "请选择${label.labelName}"
                isCheckMustOptional && label.must_optional == 1 && chosen != null && label.haveInputBox() && chosen.name != "面议" && input.isEmpty() -> "请输入${label.labelName}"
                else -> null
            }
        } ?: return true
        JgjCommonToast.instance().showShortToast(BasicRuntime.application(), message, -2)
        return false
    }
}
