/*
 * Lets screens in the work module announce and react to events through a shared data bus: edited
 * job posts, worker-card changes, city or work-type switches, sticky results, VIP purchases, popup
 * and streamer queue entries, filter state and plain refresh signals. Each event has two methods.
 * The post method gets a channel from JgjDataBus.instance().with<T>(key) and sends one value on
 * it. The observe method gets the same key and type and hands each received value to a
 * caller-supplied lambda. The object keeps no fields, so a post method and its observer are linked
 * only by an identical key string and type argument, and both must change together. Every observer
 * binds to a LifecycleOwner through observeIn, except one overload that uses observeForeverIn with
 * no owner.
 */
package com.torlanex.workimpl.common.databus

import androidx.lifecycle.LifecycleOwner
import com.torlanex.workimpl.bean.BusinessBuyVipBean
import com.torlanex.workimpl.bean.RefreshWorkTypeCityBean
import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.bean.rxbus.JobContactedEvent
import com.torlanex.workimpl.bean.sticky.StickyResult
import com.torlanex.workimpl.bean.workerlist.LookAndContactWorkerBean
import com.torlanex.workimpl.common.databus.bean.FindWorkerFilterTerm
import com.torlanex.workimpl.common.databus.bean.RefreshCityAndWorkType
import com.torlanex.workimpl.common.databus.bean.RefreshCityData
import com.jz.basic.databus.JgjDataBus
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.bean.h5bridge.H5NoticeToAppData
import com.jz.common.utils.dialogqueue.QueueData

object WorkDataBusManager {

    /**
     * 发送：修改招工信息之后，触发道数据总线，通知外部进行刷新招工信息的操作
     */
    @JvmStatic
    fun postPublishModifyRecruitmentDataBus(id :Int){
        // The id goes out unchanged on "work_publish_modify_recruitment". Both observe overloads
        // below read this key as Int, so the string and the type argument must stay the same in
        // all three places.
        JgjDataBus.instance().with<Int>("work_publish_modify_recruitment").postData(id)
    }

    /**
     * 接收：修改招工信息之后，触发道数据总线，通知外部进行刷新招工信息的操作
     */
    @JvmStatic
    fun observePublishModifyRecruitmentDataBus(owner :LifecycleOwner,
                                               callBack : (Int) -> Unit){
        // The lambda only unwraps the value, so callBack gets exactly the Int that was posted; for
        // example, a post of id 42 arrives as 42. The subscription is bound to owner through
        // observeIn.
        JgjDataBus.instance().with<Int>("work_publish_modify_recruitment").observeIn(owner) {
            callBack.invoke(it)
        }
    }

    /**
     * 接收：修改招工信息之后，触发道数据总线，通知外部进行刷新招工信息的操作
     */
    @JvmStatic
    fun observePublishModifyRecruitmentDataBus(callBack : (Int) -> Unit){
        // This overload takes no owner and uses observeForeverIn, so nothing here ties it to a
        // lifecycle. The method returns Unit, which gives the caller no handle from here to stop
        // the callback.
        JgjDataBus.instance().with<Int>("work_publish_modify_recruitment").observeForeverIn {
            callBack.invoke(it)
        }
    }

    /**
     * 发送：修改工人名片信息之后，触发道数据总线，通知外部刷新工人名片信息
     */
    @JvmStatic
    fun postPublishWorkerCardDataBus(isNeedRefresh :Int){
        // isNeedRefresh is an Int, not a Boolean. What its values mean is left to the callers on
        // both sides; this method passes it through untouched.
        JgjDataBus.instance().with<Int>("work_publish_worker_card").postData(isNeedRefresh)
    }

    /**
     * 接收：修改工人名片信息之后，触发道数据总线，通知外部刷新工人名片信息
     */
    @JvmStatic
    fun observePublishWorkerCardDataBus(owner :LifecycleOwner,
                                        callBack : (isNeedRefresh :Int) -> Unit){
        // This is the only observer in this object for "work_publish_worker_card", and unlike the
        // recruitment event it has no owner-free overload.
        JgjDataBus.instance().with<Int>("work_publish_worker_card").observeIn(owner){
            callBack.invoke(it)
        }
    }

