package com.torlanex.workimpl.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jz.basic.network.ApiManager
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.torlanex.workimpl.net.MApiOfWorkRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The AI description sheet: asks the backend to write a recruitment's description for its kind
 * (1 construction, 2 enterprise), work types and place. Status 1 generating, 2 generated (also
 * after a stop or a failure, told in [tipFlow], so the sheet can be closed or asked again).
 */
class AIRecruitmentDescriptionViewmodel : ViewModel() {

    private val _generateStatusLive = MutableLiveData<Int>()
    val generateStatusLive: LiveData<Int> = _generateStatusLive

    private val _descriptionLive = MutableLiveData<String>()
    val descriptionLive: LiveData<String> = _descriptionLive

    private val _tipFlow = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val tipFlow: SharedFlow<String> = _tipFlow

    private var job: Job? = null

    fun generate(type: Int?, workTypes: List<String>?, address: String?) {
        job?.cancel()
        _generateStatusLive.value = 1
        job = viewModelScope.launch {
            val params = mapOf<String, Any>("type" to (type ?: 1), "work_types" to workTypes.orEmpty(), "address" to address.orEmpty())
            val answer = withContext(Dispatchers.IO) {
                runCatching {
                    ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).generateRecruitmentDescription(params)
                        .exceptionSystemOrBusiness().blockingFirst().data?.takeIf { it.isJsonObject }?.asJsonObject?.get("description")?.takeIf { it.isJsonPrimitive }?.asString
                }
            }
            answer.onSuccess { text ->
                if (text.isNullOrBlank()) _tipFlow.emit("暂未生成岗位描述，请重新生成") else _descriptionLive.value = text
            }.onFailure { _tipFlow.emit(it.message?.ifBlank { null } ?: "生成失败，请重新生成") }
            _generateStatusLive.value = 2
        }
    }

    /** Stops the request; what was generated so far stays. */
    fun stop() {
        job?.cancel()
        _generateStatusLive.value = 2
    }
}
