package com.torlanex.workimpl.util.recruit

import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.jz.worki.aroute.WorkARouteNavigationUtil

/**
 * Changing one of the user's published recruitments.
 */
object WorkModifyRecruitUtil {

    /**
     * Opens the change page on the recruitment of the given detail: a company's (enterprise_id)
     * on the publish page, which loads it by its pid; any other on ArchitectureModifyRecruitActivity
     * (bean_object), its work types' levels taken from the tree where the detail leaves them out.
     * isHaveInfo: the detail was asked for to publish a full or expired recruitment again; the
     * change page then opens its label sheet (label_dialog) to complete the labels first.
     */
    @JvmStatic
    @JvmOverloads
    fun actionModifyPublishRecruitmentActivity(data: WorkDetailRepo?, isHaveInfo: Boolean = false) {
        val project = data?.project ?: return
        if (project.enterprise_id > 0) {
            WorkARouteNavigationUtil.navigationPublishRecruitmentActivity(pid = project.pid)
            return
        }
        val bean = createPublishRecruitmentResultBean(data) ?: return
        val types = project.work_types?.map { Triple(it.id, it.pid ?: 0L, it.level ?: 0) }
            ?: project.tags.orEmpty().filter { it.type == 0 }.map { Triple(it.id.toLong(), 0L, it.level) }
        val names = project.work_types?.map { it.name } ?: project.tags.orEmpty().filter { it.type == 0 }.map { it.name }
        io.reactivex.Observable.fromCallable {
            val tree = com.torlanex.workimpl.repo.WorkTypeService(com.jz.basic.BasicRuntime.application())
            bean.work_info.work_type = types.mapIndexed { i, (id, pid, level) ->
                val po = if (level == 0) tree.queryWorkTypeByIds(listOf(id))?.firstOrNull() else null
                com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult.WorkType().also {
                    it.id = id.toInt(); it.name = po?.name ?: names[i]
                    it.pid = (po?.pid ?: pid).toInt(); it.level = po?.level ?: level
                }
            }
            bean
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({
            val context = com.jz.common.ActivityStackManager.getTopActivity() ?: com.jz.basic.BasicRuntime.application()
            val intent = android.content.Intent().setComponent(android.content.ComponentName(context.packageName, MODIFY_PAGE))
                .putExtra("bean_object", it).putExtra("label_dialog", isHaveInfo)
            if (context !is android.app.Activity) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            runCatching { context.startActivity(intent) }
        }, {})
    }

    /** The change page of a person's recruitment (by class name: the publishing part's page). */
    private const val MODIFY_PAGE = "com.torlanex.workimpl.ui.publishrecruit.activity.ArchitectureModifyRecruitActivity"

    /**
     * The publishing forms' copy of a recruitment's detail: its text, phone, employment type, work
     * types (level-3 ids of the type-0 tags), chosen labels (JSON), skill certificates (type 14)
     * and place (also as [PublishRecruitmentResult.address]); null without a project.
     */
    @JvmStatic
    fun createPublishRecruitmentResultBean(data: WorkDetailRepo?): com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult? {
        val project = data?.project ?: return null
        val properties = data.work_type_properties.orEmpty()
        return com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult(
            com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult.WorkInfo().apply {
                id = (project.id.takeIf { it > 0 } ?: project.pid).toInt()
                pid = project.pid
                status = project.status
                pub_type = project.pub_type
                choose_employment_type = project.choose_employment_type
                deadline = project.deadline
                pro_title = project.pro_title
                pro_description = project.pro_description.orEmpty()
                telphone = project.telphone.orEmpty()
                stick_status = project.stick_info?.stick_status ?: project.stick_status
                linkman_name = project.linkman_name
                work_type_ids = project.tags.orEmpty().filter { it.type == 0 }.map { it.id.toLong() }
                    .ifEmpty { properties.flatMap { it.tag_ids.orEmpty() }.map { it.toLong() } }
                skill_ids = properties.flatMap { it.properties.orEmpty() }.firstOrNull { it.type_id == 14L }?.property_ids
                work_type_properties = if (properties.isEmpty()) null else com.google.gson.Gson().toJson(properties)
                address_info = project.city?.let { city ->
                    com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult.AddressInfo().apply {
                        province_name = city.province_name
                        province_no = city.province_no
                        city_name = city.city_name
                        city_no = city.city_no
                        adName = city.county_name
                        adCode = city.county_no
                        detail_address = project.address
                        val location = project.pro_location
                        if (location?.size == 2) {
                            longitude = location[0]
                            latitude = location[1]
                        }
                    }
                }
            }).also { result ->
            // the place as the publish managers read it
            result.address = result.work_info.address_info?.let { info ->
                com.jz.common.bean.RxBusAddressBean().apply {
                    province = info.province_name; provinceCode = info.province_no; cityCode = info.city_no; cityName = info.city_name
                    snippet = info.detail_address; adName = info.adName; adCode = info.adCode; latitude = info.latitude; longitude = info.longitude
                }
            }
        }
    }

    /** The publish page (by class name: it is the publishing part's page). */
    private const val POST_JOB_PAGE = "com.torlanex.workimpl.ui.activity.PostJobActivity"

    /** Opens the publish page on [snapshot] as [action] (1 new, 2 modify), with the free changes left. */
    private fun openPostJob(snapshot: com.torlanex.workimpl.bean.bean.PostJobSnapshot, action: Int, freeModifyTotal: Int? = null) {
        val context = com.jz.common.ActivityStackManager.getTopActivity() ?: com.jz.basic.BasicRuntime.application()
        val intent = android.content.Intent().setComponent(android.content.ComponentName(context.packageName, POST_JOB_PAGE))
            .putExtra("snapshots", snapshot).putExtra("action", action)
        freeModifyTotal?.let { intent.putExtra("free_modify_count", it) }
        if (context !is android.app.Activity) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    /** Publishes the recruitment's content as a new one (the form filled from [snapshot]). */
    @JvmStatic
    fun actionNewJob(snapshot: com.torlanex.workimpl.bean.bean.PostJobSnapshot) = openPostJob(snapshot.copy(id = null), 1)

    /** Publishes a closed company recruitment again: the form on [snapshot], posted as new with its id. */
    @JvmStatic
    fun actionRenewJob(snapshot: com.torlanex.workimpl.bean.bean.PostJobSnapshot) = openPostJob(snapshot, 1)

    /** Changes the recruitment of [snapshot]; [modifyUpper]: the free changes allowed (null unknown). */
    @JvmStatic
    fun actionModifyJob(snapshot: com.torlanex.workimpl.bean.bean.PostJobSnapshot, modifyUpper: Int?) = openPostJob(snapshot, 2, modifyUpper)
}
