/*
 * Two helpers for voice input: one places a voice-input view above the soft keyboard, the other
 * reads the WAV made from a recording and returns it Base64-encoded. The keyboard helper does all
 * its work inside a visibility callback. The encoder reads the file off the main thread with
 * RxJava and always calls back on the main thread, passing an empty string when there is no path,
 * no file or an error.
 */
package com.jz.common.voice

import android.app.Activity
import android.util.Base64
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.utils.NavigationBarUtil
import com.jz.scaffold.visible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okio.BufferedSource
import okio.buffer
import okio.source
import okio.Source

object VoiceRecognizerUtil {

    /**
     * 监听软键盘弹出，计算 viewVoiceInput 的位置
     */
    fun performVoiceInputView(activity: Activity, viewVoiceInput: View) {
        try {
            // When the keyboard shows, the bottom margin is the reported height minus the status
            // bar and, if present, the navigation bar; for example 900 − 60 − 120 gives 720 px.
            KeyboardUtils.setVisibilityEventListener(activity) { visibility, visibleHeight ->
                if (visibility) {
                    val lpv: ConstraintLayout.LayoutParams? =
                        viewVoiceInput.layoutParams as ConstraintLayout.LayoutParams?
                    var bottomMargin = visibleHeight - DisplayUtils.getStatusBarHeight(activity)
                    if (NavigationBarUtil.hasNavigationBar(activity)) {
                        bottomMargin -= DisplayUtils.getResourceNavHeight(activity)
                    }
                    lpv?.bottomMargin = bottomMargin

                    viewVoiceInput.layoutParams = lpv
                }
                // The view is shown or hidden with the keyboard; the margin is left unchanged on
                // hide.
                viewVoiceInput.visible(visibility)
                false

            };
        } catch (e: Exception) {
        }

    }


    /**
     * A null or empty path calls back "" at once, on the caller's thread.
     */
    fun  pcmFile2Base64(pcmFilePath: String?, callback: (base64:String)->Unit){
        if (pcmFilePath.isNullOrEmpty().not()) {
            // The file is looked up only after one second, on the io scheduler.
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                .map {
                    var base64: String? = null
                    // Takes the .pcm path reported with results and reads its WAV sibling, for
                    // example a/1.pcm becomes a/1.wav; every ".pcm" in the path is replaced.
                    val file = File(pcmFilePath?.replace(".pcm", ".wav"))
                    // A missing WAV yields "".
                    if (file.exists().not()) return@map base64 ?: ""
                    var buffer: BufferedSource? = null
                    var source: Source? = null
                    try {
                        source = file.source()
                        buffer = source.buffer()
                        val bytes = buffer.readByteArray()
                        base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        try {
                            source?.close()
                            buffer?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    // A read or encoding failure leaves base64 null, so "" is emitted.
                    return@map base64 ?: ""
                }
                .onErrorReturnItem("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    callback(it)
                }
        }else{
            callback("")
        }

    }
}
