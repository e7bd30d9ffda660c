/*
 * Loads the account cancellation reasons and submits an account cancellation request, publishing
 * each result through a read-only LiveData backed by a private MutableLiveData. Both requests
 * subscribe on Schedulers.io() and observe on the Android main thread, so the LiveData is set
 * synchronously with value. The reason groups from the repository are flattened into a single list
 * of CancellationReasonBean for display. Each subscription's disposable is passed to the base
 * class's add.
 */
package com.torlanex.userimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.userimpl.bean.CancellationReasonBean
import com.torlanex.userimpl.repo.SetModuleRepository
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AccountCancellationViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val mSetModuleRepository = SetModuleRepository()
    private val _mCancelReasonListLive = MutableLiveData<List<CancellationReasonBean>>()
    val cancelReasonListLive: LiveData<List<CancellationReasonBean>>
        get() = _mCancelReasonListLive

    private val _mCancelAccountResult = MutableLiveData<RespRoot<Any>>()
    val cancelAccountResult: LiveData<RespRoot<Any>>
        get() = _mCancelAccountResult

    fun getAccountCancelReasonList() {
        val disposable = mSetModuleRepository.getAccountCancelReasonList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // When the response has null data nothing is posted, and the error callback
                    // only prints the stack trace, so observers get no update in either case.
                    if (it.data != null) {
                        val arrayList = mutableListOf<CancellationReasonBean>()
                        // Each group header is followed by its own items, with true as the third
                        // argument marking headers: groups A[a1, a2] and B[b1] become A(true),
                        // a1(false), a2(false), B(true), b1(false), and every entry starts with
                        // false as its second argument.
                        it.data?.forEach { cancellationReasonList ->
                            arrayList.add(CancellationReasonBean(cancellationReasonList.name, false, true))
                            cancellationReasonList.list.forEach { itemData ->
                                arrayList.add(CancellationReasonBean(itemData.name, false, false))
                            }
                        }
                        _mCancelReasonListLive.value = arrayList
                    }
                }, { it.printStackTrace() })
        add(disposable)
    }

    //注销账号
    fun accountCancellation(paramsMap: HashMap<String, Any?>) {
        val disposable = mSetModuleRepository.accountCancellation(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe {
                    // The whole response is published without checking success or data, so
                    // observers must inspect the RespRoot themselves.
                    _mCancelAccountResult.value = it
                }
        add(disposable)
    }
}
