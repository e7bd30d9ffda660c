package com.jz.common.delaytask

/** Work that can wait until the thread has nothing else to do (see DelayTaskDispatcher). */
fun interface IDelayTask {
    fun run()
}