    /**
     * 发送：找活首页弹窗队列，发值
     * [queueData]弹窗参数
     */
    fun postFindWorkDialogQueueDataBus(queueData: QueueData){
        // Four channels carry QueueData: find-work and find-worker, each with a dialog and a
        // streamer key. They differ only by key string, so the key chooses which observe method
        // pairs with this post.
        JgjDataBus.instance().with<QueueData>("work_find_work_dialog_queue_key").postData(queueData)
    }
    /**
     * 接收：找活首页弹窗队列，接值
     */
    fun observeFindWorkDialogQueueDataBus(owner: LifecycleOwner, callBack : (queueData: QueueData) -> Unit){
        // Pairs with postFindWorkDialogQueueDataBus through "work_find_work_dialog_queue_key".
        // Each QueueData is handed to callBack as received.
        JgjDataBus.instance().with<QueueData>("work_find_work_dialog_queue_key").observeIn(owner){
            callBack.invoke(it)
        }
    }

    /**
     * 发送：找工人首页弹窗队列，发值
     * [queueData]弹窗参数
     */
    fun postFindWorkerDialogQueueDataBus(queueData: QueueData){
        // The find-worker dialog channel. Its key differs from the find-work one only by "worker",
        // so a typo here would send the entry to the other home page's queue.
        JgjDataBus.instance().with<QueueData>("work_find_worker_dialog_queue_key").postData(queueData)
    }
    /**
     * 接收：找工人首页弹窗队列，接值
     */
    fun observeFindWorkerDialogQueueDataBus(owner: LifecycleOwner, callBack : (queueData: QueueData) -> Unit){
        JgjDataBus.instance().with<QueueData>("work_find_worker_dialog_queue_key").observeIn(owner){
            callBack.invoke(it)
        }
    }


    /**
     * 发送：找活首页飘条队列，发值
     * [queueData]弹窗参数
     */
    fun postFindWorkStreamerQueueDataBus(queueData: QueueData){
        // This streamer channel uses the same QueueData type as the dialog channel but a separate
        // key, so streamer entries never share a key with dialog entries.
        JgjDataBus.instance().with<QueueData>("work_find_work_streamer_queue_key").postData(queueData)
    }
    /**
     * 接收：找活首页飘条队列，接值
     */
    fun observeFindWorkStreamerQueueDataBus(owner: LifecycleOwner, callBack : (queueData: QueueData) -> Unit){
        JgjDataBus.instance().with<QueueData>("work_find_work_streamer_queue_key").observeIn(owner){
            callBack.invoke(it)
        }
    }

    /**
     * 发送：找工人首页飘条队列，发值
     * [queueData]弹窗参数
     */
    fun postFindWorkerStreamerQueueDataBus(queueData: QueueData){
        // The last of the four QueueData keys. It pairs only with
        // observeFindWorkerStreamerQueueDataBus below.
        JgjDataBus.instance().with<QueueData>("work_find_worker_streamer_queue_key").postData(queueData)
    }
    /**
     * 接收：找工人首页飘条队列，接值
     */
    fun observeFindWorkerStreamerQueueDataBus(owner: LifecycleOwner, callBack : (queueData: QueueData) -> Unit){
        JgjDataBus.instance().with<QueueData>("work_find_worker_streamer_queue_key").observeIn(owner){
            callBack.invoke(it)
        }
    }


    /**
     * 发送：切换城市之后进行的刷新操作
     */
    @JvmStatic
    fun postRefreshFindWorkAndWorkerCityDataBus(cityData: RefreshCityData) {
        // RefreshCityData has its own key, separate from the two RefreshCityAndWorkType channels
        // below. A city switch posted here is not read by those observers.
        JgjDataBus.instance().with<RefreshCityData>("work_refresh_find_work_and_worker_city").postData(cityData)
    }

