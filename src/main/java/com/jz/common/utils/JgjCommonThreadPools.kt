package com.jz.common.utils

import com.jz.basic.tools.thread.JgjThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor

/** The common layer's shared thread pools: a cached pool for short background work, a scheduled one for delays. */
object JgjCommonThreadPools {
    private val cached: ExecutorService by lazy { Executors.newCachedThreadPool(JgjThreadFactory("jgj_common")) }
    private val scheduled: ScheduledThreadPoolExecutor by lazy { ScheduledThreadPoolExecutor(2, JgjThreadFactory("jgj_common_scheduled")) }

    @JvmStatic
    fun getCachedThreadPool(): ExecutorService = cached

    @JvmStatic
    fun getScheduledThreadPool(): ScheduledThreadPoolExecutor = scheduled

    @JvmStatic
    fun execute(task: Runnable) = cached.execute(task)
}
