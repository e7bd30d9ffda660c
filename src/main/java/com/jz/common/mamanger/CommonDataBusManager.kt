/*
 * Gives each app-wide event a fixed string key on the shared JgjDataBus instance, and pairs a post
 * or send method with one or more observe methods for that key. Senders and receivers never
 * reference each other. They connect only through the same key and the same type argument passed
 * to with, so both halves of a pair must keep those in step. Most events are plain signals that
 * post a fresh Any(), and their observers drop that value. A few carry an Int, a JSON String or a
 * bean. Observers given a LifecycleOwner use observeIn, and the two without one use
 * observeForeverIn.
 */
package com.jz.common.mamanger

import androidx.lifecycle.LifecycleOwner
import com.jz.basic.databus.JgjDataBus
import com.jz.common.bean.h5bridge.EnterpriseGroupBombBean
import com.jz.common.bean.h5bridge.PublishWorkChargeResultBean
import com.jz.common.bean.repurchase.RepurchaseDiscountInfoBean
import kotlin.jvm.JvmStatic

object CommonDataBusManager {
    @JvmStatic
    fun postRefreshWechatCustomerConfigDataBus(){
        // The posted Any() carries no data; it only marks that the event happened.
        JgjDataBus.instance().with<Any>("common_refresh_wechat_customer_config").postData(Any())
    }

    @JvmStatic
    fun observeRefreshWechatCustomerConfigDataBus(owner : LifecycleOwner,callBack: (Any) -> Unit){
        JgjDataBus.instance().with<Any>("common_refresh_wechat_customer_config").observeIn(owner) {
            callBack.invoke(it)
        }
    }

    @JvmStatic
    fun postNotifyLoginSuccessDataBus(json : String){
        JgjDataBus.instance().with<String>("common_notify_login_success").postData(json)
    }

    @JvmStatic
    fun observeNotifyLoginSuccessDataBus(owner : LifecycleOwner,callBack: (String) -> Unit){
        JgjDataBus.instance().with<String>("common_notify_login_success").observeIn(owner) {
            callBack.invoke(it)
        }
    }

    @JvmStatic
    fun postNotifyLoginOutDataBus(){
        JgjDataBus.instance().with<Any>("common_notify_login_out").postData(Any())
    }

    @JvmStatic
    fun observeNotifyLoginOutDataBus(callBack: () -> Unit){
        JgjDataBus.instance().with<Any>("common_notify_login_out").observeForeverIn{
            callBack.invoke()
        }
    }

    /**
     * Shares the common_notify_login_out key with the owner-less overload, so one
     * postNotifyLoginOutDataBus call reaches observers registered through either overload.
     */
    fun observeNotifyLoginOutDataBus(owner: LifecycleOwner,callBack: () -> Unit){
        JgjDataBus.instance().with<Any>("common_notify_login_out").observeIn(owner){
            callBack.invoke()
        }
    }


    /**
     * 应用热启
     */
    @JvmStatic
    fun postAppHotStartUpDataBus(){
        JgjDataBus.instance().with<Any>("common_app_hot_start_up").postData(Any())
    }

    fun observeAppHotStartUpDataBus(owner: LifecycleOwner,callBack: () -> Unit){
        JgjDataBus.instance().with<Any>("common_app_hot_start_up").observeIn(owner){
            callBack.invoke()
        }
    }

    @JvmStatic
    fun postFactorNewGiftReceive(){
        JgjDataBus.instance().with<Any>("work_factor_new_gift_receive").postData(Any())
    }

    @JvmStatic
    fun observeFactorNewGiftReceive(owner: LifecycleOwner,callBack: () -> Unit){
        JgjDataBus.instance().with<Any>("work_factor_new_gift_receive").observeIn(owner){
            callBack.invoke()
        }
    }

    //刷新团队炸群H5
    fun sendRefreshEnterpriseGroupBombH5(data: EnterpriseGroupBombBean){
        // This is the only sender in this object that calls setData instead of postData.
        JgjDataBus.instance().with<EnterpriseGroupBombBean>("refresh_enterprise_group_bomb_h5").setData(data)
    }

    fun observeRefreshEnterpriseGroupBombH5(owner: LifecycleOwner,callBack: (EnterpriseGroupBombBean) -> Unit){
        JgjDataBus.instance().with<EnterpriseGroupBombBean>("refresh_enterprise_group_bomb_h5").observeIn(owner){
            callBack.invoke(it)
        }
    }

    @JvmStatic
    fun postPersonPubRecommendChange(status : Int){
        JgjDataBus.instance().with<Int>("common_person_pub_recommend").postData(status)
    }

