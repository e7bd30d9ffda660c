/*
 * Takes a pid, writes it into the group's extend info and the view model's group state, then
 * returns a deferred stream of the recruitment detail queried for that pid.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.GroupInfoBean
import com.jz.worki.i.bean.IRecruitmentDetail
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class RequestRecruitmentDetailFetcher(
    private val groupInfo: GroupInfoBean?,
    private val model: MessageViewModel
) :
    Function1<@ParameterName(name = "pid") Long, ObservableSource<out IRecruitmentDetail?>> {
    override fun invoke(it: Long): ObservableSource<out IRecruitmentDetail?> {
        groupInfo?.apply {
            extendInfo?.pid = it
            model.updateServiceGroupAttribute(this)
        }
        // Only a positive pid updates the live group info; other ids still reach groupInfo above
        // and the query below.
        it.takeIf { id -> id > 0 }?.let { id ->
            model._groupInfoBean.value?.apply {
                extendInfo?.pid = id
                model._groupInfoBean.postValue(this)
            }
        }

        // The query runs on each subscription, and a missing server or detail gives an empty
        // stream.
        return Observable.defer<IRecruitmentDetail> {
            model.mRecruitmentServer?.queryRecruitmentDetail(it)
                ?.let { detail -> Observable.just(detail) } ?: Observable.empty()
        }
    }
}
