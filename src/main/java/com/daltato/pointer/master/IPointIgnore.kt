package com.daltato.pointer.master

import android.view.View

/** Views, activities and fragments left out of automatic tracking. */
interface IPointIgnore {
    fun ignoreView(view: View)

    fun ignoreActivity(clazz: List<Class<*>>?)

    fun ignoreFragment(clazz: List<Class<*>>?)
}
