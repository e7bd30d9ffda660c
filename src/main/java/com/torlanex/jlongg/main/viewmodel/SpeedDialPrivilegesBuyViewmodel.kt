/*
 * Backs a screen for buying a privilege package by exposing packages, pay ways, the current choice
 * of each, description text, buy notes and order info as LiveData. Construction links each
 * selected value to its list and starts the pay-way request. Privileges come either from a bean
 * passed to initializePrivileges or from a repository call. Both paths go through
 * dispatchPrivilegesData. createOrder builds one parameter map and posts a pay type plus order
 * string, which orderFinished later clears.
 */
package com.torlanex.jlongg.main.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.jlongg.R
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.common.bean.PackageDetailsBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.pay.bean.PayWayBean
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.common.utils.oaid.OAIDHelper
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SpeedDialPrivilegesBuyViewmodel(application: Application) : EasyAndroidViewModelKt(application), TipsProcessor {
    private val mPrivilegesLive = MutableLiveData<List<PackageDetailsBean>>()
    private val mSelectedPrivilegeLive = MediatorLiveData<PackageDetailsBean>()//特权

    private val mPayWaysLive = MutableLiveData<List<PayWayBean>>()
    private val mSelectedPayWayLive = MediatorLiveData<PayWayBean>()//支付方式

    private val mPrivilegesDescriptionLive = MutableLiveData<String>()//特权描述
    private val mOrderLive = MutableLiveData<Pair<Int, String>>()//订单信息
    private val mBuyTips = MutableLiveData<String>()

    /**
     * Sources are attached before the pay-way request starts, so a posted pay-way list always
     * passes through the default-selection logic.
     */
    init {
        mergeDataSteam()
        requestPayWays()//请求支付方式
    }

    val privilegesLive: LiveData<List<PackageDetailsBean>> = mPrivilegesLive
    val selectedPrivilegeLive: LiveData<PackageDetailsBean> = mSelectedPrivilegeLive
    val payWaysLive: LiveData<List<PayWayBean>> = mPayWaysLive
    val selectedPayWayLive: LiveData<PayWayBean> = mSelectedPayWayLive
    val privilegesDescriptionLive: LiveData<String> = mPrivilegesDescriptionLive
    val buyTipsLive: LiveData<String> = mBuyTips
    val orderLive: LiveData<Pair<Int, String>> = mOrderLive

    private fun mergeDataSteam() {
        // A MediatorLiveData only listens to its sources while it has active observers. For
        // example, if the current choice is package X and a new list lacks X, the package with
        // isDefault == 1 wins, else the first one. An empty or null list selects null.
        mSelectedPrivilegeLive.addSource(mPrivilegesLive) { privileges ->
            if (!(privileges?.contains(mSelectedPrivilegeLive.value) == true)) {
                //默认选中套餐的优先级
                //1.后台标记推荐的套餐
                //2.第一个套餐
                val defaultPrivilege = privileges?.firstOrNull { it.isDefault == 1 } ?: privileges?.firstOrNull()
                mSelectedPrivilegeLive.value = defaultPrivilege
            }
        }

        // WeChat is added before Alipay when the list is built, so the default pay way is the
        // WeChat entry whenever one exists.
        mSelectedPayWayLive.addSource(mPayWaysLive) { payways ->
            if (!(payways?.contains(mSelectedPayWayLive.value) == true)) {
                mSelectedPayWayLive.value = payways?.firstOrNull()
            }
        }
    }

    /**
     * 请求特权
     */
    private fun requestPrivileges() {
        // The request passes the same "6" value that createOrder sends as business_id.
        CommonRepository.getActivityCustomConfigs("6")
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({ root ->
                    dispatchPrivilegesData(root.data)
                }, SystemErrorConsumer(this, "获取特权信息失败", false)).add()
    }

    /**
     * 请求付款方式
     */
    private fun requestPayWays() {
        // There is no observeOn here, so the callbacks use postValue rather than setting the value
        // directly.
        CommonRepository.getPaymentTypes()
                .compose(BusinessParamUnpackTransformer())
                .compose(LoadingCountProcessTransformer(this))
                .subscribeOn(Schedulers.io())
                .subscribe({ payways ->
                    val paywayBeanList = mutableListOf<PayWayBean>()
                    //只保留 微信支付和支付宝支付
                    val filterPayways = payways?.filter { listOf(1, 6, 2, 7).contains(it) }
                    // At most one WeChat entry and one Alipay entry result, with 1 preferred over
                    // 6 and 2 over 7. For example, [1, 6, 7, 3] filters to [1, 6, 7] and yields
                    // types 1 and 7. An empty result falls back to types 1 and 2.
                    if (filterPayways == null || filterPayways.isEmpty()) {
                        paywayBeanList.add(PayWayBean(1, R.drawable.common_icon_new_wx, "微信支付"))
                        paywayBeanList.add(PayWayBean(2, R.drawable.common_icon_new_zfb, "支付宝支付"))
                    } else {
                        if (filterPayways.contains(1)) {
                            paywayBeanList.add(PayWayBean(1, R.drawable.common_icon_new_wx, "微信支付"))
                        } else if (filterPayways.contains(6)) {
                            paywayBeanList.add(PayWayBean(6, R.drawable.common_icon_new_wx, "微信支付"))
                        }
                        if (filterPayways.contains(2)) {
                            paywayBeanList.add(PayWayBean(2, R.drawable.common_icon_new_zfb, "支付宝支付"))
                        } else if (filterPayways.contains(7)) {
                            paywayBeanList.add(PayWayBean(7, R.drawable.common_icon_new_zfb, "支付宝支付"))
                        }
                    }
                    mPayWaysLive.postValue(paywayBeanList)
                }, {
                    // A failed request yields the same two fallback entries as an empty reply, so
                    // the screen always gets pay ways.
                    val defPayWays = listOf(PayWayBean(1, R.drawable.common_icon_new_wx, "微信支付"),
                            PayWayBean(2, R.drawable.common_icon_new_zfb, "支付宝支付"))
                    mPayWaysLive.postValue(defPayWays)
                })
                .add()
    }

    /**
     * 派发特权数据
     */
    private fun dispatchPrivilegesData(bean: ActivityCustomConfigsBean?) {
        // A null bean posts null to all three values, which also clears the selected package
        // through the mediator.
        mPrivilegesLive.postValue(bean?.privileges)
        mPrivilegesDescriptionLive.postValue(bean?.privilegeDesc)
        mBuyTips.postValue(bean?.buyNotes)
    }

    /**
     * 初始化特权
     */
    fun initializePrivileges(bean: ActivityCustomConfigsBean?) {
        //当已经有数据了,那么直接派发
        //否则就请求
        if (bean != null) {
            dispatchPrivilegesData(bean)
        } else {
            requestPrivileges()
        }
    }

    /**
     * 选中特权
     */
    fun selectPrivilege(privilege: PackageDetailsBean?) {
        // This may set null or a package outside the list. The next list update replaces it if the
        // list does not contain it.
        mSelectedPrivilegeLive.value = privilege
    }

    /**
     * 选中支付方式
     */
    fun selectPayWay(payWay: PayWayBean?) {
        mSelectedPayWayLive.value = payWay
    }

    /**
     * 生成付费order
     */
    fun createOrder(privileges: PackageDetailsBean, payWay: PayWayBean) {
        // The fixed values of pay_way, pay_scene and business_id are sent unchanged for every pay
        // type.
        val params = mutableMapOf<String, String>()
        params["pay_way"] = "2"
        params["pay_type"] = payWay.payType.toString()
        params["pay_scene"] = "11"
        params["business_id"] = "6"
        params["name"] = privileges.showName
        //支付方式6、7 - 加入设备id
        if (payWay.payType == 6) {
            // Only types 6 and 7 get the OAID as device_id. Only type 6 also carries the
            // mini-program id.
            params["device_id"] = OAIDHelper.get().oaid
            params["icbc_mini_app_id"] = WXAPIConfig.getWxMiniOriginalId()
        } else if (payWay.payType == 7) {
            params["device_id"] = OAIDHelper.get().oaid
        }
        //微信小程序支付无需请求后台
        if (payWay.payType == 6) {
            // For type 6, the parameter map itself is serialized and posted as (6, json). No
            // network call is made.
            val orderInfo = JsonProxy.instance().toJson(params)
            mOrderLive.postValue(6 to orderInfo)
        } else {
            CommonRepository.rechargeVirtualCurrency(params)
                    .compose(BusinessParamUnpackTransformer())
                    .compose(LoadingCountProcessTransformer(this))
                    .subscribe({ info ->
                        info?.orderInfo?.apply {
                            // Nothing is posted when the reply or its orderInfo is null. The first
                            // member of the pair tells the observer which pay type to launch.
                            mOrderLive.postValue(payWay.payType to this)
                        }
                    }, SystemErrorConsumer(this, "获取订单信息失败", false))
                    .add()
        }
    }

    /**
     * 订单结束,清空订单信息
     */
    fun orderFinished() {
        // Null marks that no order is pending, so a re-observing screen does not replay a finished
        // order; only while one is pending, since the sheet's observer calls this for the null too
        // (posting it again would loop for ever).
        if (mOrderLive.value != null) mOrderLive.postValue(null)
    }

    /**
     * Every tips packet handed to this TipsProcessor is discarded.
     */
    override fun showTips(tipsPacked: TipsPacked) = Unit
}
