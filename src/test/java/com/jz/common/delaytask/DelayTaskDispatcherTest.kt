/*
 * Checks that tasks added to DelayTaskDispatcher do not run on start() but only once the main
 * looper goes idle, and that they then run in the order they were added.
 */
package com.jz.common.delaytask

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DelayTaskDispatcherTest {

    @Test
    fun tasksRunInOrderWhenTheThreadIsIdle() {
        val ran = mutableListOf<String>()
        val dispatcher = DelayTaskDispatcher()
            .addTask { ran.add("first") }
            .addTask { ran.add("second") }
        dispatcher.start()
        assertEquals(emptyList<String>(), ran)
        val looper = shadowOf(Looper.getMainLooper())
        // Each round posts an empty message and drains the queue, so the main looper passes
        // through idle several times and both queued tasks get their turn.
        repeat(3) {
            looper.post({}, 0)
            looper.idle()
        }
        assertEquals(listOf("first", "second"), ran)
    }
}
