package com.jz.scaffold.keel.viewmodel

import android.app.Application
import io.reactivex.disposables.Disposable

/**
 * The Kotlin flavour of [EasyAndroidViewModel]: a subscription ends its chain with `.add()` to be
 * disposed with the view model.
 */
open class EasyAndroidViewModelKt(application: Application) : EasyAndroidViewModel(application) {

    /** The application (AndroidViewModel's getApplication, which Kotlin can't read as a property). */
    @get:JvmName("application")
    val application: Application get() = getApplication()

    @JvmName("addToViewModel")
    fun Disposable.add() {
        add(this)
    }
}
