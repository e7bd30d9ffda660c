/*
 * Optional hooks for preview lifecycle events of a media item; every method defaults to doing
 * nothing.
 */
package com.daltato.mediapreview

interface LifecycleCallback{
    fun onCreate(media: YPMedia?){}
    fun onStart(media: YPMedia?){}
    fun onResume(media: YPMedia?){}
    fun onPause(media: YPMedia?){}
    fun onStop(media: YPMedia?){}
    fun onDestroy(media:YPMedia?,playTime:Int,duration:Int){}
}
