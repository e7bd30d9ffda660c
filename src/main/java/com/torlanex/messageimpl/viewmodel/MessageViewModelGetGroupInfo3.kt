package com.torlanex.messageimpl.viewmodel

/**
 * A stateless object, so one shared instance serves every subscription.
 */
internal object MessageViewModelGetGroupInfo3 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
