/*
 * Contract for page error handling: an optional error interceptor plus a handler that gets the
 * activity and the error.
 */
package com.daltato.scafold

import androidx.fragment.app.FragmentActivity
import com.daltato.data.protocol.Resource

interface IPageErrorHandle {


    fun interceptError(intercept: ((Resource.Error) -> Boolean)? = null)

    /**
     * 错误处理
     */
    fun pageError(content: FragmentActivity, error: Resource.Error)

}
