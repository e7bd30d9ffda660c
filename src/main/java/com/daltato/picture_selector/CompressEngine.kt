package com.daltato.picture_selector

import android.content.Context
import android.net.Uri
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.utils.DateUtils
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import java.io.File

/**
 * Compresses the chosen images with Luban; images at or under [leastCompressSize] KB are kept as
 * they are. Each source is answered with its compressed path, or with null when it failed (the
 * selector then keeps the original).
 */
class CompressEngine(private val leastCompressSize: Int = 100) : CompressFileEngine {

    override fun onStartCompress(context: Context, source: ArrayList<Uri>, call: OnKeyValueResultCallbackListener?) {
        Luban.with(context)
            .load(source)
            .ignoreBy(leastCompressSize)
            .setRenameListener { filePath ->
                val index = filePath.lastIndexOf(".")
                val postfix = if (index != -1 && index > filePath.lastIndexOf(File.separatorChar)) filePath.substring(index) else ".jpg"
                DateUtils.getCreateFileName("CMP_") + postfix
            }
            .setCompressListener(object : OnNewCompressListener {
                override fun onStart() {}

                override fun onSuccess(source: String?, compressFile: File?) {
                    call?.onCallback(source, compressFile?.absolutePath)
                }

                override fun onError(source: String?, e: Throwable?) {
                    call?.onCallback(source, null)
                }
            }).launch()
    }
}
