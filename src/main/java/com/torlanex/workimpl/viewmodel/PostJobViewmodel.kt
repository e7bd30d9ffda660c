package com.torlanex.workimpl.viewmodel

import android.app.Application
import android.util.LruCache
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.network.ApiManager
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.repo.NewCityDataRepo
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.BlockUtils
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.bean.PostJobResult
import com.torlanex.workimpl.bean.bean.PostJobSnapshot
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagValueDto
import com.torlanex.workimpl.bean.publishrecruit.PublishDescribeBean
import com.torlanex.workimpl.net.MApiOfWorkRepo
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkTypeService
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The publish/modify page's form ([action] 1 new, 2 modify, 4 publish a draft; null on the detail
 * page, which only posts recruitment [postJobId]): work time type, work types (their licences, type
 * 14 labels, offered as options), labels, place and the suggested place, the generated details, the
 * verification code for another phone, posting to the backend (`service/jobs/publish`), the draft
 * shelved on the phone and the reminders the backend sends about an unfinished recruitment.
 */
class PostJobViewmodel(application: Application, val action: Int?, val postJobId: Long?) : AndroidViewModel(application) {

    class Factory(private val application: Application, private val action: Int?, private val id: Long?) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PostJobViewmodel(application, action, id) as T
    }

    companion object {
        /** The suggested detail of a non-construction (enterprise) recruitment: a frame to fill in, not a detail. */
        const val ENTERPRISE_DEFAULT_DETAIL = "1.工作内容:\n2.工作要求:\n3.工作时间:\n4.薪资福利:"
        private const val STORE = "store_publish_recruitment"
        private const val KEY_SHELVED = "key_post_job_snapshot_"
    }

    /** The page the publish page was opened from (handed on to the label page). */
    val from = MutableLiveData<Int>()

    private val _workTimeTypeFlow = MutableStateFlow(1)
    val workTimeTypeFlow: StateFlow<Int> = _workTimeTypeFlow

    private val _workTypeFlow = MutableStateFlow<List<WorkTypeBean>>(emptyList())
    val workTypeFlow: StateFlow<List<WorkTypeBean>> = _workTypeFlow

    private val _addressFlow = MutableStateFlow<RxBusAddressBean?>(null)
    val addressFlow: StateFlow<RxBusAddressBean?> = _addressFlow

    private val _suggestionAddressFlow = MutableStateFlow<RxBusAddressBean?>(null)
    val suggestionAddressFlow: StateFlow<RxBusAddressBean?> = _suggestionAddressFlow

    private val _labelsFlow = MutableStateFlow<List<PostJobSnapshot.Property>>(emptyList())
    val labelsFlow: StateFlow<List<PostJobSnapshot.Property>> = _labelsFlow
    val labelsTextFlow = labelsFlow.map { labels ->
        val count = labels.sumOf { it.children.orEmpty().size }
        if (count == 0) "" else "已选${count}个标签"
    }

    internal val _licensesSelectedIdsFlow = MutableStateFlow<List<Long>>(emptyList())

    /** The licences the chosen work types ask about (their type 14 labels), each once. */
    @Suppress("UNCHECKED_CAST")
    val licensesOptionsFlow: StateFlow<List<WorkTypeTagValueDto>> = flow<Any?> {
        _workTypeFlow.collect(LicensesSelectedCollector<Any?>(this, this@PostJobViewmodel))
    }.map { it as List<WorkTypeTagValueDto> }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val licensesSelectedFlow: StateFlow<List<WorkTypeTagValueDto>> =
        combine(licensesOptionsFlow, _licensesSelectedIdsFlow) { options, ids -> options.filter { it.id in ids } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The detail's hint for the kind of work types chosen. */
    val benefitsDescriptionFlow: StateFlow<String> = workTypeFlow.map {
        when (isEnterprise(it)) {
            true -> "请填写岗位职责、任职要求和薪资福利"
            false -> "请填写工作内容、工期、工资待遇等"
            null -> "请先选择工种和工作地点"
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, "请先选择工种和工作地点")

    private val _generateDetailFlow = MutableSharedFlow<String?>(extraBufferCapacity = 1)
    val generateDetailFlow: SharedFlow<String?> = _generateDetailFlow

    internal val _obtainVerifyCodeCoolDownFlow = MutableStateFlow(0)
    val obtainVerifyCodeCoolDownFlow: StateFlow<Int> = _obtainVerifyCodeCoolDownFlow
    private var coolDownTimer: VerifyCodeCoolDownTimer? = null

    /** A backend answer that closes the service here (810006: go to the other app). */
    private val _launchDaltaToCodeFlow = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val launchDaltaToCodeFlow: SharedFlow<Int> = _launchDaltaToCodeFlow

    private val _tipFlow = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val tipFlow: SharedFlow<String> = _tipFlow

    val postButtonTextFlow: StateFlow<String> = MutableStateFlow(if (action == 2) "提交修改" else "发布")

    /** The details last generated for each kind, to tell a hand-written detail from them. */
    var enterpriseJobDetailGenerated: String? = null
        private set
    var architectureJobDetailByGenerated: String? = null
        private set

    fun setEnterpriseJobDetailGenerated(detail: String?) { enterpriseJobDetailGenerated = detail }
    fun setArchitectureJobDetailByGenerated(detail: String?) { architectureJobDetailByGenerated = detail }

    /** The details written for the other kind (0 construction, 1 enterprise) while switching between them. */
    val detailLruCache = LruCache<Int, String>(2)

    private var aiGeneratedDetail: String? = null

    /** The draft the backend keeps for this recruitment (status 7), posted under its id. */
    var pendingPostJobId: Long? = null
        private set

    fun setPendingPostJobId(id: Long?) { pendingPostJobId = id }

    private val workTypeService by lazy { WorkTypeService(getApplication()) }

    /** setWorkType calls so far (a later one wins over an earlier one still filling). */
    private var workTypeRequests = 0

    /** Sets full-time (1) or part-time (2); true when it changed. */
    fun setWorkTimeType(type: Int): Boolean {
        if (_workTimeTypeFlow.value == type) return false
        _workTimeTypeFlow.value = type
        return true
    }

    /**
     * Sets the work types ([resetLabels]: the labels chosen for the earlier ones are dropped), filled
     * from the tree where only their ids are known; [generateDetail]: a detail is generated for them.
     */
    fun setWorkType(workTypes: List<WorkTypeBean>, resetLabels: Boolean = true, generateDetail: Boolean = false) {
        val request = ++workTypeRequests
        // Work types are equal by id, and a StateFlow keeps no value equal to the one it holds: ones
        // known only by id go into the flow once filled.
        val unnamed = workTypes.any { it.name == null }
        if (!unnamed) _workTypeFlow.value = workTypes
        if (resetLabels) _labelsFlow.value = emptyList()
        viewModelScope.launch {
            if (unnamed) {
                val tree = withContext(Dispatchers.IO) { workTypeService.queryAllWorkType().first.associateBy { it.id } }
                val filled = workTypes.map { tree[it.id] ?: it }
                if (request == workTypeRequests) _workTypeFlow.value = filled
            }
            if (generateDetail) generateDetail()
        }
    }

    /** True when the work types are non-construction work (precinct type 1), null when none is known. */
    fun isEnterprise(workTypes: List<WorkTypeBean>): Boolean? {
        val known = workTypes.filter { it.name != null }.ifEmpty { return null }
        return known.any { it.precinctType == 1 }
    }

    fun isArchitecture(workTypes: List<WorkTypeBean>): Boolean? = isEnterprise(workTypes)?.not()

    /** The categories (precinct_cate of their trades) of work types [ids]. */
    suspend fun queryWorkTypeClassify(ids: List<Long>): List<String>? = withContext(Dispatchers.IO) {
        workTypeService.queryWorkTypeOwnerChained(ids).mapNotNull { chain -> chain.firstNotNullOfOrNull { it.precinctCate } }.ifEmpty { null }
    }

    fun setLicenses(ids: List<Long>) { _licensesSelectedIdsFlow.value = ids.distinct() }

    fun setLabels(labels: List<PostJobSnapshot.Property>) { _labelsFlow.value = labels }

    fun setSuggestionAddress(address: RxBusAddressBean?) { _suggestionAddressFlow.value = address }

    /**
     * Sets the place; one without its town ([hasTownInfo] false) is first completed from the city
     * table (names of its codes); [updateDetail]: a detail is generated for it.
     */
    fun setAddress(address: RxBusAddressBean?, hasTownInfo: Boolean = false, updateDetail: Boolean = false) {
        if (address == null || hasTownInfo) {
            setAddressOnCompleted(updateDetail, address)
            return
        }
        viewModelScope.launch { setAddressAndComplete(address, updateDetail) }
    }

    /** [address] with the names of its province, city and district read from the city table where missing. */
    suspend fun completion(address: RxBusAddressBean): RxBusAddressBean = withContext(Dispatchers.IO) {
        fun name(code: String?) = code?.ifBlank { null }?.let { NewCityDataRepo.getCityData(it)?.name }
        address.apply {
            if (province.isNullOrBlank()) province = name(provinceCode)
            if (cityName.isNullOrBlank()) cityName = name(cityCode)
            if (adName.isNullOrBlank() && adCode != cityCode) adName = name(adCode)
        }
    }

    fun setAddressOnCompleted(updateDetail: Boolean, address: RxBusAddressBean?) {
        _addressFlow.value = address
        if (updateDetail) viewModelScope.launch { generateDetail() }
    }

    /**
     * The detail for the chosen work types and place: the enterprise frame, or for construction work
     * the backend's wording of "place + work types" (the local wording when it has none).
     */
    private suspend fun generateDetail() {
        val workTypes = _workTypeFlow.value
        val address = _addressFlow.value ?: return
        when (isEnterprise(workTypes)) {
            true -> {
                enterpriseJobDetailGenerated = ENTERPRISE_DEFAULT_DETAIL
                _generateDetailFlow.emit(ENTERPRISE_DEFAULT_DETAIL)
            }
            false -> {
                val place = listOfNotNull(address.cityName?.ifBlank { null }, address.adName?.ifBlank { null }).joinToString("")
                val local = "${place}招${workTypes.mapNotNull { it.name }.joinToString("、")}"
                val describe = withContext(Dispatchers.IO) {
                    runCatching { PublishRecruitmentRepository.getPublishDescribe(PublishDescribeBean(local)).blockingFirst().describe }.getOrNull()
                }?.ifBlank { null } ?: local
                architectureJobDetailByGenerated = describe
                _generateDetailFlow.emit(describe)
            }
            null -> Unit
        }
    }

    fun cacheAIGeneratedDetail(detail: String) { aiGeneratedDetail = detail }

    /** Whether [detail] is the AI's text as it was written (the backend reviews it as such). */
    fun verifyAIGeneratedDetail(detail: String?): Boolean = detail != null && detail == aiGeneratedDetail

    /** Sends a code to [telephone] (another phone than the account's) and counts down 60 s. */
    fun obtainVerificationCode(telephone: String) {
        viewModelScope.launch {
            val answer = call { CommonRepository.getVerificationCode(mapOf("telph" to telephone)) } ?: return@launch
            if (answer.success()) {
                coolDownTimer?.cancel()
                coolDownTimer = VerifyCodeCoolDownTimer(this@PostJobViewmodel).also { it.start() }
            }
        }
    }

    /**
     * Posts the recruitment ([action] as the page asks) with the code sent to another phone; null when
     * the backend refused it (its message is in [tipFlow]). A recruitment the backend keeps as a draft
     * (status 7) comes back as action 3.
     */
    suspend fun postJob(action: Int, snapshot: PostJobSnapshot, verificationCode: String?): PostJobResult? {
        val params = mutableMapOf<String, Any>()
        fun put(key: String, value: Any?) { if (value != null) params[key] = value }
        put("id", snapshot.id)
        put("pro_description", snapshot.detail)
        put("title", snapshot.title?.ifBlank { null })
        put("telphone", snapshot.telephone)
        put("linkman_name", snapshot.username?.ifBlank { null })
        put("vcode", verificationCode?.ifBlank { null })
        put("work_type", snapshot.workTypeIds?.joinToString(","))
        put("employment_type", snapshot.workTimeType)
        put("address_code", snapshot.areaCode)
        put("lbs_city_code", snapshot.cityCode)
        put("address", snapshot.addressName)
        put("town_code", snapshot.townCode)
        put("town_name", snapshot.townName)
        if (snapshot.longitude != null && snapshot.latitude != null) put("pro_location", "${snapshot.longitude},${snapshot.latitude}")
        put("work_type_properties", snapshot.properties?.ifEmpty { null }?.let { Gson().toJson(it) })
        put("verify", if (snapshot.verify == true) 1 else 0)
        val answer = call { PublishRecruitmentRepository.publishRecruitment(params) } ?: return null
        val info = answer.data?.work_info ?: return null
        val saved = snapshot.copy(id = info.id.toLong().takeIf { it != 0L } ?: snapshot.id, status = info.status)
        return PostJobResult(if (info.status == 7) 3 else action, saved)
    }

    /** The backend's answer, or null after its refusal went to [tipFlow] (a closed service to [launchDaltaToCodeFlow]). */
    private suspend fun <T> call(request: () -> Observable<RespRoot<T>>): RespRoot<T>? {
        val result = withContext(Dispatchers.IO) { runCatching { request().exceptionSystemOrBusiness().blockingFirst() } }
        result.exceptionOrNull()?.let { e ->
            val code = (e as? BusinessException)?.code
            if (BlockUtils.checkBusinessCodeIsBlock(code)) _launchDaltaToCodeFlow.emit(code!!)
            else _tipFlow.emit(e.message?.ifBlank { null } ?: "网络异常，请稍后再试")
        }
        return result.getOrNull()
    }

    private fun shelveKey() = KEY_SHELVED + UserManager.getUserId()

    /** Keeps the unfinished form on the phone until the page opens again. */
    fun shelveSnapshot(snapshot: PostJobSnapshot) {
        DataStoreProxy.instance().putValue(shelveKey(), Gson().toJson(snapshot), STORE)
    }

    /** Takes back the kept form, if any (it is kept no longer). */
    fun unshelveSnapshot(): PostJobSnapshot? {
        val json = DataStoreProxy.instance().getValue(shelveKey(), "", STORE).ifBlank { return null }
        DataStoreProxy.instance().putValue(shelveKey(), "", STORE)
        return runCatching { Gson().fromJson(json, PostJobSnapshot::class.java) }.getOrNull()
    }

    /** Asks the backend to remind the user of the draft it keeps (kind 1) or the form kept on the phone (kind 2). */
    fun sendPendingOrShelveInnerMessage() = sendInnerMessage(if (pendingPostJobId != null) 1 else 2)

    /** Asks the backend to remind the user of a recruitment left unfinished (kind 3). */
    fun sendUnfinishedInnerMessage() = sendInnerMessage(3)

    private fun sendInnerMessage(kind: Int) {
        val params = mutableMapOf<String, Any>("kind" to kind, "action" to (action ?: 1))
        pendingPostJobId?.let { params["pid"] = it }
        // The page is closing: the reminder goes out on the process's scope, not the page's.
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).sendPostJobInnerMessage(params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }

    override fun onCleared() {
        coolDownTimer?.cancel()
        super.onCleared()
    }
}
