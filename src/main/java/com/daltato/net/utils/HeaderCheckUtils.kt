/*
 * Validates HTTP header names and values character by character, returning false instead of
 * throwing on bad input.
 */
package com.daltato.net.utils

internal object HeaderCheckUtils {
    fun checkName(name: String?): Boolean {
        if (name.isNullOrBlank()) {
            return false
        }
        for (element in name) {
            // Accepts only visible ASCII 0x21 to 0x7E, so a space, a control character or a
            // non-ASCII character fails the name.
            if (element < '\u0021' || element >= '\u007f') {
                return false
            }
        }
        return true
    }

    fun checkValue(value: String?, name: String?): Boolean {
        if (name.isNullOrBlank() || value == null) {
            return false
        }
        for (element in value) {
            // Tab and 0x20 to 0x7E pass, and an empty value passes as long as the name is not
            // blank.
            if (element == '\t' || element in ' '..126.toChar()) {
                continue
            } else {
                return false
            }
        }
        return true
    }
}
