/*
 * Checks with the work API whether the new-user gift popup applies, and when it does, fetches the
 * gift details with a second request and copies them into the check response. The stored
 * activity-valid flag is then synced from the response, and when the gift is already received,
 * dequeueDialog is called on the find-work dialog queue with 50. The two other functions here
 * fetch the gift info and send the receive request, all subscribed on the io scheduler.
 */
package com.torlanex.workimpl.repo

import com.torlanex.workimpl.net.MApiOfWork
import com.jz.basic.network.ApiManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.utils.dialogqueue.CheckFactorNewGiftBean
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

fun checkFactorNewGift(kind: Int): Observable<RespRoot<CheckFactorNewGiftBean>> {
    return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
        .getCheckFactorNewGift(kind)
        .map {
            // The popup case is push being true or showBanner equal to 1; any other value skips
            // the extra request.
            if (it.success() && (it.data.push == true || it.data.showBanner == 1)) {
                //此时需要弹窗,此处补全数据
                val getFactorNewGiftInfo = getFactorNewGiftInfo().blockingFirst()
                // If the info call fails or returns no data, the check response goes on without
                // these five fields filled.
                if (getFactorNewGiftInfo.success() && getFactorNewGiftInfo.data != null) {
                    it.data.list = getFactorNewGiftInfo.data.list
                    it.data.abTest = getFactorNewGiftInfo.data.abTest
                    it.data.isReceive = getFactorNewGiftInfo.data.isReceive
                    it.data.userType = getFactorNewGiftInfo.data.userType
                    it.data.expireTime = getFactorNewGiftInfo.data.expireTime
                }
            }

            // This runs whether or not the check succeeded, as long as data is present, and it
            // writes the stored flag only when the value has changed.
            val originActivityValid = SetupConfigManager.newGiftActivityValid
            if (it.data != null) {
                val currentActivityValid = it.data.activityValid
                if (originActivityValid != currentActivityValid) {
                    SetupConfigManager.saveNewGiftActivityValid(currentActivityValid);
                }
            }


            if (it.success() && it.data.isReceive) {
                //此时为用户已领取，所以下面的新人礼包这一块弹窗默认退出
                FindWorkDialogQueueUtil.getInstance().dequeueDialog(50)
            }
            // The same response object is emitted, with its data changed in place above.
            return@map it
        }
        .subscribeOn(Schedulers.io())
}


fun getFactorNewGiftInfo(): Observable<RespRoot<CheckFactorNewGiftBean>> {
    return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
        .getFactorNewGiftInfo()
        .subscribeOn(Schedulers.io())
}


fun receiveGiftBag(): Observable<RespRoot<Any>> {
    return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
        .receiveGiftBag()
        .subscribeOn(Schedulers.io())
}
