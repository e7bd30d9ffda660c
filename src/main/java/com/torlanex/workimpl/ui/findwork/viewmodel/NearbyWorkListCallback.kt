/*
 * Handles one page of the nearby job list for the view model. On success with data, it merges the
 * guide entries into the insert LiveData, publishes the page's list and records the recruit marks,
 * then marks the request with status 1. A failure or a missing data block clears the list, steps
 * the nearby page counter back and marks the request with status 2.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.jz.scaffold.keel.bean.RespRoot
import kotlin.Unit
import kotlin.jvm.internal.Ref

private class NearbyWorkListCallback(private val isRefresh: Boolean, private val model: FindWorkChildViewModel,
                                     private val locationCity: Ref.ObjectRef<String>,
                                     private val workTypeId: String, private val sort: Int, private val isInitData: Boolean,
                                     private val markTitle: String, private val markAction: String) : (RespRoot<WorkListEntityResult>) -> Unit {
    override fun invoke(root: RespRoot<WorkListEntityResult>) {
        if (root.success()) {
            if (root.data != null) {
                var list = root.data?.guideList?.filterNotNull() ?: emptyList()

                // 追加装数据
                if (!isRefresh) {
                    // On load-more, older guide entries come first, so distinctBy keeps the older
                    // entry for a repeated position; e.g. positions [3, 0, null, 3, 1] keep [3, 3,
                    // 1], then [3, 1], then sort to [1, 3].
                    model.mWorkListNearbyInsertLiveData.value?.let {
                        list = it.plus(list)
                    }
                }
                //去除position为0的预判位置 另外去掉重复的
                model._mWorkListNearbyInsertLiveData.value = list
                    .filter { (it.position ?: 0) > 0 }
                    .distinctBy { it.position }
                    .sortedWith(NearbyPositionComparator())

                model._mWorkListNearbyLiveData.value = root.data.list

                // 招聘信息标记
                model.markRecruitInfo(
                    root.data.list,
                    locationCity.element,
                    workTypeId,
                    sort,
                    isInitData,
                    model._currentPageForNearby,
                    markTitle
                )

                model.markRequestList(markAction, 1)
            } else {
                model._mWorkListNearbyLiveData.value = null
                // The counter drops by one but never below 1: 3 becomes 2, and 1 stays 1.
                if (model._currentPageForNearby > 1) {
                    model._currentPageForNearby--
                }

                model.markRequestList(markAction, 2)
            }
        } else {
            // A failed response takes the same path as a success without data.
            model._mWorkListNearbyLiveData.value = null
            if (model._currentPageForNearby > 1) {
                model._currentPageForNearby--
            }

            model.markRequestList(markAction, 2)
        }
    }
}
