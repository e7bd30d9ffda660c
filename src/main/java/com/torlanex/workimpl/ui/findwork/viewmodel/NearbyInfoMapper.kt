/*
 * Sets nearbyInfo to true on every entity in a successful response's list, changing the entities
 * in place, and returns the same root.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.jz.scaffold.keel.bean.RespRoot

/**
 * 给列表信息打上附近的标记
 */
private object NearbyInfoMapper : (RespRoot<WorkListEntityResult>) -> RespRoot<WorkListEntityResult> {

    override fun invoke(root: RespRoot<WorkListEntityResult>): RespRoot<WorkListEntityResult> {
        // Failed responses pass through untouched.
        if (root.success()) {
            root.data?.let { dto ->
                dto.list?.let { list ->
                    for (entity in list) {
                        entity.nearbyInfo = true
                    }
                }
            }
        }
        return root
    }
}
