package com.torlanex.userimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.userimpl.bean.UserInfoSimpleBean
import com.torlanex.userimpl.net.MApiOfUser
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** The parts of the user's brief information ([fields], comma-separated names) the backend answers on an IO thread. */
object UserInfoSimpleRepository {

    @JvmStatic
    fun getUserInfoSimple(fields: String): Observable<RespRoot<UserInfoSimpleBean>> =
        ApiManager.getAnnotationApiService(MApiOfUser::class.java).getUserInfoSimple(fields).subscribeOn(Schedulers.io())
}
