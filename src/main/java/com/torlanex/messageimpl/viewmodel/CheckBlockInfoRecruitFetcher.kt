/*
 * Supplies the recruitment request for the block-info check by passing the query map unchanged to
 * CommonRepository.getMyRecruit as an Rx source.
 */
package com.torlanex.messageimpl.viewmodel

import com.jz.common.bean.MyRecruitBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.ObservableSource

internal object CheckBlockInfoRecruitFetcher :
    (Map<String, Any?>) -> ObservableSource<out RespRoot<MyRecruitBean>> {
    override fun invoke(map: Map<String, Any?>): ObservableSource<out RespRoot<MyRecruitBean>> {
        return CommonRepository.getMyRecruit(map)
    }
}
