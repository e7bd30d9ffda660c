package com.jz.basic.keel.processor

/**
 * Counts running jobs that want a loading indicator: each start is paired with one finish, and the
 * indicator shows while the count is above zero.
 */
interface LoadingCountProcessor {
    fun onSomethingStart()
    fun onSomethingFinish()
}
