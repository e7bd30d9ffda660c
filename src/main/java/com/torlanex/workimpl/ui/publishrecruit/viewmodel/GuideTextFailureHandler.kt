/*
 * Maps any error to a null guide text for the callback.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

private class GuideTextFailureHandler(private val callBack: (String?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        callBack(null)
    }

}
