package com.jz.worki.i

/**
 * A work type as the work module hands it to other modules (followed work types, the work-type
 * database). source: 2 job list synced from the backend, 3 worker list synced, 4 job list picked
 * here, 5 worker list picked here.
 */
interface IWorkType {
    fun idGet(): Long?
    fun pidGet(): Long?
    fun ppidGet(): Long?
    fun levelGet(): Int?
    fun nameGet(): String?
    fun sourceGet(): Int?
    fun deletedGet(): Boolean
}
