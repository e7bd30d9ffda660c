/*
 * Contract for a type that reports its referrer path as a string.
 */
package com.daltato.pointer.volcengine.autotrack

interface IReferPath {
    fun getReferPath(): String
}
