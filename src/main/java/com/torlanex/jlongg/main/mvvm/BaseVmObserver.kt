package com.torlanex.jlongg.main.mvvm

import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import io.reactivex.observers.DisposableObserver

/** An observer of a view model's request: a failure goes to [onFailure]; the subscription is kept by the view model. */
abstract class BaseVmObserver<T>(viewModel: EasyAndroidViewModel) : DisposableObserver<T>() {
    init {
        viewModel.add(this)
    }

    open fun onFailure(e: Throwable) {}

    override fun onError(e: Throwable) = onFailure(e)

    override fun onComplete() {}
}
