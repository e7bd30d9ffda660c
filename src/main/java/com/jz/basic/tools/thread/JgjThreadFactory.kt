package com.jz.basic.tools.thread

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Names the threads it makes "<name>-1", "<name>-2"…, so they can be told apart in logs. */
class JgjThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(r: Runnable): Thread = Thread(r, "$name-${count.incrementAndGet()}")
}
