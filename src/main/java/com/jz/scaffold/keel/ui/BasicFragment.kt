package com.jz.scaffold.keel.ui

import android.os.Bundle
import android.view.View
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

/**
 * Base of the app's fragments with a view model: made in onCreate with [createViewModel]; once the
 * fragment's view exists its tips and loading count are shown (for the view's lifetime) and
 * [subscribeData] is called.
 */
abstract class BasicFragment<VM : EasyAndroidViewModel> : BasicUiFragment() {

    lateinit var mViewModel: VM

    protected var mUiHelper: IUiHelper? = null

    abstract fun createViewModel(): VM

    /** Observe the view model here; called from onViewCreated. */
    open fun subscribeData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = createViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUiHelper = BasicUiHelper(requireActivity(), viewLifecycleOwner).also { it.subscribeBasicData(mViewModel) }
        subscribeData()
    }

    override fun onDestroyView() {
        mUiHelper?.onDestroy()
        mUiHelper = null
        super.onDestroyView()
    }

    /** [add] for a disposable in a chain (kept until the fragment is destroyed). */
    @JvmName("addSelf")
    fun io.reactivex.disposables.Disposable.add() = add(this)
}
