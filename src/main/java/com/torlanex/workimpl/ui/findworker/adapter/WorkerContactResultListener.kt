/*
 * Handles the outcome of contacting a worker. On success it marks the entity as contacted and
 * redraws its row. In every case it passes the result on to the adapter's dialog listener.
 */
package com.torlanex.workimpl.ui.findworker.adapter

import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.impl.SimpleContactResultListener

class WorkerContactResultListener(private val entity: WorkerEntity, private val adapter: FindWorkerV3Adapter) : SimpleContactResultListener() {

    override fun onEvaluateSucceed() {

    }

    override fun onContactResult(succeed: Boolean, contactCategory: ContactCategoryEnum, contactType: ContactTypeEnum, contactRespBean: ContactRespBean?) {
        if (succeed) {
            entity.set_contact(1)
            // Header rows come before the data, so the header count is added. For example, data
            // index 2 with one header refreshes adapter position 3.
            adapter.notifyItemChanged(adapter.data.indexOf(entity) + adapter.headerLayoutCount)
        }
        adapter.dialogContactListener?.invoke(succeed)
    }
}
