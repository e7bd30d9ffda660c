package com.jz.scaffold.keel.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.processor.LoadingCountProcessor
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.basic.keel.publisher.LoadingCountLiveDataPublisher
import com.jz.basic.keel.publisher.TipsLiveDataPublisher
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the app's view models. It is the tips and loading processor of its own requests: tips
 * and the loading count are published as LiveData, which the screen's BasicUiHelper shows
 * (toasts and one loading dialog). Subscriptions added with [add] are disposed when the view
 * model is cleared.
 */
open class EasyAndroidViewModel(application: Application) : TipsAndroidViewModel(application),
    TipsProcessor, LoadingCountProcessor, TipsLiveDataPublisher, LoadingCountLiveDataPublisher {

    @JvmField
    val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    private val _tipsLive = MutableLiveData<TipsPacked>()
    private val _loadingCountLive = MutableLiveData(0)
    private val loadingCountLock = Any()
    private var loadingCount = 0

    override val tipsLive: LiveData<TipsPacked>
        get() = _tipsLive

    override val loadingCountLive: LiveData<Int>
        get() = _loadingCountLive

    fun add(disposable: Disposable?) {
        if (disposable != null) {
            mCompositeDisposable.add(disposable)
        }
    }

    override fun publishTips(tipsPacked: TipsPacked) {
        if (isMainThread()) _tipsLive.value = tipsPacked else _tipsLive.postValue(tipsPacked)
    }

    override fun onSomethingStart() {
        val now = synchronized(loadingCountLock) { ++loadingCount }
        publishLoading(now)
    }

    override fun onSomethingFinish() {
        val now = synchronized(loadingCountLock) {
            if (loadingCount > 0) loadingCount--
            loadingCount
        }
        publishLoading(now)
    }

    private fun publishLoading(count: Int) {
        if (isMainThread()) _loadingCountLive.value = count else _loadingCountLive.postValue(count)
    }

    private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

    override fun onCleared() {
        mCompositeDisposable.dispose()
        super.onCleared()
    }
}
