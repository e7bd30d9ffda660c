/*
 * Submits recruitment data to the repository as a draft and keeps the subscription, so the success
 * handler can release it later.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.repo.PublishRecruitmentRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

object GenerateWaitPublishManager {

    /**
     * Disposed and reset to null by GenerateWaitPublishSuccessHandler after a successful response.
     */
    internal var disposable: Disposable? = null

    fun generateWaitPublish(map: Map<String, Any?>) {

        disposable = PublishRecruitmentRepository.publishRecruitment(map).observeOn(AndroidSchedulers.mainThread()).subscribe(GenerateWaitPublishSuccessHandler)
    }
}
