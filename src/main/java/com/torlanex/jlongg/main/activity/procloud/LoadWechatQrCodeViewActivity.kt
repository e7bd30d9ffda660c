/*
 * Shows a QR code image from a MessageBean passed in the launching intent and closes when the root
 * or content area is tapped. On a tap of the download label, downloadView asks for storage
 * permissions, and only once they are granted does the save run. That save is a chain: getBitmap
 * draws the sendLeft view into a bitmap, getFile writes that bitmap as a PNG into the public DCIM
 * folder, and sanFile broadcasts a media-scan intent for the new file. A short notice is then
 * shown, and savePic reports success as a Boolean.
 */
package com.torlanex.jlongg.main.activity.procloud

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.jlongg.databinding.ActivityShowWechatImgLayoutBinding
import com.torlanex.jlongg.main.bean.MessageBean
import com.torlanex.jlongg.main.util.CommonMethod
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.scaffold.keel.ui.BasicActivity

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class LoadWechatQrCodeViewActivity : BasicActivity<LoadWechatQrCodeViewViewModel>() {

    private lateinit var mViewBinding: ActivityShowWechatImgLayoutBinding

    /**
     * Stays null when the extra is missing or not a MessageBean; then no image loads, but saving
     * still snapshots the view.
     */
    private var message: MessageBean? = null

    override fun createViewModel(): LoadWechatQrCodeViewViewModel =
        ViewModelProvider(this)[LoadWechatQrCodeViewViewModel::class.java]


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityShowWechatImgLayoutBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init()

        try {
            // The cast to a non-null MessageBean throws when the extra is absent or of another
            // type, and the empty catch leaves message null.
            message = intent.getSerializableExtra("BEAN") as MessageBean
        } catch (_: Exception) {
        }

        mViewBinding.tvDownloadView.setOnClickListener {
            Tracker.onClick(it)
            downloadView()
        }
        mViewBinding.root.setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        mViewBinding.contentLayout.setOnClickListener {
            Tracker.onClick(it)
            finish()
        }

        initData()

    }

    private fun initData() {
        // Loads only when message, its extend and qr_code are all non-null; otherwise imgQrCode
        // keeps its layout content.
        message?.extend?.qr_code?.let {
            ImageLoaderProxy.instance().loadInto(this, it, mViewBinding.imgQrCode, ImageLoaderOption())
        }
    }

    /**
     * 下载微信信息到本地
     */
    private fun downloadView() {
        // Kept as a lambda so the snapshot and save run only from the granted callback; a denial
        // does nothing.
        val downLoadBitmap: () -> Unit = {
            savePic(getBitmap())
        }
        XPermissionUtils.getInstance().getPermission(this, object : PermissionResultListener {
            override fun GrantedPermission() {
                downLoadBitmap.invoke()
            }

            override fun DeniedPermission() {
            }

        }, XPermissionUtils.getInstance().getExternalStorageInfo(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * 获取要下载的view
     */
    private fun getBitmap(): Bitmap {
        // The download label is hidden only while the view is drawn and made visible again right
        // after.
        mViewBinding.tvDownloadView.visibility = View.GONE
        // Uses the view's current laid-out size; createBitmap needs width and height above zero.
        val shotImg: Bitmap = Bitmap.createBitmap(mViewBinding.sendLeft.width, mViewBinding.sendLeft.height, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(shotImg)
        mViewBinding.sendLeft.draw(canvas)
        mViewBinding.tvDownloadView.visibility = View.VISIBLE
        return shotImg
    }

    private fun savePic(b: Bitmap?): Boolean {
        // A null bitmap returns false without touching storage.
        return if (b == null) {
            false
        } else {
            try {
                val file = getFile(b)
                sanFile(this, file)
                CommonMethod.makeNoticeShort(this, "保存成功", true)
                true
            } catch (e: Exception) {
                // Any failure while writing or scanning returns false and shows no notice.
                e.printStackTrace()
                false
            }
        }
    }

    fun getFile(bitmap: Bitmap): File {
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        if (!dcim.exists()) {
            dcim.mkdir()
        }

        // Named by current time in milliseconds, so each save at a different millisecond gets its
        // own file.
        val sdcard = dcim.absolutePath + File.separator + System.currentTimeMillis() + ".png"
        val file = File(sdcard)

        val baos = ByteArrayOutputStream()
        // The whole PNG is compressed into memory first; PNG is lossless, so the quality value 100
        // has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)

        try {
            file.createNewFile()
            FileOutputStream(file).use { fos ->
            val bais = ByteArrayInputStream(baos.toByteArray())
            // Copies the bytes in chunks of 102400 bytes until read returns -1.
            val buffer = ByteArray(1024 * 100)
            var count = -1
            while (bais.read(buffer).also { count = it } != -1) {
                fos.write(buffer, 0, count)
            }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Rethrown so savePic catches it and returns false.
            throw e
        }
        return file
    }


    private fun sanFile(context: Context, file: File) {
        val uri = Uri.parse("file://" + file.absolutePath)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        context.sendBroadcast(intent)
    }

}
