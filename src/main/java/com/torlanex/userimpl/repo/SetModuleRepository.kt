/*
 * Wraps user-settings network calls (shield filter switches, a user info config, account
 * cancellation, logout, WeChat binding, residual assets) as Observables for callers. Most methods
 * use Observable.create, block on the API service's first response inside it, then re-emit the
 * payload through RespRoot.createSuccessResp before completing. A few return the API Observable
 * directly. Because the blocking happens at subscription time, callers must subscribe off the main
 * thread. An error thrown by blockingFirst reaches subscribers through onError, and no state is
 * kept between calls.
 */
package com.torlanex.userimpl.repo

import com.torlanex.userimpl.bean.CancellationReasonList
import com.torlanex.userimpl.bean.ResidueAssetsBean
import com.torlanex.userimpl.bean.ShieldFilterSettingItemBean
import com.torlanex.userimpl.bean.ShieldFilterStatusBean
import com.torlanex.userimpl.bean.UserSetConfig
import com.torlanex.userimpl.bean.UserWechatBean
import com.torlanex.userimpl.net.MApiOfUser
import com.torlanex.userimpl.net.MApiOfUserEncrypt
import com.torlanex.userimpl.net.NApiOfUser
import com.jz.basic.network.ApiManager
import com.jz.common.utils.JsonBodyBuilder
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable

class SetModuleRepository {

    //屏蔽筛选开关
    fun getShieldSwitch(): Observable<RespRoot<ShieldFilterStatusBean>> {
        // Emits one item only when the response carries data; a null payload gives an empty stream
        // that just completes.
        return Observable.create { ability ->
            ApiManager.getAnnotationApiService(MApiOfUser::class.java).getShieldSwitch().blockingFirst().run {
                data?.apply {
                    ability.onNext(RespRoot.createSuccessResp(data))
                }
                ability.onComplete()
            }
        }
    }

    //设置屏蔽筛选
    fun setShieldSwitch(itemData: List<ShieldFilterSettingItemBean>): Observable<RespRoot<Any>> {
        // The body is built when the method is called, not on subscription, mapping each item's
        // spKey to its openState.
        val build = JsonBodyBuilder.create().apply {
            itemData.forEach {
                this.add(it.spKey, it.openState)
            }
        }
        return Observable.create { ability ->
            ApiManager.getAnnotationApiService(MApiOfUser::class.java)
                .setShieldSwitch(build.build())
                .blockingFirst().run {
                    // Unlike the getters, this emits a success wrapper even when data is null, so
                    // subscribers always get one item.
                    ability.onNext(RespRoot.createSuccessResp(data))
                    ability.onComplete()
                }
        }
    }

    fun getUserInfoConfig(): Observable<RespRoot<UserSetConfig>> {
        return Observable.create { ability ->
            val build = JsonBodyBuilder.create().add("type", "1")
            ApiManager.getAnnotationApiService(NApiOfUser::class.java)
                .getUserInfoConfig(build.build()).blockingFirst().run {
                    data?.apply {
                        ability.onNext(RespRoot.createSuccessResp(data))
                    }
                    ability.onComplete()
                }
        }
    }

    fun updateUserInfoConfig(status: String): Observable<RespRoot<Any>> {
        // Emits only when the update returns non-null data; otherwise subscribers see completion
        // without any item.
        return Observable.create { ability ->
            val build = JsonBodyBuilder.create().add("type", "1").add("status", status)
            ApiManager.getAnnotationApiService(NApiOfUser::class.java)
                .updateUserInfoConfig(build.build()).blockingFirst().run {
                    data?.apply {
                        ability.onNext(RespRoot.createSuccessResp(data))
                    }
                    ability.onComplete()
                }
        }
    }

    //获取注销原因列表
    fun getAccountCancelReasonList(): Observable<RespRoot<List<CancellationReasonList>>> {
        // Returned without the blocking wrapper, so the server's own RespRoot reaches the caller
        // unchanged and nothing blocks at subscription.
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).getAccountCancelReasonList()
    }

    //申请注销
    fun accountCancellation(paramsMap: Map<String, Any?>): Observable<RespRoot<Any>> {
        // Parameters are passed through as given; the caller owns building the map.
        return ApiManager.getAnnotationApiService(MApiOfUserEncrypt::class.java)
            .accountCancellation(paramsMap)
    }

    //退出登录
    fun accountLogout(): Observable<RespRoot<Any>> {
        // Forwards the server response itself instead of rewrapping it, so its original status
        // reaches the caller.
        return Observable.create { ability ->
            ApiManager.getAnnotationApiService(MApiOfUser::class.java)
                .accountLogout().blockingFirst().run {
                    ability.onNext(this)
                    ability.onComplete()
                }
        }
    }

    //获取微信绑定
    fun getOpenWechatStatus(): Observable<RespRoot<UserWechatBean>> {
        return Observable.create { ability ->
            ApiManager.getAnnotationApiService(NApiOfUser::class.java).openWechatStatus.blockingFirst().run {
                // Same empty-on-null rule as the other getters: no data means completion with no
                // item.
                data?.apply {
                    ability.onNext(RespRoot.createSuccessResp(data))
                }
                ability.onComplete()
            }
        }
    }

    //获取微信二维码
    fun getWechatQrCode(): Observable<RespRoot<UserWechatBean>> {
        return Observable.create { ability ->
            ApiManager.getAnnotationApiService(MApiOfUser::class.java).getWechatQrCode().blockingFirst().run {
                data?.apply {
                    ability.onNext(RespRoot.createSuccessResp(data))
                }
                ability.onComplete()
            }
        }
    }

    //解绑微信
    fun unBindWx(type: String): Observable<RespRoot<Any>> {
        // Built eagerly at call time, like the shield-switch body, before the Observable is
        // subscribed.
        val paramsMap = HashMap<String, Any>()
        paramsMap["type"] = type
        return Observable.create { ability ->
            ApiManager.getAnnotationApiService(NApiOfUser::class.java).unBindWx(paramsMap).blockingFirst().run {
                ability.onNext(RespRoot.createSuccessResp(data))
                ability.onComplete()
            }
        }
    }

    //获取剩余资产
    fun getResidueAssets(): Observable<RespRoot<ResidueAssetsBean>> {
        // Like the cancellation calls, passes the API Observable through untouched.
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).getResidualAssets()
    }
}
