/*
 * Serializes the submit parameter map to JSON with toJsonString and writes it through logE.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.toJsonString

internal object SubmitLogger : (Map<String, Any>) -> Unit {
    override fun invoke(params: Map<String, Any>) {
        params.toJsonString().logE()
    }
}
