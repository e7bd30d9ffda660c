package com.jz.worki.iservice

import com.alibaba.android.arouter.facade.template.IProvider
import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IResumeDetail

/** The work module's recruitments and resumes, for the message module (blocking calls: call off the main thread). */
interface IRecruitmentService : IProvider {
    /** A new, empty recruitment to fill in. */
    fun createRecruitmentDetail(): IRecruitmentDetail?
    fun queryRecruitmentDetail(pid: Long): IRecruitmentDetail?
    fun queryResumeDetail(id: Long?): IResumeDetail?
}
