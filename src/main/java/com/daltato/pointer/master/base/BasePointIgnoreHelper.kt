package com.daltato.pointer.master.base

import android.view.View
import com.daltato.pointer.master.IPointIgnore

/** Forwards every call to volcengine; with a null delegate each call does nothing. */
class BasePointIgnoreHelper(val volcengine: IPointIgnore? = null) : IPointIgnore {
    override fun ignoreView(view: View) {
        volcengine?.ignoreView(view)
    }

    override fun ignoreActivity(clazz: List<Class<*>>?) {
        volcengine?.ignoreActivity(clazz)
    }

    override fun ignoreFragment(clazz: List<Class<*>>?) {
        volcengine?.ignoreFragment(clazz)
    }
}
