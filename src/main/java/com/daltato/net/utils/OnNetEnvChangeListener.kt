package com.daltato.net.utils

/**
 * Told by NetEnvConfig after the API environment was switched (and saved).
 */
interface OnNetEnvChangeListener {
    fun onNetEnvChange()
}
