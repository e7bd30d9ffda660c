/*
 * Fetches blacklist pages and removes users from the blacklist, publishing each outcome through
 * read-only LiveData backed by private mutable fields. Both requests deliver their results on the
 * main thread, which is required because LiveData.value may only be set there, and each
 * subscription is passed to add() from the base view model.
 */
package com.torlanex.messageimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.messageimpl.bean.BlacklistBean
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BlacklistManagementViewModel(application: Application) : EasyAndroidViewModelKt(application) {


    private val mMessageRepo = HttpMessageRepository()

    private val _mBlacklistLiveData = MutableLiveData<List<BlacklistBean>?>()
    val mBlacklistLiveData: LiveData<List<BlacklistBean>?> = _mBlacklistLiveData


    private val _mRemoveBlacklistLiveData = MutableLiveData<Boolean>()
    val mRemoveBlacklistLiveData: LiveData<Boolean> = _mRemoveBlacklistLiveData


    fun getBlacklist(pageNum: Int){
        // Page size is fixed at 20. A successful response with no data posts an empty list, while
        // a business failure or stream error posts null, so observers can tell "no entries" from
        // "request failed".
        mMessageRepo.getBlacklist(pageNum, 20).observeOn(AndroidSchedulers.mainThread())
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({
                if (it.success()) {
                    _mBlacklistLiveData.value = it.data?.blacklist ?: listOf()
                } else {
                    _mBlacklistLiveData.value = null
                }
            }, {
                _mBlacklistLiveData.value = null
            })
            .add()
    }


    fun removeBlacklist(uid: Long?) {
        // A null uid is not rejected; it becomes 0 and is still sent to the server.
        val beUid = uid ?: 0L
        // The stream moves to the io scheduler first so that the database update in doOnNext runs
        // off the main thread before results switch back for the LiveData write.
        mMessageRepo.removeBlacklist(beUid).observeOn(Schedulers.io())
            .doOnNext {
                if (it.success()) {
                    // The local conversation update runs only after a successful server response,
                    // with 1 and the same uid that was sent.
                    DBMsgConversationRepository.getInstance().updateActiveByBeUid(1, beUid)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe({
                    // Posts true only on a successful response; any failure or error posts false.
                    _mRemoveBlacklistLiveData.value = it.success()
            }, {
                    _mRemoveBlacklistLiveData.value = false
            })
            .add()
    }


}
