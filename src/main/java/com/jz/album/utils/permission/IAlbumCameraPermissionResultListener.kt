package com.jz.album.utils.permission

/** The outcome of asking for the camera (and storage) permission. */
interface IAlbumCameraPermissionResultListener {
    fun onGranted()

    fun onDenied()
}
