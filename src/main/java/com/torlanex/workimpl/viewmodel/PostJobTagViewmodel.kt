package com.torlanex.workimpl.viewmodel

import androidx.lifecycle.ViewModel
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The publish page's label picker: the labels the backend offers for the chosen work types. */
class PostJobTagViewmodel : ViewModel() {

    /** The labels of work types [workTypeIds] for a recruitment of work time type [workTimeType]; null when they could not be had. */
    suspend fun queryLabels(workTypeIds: List<Long>, workTimeType: Int?): List<WorkLabelsBean>? = withContext(Dispatchers.IO) {
        runCatching { PublishRecruitmentRepository.getWorkLabels(null, workTimeType, workTypeIds).blockingFirst() }.getOrNull()
    }
}
