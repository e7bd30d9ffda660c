/*
 * Forwards the submit parameter map to PublishRecruitmentRepository.publishRecruitment and returns
 * its source unchanged, so the call can serve as a function-typed step in an Rx chain such as
 * flatMap.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.ObservableSource

internal object SubmitPublisher : (Map<String, Any>) -> ObservableSource<out RespRoot<PublishRecruitmentResult>> {
    override fun invoke(params: Map<String, Any>): ObservableSource<out RespRoot<PublishRecruitmentResult>> {
        return PublishRecruitmentRepository.publishRecruitment(params)
    }
}
