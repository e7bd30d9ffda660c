/*
 * Gives an Activity a lazily created ViewBinding: the first read of value looks up the binding
 * class's inflate(LayoutInflater) by reflection, calls it with the activity's layoutInflater, and
 * caches the result so later reads return that same instance.
 */
package com.jz.scaffold.extension

import android.app.Activity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

/**
 *desc   : Activity的扩展方法
 */
inline fun <reified T : ViewBinding> Activity.viewBindings(): Lazy<T> {
    return object : Lazy<T> {
        private var cached: T? = null

        override val value: T
            get() {
                var binding = cached
                if (binding == null) {
                    // If T declares no inflate(LayoutInflater), getDeclaredMethod throws
                    // NoSuchMethodException on the first read.
                    val method = T::class.java.getDeclaredMethod(
                        "inflate",
                        LayoutInflater::class.java
                    )// 获取inflate方法
                    // 通过反射调用inflate方法
                    @Suppress("UNCHECKED_CAST")
                    binding = method.invoke(T::class.java, layoutInflater) as T
                    cached = binding
                }
                return binding
            }

        override fun isInitialized() = cached != null
    }
}
