package com.daltato.net.core.scaffold

import android.os.Bundle
import java.io.File

/**
 * What CoreRequest reads back from a builder: the settings Bundle (keys in CoreRequest's
 * companion), the parameter and header maps, the upload file and its progress callback.
 */
interface IRequestBinder {
    val urlParams: MutableMap<String, String?>
    val formParams: MutableMap<String, String?>
    val headers: MutableMap<String, String?>

    fun getData(): Bundle
    fun getFile(): File?
    fun getProgress(): (Long, String) -> Unit
}
