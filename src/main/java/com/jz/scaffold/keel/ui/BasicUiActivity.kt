package com.jz.scaffold.keel.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen of the app that has no view model of its own: it owns the status bar
 * ([mIStatusBar]), white with dark font unless the screen says otherwise in
 * [configDefaultStatusBarColor].
 */
open class BasicUiActivity : AppCompatActivity() {

    val mIStatusBar: IStatusBar by lazy { ImmersionStatusBar(this) }

    /** True (the default) gives the screen the white status bar; false leaves it to the screen. */
    open fun configDefaultStatusBarColor(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (configDefaultStatusBarColor()) {
            mIStatusBar.setStatusBarColor(android.R.color.white)
        }
    }
}
