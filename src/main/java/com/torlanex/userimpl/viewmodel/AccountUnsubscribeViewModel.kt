/*
 * Loads the data for the cancellation screen as a chain of two requests, then submits the
 * cancellation. The residual assets are fetched first and published. Only after that result is
 * emitted does flatMap start the reason-list request. Results are published with postValue because
 * the chain's emissions are not moved to the main thread before the doOnNext steps. logout builds
 * the request map and delegates to unsubscribe.
 */
package com.torlanex.userimpl.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.torlanex.userimpl.bean.CancellationReasonList
import com.torlanex.userimpl.bean.ResidueAssetsBean
import com.torlanex.userimpl.repo.SetModuleRepository
import com.jz.scaffold.extension.exceptionBusiness
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.schedulers.Schedulers

class AccountUnsubscribeViewModel(app: Application) : EasyAndroidViewModelKt(app) {
    val unsubscribe = MutableLiveData<Any>()
    val reasons = MutableLiveData<List<CancellationReasonList>>()
    val assets = MutableLiveData<ResidueAssetsBean>()
    fun getUnsubscribeReason() {
        // A fresh SetModuleRepository is created for each request instead of being held in a
        // field.
        val diapse = SetModuleRepository().getResidueAssets()
                .exceptionBusiness()
                .doOnNext { assets.postValue(it.data) }
                .flatMap { SetModuleRepository().getAccountCancelReasonList() }
                .exceptionBusiness()
                .doOnNext {
                    // A null reason list is published as an empty list, so observers always
                    // receive a non-null list from this step.
                    reasons.postValue(it.data?: emptyList())
                }
                .subscribeIo()
                .exceptionSystem()
                .loading(this)
                .toastException(this)
                .subscribe()
        add(diapse)
    }

    fun unsubscribe(paramsMap: Map<String, Any?>) {
        val disposable = SetModuleRepository().accountCancellation(paramsMap)
                .subscribeOn(Schedulers.io())
                .subscribeIo()
                .exceptionSystemOrBusiness()
                .loading(this)
                .toastException(this)
                .subscribe {
                    unsubscribe.postValue(it)
                }
        add(disposable)
    }

    /** Cancels the account for the checked reasons ([description], comma-joined) and the user's own words ([other]). */
    fun logout(description: String, other: String) {
        // code is always "0"; with description "A,B" and other "slow" the reason is "A,B;slow",
        // and with an empty other it is just "A,B" with no trailing semicolon.
        unsubscribe(mapOf("code" to "0", "reason" to description + if (other.isNotEmpty()) ";$other" else ""))
    }
}
