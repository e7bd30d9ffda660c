/*
 * Queues EventData items and hands them one at a time to an EventHandler, holding dispatch back
 * while the controller is busy or while the prepare count is above zero. Events are kept in
 * arrival order, or sorted by the position of their what in the whats list, with arrival order
 * kept among equal ranks. A dispatch attempt blocked by the prepare count or an empty queue sets a
 * pending flag, and addEvent or prepare then retry it.
 */
package com.jz.common.utils

import com.jz.basic.log.LogProxy
import java.util.Collections

class EventQueueController(
    private var _prepare: Int = 0,
    whats: List<Int>? = null,
    private val _handler: EventHandler? = null
) {

    interface EventHandler {
        /**
         * @return true if handle result is success
         */
        fun handle(controller: EventQueueController, event: EventData): Boolean
    }

    var debug = false
    private val _comparator: Comparator<EventData>?

    init {
        // Maps each what to its index in whats, so whats [5, 3] ranks 5 as 0 and 3 as 1; a what
        // missing from the list gets Int.MAX_VALUE and sorts after every listed one.
        _comparator = whats?.withIndex()// index:value
            ?.associate { (idx, w) -> w to idx }
            ?.let { map ->
                Comparator<EventData> { o1, o2 ->
                    val firstRank = map[o1.what] ?: Int.MAX_VALUE
                    val secondRank = map[o2.what] ?: Int.MAX_VALUE
                    firstRank.compareTo(secondRank)
                }
            }
    }

    data class EventData(val what: Int, val data: Any?)

    private val _events = mutableListOf<EventData>()
    private var _pendingDispatch = false
    private var _busy = false

    @Synchronized
    fun dispatchEvent() {
        shout { "dispatchEvent begin" }
        shout {
            "dispatchEvent start; _pendingDispatch = ${_pendingDispatch}; now event count = ${_events.size}"
        }
        // While busy, the call returns before the pending flag is set, so addEvent and prepare
        // will not retry it, and idle() does not dispatch by itself.
        if (_busy) {
            return
        }
        shout {
            "dispatchEvent not busy, mark pending "
        }
        _pendingDispatch = true
        if (_prepare > 0) {
            return
        }
        shout {
            "dispatchEvent prepared "
        }
        if (_events.isEmpty()) {
            return
        }
        val event = _events.firstOrNull() ?: return
        shout { "dispatchEvent event fetch success" }
        // The pending flag is cleared only once an event is fetched, and each call handles at most
        // one event, so the next event needs another dispatchEvent call.
        _pendingDispatch = false
        if (_handler == null) {
            return
        }
        shout { "dispatchEvent one event handle" }
        val success = _handler.handle(this, event)
        if (success)
        //成功再删除，否则会丢失
            _events.removeFirstOrNull()
        shout {
            if (success)
                "dispatchEvent handle success, now event count = ${_events.size}"
            else
                "dispatchEvent handle fail, now event count = ${_events.size}"
        }
        shout { "dispatchEvent end" }
    }

    @Synchronized
    fun currentEvent(): List<EventData> = Collections.unmodifiableList(_events.toList())

    @Synchronized
    fun addEvent(event: EventData) {
        if (_comparator != null) {
            // binarySearch may land on any of several equal-ranked events, so the loop walks past
            // all of them; with ranks [0,1,1], a new rank-1 event goes to index 3 and a new rank-0
            // event to index 1.
            var idx = _events.binarySearch(event, _comparator)
            if (idx < 0) {
                idx = -idx - 1
            } else {
                while (idx < _events.size && _comparator.compare(_events[idx], event) == 0)
                    idx++
            }
            _events.add(idx, event)
        } else
            _events.add(event)
        shout { "addEvent: ${event.what}; [${_events.joinToString(prefix = "", separator = ",", postfix = "") { "${it.what}" }}] Empty:${_events.isEmpty()}" }
        if (_pendingDispatch) {
            dispatchEvent()
        }
    }

    @Synchronized
    fun prepare() {
        // Each call lowers the count by one; with _prepare 2, dispatch stays blocked until the
        // second call.
        _prepare--
        shout { "prepare; current _prepare = $_prepare ; _pendingDispatch = $_pendingDispatch " }
        if (_pendingDispatch) {
            dispatchEvent()
        }
    }

    @Synchronized
    fun busy() {
        _busy = true
        shout { "busy" }
    }


    @Synchronized
    fun idle() {
        _busy = false
        shout { "idle" }
    }


    @Synchronized
    fun removeEvent(what: Int): Boolean {
        return _events.removeAll { it.what == what }
    }

    @Synchronized
    fun removeEvent(event: EventData): Boolean {
        // Data-class equality: removes the first event whose what and data both match.
        return _events.remove(event)
    }

    /**
     * The supplier runs only when debug is on, so message strings are built only then; the
     * identity hash tells instances apart in the log.
     */
    private fun shout(supplier: () -> String) {
        if (debug)
            LogProxy.instance()
                .i(this::class.simpleName, "[${System.identityHashCode(this)}] shout: ${supplier()}")
    }
}
