/*
 * A view model for buying privilege packages that exposes, as LiveData, the package list, the
 * chosen package, the available payment methods, the chosen method, the description, the buy notes
 * and the resulting order. On creation it ties each selection to its list and requests payment
 * types. Packages come from a bean passed to initializePrivileges, or from a request when none is
 * given. createOrder emits the order through orderLive, and the observer calls orderFinished once
 * it has handled it.
 */
package com.torlanex.messageimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.common.bean.PackageDetailsBean
import com.jz.common.bean.RechargeVirtualCurrencyRespBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.pay.bean.PayWayBean
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.common.utils.oaid.OAIDHelper
import com.jz.messageimpl.R
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SpeedDialPrivilegesBuyViewmodel(application: Application) : EasyAndroidViewModelKt(application), TipsProcessor {

    private val mPrivilegesLive = MutableLiveData<List<PackageDetailsBean>>()
    /**
     * A mediator rather than a plain MutableLiveData, so it reacts to new lists in mergeDataSteam
     * and still accepts direct picks from selectPrivilege; the same holds for mSelectedPayWayLive.
     */
    private val mSelectedPrivilegeLive = MediatorLiveData<PackageDetailsBean>()
    private val mPayWaysLive = MutableLiveData<List<PayWayBean>>()
    private val mSelectedPayWayLive = MediatorLiveData<PayWayBean>()
    private val mPrivilegesDescriptionLive = MutableLiveData<String>()
    //订单信息（支付方式，数据）
    private val mOrderLive = MutableLiveData<Pair<Int, String>>()
    private val mBuyTips = MutableLiveData<String>()

    init {
        // The sources are registered before the pay-way request starts, so the list it posts is
        // there to drive the default selection.
        mergeDataSteam()
        requestPayWays()
    }

    val privilegesLive: LiveData<List<PackageDetailsBean>> get() = mPrivilegesLive
    val selectedPrivilegeLive: LiveData<PackageDetailsBean> get() = mSelectedPrivilegeLive
    val payWaysLive: LiveData<List<PayWayBean>> get() = mPayWaysLive
    val selectedPayWayLive: LiveData<PayWayBean> get() = mSelectedPayWayLive
    val privilegesDescriptionLive: LiveData<String> get() = mPrivilegesDescriptionLive
    val buyTipsLive: LiveData<String> get() = mBuyTips
    val orderLive: LiveData<Pair<Int, String>> get() = mOrderLive

    private fun mergeDataSteam() {
        // A selection that the new list still contains (by equals) is kept; otherwise the first
        // item with isDefault 1 is chosen, or failing that the first item. Example: with nothing
        // selected, [A(isDefault 0), B(isDefault 1)] selects B. A null or empty list sets the
        // selection to null.
        mSelectedPrivilegeLive.addSource(mPrivilegesLive) {
            if (it?.contains(mSelectedPrivilegeLive.value) != true) {
                mSelectedPrivilegeLive.value = (it?.firstOrNull { item -> item.isDefault == 1 }
                        ?: it?.firstOrNull())
            }
        }
        mSelectedPayWayLive.addSource(mPayWaysLive) {
            if (it?.contains(mSelectedPayWayLive.value) != true) {
                mSelectedPayWayLive.value = it?.firstOrNull()
            }
        }

    }

    private fun requestPrivileges() {
        // Results are moved to the main thread before dispatch, and the loading transformer wraps
        // the request. A failure goes to SystemErrorConsumer with its message and leaves the
        // LiveData untouched.
        this.add(CommonRepository.getActivityCustomConfigs("6")
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe(
                        { dispatchPrivilegesData(it.data) },
                        SystemErrorConsumer(this, "获取特权信息失败", false)
                )
        )
    }

    private fun requestPayWays() {
        CommonRepository.getPaymentTypes()
                .compose(BusinessParamUnpackTransformer<List<Int>>())
                .compose(LoadingCountProcessTransformer<List<Int>>(this))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            //仅展示配置的支付方式
                            val list = arrayListOf<PayWayBean>()
                            // Only these codes are shown. Types 1 and 6 share the WeChat icon and
                            // label, and 2 and 7 share the Alipay ones; the first of each pair
                            // wins. Example: a response of [7, 1, 6, 3] filters to [7, 1, 6] and
                            // yields [type 1, type 7]. When no code matches, the list falls back
                            // to types 1 and 2.
                            val temp = listOf(1, 6, 2, 7)
                            val tempShow = it?.filter { item -> temp.contains(item) }
                            if (tempShow.isNullOrEmpty()) {
                                list.add(PayWayBean(1, R.drawable.common_icon_new_wx, "微信支付"))
                                list.add(PayWayBean(2, R.drawable.common_icon_new_zfb, "支付宝支付"))
                            } else {
                                if (tempShow.contains(1)) {
                                    list.add(PayWayBean(1, R.drawable.common_icon_new_wx, "微信支付"))
                                } else if(tempShow.contains(6)) {
                                    list.add(PayWayBean(6, R.drawable.common_icon_new_wx, "微信支付"))
                                }
                                if (tempShow.contains(2)) {
                                    list.add(PayWayBean(2, R.drawable.common_icon_new_zfb, "支付宝支付"))
                                } else if(tempShow.contains(7)) {
                                    list.add(PayWayBean(7, R.drawable.common_icon_new_zfb, "支付宝支付"))
                                }
                            }
                            // The chain has no observeOn, so the callback can run off the main
                            // thread; postValue is needed here rather than setting the value.
                            mPayWaysLive.postValue(list)
                        },
                        {
                            // On any error the list falls back to the same default pair as an
                            // empty response.
                            mPayWaysLive.postValue(mutableListOf(
                                    PayWayBean(1, R.drawable.common_icon_new_wx, "微信支付"),
                                    PayWayBean(2, R.drawable.common_icon_new_zfb, "支付宝支付")
                            ))
                        }
                )
                .let { add(it); }
    }

    /**
     * A null bean posts null to all three streams.
     */
    private fun dispatchPrivilegesData(bean: ActivityCustomConfigsBean?) {
        mPrivilegesLive.postValue(bean?.privileges)
        mPrivilegesDescriptionLive.postValue(bean?.privilegeDesc)
        mBuyTips.postValue(bean?.buyNotes)
    }

    fun initializePrivileges(bean: ActivityCustomConfigsBean?) {
        // A bean passed in makes the network request unnecessary.
        bean?.let { dispatchPrivilegesData(it) } ?: run { requestPrivileges() }
    }

    fun selectPrivilege(privilege: PackageDetailsBean?) {
        // Setting the value directly means this must be called on the main thread. A null or an
        // item outside the list is accepted as given.
        mSelectedPrivilegeLive.value = privilege
    }

    fun selectPayWay(payWay: PayWayBean?) {
        mSelectedPayWayLive.value = payWay
    }

    /**
     * device_id is added only for types 6 and 7, and the mini app id only for type 6.
     */
    fun createOrder(privileges: PackageDetailsBean, payWay: PayWayBean) {
        val map = mutableMapOf<String, String>()
        map["pay_way"] = "2"
        map["pay_type"] = payWay.payType.toString()
        map["pay_scene"] = "11"
        map["business_id"] = "6"
        map["name"] = privileges.showName
        if (payWay.payType == 6) {
            map["device_id"] = OAIDHelper.get().oaid
            map["icbc_mini_app_id"] = WXAPIConfig.getWxMiniOriginalId()
        } else if (payWay.payType == 7) {
            map["device_id"] = OAIDHelper.get().oaid
        }
        if (payWay.payType == 6) {
            // Type 6 never reaches the server: the request map itself is emitted as JSON, for the
            // observer to use.
            mOrderLive.postValue(Pair(6, JsonProxy.instance().toJson(map)))
        } else {
            CommonRepository.rechargeVirtualCurrency(map)
                    .compose(BusinessParamUnpackTransformer<RechargeVirtualCurrencyRespBean>())
                    .compose(LoadingCountProcessTransformer<RechargeVirtualCurrencyRespBean>(this))
                    .subscribe(
                            { it?.orderInfo?.let { orderInfo -> mOrderLive.postValue(Pair(payWay.payType, orderInfo)) } },
                            SystemErrorConsumer(this, "获取订单信息失败", false)
                    ).let { add(it) }
        }
    }

    fun orderFinished() {
        // Posting null clears the last order, so LiveData does not replay it to a new observer; only
        // while one is pending, since the sheet's observer calls this for the null too (posting it
        // again would loop for ever).
        if (mOrderLive.value != null) mOrderLive.postValue(null)
    }

    override fun showTips(tipsPacked: TipsPacked?) {
    }
}