    /**
     * 接收：切换城市之后进行的刷新操作
     */
    @JvmStatic
    fun observeRefreshFindWorkAndWorkerCityDataBus(owner: LifecycleOwner, callBack: (cityData: RefreshCityData) -> Unit) {
        // The observer takes RefreshCityData from "work_refresh_find_work_and_worker_city" and
        // passes it to callBack unchanged.
        JgjDataBus.instance().with<RefreshCityData>("work_refresh_find_work_and_worker_city")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     *
     * 发送：新增工种、切换城市后进行刷新招工信息的操作
     *
     */
    @JvmStatic
    fun postRefreshFindWorkCityAndWorkTypeDataBus(refreshData: RefreshCityAndWorkType) {
        // Two channels carry RefreshCityAndWorkType: this one, "..._find_work_...", and a later
        // one, "..._find_worker_...". Calling the wrong post method sends the refresh to the other
        // list's observers.
        JgjDataBus.instance()
            .with<RefreshCityAndWorkType>("work_refresh_find_work_city_and_work_type")
            .postData(refreshData)
    }

    /**
     *
     * 接收：新增工种、切换城市后进行刷新招工信息的操作
     *
     */
    @JvmStatic
    fun observeRefreshFindWorkCityAndWorkTypeDataBus(owner: LifecycleOwner,
                                                     callBack: (refreshData: RefreshCityAndWorkType) -> Unit
    ) {
        // Reads only the find-work key. Posts made through
        // postRefreshFindWorkerCityAndWorkTypeDataBus use a different key and are read by the
        // observer further down.
        JgjDataBus.instance()
            .with<RefreshCityAndWorkType>("work_refresh_find_work_city_and_work_type")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     * 发送：移除掉落的详细招工信息
     * @param [fromPageType]发送数据的页面来源类型
     */
    @JvmStatic
    fun postRemoveDropWorkInfoDataBus(fromPageType : Int){
        // fromPageType is sent as is. This code does no filtering by page type; any such choice is
        // left to the callback.
        JgjDataBus.instance().with<Int>("work_remove_drop_work_info").postData(fromPageType)
    }


    /**
     * 接收：移除掉落的详细招工信息
     * @param [callBack]接收到发送的数据项页面来源类型之后的回调
     */
    fun observeRemoveDropWorkInfoDataBus(owner: LifecycleOwner, callBack : (fromPageType : Int) -> Unit){
        // Unlike its post counterpart, this method has no @JvmStatic, so Java callers reach it
        // through INSTANCE.
        JgjDataBus.instance().with<Int>("work_remove_drop_work_info").observeIn(owner){
            callBack.invoke(it)
        }
    }

    /**
     * 发送置顶业务操作之后刷新数据页面来源类型之后的回调
     * [refreshData] 业务返回值
     */
    @JvmStatic
    fun postRefreshDataAfterStickyDataBus(refreshData: StickyResult) {
        // The whole StickyResult is posted, so observers get every field the sticky call returned.
        JgjDataBus.instance()
            .with<StickyResult>("work_refresh_data_after_sticky")
            .postData(refreshData)
    }

    /**
     * 接收：置顶业务操作成功之后刷新数据页面来源类型之后的回调
     */
    @JvmStatic
    fun observeRefreshDataAfterStickyDataBus(owner: LifecycleOwner, callBack: (refreshData: StickyResult) -> Unit) {
        // Bound to owner. Each StickyResult is forwarded to callBack unchanged.
        JgjDataBus.instance()
            .with<StickyResult>("work_refresh_data_after_sticky")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     * 工人刷新工种和城市
     * [refreshData] 返回值
     */
    @JvmStatic
    fun postRefreshCityWorkTypeForWorker(refreshData: RefreshWorkTypeCityBean = RefreshWorkTypeCityBean(null, null)) {
        // Calling this with no argument posts a bean with both values null (nothing chosen), never
        // null itself, since observers below declare a non-null RefreshWorkTypeCityBean.
        JgjDataBus.instance()
            .with<RefreshWorkTypeCityBean>("worker_refresh_city_work_type")
            .postData(refreshData)
    }

    /**
     * 工人刷新工种和城市
     */
    @JvmStatic
    fun observeCityWorkTypeForWorker(owner: LifecycleOwner, callBack: (refreshData: RefreshWorkTypeCityBean) -> Unit) {
        // The observe name lacks "Refresh" and the key lacks the "work_" prefix most keys here
        // have, but it must match postRefreshCityWorkTypeForWorker's key exactly. Because of that
        // method's default argument, callBack can receive a bean with both values null.
        JgjDataBus.instance()
            .with<RefreshWorkTypeCityBean>("worker_refresh_city_work_type")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     *
     * 发送：新增工种、切换城市后进行刷新工人信息的操作
     *
     */
    @JvmStatic
    fun postRefreshFindWorkerCityAndWorkTypeDataBus(refreshData: RefreshCityAndWorkType) {
        // The find-worker counterpart of the refresh at 161. It has the same payload type and a
        // different key.
        JgjDataBus.instance()
            .with<RefreshCityAndWorkType>("work_refresh_find_worker_city_and_work_type")
            .postData(refreshData)
    }

    /**
     *
     * 接收：新增工种、切换城市后进行刷新工人信息的操作
     *
     */
    @JvmStatic
    fun observeRefreshFindWorkerCityAndWorkTypeDataBus(owner: LifecycleOwner,
                                                     callBack: (refreshData: RefreshCityAndWorkType) -> Unit
    ) {
        // Reads "work_refresh_find_worker_city_and_work_type" only, so it is unaffected by
        // find-work refresh posts.
        JgjDataBus.instance()
            .with<RefreshCityAndWorkType>("work_refresh_find_worker_city_and_work_type")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     * 发送：移除找活引导框View
     */
    @JvmStatic
    fun postRemoveFindWorkGuideCardDataBus(){
        // A pure signal: a new Any() is posted each time and carries no data. The observer drops
        // it and calls a no-argument callback.
        JgjDataBus.instance().with<Any>("work_remove_find_work_guide_card").postData(Any())
    }


    /**
     * 接收移除找活引导框View
     */
    fun observeRemoveFindWorkGuideCardDataBus(owner: LifecycleOwner, callBack : () -> Unit){
        // The received value it is ignored on purpose. Only the arrival of a post matters here.
        JgjDataBus.instance().with<Any>("work_remove_find_work_guide_card").observeIn(owner){
            callBack.invoke()
        }
    }


    /**
     * 发送：H5找活修改卡片有关的数据
     */
    @JvmStatic
    fun postH5ModifyCardWorkTypeDataBus(noticeData: H5NoticeToAppData){
        // The H5 notice object is forwarded whole. Reading fields from it is left to the observer.
        JgjDataBus.instance().with<H5NoticeToAppData>("work_modify_find_work_card").postData(noticeData)
    }


    /**
     * 接收：H5找活修改卡片有关的数据
     */
    fun observeH5ModifyCardWorkTypeDataBus(owner: LifecycleOwner, callBack : (noticeData: H5NoticeToAppData) -> Unit){
        // Bound to owner. callBack gets the H5NoticeToAppData as posted.
        JgjDataBus.instance().with<H5NoticeToAppData>("work_modify_find_work_card").observeIn(owner){
            callBack.invoke(it)
        }
    }

    /**
     * 发送：发送找活模块的消息通知数据
     */
    @JvmStatic
    fun postNewWorkMessageNotifyDataBus(){
        // Another data-less signal, like 283, but on its own key, so the two signals never trigger
        // each other's observers.
        JgjDataBus.instance().with<Any>("new_work_message_data_notify_key").postData(Any())
    }

    /**
     * 接收：接收找活模块的消息通知数据
     */
    @JvmStatic
    fun observeNewWorkMessageNotifyDataBus(owner: LifecycleOwner, callBack : () -> Unit){
        // Calls callBack with no arguments on every post to "new_work_message_data_notify_key".
        JgjDataBus.instance().with<Any>("new_work_message_data_notify_key").observeIn(owner){
            callBack.invoke()
        }
    }

    /**
     * 业务端购买vip后进行回调的处理
     * [payResult] 业务购买后的返回结果
     */
    @JvmStatic
    fun postAfterBusinessBuyVipDataBus(payResult: BusinessBuyVipBean) {
        // Sends the BusinessBuyVipBean purchase result unchanged. Deciding what to refresh is left
        // to the observer.
        JgjDataBus.instance()
            .with<BusinessBuyVipBean>("work_after_business_buy_vip")
            .postData(payResult)
    }


    /**
     * 业务端购买vip后进行回调的处理
     */
    @JvmStatic
    fun observeAfterBusinessBuyVipDataBus(owner: LifecycleOwner, callBack: (payResult: BusinessBuyVipBean) -> Unit) {
        // Pairs with postAfterBusinessBuyVipDataBus through "work_after_business_buy_vip" and type
        // BusinessBuyVipBean.
        JgjDataBus.instance()
            .with<BusinessBuyVipBean>("work_after_business_buy_vip")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     * 团队专区刷新
     * [any] 不为空就是有数据传回
     */
    @JvmStatic
    fun postRefreshEnterpriseSpecialHome(any: Any) {
        // Accepts any non-null value typed as Any. The observer gets it as Any and must check or
        // cast it before reading any fields.
        JgjDataBus.instance()
            .with<Any>("work_enterprise_special_refresh")
            .postData(any)
    }

    /**
     * 团队专区刷新
     */
    @JvmStatic
    fun observeRefreshEnterpriseSpecialHome(owner: LifecycleOwner, callBack: (any: Any) -> Unit) {
        // callBack receives Any. This method does no type check on the value.
        JgjDataBus.instance()
            .with<Any>("work_enterprise_special_refresh")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }
    /**
     * 找活HOME页item选择职位后，刷新tab
     * [MyRecruitItemBean]  不为空就是有数据传回
     */
    fun postRefreshFindWorkerItemTab(tabData: MyRecruitItemBean) {
        // The MyRecruitItemBean is sent unchanged. The parameter type is non-null, so a post
        // always carries an item.
        JgjDataBus.instance()
            .with<MyRecruitItemBean>("work_find_worker_item_tab_job_refresh")
            .postData(tabData)
    }

    /**
     * 找活HOME页item选择职位后刷新tab
     */
    fun observeRefreshFindWorkerItemTab(owner: LifecycleOwner, callBack: (any: MyRecruitItemBean) -> Unit) {
        // Bound to owner. It hands the posted MyRecruitItemBean to callBack.
        JgjDataBus.instance()
            .with<MyRecruitItemBean>("work_find_worker_item_tab_job_refresh")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }
    /**
     * 找活HOME页 筛选组件默认选中值
     * [posititon]  筛选组件的position
     */
    fun postFindWorkerTabFilterDefault(posititon: Int) {
        // posititon is an Int passed through without a range check. Observers must handle values
        // outside their filter list.
        JgjDataBus.instance()
            .with<Int>("work_find_worker_item_filter_default")
            .postData(posititon)
    }

    /**
     * 找活HOME页 筛选组件默认选中值
     */
    fun observeFindWorkerTabFilterDefault(owner: LifecycleOwner, callBack: (any: Int) -> Unit) {
        // Reads "work_find_worker_item_filter_default", a key separate from the reset channel,
        // even though both carry Int positions.
        JgjDataBus.instance()
            .with<Int>("work_find_worker_item_filter_default")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     * 找活HOME页 筛选组件重置
     * [posititon]  筛选组件的position
     */
    fun postFindWorkerTabReSet(posititon: Int) {
        // The reset channel also carries a position Int. Using the default key by mistake would
        // reach the default-selection observers instead.
        JgjDataBus.instance()
            .with<Int>("work_find_worker_tab_reset")
            .postData(posititon)
    }

    /**
     * 找活HOME页 筛选组件重置
     */
    fun observeFindWorkerTabReSet(owner: LifecycleOwner, callBack: (any: Int) -> Unit) {
        // Bound to owner. It forwards the reset position unchanged.
        JgjDataBus.instance()
            .with<Int>("work_find_worker_tab_reset")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     * 找活HOME页 当前筛选组件内的条件
     * [filer]  筛选组件内的条件
     */
    fun postFindWorkerFilterTerm(filer: FindWorkerFilterTerm){
        // The whole FindWorkerFilterTerm is sent, so observers receive the current filter
        // conditions as one value.
        JgjDataBus.instance()
            .with<FindWorkerFilterTerm>("work_find_worker_filter_term")
            .postData(filer)
    }

    /**
     * 找活HOME页 当前筛选组件内的条件
     */
    fun observeFindWorkerFilterTerm(owner: LifecycleOwner, callBack: (any: FindWorkerFilterTerm) -> Unit) {
        // Pairs with postFindWorkerFilterTerm through "work_find_worker_filter_term".
        JgjDataBus.instance()
            .with<FindWorkerFilterTerm>("work_find_worker_filter_term")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     * 找工人刷新 item的已联系hidden
     * [pid]  招工信息的pid
     */
    fun postRefreshItemChangeHidden(pid: Int){
        // pid is an Int. It is sent as is, and observers match it against their own items.
        JgjDataBus.instance()
            .with<Int>("work_find_worker_refresh_item_change_hidden")
            .postData(pid)
    }

    /**
     * 找工人刷新 item的已联系hidden
     * [pid]  招工信息的pid
     */
    fun observeRefreshItemChangeHidden(owner: LifecycleOwner, callBack: (pid: Int) -> Unit) {
        // Bound to owner. It hands each posted pid to callBack.
        JgjDataBus.instance()
            .with<Int>("work_find_worker_refresh_item_change_hidden")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     * 找活，已联系的招工信息 刷新列表
     * [job] 已联系的数据模型
     */
    fun postWorkDetailWorkContacted(job: JobContactedEvent){
        // JobContactedEvent is posted whole on "work_work_detail_work_contacted".
        JgjDataBus.instance()
            .with<JobContactedEvent>("work_work_detail_work_contacted")
            .postData(job)
    }

    /**
     * 找活，已联系的招工信息 刷新列表
     */
    fun observeWorkDetailWorkContacted(owner: LifecycleOwner,callBack: (job: JobContactedEvent) -> Unit) {
        // Bound to owner. It forwards the event unchanged.
        JgjDataBus.instance()
            .with<JobContactedEvent>("work_work_detail_work_contacted")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }
    /**
     * 找工人刷新 看工人和招工信息
     * [data]  个数参数
     */
    fun postLookAndContactWorkerNum(data: Triple<Int,LookAndContactWorkerBean?,PublishRecruitInitializationBean?>){
        // A Triple whose first Int is always present and whose second and third parts are
        // nullable, so observers must handle null beans. The full generic type is written out on
        // both the post and observe sides and must stay identical.
        JgjDataBus.instance()
            .with<Triple<Int,LookAndContactWorkerBean?,PublishRecruitInitializationBean?>>("work_look_and_contact_worker_num")
            .postData(data)
    }

    /**
     * 找工人刷新 看工人和招工信息
     */
    fun observeLookAndContactWorkerNum(owner: LifecycleOwner, callBack: (data: Triple<Int,LookAndContactWorkerBean?,PublishRecruitInitializationBean?>) -> Unit) {
        // The Triple reaches callBack unchanged, so any null in the second or third part is passed
        // through.
        JgjDataBus.instance()
            .with<Triple<Int,LookAndContactWorkerBean?,PublishRecruitInitializationBean?>>("work_look_and_contact_worker_num")
            .observeIn(owner) {
                callBack.invoke(it)
            }
    }

    /**
     * 生成待发布、刷新待发布记录
     *
     */
    fun postGenerateWaitPublish(){
        // A data-less signal: a new Any() on each call.
        JgjDataBus.instance()
            .with<Any>("work_notify_generate_wait_publish")
            .postData(Any())
    }
    /**
     * 生成待发布、刷新待发布记录
     *
     */
    fun observeGenerateWaitPublish(owner: LifecycleOwner, callBack: () -> Unit) {
        // The posted value is ignored, and callBack runs with no arguments for each signal.
        JgjDataBus.instance()
            .with<Any>("work_notify_generate_wait_publish")
            .observeIn(owner) {
                callBack.invoke()
            }
    }
}
