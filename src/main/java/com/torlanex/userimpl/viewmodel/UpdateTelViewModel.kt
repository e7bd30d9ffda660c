/*
 * Three server calls make up a phone-number change: requesting a verification code, checking a
 * code against the old number, and submitting the old number, new number and code together. Each
 * call builds a parameter map, runs the request on the IO scheduler and delivers the result on the
 * main thread. Each request is wrapped with LoadingCountProcessTransformer bound to this view
 * model. The response's success() flag goes into a private MutableLiveData that the UI reads
 * through a read-only LiveData property. Errors reach an empty handler, so no value is emitted on
 * failure, and each subscription is handed to add().
 */
package com.torlanex.userimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.userimpl.net.MApiOfUser
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UpdateTelViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    companion object {
        internal const val UPDATE_TEL_SUCCESS = 104
        const val REQUEST = 5
        const val TELEPHONE = "TELEPHONE"
    }

    /**
     * Read-only view of the result of the final change request; true only when the server reports
     * success.
     */
    val openModifyTelephoneResultLiveData: LiveData<Boolean>
        get() = modifyTelephoneResultLiveData

    val openNotifyServerSendVerifyCodeLiveData: LiveData<Boolean>
        get() = notifyServerSendVerifyCodeLiveData

    private var modifyTelephoneResultLiveData = MutableLiveData<Boolean>()

    private var notifyServerSendVerifyCodeLiveData = MutableLiveData<Boolean>()

    /**
     * Sends the new number under "mext_tel_ph" and the old one under "tel_ph", alongside the code.
     */
    fun modifyUserTelephone(vCode: String, oldTelephone: String, newTelephone: String) {
        val hashMap = HashMap<String?, Any?>()
        hashMap["mext_tel_ph"] = newTelephone
        hashMap["tel_ph"] = oldTelephone
        hashMap["vcode"] = vCode
        val observable =
            ApiManager.getAnnotationApiService(MApiOfUser::class.java).updateTelephone(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
        // Because observeOn moved delivery to the main thread, setting value directly is allowed
        // here.
        val disposable = observable.subscribe({ rootResp: RespRoot<Any> ->
            modifyTelephoneResultLiveData.value = rootResp.success()
        }, { })
        disposable.add()
    }

    val openVerifyOldTelephoneLiveData: LiveData<Boolean>
        get() = verifyOldTelephoneLiveData

    /**
     * Holds the outcome of checking the old number's code, exposed through
     * openVerifyOldTelephoneLiveData.
     */
    private var verifyOldTelephoneLiveData = MutableLiveData<Boolean>()

    /** The first step: the code sent to the old number checked (updateTelephoneNew) before a new number is taken. */
    fun verifyOldTelephone(vCode: String, oldTelephone: String) {
        val hashMap = HashMap<String?, Any?>()
        hashMap["tel_ph"] = oldTelephone
        hashMap["vcode"] = vCode
        val disposable = ApiManager.getAnnotationApiService(MApiOfUser::class.java).updateTelephoneNew(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe({ rootResp: RespRoot<Any> ->
                verifyOldTelephoneLiveData.value = rootResp.success()
            }, { })
        disposable.add()
    }

    /**
     * Asks the server to send a code to tel, which goes under the key "telph", not "tel_ph" as in
     * the other two requests.
     */
    fun notifyServerSendVerifyCode(tel: String) {
        val hashMap = HashMap<String?, Any?>()
        hashMap["telph"] = tel
        val observable =
            ApiManager.getAnnotationApiService(MApiOfUser::class.java).getNoteCodeWhenUpdateTelephone(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
        val disposable = observable.subscribe({ rootResp: RespRoot<Any> ->
            notifyServerSendVerifyCodeLiveData.value = rootResp.success()
        }, { })
        disposable.add()
    }

}
