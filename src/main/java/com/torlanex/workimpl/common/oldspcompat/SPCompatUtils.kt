package com.torlanex.workimpl.common.oldspcompat

import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.searchwork.WorkTextBean
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean

/**
 * The work module's local settings, kept where the old app kept them in SharedPreferences, now in
 * the data store ([DataStoreProxy], its own store [STORE]): the find-work / part-time / find-worker
 * filters (cities, work types, labels), the enterprise zones' filters per zone, search history, the
 * personal-recommendation switch, and the times and counts that keep prompts from showing too often.
 * A "…ShowTime" is the moment until which its prompt stays away (the end of the day it showed).
 */
object SPCompatUtils {

    private const val STORE = "work_sp_compat"

    private fun store() = DataStoreProxy.instance()

    private fun <T> read(key: String, default: T): T = store().getValue(key, default, STORE) ?: default

    private fun write(key: String, value: Any?) = store().putValue(key, value, STORE)

    private fun remove(key: String) = store().remove(key, STORE)

    private fun <T> readList(key: String, clazz: Class<T>): List<T>? =
        store().getValue<String?>(key, null, STORE)?.takeIf { it.isNotEmpty() }?.let {
            try {
                JsonProxy.instance().jsonToList(it, clazz)
            } catch (e: Exception) {
                null
            }
        }

    private fun writeList(key: String, list: List<*>?) =
        if (list == null) remove(key) else write(key, JsonProxy.instance().toJson(list))

    // ---- find work: filters ----

    @JvmStatic
    fun getFindWorkSelectedCity(): List<CityDataBean>? = readList("find_work_selected_city", CityDataBean::class.java)

    @JvmStatic
    fun saveFindWorkSelectedCity(list: List<CityDataBean>?) = writeList("find_work_selected_city", list)

    @JvmStatic
    fun removeFilterCity() = remove("find_work_selected_city")

    @JvmStatic
    fun getFindWorkFilterWorkType(): List<WorkTypeDto>? = readList("find_work_filter_work_type", WorkTypeDto::class.java)

    @JvmStatic
    fun saveFindWorkFilterWorkType(list: List<WorkTypeDto>?) = writeList("find_work_filter_work_type", list)

    @JvmStatic
    fun removeFindWorkFilterWorkType() = remove("find_work_filter_work_type")

    @JvmStatic
    fun getFindWorkSelectedLabel(): List<WorkLabelsBean>? = readList("find_work_selected_label", WorkLabelsBean::class.java)

    @JvmStatic
    fun removeFilterLabel() = remove("find_work_selected_label")

    // ---- part-time jobs: filters ----

    @JvmStatic
    fun getPartTimeJobSelectedCity(): List<CityDataBean>? = readList("part_time_selected_city", CityDataBean::class.java)

    @JvmStatic
    fun savePartTimeJobSelectedCity(list: List<CityDataBean>?) = writeList("part_time_selected_city", list)

    @JvmStatic
    fun getFindPartTimeWorkFilterWorkType(): List<WorkTypeDto>? = readList("part_time_filter_work_type", WorkTypeDto::class.java)

    @JvmStatic
    fun saveFindPartTimeWorkFilterWorkType(list: List<WorkTypeDto>?) = writeList("part_time_filter_work_type", list)

    @JvmStatic
    fun getFindPartTimeWorkSelectedLabel(): List<WorkLabelsBean>? = readList("part_time_selected_label", WorkLabelsBean::class.java)

    @JvmStatic
    fun readLastClosePartTimeSelectGuideTimestamp(): Long = read("part_time_select_guide_closed", 0L)

    @JvmStatic
    fun writeLastClosePartTimeSelectGuideTimestamp(millis: Long) = write("part_time_select_guide_closed", millis)

    // ---- find worker: filters ----

    @JvmStatic
    fun getFindWorkerSelectedCity(): List<CityDataBean>? = readList("find_worker_selected_city", CityDataBean::class.java)

    @JvmStatic
    fun saveFindWorkerSelectedCity(list: List<CityDataBean>?) = writeList("find_worker_selected_city", list)

