/*
 * Answers lookups of work types by id through a WorkTypeService built on the context kept by init,
 * so a query made before init gives null.
 */
package com.torlanex.workimpl.serviceimpl

import android.content.Context
import com.jz.worki.i.bean.IWorkTypeDetail
import com.jz.worki.iservice.IWorkTypeService
import com.torlanex.workimpl.repo.WorkTypeService

/** IWorkTypeService over the work type tree the app keeps (WorkTypeService). */
class WorkTypeServiceImpl : IWorkTypeService {

    private var context: Context? = null

    override fun init(context: Context?) {
        // The application context is kept when there is one, so no activity is held.
        this.context = context?.applicationContext ?: context
    }

    override fun queryWorkTypes(ids: List<Long>): List<IWorkTypeDetail>? =
        context?.let { WorkTypeService(it).queryWorkType(ids) }
}
