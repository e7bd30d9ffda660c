package com.jz.scaffold.keel.ui

import androidx.fragment.app.Fragment
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

/** Base of the app's fragments that have no view model of their own. */
open class BasicUiFragment : Fragment() {

    /** Shows a view model's tips and loading on this fragment's page while the fragment lives (as BasicUiActivity's). */
    fun subscribeUI(viewModel: EasyAndroidViewModel?) {
        BasicUiHelper(activity, this).subscribeBasicData(viewModel)
    }

    private val mDisposables = io.reactivex.disposables.CompositeDisposable()

    /** Subscriptions that end with the fragment (as BasicUiActivity's). */
    fun add(disposable: io.reactivex.disposables.Disposable?) {
        disposable?.let { mDisposables.add(it) }
    }

    override fun onDestroy() {
        mDisposables.clear()
        super.onDestroy()
    }

    /** The fragment's permission results, for fragments that ask through the base: never ask again, refused, granted. */
    open fun composePermissionsNeverAsk() {}
    open fun composePermissionsNotGranted(firstDenyNoAsk: List<String>?, foreverDenyNoAsk: List<String>?, allGranted: List<String>?) {}
    open fun composePermissionsGranted(grantedPermission: List<String>?) {}
}
