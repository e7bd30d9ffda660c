package com.jz.common.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor

/** The app's shared thread pools: a cached pool for one-off background work and a scheduled pool for timers. */
object JgjCommonThreadPools {
    private val cached: ExecutorService by lazy { Executors.newCachedThreadPool() }
    private val scheduled: ScheduledThreadPoolExecutor by lazy { ScheduledThreadPoolExecutor(2) }

    @JvmStatic
    fun execute(task: Runnable) = cached.execute(task)

    @JvmStatic
    fun getCachedThreadPool(): ExecutorService = cached

    @JvmStatic
    fun getScheduledThreadPool(): ScheduledThreadPoolExecutor = scheduled
}
