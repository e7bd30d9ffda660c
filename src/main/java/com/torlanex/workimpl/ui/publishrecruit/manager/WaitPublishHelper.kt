package com.torlanex.workimpl.ui.publishrecruit.manager

import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.jz.scaffold.extension.showShortToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Publishes one of the user's drafts (待发布, status 7) from a list: a draft that already holds
 * its description, contact phone, city and work type is published as it is (the publication takes
 * the draft's pid, so the draft becomes the recruitment); any other draft is opened on the publish
 * page to be completed. pushType: the page asking (1 my recruitments), handed on to the publish page
 * as the page it came from. callback runs once the draft was published.
 */
class WaitPublishHelper(
    private val activity: FragmentActivity,
    private val pushType: Int,
    private val callback: () -> Unit,
) {
    private var disposable: Disposable? = null

    fun startPublish(pid: Number, isEnterprise: Boolean) {
        disposable?.dispose()
        disposable = WorkRelatedRepository.getRecruitmentDetail(pid.toString(), null, null, null, true, null, null, null, null, null)
            .flatMap { detail ->
                val project = detail.data?.project
                val workTypes = project?.tags?.filter { it.type == 0 }?.map { it.id }.orEmpty()
                val cityCode = project?.city?.city_no ?: project?.city?.province_no
                if (!detail.success() || project == null || project.pro_description.isNullOrBlank() ||
                    project.telphone.isNullOrBlank() || cityCode.isNullOrBlank() || workTypes.isEmpty()
                ) {
                    Observable.just(false to null)
                } else {
                    PublishRecruitmentRepository.publishRecruitment(
                        pro_description = project.pro_description, telphone = project.telphone,
                        linkman_name = project.linkman_name, address_code = cityCode, address = project.address,
                        work_type = workTypes.joinToString(","), id = pid.toInt(),
                    ).map { true to it }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (complete, result) ->
                when {
                    !complete -> openPublishPage(pid)
                    result?.success() == true -> {
                        activity.showShortToast("发布成功", 1)
                        callback()
                    }
                    else -> activity.showShortToast(result?.msg, -2)
                }
            }, {
                openPublishPage(pid)
            })
    }

    private fun openPublishPage(pid: Number) {
        WorkARouteNavigationUtil.navigationPublishRecruitmentActivity(0, pushType, null, pid)
    }
}
