package com.jz.common.dialog.buydialog

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.bean.repurchase.RepurchaseDiscountInfoBean
import com.jz.common.keel.net.PathOfCommon
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** 购买开工豆: the bean packages on sale and the repurchase discount. */
@BaseUrlDec("https://api.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
)
interface BuyWorkBeanApi {

    /** 套餐预设价格列表: the packages for num missing beans; with a repurchase token, its offer. */
    @GET(PathOfCommon.CHARGE_PACKAGE)
    fun getWorkPackageList(
        @Query("num") num: Int,
        @Query("is_repurchase") isRepurchase: Int?,
        @Query("recharge_token") rechargeToken: String?
    ): Observable<RespRoot<List<WorkPackageListBean>>>

    /** 复购折扣: for buying packageNum packages in a scene (null: none). */
    @GET(PathOfCommon.REPURCHASE_DISCOUNT_INFO)
    fun getRepurchaseDiscountInfo(
        @Query("package_num") packageNum: Int,
        @Query("scene") scene: Int?
    ): Observable<RespRoot<RepurchaseDiscountInfoBean>>
}
