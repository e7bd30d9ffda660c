package com.torlanex.userimpl.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.jz.common.selector.TakePhotoHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.userimpl.databinding.UserActivityQrCodeScanBinding
import java.io.File

/**
 * 扫一扫: reads a QR code from a picture the camera takes. A page that opened it for a result (the
 * H5 function sweepCode) gets the text back (result 145, "url"); otherwise a sign-in code (a link
 * with `login_key`) opens [ScanToLoginResultActivity]. A picture without a code is told and the
 * camera can be tried again.
 */
@Route(path = "/qr/code")
class QrCodeScanActivity : AppCompatActivity() {

    private val mViewBinding by lazy(LazyThreadSafetyMode.NONE) { UserActivityQrCodeScanBinding.inflate(layoutInflater) }

    private var frameFile: File? = null

    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val file = frameFile
        if (result.resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            handOn(decode(file))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mViewBinding.navbarView.setOnNavbarLeftClickListener { finish() }
        mViewBinding.btScan.setOnClickListener { scan() }
        frameFile = savedInstanceState?.getString(KEY_FRAME_FILE)?.let { File(it) }
        if (savedInstanceState == null) scan()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        frameFile?.let { outState.putString(KEY_FRAME_FILE, it.absolutePath) }
    }

    /** Opens the camera for one picture. */
    private fun scan() {
        TakePhotoHelper.takePhoto(this) { cameraIntent, file ->
            frameFile = file
            cameraLauncher.launch(cameraIntent)
        }
    }

    private fun handOn(text: String?) {
        if (text.isNullOrEmpty()) {
            mViewBinding.tvScanTip.text = NO_CODE
            JgjCommonToast.instance().showShortToast(this, NO_CODE, -1)
        } else if (callingActivity != null) {
            setResult(RESULT_SCANNED, Intent().putExtra("url", text))
            finish()
        } else if (Uri.parse(text).let { it.isHierarchical && !it.getQueryParameter("login_key").isNullOrEmpty() }) {
            startActivity(Intent(this, ScanToLoginResultActivity::class.java).putExtra(ScanToLoginResultActivity.ARG_URI_STRING, text))
            finish()
        } else {
            mViewBinding.tvScanTip.text = UNKNOWN_CODE
            JgjCommonToast.instance().showShortToast(this, UNKNOWN_CODE, -1)
        }
    }

    /** The text of the QR code in the picture [file], or null when it holds none. */
    private fun decode(file: File): String? {
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            MultiFormatReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }

    companion object {
        /** The result a caller gets with the code's text. */
        const val RESULT_SCANNED = 145
        private const val NO_CODE = "未识别到二维码"
        private const val UNKNOWN_CODE = "无法识别该二维码"
        private const val KEY_FRAME_FILE = "frame_file"
    }
}
