package com.torlanex.workimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.subscribe.SubscribeWorkTypeBean
import com.torlanex.workimpl.net.MApiOfWorkRepo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** The user's recruitment subscription (workrepo: written from its callers); on the io scheduler. */
object SubscribeRepository {

    /** 订阅详情: id above 0 once the user subscribed. */
    fun getSubscribeDetail(): Observable<RespRoot<SubscribeWorkTypeBean>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).getSubscribeDetail().subscribeOn(Schedulers.io())

    /** The same call, as the detail page's mapper reads it. */
    @get:JvmName("subscribeDetailObservable")
    val subscribeDetail: Observable<RespRoot<SubscribeWorkTypeBean>>
        get() = getSubscribeDetail()
}
