/*
 * Success callback for the immediate-contact notification request, and it ignores the response.
 */
package com.torlanex.messageimpl.viewmodel

import com.jz.scaffold.keel.bean.RespRoot

internal object NotifyUserImmediatelyContactHandler : (RespRoot<Any>) -> Unit {
    override fun invoke(listRoot: RespRoot<Any>) {

    }
}
