/*
 * Makes single-thread executors that take their one worker from the given factory, so tasks run
 * one at a time, in the order they were submitted.
 */
package com.jz.basic.tools.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

object JgjExecutorFactory {
    @JvmStatic
    fun newSingleThreadExecutor(threadFactory: ThreadFactory): ExecutorService =
        Executors.newSingleThreadExecutor(threadFactory)
}
