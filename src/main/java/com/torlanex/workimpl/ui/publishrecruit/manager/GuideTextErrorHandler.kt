/*
 * Reports any failure to the callback as a null guide text.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

internal class GuideTextErrorHandler(
    private val callBack: (guideText: String?) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) = callBack(null)
}
