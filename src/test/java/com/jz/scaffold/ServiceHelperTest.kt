/*
 * Checks ServiceHelper's registry, which maps a service interface name to an implementation class
 * name that getServiceProvider turns into an instance. GreetingService counts its init calls and
 * keeps the Context it was given. The first test uses this to show the instance is cached and
 * initialised once. The second covers a registered class that cannot be found and an interface
 * never registered.
 */
package com.jz.scaffold

import android.content.Context
import com.jz.scaffold.keel.service.ServiceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceHelperTest {

    interface IGreetingService {
        fun greet(): String
    }

    class GreetingService : IGreetingService {
        /**
         * The test never calls init itself, so a count of 1 shows ServiceHelper called it once.
         */
        var initCount = 0
        var context: Context? = null
        fun init(context: Context?) {
            initCount++
            this.context = context
        }

        override fun greet() = "hello"
    }

    /**
     * An interface with no implementation anywhere in the program.
     */
    interface INotInProgram

    @Test
    fun aServiceIsMadeOnceAndInitialisedWithTheApplication() {
        ServiceHelper.register(IGreetingService::class.java.name, GreetingService::class.java.name)
        val first = ServiceHelper.getServiceProvider(IGreetingService::class.java)
        val second = ServiceHelper.getServiceProvider(IGreetingService::class.java)
        assertNotNull(first)
        // The same object twice means the first instance is kept and reused.
        assertSame(first, second)
        assertEquals("hello", first!!.greet())
        val impl = first as GreetingService
        assertEquals(1, impl.initCount)
        assertNotNull(impl.context)
    }

    @Test
    fun missingImplementationsAndUnknownServicesAreNull() {
        // A class name that cannot be loaded must give null rather than an exception.
        ServiceHelper.register(INotInProgram::class.java.name, "no.such.Impl")
        assertNull(ServiceHelper.getServiceProvider(INotInProgram::class.java))
        // Runnable was never registered, so it also gives null.
        assertNull(ServiceHelper.getServiceProvider(Runnable::class.java))
    }
}
