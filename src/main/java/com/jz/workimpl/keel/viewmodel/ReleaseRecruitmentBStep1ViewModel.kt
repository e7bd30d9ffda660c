/*
 * Sends a recruitment description to the work API and publishes the returned data through a
 * read-only LiveData that the activity observes.
 */
package com.jz.workimpl.keel.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonElement
import com.torlanex.workimpl.net.MApiOfWork
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.BusinessSuccessTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.schedulers.Schedulers

class ReleaseRecruitmentBStep1ViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    /**
     * The mutable backing field is private and only workInfoLive is exposed, so observers cannot
     * post values themselves.
     */
    private val mWorkInfoLive = MutableLiveData<JsonElement?>()

    val workInfoLive: LiveData<JsonElement?>
        get() = mWorkInfoLive

    fun releaseRecruitment(description: String) {
        // The request runs on the IO scheduler and passes through the loading-count, success-tip,
        // business-error-tip and system-exception-tip transformers before the subscriber sees the
        // result.
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .releaseRecruitment(description)
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessSuccessTipsProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe {
                // postValue is used because the result may arrive off the main thread; an
                // unsuccessful response publishes nothing.
                if (it.success()) mWorkInfoLive.postValue(it.data)
            }
            .add()
    }
}
