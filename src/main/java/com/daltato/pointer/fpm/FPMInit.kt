/*
 * Holds two process-wide switches, both off until code sets them.
 */
package com.daltato.pointer.fpm

class FPMInit {
    companion object{
        var enableFPM = false
        var filterUITimeZero = false
    }
}