    @JvmStatic
    fun getFindWorkerFilterWorkType(): List<WorkTypeDto>? = readList("find_worker_filter_work_type", WorkTypeDto::class.java)

    @JvmStatic
    fun saveFindWorkerFilterWorkType(list: List<WorkTypeDto>?) = writeList("find_worker_filter_work_type", list)

    @JvmStatic
    fun removeFindWorkerFilterWorkType() = remove("find_worker_filter_work_type")

    /** The find-worker page without recruitments: its city code, work types (JSON) and staff make-up (1 个人, 2 班组, 3 突击队; 0 none). */
    @JvmStatic
    fun getFindWorkerEmptyPageFitterCity(): String = read("find_worker_empty_city", "")

    @JvmStatic
    fun setFindWorkerEmptyPageFitterCity(cityCode: String) = write("find_worker_empty_city", cityCode)

    @JvmStatic
    fun getFindWorkerEmptyPageFitterWorkType(): String = read("find_worker_empty_work_type", "")

    @JvmStatic
    fun setFindWorkerEmptyPageFitterWorkType(json: String) = write("find_worker_empty_work_type", json)

    @JvmStatic
    fun getFindWorkerEmptyPageFitterUserType(): Int = read("find_worker_empty_user_type", 0)

    @JvmStatic
    fun setFindWorkerEmptyPageFitterUserType(userType: Int) = write("find_worker_empty_user_type", userType)

    // ---- enterprise zones: filters per zone ----

    @JvmStatic
    fun getEnterpriseZoneJobCitiesFilter(specialId: Long): MutableList<CityDataBean>? =
        readList("enterprise_zone_job_cities_$specialId", CityDataBean::class.java)?.toMutableList()

    @JvmStatic
    fun saveEnterpriseZoneJobCitiesFilter(specialId: Long, list: List<CityDataBean>?) = writeList("enterprise_zone_job_cities_$specialId", list)

    @JvmStatic
    fun getEnterpriseZoneJobWorkTypeFilter(specialId: Long): MutableList<WorkTypeDto>? =
        readList("enterprise_zone_job_work_types_$specialId", WorkTypeDto::class.java)?.toMutableList()

    @JvmStatic
    fun saveEnterpriseZoneJobWorkTypeFilter(specialId: Long, list: List<WorkTypeDto>?) = writeList("enterprise_zone_job_work_types_$specialId", list)

    @JvmStatic
    fun getEnterpriseZoneWorkerCitiesFilter(specialId: Long): MutableList<CityDataBean>? =
        readList("enterprise_zone_worker_cities_$specialId", CityDataBean::class.java)?.toMutableList()

    @JvmStatic
    fun saveEnterpriseZoneWorkerCitiesFilter(specialId: Long, list: List<CityDataBean>?) = writeList("enterprise_zone_worker_cities_$specialId", list)

    @JvmStatic
    fun getEnterpriseZoneWorkerWorkTypeFilter(specialId: Long): MutableList<WorkTypeDto>? =
        readList("enterprise_zone_worker_work_types_$specialId", WorkTypeDto::class.java)?.toMutableList()

    @JvmStatic
    fun saveEnterpriseZoneWorkerWorkTypeFilter(specialId: Long, list: List<WorkTypeDto>?) = writeList("enterprise_zone_worker_work_types_$specialId", list)

    // ---- search history ----

    @JvmStatic
    fun getHistorySearchWork(): List<WorkTextBean>? = readList("history_search_work", WorkTextBean::class.java)

    @JvmStatic
    fun setHistorySearchWork(list: List<WorkTextBean>?) = writeList("history_search_work", list)

    @JvmStatic
    fun getHistorySearchWorkForPartTime(): List<WorkTextBean>? = readList("history_search_part_time", WorkTextBean::class.java)

    @JvmStatic
    fun setHistorySearchWorkForPartTime(list: List<WorkTextBean>?) = writeList("history_search_part_time", list)

    // ---- personal recommendation ----

    /** The user's personal-recommendation switch (the backend's pub_recommend); on until set off. */
    @get:JvmName("isSwitchPersonRecommend")
    @JvmStatic
    val switchPersonRecommend: Boolean
        get() = getSwitchPersonRecommend()

