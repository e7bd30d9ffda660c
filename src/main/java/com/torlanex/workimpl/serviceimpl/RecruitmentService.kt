/*
 * Wraps the work module's recruitment and worker detail responses in the message module's
 * read-only interfaces. Both query methods wait for the first backend response and wrap its
 * payload in RecruitmentDetail or ResumeDetail only when the response reports success. Property
 * carries each work type, tag or city inside those wrappers. ResumeDetail can be copied with other
 * work type lists while it keeps reading everything else from the same bean.
 */
package com.torlanex.workimpl.serviceimpl

import android.content.Context
import com.jz.basic.network.ApiManager
import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IRecruitmentProperty
import com.jz.worki.i.bean.IResumeDetail
import com.jz.worki.iservice.IRecruitmentService
import com.torlanex.workimpl.bean.dto.req.JobDetailReq
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.isHiring
import com.torlanex.workimpl.bean.workerlist.WorkerDetailBean
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.repo.WorkerRepository

/**
 * The work module's recruitments and workers' cards for the message module (the card over a chat,
 * the conversation filter, the recommendations): asked of the backend on the caller's thread; one
 * the backend does not give is null.
 */
class RecruitmentService : IRecruitmentService {

    override fun init(context: Context?) {}

    override fun createRecruitmentDetail(): IRecruitmentDetail = RecruitmentDetail(null)

    override fun queryRecruitmentDetail(pid: Long): IRecruitmentDetail? {
        // blockingFirst holds the calling thread until the first response arrives, and an error
        // from the call is thrown here rather than turned into null.
        val root = ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java).getRecruitmentDetail(JobDetailReq(pid)).blockingFirst()
        // A failed response, missing data or a payload without a project all give null, so every
        // detail built here has a project.
        return root.data?.takeIf { root.success() && it.project != null }?.let { RecruitmentDetail(it) }
    }

    override fun queryResumeDetail(id: Long?): IResumeDetail? {
        // A null id returns null before any request is made.
        id ?: return null
        val root = WorkerRepository().getWorkerDetail(id.toString()).blockingFirst()
        // Unlike the recruitment query, nothing in the payload is checked beyond success.
        return root.data?.takeIf { root.success() }?.let { ResumeDetail(it) }
    }

    /** One work type, tag or city as the message module reads it. */
    class Property(private val id: Long?, private val type: Int?, private val name: CharSequence?, private val code: String? = null) : IRecruitmentProperty {
        override fun readId(): Long? = id
        /**
         * In this file type 0 marks a work type and 1 a tag; cities are built with a null id and
         * type.
         */
        override fun readType(): Int? = type
        override fun readName(): CharSequence? = name
        override fun readCode(): String? = code
    }

    /** A recruitment's detail (none: a new, empty one). State 1 while it takes people, else its status (4 when full or expired). */
    class RecruitmentDetail(private val repo: WorkDetailRepo?) : IRecruitmentDetail {
        /**
         * Every reader goes through this getter, so the empty detail from createRecruitmentDetail
         * answers null to all of them.
         */
        private val project get() = repo?.project

        override fun readPid(): Long? = project?.pid
        /**
         * A blank or missing title falls back to the work type names joined with "、": types 瓦工 and
         * 木工 give "瓦工、木工". With no work type list the title stays null.
         */
        override fun readTitle(): CharSequence? = project?.let { p -> p.pro_title?.takeIf { it.isNotBlank() } ?: p.work_types?.joinToString("、") { it.name } }
        override fun readDescription(): CharSequence? = project?.pro_description
        /**
         * Contacted when either the project or the caller's call record has is_contact 1.
         */
        override fun readContacted(): Boolean? = project?.let { it.is_contact == 1 || repo?.my_info?.call_phone_num?.is_contact == 1 }
        /**
         * Trace: a hiring project gives 1; a project that is not hiring with status 2 gives 2; one
         * that is not hiring but has status 1 gives 4, because 1 is kept for hiring.
         */
        override fun readRecruitState(): Int? = project?.let { if (isHiring(it)) 1 else it.status.takeIf { s -> s != 1 } ?: 4 }
        override fun enterpriseId(): Int? = project?.enterprise_id
        override fun readWorkType(): MutableList<IRecruitmentProperty>? = project?.work_types?.mapTo(mutableListOf()) { Property(it.id, 0, it.name) }
        /**
         * Work types come first, then tags as type 1 with their ids widened to Long. Missing lists
         * count as empty, so the result is never null while a project exists.
         */
        override fun readProperty(): MutableList<IRecruitmentProperty>? = project?.let { p ->
            (readWorkType().orEmpty() + p.tags.orEmpty().map { Property(it.id.toLong(), 1, it.name) }).toMutableList()
        }
        override fun readAddress(): CharSequence? = project?.address?.takeIf { it.isNotBlank() }
        override fun readCityCode(): String? = project?.city?.city_no
    }

    /** A worker's card. */
    class ResumeDetail(
        private val bean: WorkerDetailBean,
        private val fullTime: List<IRecruitmentProperty> = bean.readExpectFullTime().map { Property(it.id, 0, it.name, it.code) },
        private val partTime: List<IRecruitmentProperty> = bean.readExpectPartTime().map { Property(it.id, 0, it.name, it.code) },
    ) : IResumeDetail {
        // The worker type is never given.
        override fun readWorkerType(): Int? = null
        override fun readExpectFullTime(): List<IRecruitmentProperty> = fullTime
        override fun readExpectPartTime(): List<IRecruitmentProperty> = partTime
        // The new detail reads the same bean, so only the two lists are replaced; contact, status
        // and cities are unchanged.
        override fun copyWithWorkTypes(fullTime: List<IRecruitmentProperty>, partTime: List<IRecruitmentProperty>): IResumeDetail =
            ResumeDetail(bean, fullTime, partTime)
        override fun readContacted(): Boolean = bean.isContact == 1
        override fun readWorkStatus(): Int = bean.getWorkStatus()
        // Cities carry only a name and a code.
        override fun readExpectCities(): List<IRecruitmentProperty>? = bean.readExpectCities()?.map { Property(null, null, it.name, it.code) }
    }
}
