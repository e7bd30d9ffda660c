package com.daltato.map.model

/** A place on the map as the analytics start reads it (BuriedPointInit's "user_location"). */
interface LatLngDelegate {
    fun getLatitude(): Double
    fun getLongitude(): Double
}
