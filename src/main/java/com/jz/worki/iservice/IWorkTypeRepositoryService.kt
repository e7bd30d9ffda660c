package com.jz.worki.iservice

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.jz.worki.i.IWorkType

/**
 * The followed work types of the job and worker lists (table work_type; implemented by
 * com.torlanex.workimpl.serviceimpl.WorkTypeRepositoryServiceImpl). Each call works in the background.
 */
interface IWorkTypeRepositoryService : IProvider {
    fun deleteFollowingType(context: Context, workType: IWorkType)
    fun insertFollowingWorkType(context: Context, workType: IWorkType)
    fun insertFollowingJobWorkTypeFromRemote(context: Context, workTypes: MutableCollection<out IWorkType>?)
}
