package com.jz.scaffold.keel.ui

import android.os.Bundle
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

/**
 * Base of every screen with a view model. In onCreate the screen's view model is made with
 * [createViewModel] and its tips and loading count are shown through a [BasicUiHelper]; once the
 * screen's own onCreate has run (so its views exist), [subscribeData] is called for the screen to
 * observe the view model.
 */
abstract class BasicActivity<VM : EasyAndroidViewModel> : BasicUiActivity() {

    lateinit var mViewModel: VM

    protected var mUiHelper: IUiHelper? = null

    abstract fun createViewModel(): VM

    /** Observe the view model here; called once, after onCreate. */
    open fun subscribeData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = createViewModel()
        mUiHelper = BasicUiHelper(this, this).also { it.subscribeBasicData(mViewModel) }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        subscribeData()
    }

    override fun onDestroy() {
        mUiHelper?.onDestroy()
        super.onDestroy()
    }
}
