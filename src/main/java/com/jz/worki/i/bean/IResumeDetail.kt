package com.jz.worki.i.bean

/** A worker's resume (work card) as the work module hands it to the message module. */
interface IResumeDetail {
    /** 1 a single worker, other values a team or company. */
    fun readWorkerType(): Int?
    fun readExpectFullTime(): List<IRecruitmentProperty>?
    fun readExpectPartTime(): List<IRecruitmentProperty>?
    /** The same resume with these full- and part-time work types. */
    fun copyWithWorkTypes(fullTime: List<IRecruitmentProperty>, partTime: List<IRecruitmentProperty>): IResumeDetail
}
