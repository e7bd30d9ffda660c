package com.jz.common.utils

import com.jz.basic.tools.thread.JgjThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** The common layer's shared thread pools: a cached pool for short background work, a scheduled one for delays. */
object JgjCommonThreadPools {
    private val cached: ExecutorService by lazy { Executors.newCachedThreadPool(JgjThreadFactory("jgj_common")) }
    private val scheduled: ScheduledExecutorService by lazy { Executors.newScheduledThreadPool(2, JgjThreadFactory("jgj_common_scheduled")) }

    @JvmStatic
    fun getCachedThreadPool(): ExecutorService = cached

    @JvmStatic
    fun getScheduledThreadPool(): ScheduledExecutorService = scheduled

    @JvmStatic
    fun execute(task: Runnable) = cached.execute(task)
}
