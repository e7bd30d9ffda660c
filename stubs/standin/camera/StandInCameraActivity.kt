package standin.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

/**
 * Stand-in for the phone's camera app (a device here): it answers the system's image capture
 * (MediaStore.ACTION_IMAGE_CAPTURE) at once with its frame, written to the caller's EXTRA_OUTPUT,
 * and RESULT_OK. The frame is the picture file the system property `jlongg.camera.picture` names
 * (what the lens sees), else a plain grey picture.
 */
class StandInCameraActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val output: Uri? = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        if (output == null) {
            setResult(RESULT_CANCELED)
        } else {
            contentResolver.openOutputStream(output)?.use { out ->
                val picture = System.getProperty(PICTURE)?.let { File(it) }
                if (picture != null && picture.isFile) {
                    picture.inputStream().use { it.copyTo(out) }
                } else {
                    val frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
                    Canvas(frame).drawColor(Color.GRAY)
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out)
                }
            }
            setResult(RESULT_OK)
        }
        finish()
    }

    companion object {
        /** The system property naming the picture the camera sees. */
        const val PICTURE = "jlongg.camera.picture"
    }
}