    fun observePersonPubRecommendChange(owner: LifecycleOwner,callBack: (Int) -> Unit){
        JgjDataBus.instance().with<Int>("common_person_pub_recommend").observeIn(owner){
            callBack.invoke(it)
        }
    }

    /**
     * 通知 MainActivity 获取用户信息
     */
    @JvmStatic
    fun postMainActivityGetUserInfo(){
        JgjDataBus.instance().with<Any>("common_main_activity_get_user_info_notify").postData(Any())
    }

    fun observeMainActivityGetUserInfo(owner: LifecycleOwner,callBack: () -> Unit){
        JgjDataBus.instance().with<Any>("common_main_activity_get_user_info_notify").observeIn(owner){
            callBack.invoke()
        }
    }

    /**
     * 点击原生加入群
     */
    fun postClickJoinNativeGroup(){
        JgjDataBus.instance().with<Any>("common_click_join_native_group").postData(Any())
    }

    fun observeClickJoinNativeGroup(owner: LifecycleOwner,callBack: () -> Unit){
        JgjDataBus.instance().with<Any>("common_click_join_native_group").observeIn(owner){
            callBack.invoke()
        }
    }

    /**
     * 通知角色变更。
     * fromPage 是表示发送通知的页面。
     */
    fun postRoleChange(fromPage: Int){
        // The Int that observeRoleChange callbacks receive is this fromPage value, unchanged.
        return JgjDataBus.instance().with<Int>("common_notify_role_change").postData(fromPage)
    }

    fun observeRoleChange(owner: LifecycleOwner, callBack: (Int) -> Unit){
        return JgjDataBus.instance().with<Int>("common_notify_role_change").observeIn(owner){
            callBack.invoke(it)
        }
    }

    /**
     * 通知特惠商品状态变更
     */
    fun postRepurchaseDiscountStatus(discountInfo: RepurchaseDiscountInfoBean) {
        return JgjDataBus.instance().with<RepurchaseDiscountInfoBean>("repurchase_discount_status").postData(discountInfo)
    }

    /**
     * Reads the key written by postRepurchaseDiscountStatus; renaming the string in only one of
     * the two methods splits them onto separate keys.
     */
    fun observeRepurchaseDiscountStatus(owner: LifecycleOwner, callBack: (RepurchaseDiscountInfoBean) -> Unit) {
        return JgjDataBus.instance().with<RepurchaseDiscountInfoBean>("repurchase_discount_status").observeIn(owner) {
            callBack.invoke(it)
        }
    }

    /**
     * app 从后台切换到前台
     */
    fun postAppQuitBackground() {
        return JgjDataBus.instance().with<Any>("common_app_quit_background").postData(Any())
    }

    fun observeAppQuitBackground(callBack: () -> Unit) {
        // Owner-less, like the login-out observer above, so nothing here removes it once
        // registered.
        return JgjDataBus.instance().with<Any>("common_app_quit_background").observeForeverIn {
            callBack.invoke()
        }
    }

    /**
     * 购买成功之后通知
     */
    fun postOnPkgBuySuccessNotify() {
        JgjDataBus.instance().with<Any>("common_on_pkg_buy_success_notify").postData(Any())
    }

    fun observeOnPkgBuySuccessNotify(owner: LifecycleOwner, callBack : () -> Unit) {
        JgjDataBus.instance().with<Any>("common_on_pkg_buy_success_notify").observeIn(owner) { callBack.invoke() }
    }

    /**
     * h5 回传的发布收费结果
     */
    fun postPublishWorkChargeResult(data: PublishWorkChargeResultBean) {
        JgjDataBus.instance().with<PublishWorkChargeResultBean>("common_publish_work_h5_charge_result").postData(data)
    }

    fun observePublishWorkChargeResult(owner: LifecycleOwner, callBack : (PublishWorkChargeResultBean) -> Unit) {
        JgjDataBus.instance().with<PublishWorkChargeResultBean>("common_publish_work_h5_charge_result").observeIn(owner) { callBack.invoke(it) }
    }

    @JvmStatic
    fun postRefreshInteractiveDot() {
        JgjDataBus.instance().with<Any>("refresh_interactive_dot").postData(Any())
    }

    @JvmStatic
    fun observeRefreshInteractiveDot(owner: LifecycleOwner, callBack: (Any) -> Unit) {
        // The callback takes Any, like the wechat config observer, and receives the marker posted
        // by postRefreshInteractiveDot.
        JgjDataBus.instance().with<Any>("refresh_interactive_dot").observeIn(owner) { callBack.invoke(it) }
    }
}
