package com.jz.worki.iservice

import com.alibaba.android.arouter.facade.template.IProvider
import com.jz.worki.i.bean.IWorkTypeDetail

/** Look-ups in the work type tree for other modules (blocking: call off the main thread). */
interface IWorkTypeService : IProvider {
    /** The known work types among [ids]. */
    fun queryWorkTypes(ids: List<Long>): List<IWorkTypeDetail>?
}
