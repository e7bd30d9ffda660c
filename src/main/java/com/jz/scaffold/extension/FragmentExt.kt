/*
 * Gives a Fragment a lazily built ViewBinding: the first read of value reflectively calls the
 * binding class's inflate(LayoutInflater) with the fragment's layoutInflater, then caches the
 * binding so later reads return that same instance.
 */
package com.jz.scaffold.extension

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 *desc   : Fragment的扩展方法
 */
inline fun <reified T : ViewBinding> Fragment.viewBindings(): Lazy<T> {
    return object : Lazy<T> {
        private var cached: T? = null

        override val value: T
            get() {
                var binding = cached
                if (binding == null) {
                    val method = T::class.java.getDeclaredMethod(
                        "inflate",
                        LayoutInflater::class.java
                    )
                    // The class object is passed as the receiver, so this call works only when
                    // inflate is a static method.
                    @Suppress("UNCHECKED_CAST")
                    binding = method.invoke(T::class.java, layoutInflater) as T
                    cached = binding
                }
                return binding
            }

        override fun isInitialized() = cached != null
    }
}
