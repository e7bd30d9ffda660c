package com.jz.worki.i.bean

/** A worker's resume (work card) as the work module hands it to the message module. */
interface IResumeDetail {
    /** 1 a single worker, other values a team or company. */
    fun readWorkerType(): Int?
    fun readExpectFullTime(): List<IRecruitmentProperty>?
    fun readExpectPartTime(): List<IRecruitmentProperty>?
    /** The same resume with these full- and part-time work types. */
    fun copyWithWorkTypes(fullTime: List<IRecruitmentProperty>, partTime: List<IRecruitmentProperty>): IResumeDetail
    /** Whether the user contacted this worker already. */
    fun readContacted(): Boolean? = null
    /** 1: not looking for work now. */
    fun readWorkStatus(): Int? = null
    /** The cities the worker wants to work in (each with its code). */
    fun readExpectCities(): List<IRecruitmentProperty>? = null
}
