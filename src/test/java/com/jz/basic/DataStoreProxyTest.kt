/*
 * Checks DataStoreProxy's typed key-value access. Each value comes back in the type of the default
 * passed to getValue, and ints and longs convert into each other. Objects and doubles round-trip
 * even with a null default, named stores are kept apart, and remove, synchronous put and null put
 * behave as expected. Every test uses the one instance returned by instance().
 */
package com.jz.basic

import com.jz.basic.datastore.DataStoreProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreProxyTest {

    data class Address(val code: String = "", val name: String = "")

    private val store = DataStoreProxy.instance()

    @Test
    fun valuesComeBackWithTheirTypes() {
        store.putValue("s", "text")
        store.putValue("i", 7)
        store.putValue("l", 1_700_000_000_000L)
        store.putValue("b", true)
        assertEquals("text", store.getValue("s", ""))
        assertEquals(7, store.getValue("i", 0))
        assertEquals(1_700_000_000_000L, store.getValue("l", 0L))
        assertTrue(store.getValue("b", false))
        // an int read with a long default (and the other way) converts instead of failing
        assertEquals(7L, store.getValue("i", 0L))
        assertEquals("fallback", store.getValue("missing", "fallback"))
    }

    @Test
    fun objectsRoundTripEvenWithANullDefault() {
        store.putValue("address", Address("110000", "北京"))
        assertEquals(Address("110000", "北京"), store.getValue("address", Address()))
        // With a null default, the declared type Address? still lets the stored object be read
        // back.
        assertEquals(Address("110000", "北京"), store.getValue("address", null as Address?))
    }

    @Test
    fun aDoubleKeepsItsTypeWithANullDefault() {
        store.putValue("d", 1.5)
        val d: Double? = store.getValue("d", null as Double?)
        assertEquals(1.5, d)
        // With a String default, the stored double is read as its text "1.5".
        assertEquals("1.5", store.getValue("d", ""))
        assertEquals(1.5, store.getValue("d", 0.0), 0.0)
    }

    @Test
    fun storesAreSeparateAndRemoveAndSyncWork() {
        store.putValue("k", "default store")
        // The third argument names the store, so putting "k" in store_user_data leaves "k" in the
        // default store untouched.
        store.putValue("k", "user store", "store_user_data")
        assertEquals("default store", store.getValue("k", ""))
        assertEquals("user store", store.getValue("k", "", "store_user_data"))
        // putValueSync reports the result of the write as a Boolean.
        assertTrue(store.putValueSync("first", true))
        store.remove("k", "")
        assertEquals("gone", store.getValue("k", "gone"))
        store.putValue("n", null)
        // Putting null leaves nothing stored: the read gives null and contains reports false.
        assertNull(store.getValue("n", null as String?))
        assertFalse(store.contains("n"))
    }
}