    /** The settings' 个性化推荐 switch, kept by the settings page as "pub_recommend" in the data store's default store. */
    @JvmStatic
    fun getSwitchPersonRecommend(): Boolean = store().getValue("pub_recommend", true) ?: true

    @JvmStatic
    fun setSwitchPersonRecommend(on: Boolean) = store().putValue("pub_recommend", on)

    @JvmStatic
    fun removeSwitchPersonRecommend() = store().remove("pub_recommend")

    @JvmStatic
    fun saveRememberRecommendPopup(remember: Boolean) = write("remember_recommend_popup", remember)

    @JvmStatic
    fun setWechatBanner(date: String) = write("wechat_banner_date", date)

    @JvmStatic
    fun getWechatBanner(): String = read("wechat_banner_date", "")

    // ---- prompts on the find-worker side: until when each stays away ----

    @JvmStatic
    fun getJobExtendTimeDialogOnlyShowTime(): Long = read("job_extend_only_show_time", 0L)

    @JvmStatic
    fun saveJobExtendTimeDialogOnlyShowTime() = write("job_extend_only_show_time", DateUtils.getExpireTimeStamp())

    @JvmStatic
    fun getJobExtendTimeDialogMoreShowTime(): Long = read("job_extend_more_show_time", 0L)

    @JvmStatic
    fun saveJobExtendTimeDialogMoreShowTime() = write("job_extend_more_show_time", DateUtils.getExpireTimeStamp())

    @JvmStatic
    fun getGuidePublishJobInfoDialogShowTime(): Long = read("guide_publish_job_show_time", 0L)

    @JvmStatic
    fun saveGuidePublishJobInfoDialogShowTime() = write("guide_publish_job_show_time", DateUtils.getExpireTimeStamp())

    /**
     * The browsed-workers prompt: the end of today plus the prompt's type (0 fewer, 1 more workers
     * browsed), so the reader tells which of the two showed today from the difference.
     */
    @JvmStatic
    fun getBrowseWorkerCountDialogShowTime(): Long = read("browse_worker_count_show_time", 0L)

    @JvmStatic
    fun saveBrowseWorkerCountDialogShowTime(type: Int) = write("browse_worker_count_show_time", DateUtils.getExpireTimeStamp() + type)

    @JvmStatic
    fun getContactWorkerCountDialogShowTime(): Long = read("contact_worker_count_show_time", 0L)

    @JvmStatic
    fun saveContactWorkerCountDialogShowTime() = write("contact_worker_count_show_time", DateUtils.getExpireTimeStamp())

    @JvmStatic
    fun getJobInfoDialogStatusShowTime(): Long = read("job_info_status_show_time", 0L)

    @JvmStatic
    fun saveJobInfoDialogStatusShowTime() = write("job_info_status_show_time", DateUtils.getExpireTimeStamp())

    /** The recruitments the "still recruiting?" prompt was shown for. */
    @JvmStatic
    val jobInfoDialogStatusIsShowList: List<Long>?
        get() = readList("job_info_status_shown_pids", Long::class.javaObjectType)

    @JvmStatic
    fun saveJobInfoDialogStatusOnlyShowTime(pid: Long?) {
        pid ?: return
        writeList("job_info_status_shown_pids", (jobInfoDialogStatusIsShowList.orEmpty() - pid) + pid)
    }

    /** How often the real-name prompt before contacting a worker showed, on ordinary (norm) and zone projects. */
    @JvmStatic
    fun getNormFindWorkerUserAuthDialogNumOfTimes(): Int = read("norm_find_worker_auth_times", 0)

    @JvmStatic
    fun saveNormFindWorkerEnterpriseAuthDialogNumOfTimes() = write("norm_find_worker_auth_times", getNormFindWorkerUserAuthDialogNumOfTimes() + 1)

    @JvmStatic
    fun getZoneFindWorkerUserAuthDialogNumOfTimes(): Int = read("zone_find_worker_auth_times", 0)

    @JvmStatic
    fun saveZoneFindWorkerEnterpriseAuthDialogNumOfTimes() = write("zone_find_worker_auth_times", getZoneFindWorkerUserAuthDialogNumOfTimes() + 1)
}
