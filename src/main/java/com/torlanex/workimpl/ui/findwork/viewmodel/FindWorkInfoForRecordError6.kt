/*
 * Turns any failure into a null record delivered to the callback; the throwable itself is unused.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import com.torlanex.workimpl.bean.worklist.WorkListEntity
import kotlin.Unit

private class FindWorkInfoForRecordError3(private val callBack: (record: WorkListEntity?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        callBack.invoke(null)
    }
}
