package com.torlanex.library.network.messenger

import android.os.Handler
import android.os.Looper

/**
 * The old app's message bus: a receiver registers an action under a token and is told on the main
 * thread whenever the token is sent, until it unregisters.
 */
class Messenger private constructor() {

    private class Entry(val receiver: Any, val token: String, val action: () -> Unit)

    private val entries = mutableListOf<Entry>()
    private val main = Handler(Looper.getMainLooper())

    fun register(receiver: Any, token: String, action: () -> Unit) {
        synchronized(entries) { entries.add(Entry(receiver, token, action)) }
    }

    fun unregister(receiver: Any) {
        synchronized(entries) { entries.removeAll { it.receiver === receiver } }
    }

    /** Tells every receiver registered under [token]. */
    fun sendNoMsg(token: String) {
        val actions = synchronized(entries) { entries.filter { it.token == token }.map { it.action } }
        main.post { actions.forEach { it() } }
    }

    companion object {
        private val instance = Messenger()

        @JvmStatic
        fun getDefault(): Messenger = instance
    }
}
