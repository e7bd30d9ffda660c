/*
 * Runs queued tasks one per idle moment of the calling thread's message queue; call start on a
 * thread with a Looper after adding tasks.
 */
package com.jz.common.delaytask

import android.os.Looper
import android.os.MessageQueue
import java.util.LinkedList
import java.util.Queue

/**
 * 在当前线程消息队列空闲时逐个执行延迟任务，队列为空后移除空闲回调
 */
class DelayTaskDispatcher {
    private val delayTasks: Queue<IDelayTask> = LinkedList()

    fun addTask(delayTask: IDelayTask): DelayTaskDispatcher {
        delayTasks.add(delayTask)
        return this
    }

    fun start() {
        Looper.myQueue().addIdleHandler(idleHandler)
    }

    private val idleHandler = MessageQueue.IdleHandler {
        if (!delayTasks.isEmpty()) {
            delayTasks.poll()?.run()
        }

        // Returning false once the queue drains unregisters the handler.
        !delayTasks.isEmpty()
    }
}
