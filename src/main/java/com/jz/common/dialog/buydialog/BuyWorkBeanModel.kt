/*
 * Drives the work-bean purchase flow over RxJava: loading package lists, picking payment types,
 * fetching repurchase discount info, building and submitting a recharge order, and logging payment
 * steps. Every network method reports back only through the single OnWorkBeanPackageSuccess
 * listener, on the Android main thread. Failures are turned into null, fallback or marker values
 * rather than errors. All subscriptions share one CompositeDisposable, so onDisposable must be
 * called last.
 */
package com.jz.common.dialog.buydialog

import android.content.Context
import androidx.collection.ArrayMap
import com.jz.basic.json.JsonProxy
import com.jz.basic.network.ApiManager
import com.jz.common.bean.repurchase.RepurchaseDiscountInfoBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.common.utils.LogProducerUtil
import com.jz.common.utils.oaid.OAIDHelper
import com.jz.scaffold.keel.processor.UnaidedTipsProcessor
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BuyWorkBeanModel(var onWorkBeanPackageSuccess: OnWorkBeanPackageSuccess) {

    /**
     * One listener receives every result; onPay may carry order info, the serialized request map,
     * null, or the text "NetWorkError", depending on the path taken through payMethod.
     */
    interface OnWorkBeanPackageSuccess {
        fun onSuccess(list: List<WorkPackageListBean>?)
        fun onPay(orderNumber: String?)

        fun onPaymentTypes(wxPayId: Int?, aliPayId: Int?)

        fun onOrderSn(orderSn: String?, behalfType: Int)

        fun onRepurchaseDiscountInfo(discountInfo: RepurchaseDiscountInfoBean?)
    }

    val mCompositeDisposable = CompositeDisposable();

    /**
     * The flag argument is 1 only when the token is non-empty, otherwise null; the token itself is
     * passed as given.
     */
    fun getWorkPackageList(num: Int, repurchaseDiscountToken: String? = null) {
        ApiManager.getAnnotationApiService(BuyWorkBeanApi::class.java)
            .getWorkPackageList(
                num,
                if (repurchaseDiscountToken.isNullOrEmpty()) null else 1,
                repurchaseDiscountToken
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A business failure and a thrown error both surface as onSuccess(null).
                if (it.success()) {
                    onWorkBeanPackageSuccess.onSuccess(it.data)
                } else {
                    onWorkBeanPackageSuccess.onSuccess(null)
                }
            }, {
                onWorkBeanPackageSuccess.onSuccess(null)
            }).apply {
                mCompositeDisposable.add(this)
            }
    }

    /**
     * Builds the recharge parameters from the package and the manager's type, ids, token and
     * discount count, then either hands them straight back or submits them.
     */
    fun payMethod(
        context: Context, buyBean: WorkPackageListBean,
        buyWorkBeanManager: BuyWorkBeanManager,
        payWay: Int,
        behalfType: Int = 0,
    ) {
        val arrayMap: ArrayMap<String, String> = ArrayMap()
        arrayMap["package_id"] = buyBean.id.toString()
        arrayMap["pay_way"] = "2"
        arrayMap["pay_type"] = payWay.toString()
        arrayMap["discount_flag"] = "1"
        arrayMap["pay_scene"] = "1"
        // Type 7 never gets business_type or business_id; types the when below does not match keep
        // their raw number here.
        if (buyWorkBeanManager.type != 7) {
            arrayMap["business_type"] = buyWorkBeanManager.type.toString()
        }
        arrayMap["is_new_package"] = "1"
        arrayMap["group_id"] = buyBean.group_id ?: ""
        arrayMap["recharge_token"] = buyWorkBeanManager.repurchaseDiscountToken ?: ""
        // Remaps the listed types onto business_type codes, overwriting the value set above; e.g.
        // type 15 sends "4", while type 2 sends "2" unchanged.
        when (buyWorkBeanManager.type) {
            1, 10, 18, 19, 20 -> {
                arrayMap["business_type"] = "1"
            }
            15 -> {
                arrayMap["business_type"] = "4"
            }
            16 -> {
                arrayMap["business_type"] = "3"
            }
            9, 11 -> {
                arrayMap["business_type"] = "10"
            }
            5, 6 -> {
                arrayMap["business_type"] = "8"
            }
            2 -> {
                arrayMap["business_type"] = buyWorkBeanManager.type.toString()
            }
            8 -> arrayMap["business_type"] = "5"
            4 -> arrayMap["business_type"] = "7"
            17 -> arrayMap["business_type"] = "11"
            3 -> arrayMap["business_type"] = "6"
            21, 22 -> {
                arrayMap["business_type"] = "12"
            }
        }
        if (buyWorkBeanManager.type != 7) {
            // A non-empty business_id replaces a non-zero flow_id, so flow_id 5 with business_id
            // "abc" sends "abc".
            if (buyWorkBeanManager.flow_id != 0) {
                arrayMap["business_id"] = "${buyWorkBeanManager.flow_id}"
            }
            if (!buyWorkBeanManager.business_id.isNullOrEmpty()) {
                arrayMap["business_id"] = buyWorkBeanManager.business_id
            }
        }
        if (buyWorkBeanManager.disCountNum > 0) {
            // Scaled by 100, so a disCountNum of 3 sends "300".
            arrayMap["discount_count"] = "${buyWorkBeanManager.disCountNum * 100}"
            arrayMap["discount_type"] = "3"
        }
        // Returns before any network call: the serialized map, with device and mini app ids added,
        // goes to onPay and no order number is reported.
        if (payWay == 6 && behalfType == 0) {
            val deviceId = OAIDHelper.get().oaid
            arrayMap["device_id"] = deviceId
            arrayMap["icbc_mini_app_id"] = WXAPIConfig.wxMiniOriginalId

            val json = JsonProxy.instance().toJson(arrayMap)
            onWorkBeanPackageSuccess.onPay(json)
            return
        }
        if (payWay == 7) {
            val deviceId = OAIDHelper.get().oaid
            arrayMap["device_id"] = deviceId
        }
        // Any behalf payment overrides the pay_type taken from payWay.
        if (behalfType > 0) {
            arrayMap["behalf_type"] = "$behalfType"
            arrayMap["pay_type"] = "1" //微信支付
        }
        CommonRepository.rechargeVirtualCurrency(arrayMap)
            .compose(BusinessErrTipsProcessTransformer(UnaidedTipsProcessor(context)))
            .compose(SystemExceptionTipsProcessTransformer(UnaidedTipsProcessor(context)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.success()) {
                    // payWay 1 without behalf gets both callbacks, onOrderSn first.
                    if (behalfType > 0 || payWay == 1) { //非代扣、代扣
                        onWorkBeanPackageSuccess.onOrderSn(it.data?.orderSn, behalfType)
                    }
                    if (behalfType == 0) {// 微信：拿到的是微信参数；支付宝：拿到的是支付宝参数
                        // Missing order info becomes an empty string, unlike the null sent on
                        // business failure.
                        val orderInfo = it.data?.orderInfo ?: ""
                        onWorkBeanPackageSuccess.onPay(orderInfo)
                    }
                } else {
                    onWorkBeanPackageSuccess.onPay(null)
                }
            }, {
                // Thrown errors send this literal text in place of order info; business failures
                // send null.
                onWorkBeanPackageSuccess.onPay("NetWorkError")
            }).apply {
                mCompositeDisposable.add(this)
            }
    }

    /**
     * Reduces the server's id list to at most one id per slot of onPaymentTypes; failures or an
     * empty list fall back to (1, 2).
     */
    fun getPaymentTypes() {
        CommonRepository.getPaymentTypes()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.success()) {
                    val data = it.data ?: mutableListOf()
                    if (data.isEmpty()) {
                        onWorkBeanPackageSuccess.onPaymentTypes(1, 2)
                    } else if (data.size == 1) {
                        // A single id goes to the first slot if it is 1 or 6, otherwise to the
                        // second, leaving the other slot null.
                        val type = data[0]
                        if (type == 1 || type == 6) {
                            onWorkBeanPackageSuccess.onPaymentTypes(type, null)
                        } else {
                            onWorkBeanPackageSuccess.onPaymentTypes(null, type)
                        }
                    } else {
                        // With several ids, 1 beats 6 and 2 beats 7, other ids are ignored; e.g.
                        // [6, 7, 2] gives (6, 2) and [3, 4] gives (null, null).
                        val wxType = if (data.contains(1)) {
                            1
                        } else if (data.contains(6)) {
                            6
                        } else {
                            null
                        }
                        val aliType = if (data.contains(2)) {
                            2
                        } else if (data.contains(7)) {
                            7
                        } else {
                            null
                        }
                        onWorkBeanPackageSuccess.onPaymentTypes(wxType, aliType)
                    }
                } else {
                    onWorkBeanPackageSuccess.onPaymentTypes(1, 2)
                }

            }, {
                onWorkBeanPackageSuccess.onPaymentTypes(1, 2)
            }).apply {
                mCompositeDisposable.add(this)
            }
    }

    /**
     * Discount info reaches the listener only when isExistRepurchaseDiscount accepts it;
     * otherwise, and on failure, null is sent.
     */
    fun getRepurchaseDiscountInfo(packageNum: Int) {
        CommonRepository.getRepurchaseDiscountInfo(packageNum, 1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.success()) {
                    val discountInfo = it.data
                    if (RepurchaseDiscountInfoBean.isExistRepurchaseDiscount(discountInfo)) {
                        onRepurchaseDiscountInfoCallback(discountInfo)
                    } else {
                        onRepurchaseDiscountInfoCallback(null)
                    }
                } else {
                    onRepurchaseDiscountInfoCallback(null)
                }
            }, {
                onRepurchaseDiscountInfoCallback(null)
            }).apply {
                mCompositeDisposable.add(this)
            }
    }

    private fun onRepurchaseDiscountInfoCallback(discountInfo: RepurchaseDiscountInfoBean?) {
        onWorkBeanPackageSuccess.onRepurchaseDiscountInfo(discountInfo)
    }

    /**
     * Cancels pending requests; under RxJava rules any later add to the disposed composite is
     * disposed at once, so the model should not be reused.
     */
    fun onDisposable() {
        mCompositeDisposable.dispose()
    }

    /**
     * Sends one warning-level event; style, step and source (from type) are always set, while
     * payType, result, money and order are left out when zero or empty.
     */
    fun reportPayLog(
        step: Int? = 0, payWay: Int? = 0, type: Int? = 0, money: String? = "", result: Int? = 0,
        orderNumber: String? = "", style: Int? = 1
    ) {
        // Logger exceptions are printed and swallowed, so reporting cannot interrupt the payment
        // flow.
        try {
            LogProducerUtil.getInstance().setLevel(LogProducerUtil.LogLevel.WARNING)
                .putContent("style", "$style")
                .putContent("step", "$step")
                .putContent("source", "$type")
                .putContent("event", "A_Pay_Message").also {
                    if (payWay != 0) {
                        it.putContent("payType", "$payWay")
                    }
                    if (result != 0) {
                        it.putContent("result", "$result")
                    }
                    if (money.isNullOrEmpty().not()) {
                        it.putContent("money", money)
                    }
                    if (orderNumber.isNullOrEmpty().not()) {
                        it.putContent("order", orderNumber)
                    }
                }.sendLog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
