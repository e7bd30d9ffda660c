package com.jz.scaffold.keel.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of every screen of the app that has no view model of its own: it owns the status bar
 * ([mIStatusBar]), white with dark font unless the screen says otherwise in
 * [configDefaultStatusBarColor]. Subscriptions handed to [add] end with the screen; [subscribeUI]
 * shows a view model's tips and loading on it.
 */
open class BasicUiActivity : AppCompatActivity() {

    @get:JvmName("statusBar")
    val mIStatusBar: IStatusBar by lazy { ImmersionStatusBar(this) }

    fun getMIStatusBar(): IStatusBar = mIStatusBar

    private val mDisposables = CompositeDisposable()
    private val mUiHelpers = mutableListOf<IUiHelper>()

    fun add(disposable: Disposable?) {
        disposable?.let { mDisposables.add(it) }
    }

    fun subscribeUI(viewModel: EasyAndroidViewModel?) {
        mUiHelpers.add(BasicUiHelper(this, this).also { it.subscribeBasicData(viewModel) })
    }

    /** True (the default) gives the screen the white status bar; false leaves it to the screen. */
    open fun configDefaultStatusBarColor(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (configDefaultStatusBarColor()) {
            mIStatusBar.setStatusBarColor(android.R.color.white)
        }
    }

    override fun onDestroy() {
        mUiHelpers.forEach { it.onDestroy() }
        mDisposables.clear()
        super.onDestroy()
    }
}
