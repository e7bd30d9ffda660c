/*
 * Signs in through the login page, starts the app from the launcher and taps 道具商城 on the mine tab.
 * It then builds the H5Activity from the intent that tap started. Each test sends bridge messages
 * with `call`, which idles the main looper. `answer` waits for the `responseData` sent back under
 * a callback id. Functions that open another page, such as a camera, album, settings or contacts,
 * are followed by building that page from `nextStarted`, acting on it, and returning its result
 * with `resultReaches`. Uploads are checked against `H5Endpoints.uploads`.
 */
package com.jz.common.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.camera.CustomCameraActivity
import com.jz.common.camera.WatermarkCameraActivity
import com.jz.common.webview.x5.BridgeX5WebView
import com.jz.jsbridge.BridgeHelper
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.torlanex.jlongg.account.ui.activity.ContactsOfPhoneSelectorActivity
import com.torlanex.jlongg.main.cameraTakesPicture
import com.torlanex.jlongg.main.forgetEarlierFileProviderRoots
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.resultReaches
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.installWeChat
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.userimpl.ui.activity.ShieldFilterSettingActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.CommonEndpoints
import server.H5Endpoints
import server.WebServEndpoints
import server.StandInServer
import java.io.File

/**
 * The H5 page the mine tab's 道具商城 opens (H5Helper.openH5Page), signed in, and its page calling native
 * functions through the page's bridge with the messages a page sends.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class H5FunctionsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // One server for the whole class; each test signs in with its own phone number.
            StandInServer.startForApp()
        }
    }

    /**
     * Runs everything queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** From the launcher, signed in as [phone]: the mine tab's 道具商城 opens the H5 page. */
    private fun openH5Page(phone: String): H5Activity {
        signInThroughLoginPage(phone)
        // the phone's shared storage is there (pictures are compressed into it before they are uploaded)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // Called before the launcher start, while no page of this test has opened yet.
        forgetEarlierFileProviderRoots()
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        main.findViewById<View>(com.jz.userimpl.R.id.ll_props_store).performClick()
        // Started activities are only recorded, not launched, so the H5 page is built from the
        // intent the tap produced.
        return Robolectric.buildActivity(H5Activity::class.java, nextStarted(H5Activity::class.java)).setup().get()
    }

    /**
     * The web view is the first child of `fl_container`; the cast fails if anything else sits
     * there.
     */
    private val H5Activity.bridge: BridgeHelper
        get() = (findViewById<FrameLayout>(com.jz.common.R.id.fl_container).getChildAt(0) as BridgeX5WebView).bridgeHelper

    /** The page calls [name] with [data] under [callbackId]. */
    private fun H5Activity.call(name: String, data: String, callbackId: String) {
        // `data` is inserted as raw text, so callers pass a JSON literal such as "{}" or an
        // object.
        bridge.onMessageFromPage("""{"handlerName":"$name","data":$data,"callbackId":"$callbackId"}""")
        idle()
    }

    /** The page's answer under [callbackId], once it came. */
    private fun H5Activity.answer(callbackId: String): String {
        var found: String? = null
        waitFor("the answer $callbackId") {
            // Copies `sentToPage` under its own lock before parsing, since answers can be added
            // from other threads. The last match wins, so a later answer under the same id
            // replaces an earlier one.
            found = synchronized(bridge.sentToPage) { bridge.sentToPage.toList() }.map { JSONObject(it) }
                .lastOrNull { it.optString("responseId") == callbackId }?.getString("responseData")
            found != null
        }
        return found!!
    }

    /**
     * Grants permissions on the application, so permission prompts are skipped.
     */
    private fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    @Test
    fun aSliderCaptchaPassesOnlyWhereItsPieceFits() {
        val page = openH5Page("13811140010")
        // Both keys get the same stored pair, so only the slid x differs: 160 fails and 118
        // passes, both with y 41.
        synchronized(CommonEndpoints.captchas) { CommonEndpoints.captchas["c1"] = 120 to 40; CommonEndpoints.captchas["c2"] = 120 to 40 }
        // The toast is reset first, so the toast read afterwards belongs to this check; the key
        // also serves as callback id.
        fun slide(key: String, x: Int): String? {
            ShadowToast.reset()
            page.call("onCaptchSource", """{"captcha_key":"$key","x":$x,"y":41,"type":"confirm"}""", key)
            waitFor("the check of $key") { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("验证失败", slide("c1", 160))
        assertEquals("验证成功", slide("c2", 118))
    }

    @Test
    fun recordingStartedThenStoppedAnswersWhatWasSaid() {
        val page = openH5Page("13811140001")
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Queued before recording starts, so the recognizer has speech to hear.
        AudioRecordDataSource.speak("明天八点到工地")
        page.call("openAppRecording", """{"status":1}""", "rec1")
        // Status 1 starts recording; the answer acknowledges it with `start` 1.
        assertEquals(1, JSONObject(page.answer("rec1")).getInt("start"))
        // the stand-in microphone has been heard once it forgets what was said
        val spoken = AudioRecordDataSource::class.java.getDeclaredField("spoken").apply { isAccessible = true }.get(null) as List<*>
        // Read under the class lock that guards the private `spoken` list; an empty list means the
        // speech has been taken.
        waitFor("the recognizer to hear the speech") { synchronized(AudioRecordDataSource::class.java) { spoken.isEmpty() } }
        // A short pause after the speech is taken, before recording is stopped.
        Thread.sleep(300)
        // Status 0 stops recording; this answer's `data` carries the recognized text.
        page.call("openAppRecording", """{"status":0}""", "rec2")
        assertEquals("明天八点到工地", JSONObject(page.answer("rec2")).getString("data"))
    }

    @Test
    fun cameraPictureOfTakePicturesIsUploadedAndItsPermissionTypeAnswersThePath() {
        val page = openH5Page("13811140002")
        grant(Manifest.permission.CAMERA)
        // type 1: the system camera; the picture is uploaded and the page gets its address
        page.call("takePictures", """{"type":1}""", "tp1")
        // Lets the camera deliver a picture to the page that asked for it.
        cameraTakesPicture(page)
        val imgs = JSONObject(page.answer("tp1")).getJSONArray("imgs")
        assertEquals(1, imgs.length())
        // The returned address must be one the server recorded as uploaded.
        assertTrue(imgs.getString(0) in H5Endpoints.uploads)
        // type 4: the camera through the web view's chrome client; the page gets the picture's path
        page.call("takePictures", """{"type":4}""", "tp4")
        cameraTakesPicture(page)
        // For type 4 the answer is a file path, and that file must not be empty.
        assertTrue(File(page.answer("tp4")).length() > 0)
    }

    @Test
    fun takePhotosTakesThePictureOnTheCameraPageAndUploadsIt() {
        val page = openH5Page("13811140003")
        grant(Manifest.permission.CAMERA)
        page.call("takePhotos", "{}", "ph1")
        // the phone turns while the camera app is open: the camera page is made again
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java, nextStarted(CustomCameraActivity::class.java)).setup().recreate().get()
        cameraTakesPicture(camera)
        // The camera page finishes once it has its picture.
        assertTrue(camera.isFinishing)
        // Hands the camera page's result back to the H5 page, which then uploads the picture.
        resultReaches(page, camera)
        val answer = JSONObject(page.answer("ph1"))
        // State 1 comes with `imgdata` holding the uploaded address.
        assertEquals(1, answer.getInt("state"))
        assertTrue(answer.getJSONArray("imgdata").getString(0) in H5Endpoints.uploads)
    }

    @Test
    fun takePicturesOnTheWatermarkCameraIsUploaded() {
        val page = openH5Page("13811140006")
        grant(Manifest.permission.CAMERA)
        // Type 3 opens WatermarkCameraActivity rather than the system camera.
        page.call("takePictures", """{"type":3}""", "tp3")
        val camera = Robolectric.buildActivity(WatermarkCameraActivity::class.java, nextStarted(WatermarkCameraActivity::class.java)).setup().get()
        cameraTakesPicture(camera)
        resultReaches(page, camera)
        val imgs = JSONObject(page.answer("tp3")).getJSONArray("imgs")
        assertTrue(imgs.getString(0) in H5Endpoints.uploads)
    }

    @Test
    fun albumPictureOfTakePicturesIsUploaded() {
        val page = openH5Page("13811140008")
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // A 40 × 30 PNG in the cache directory, offered below as the picked album item.
        val picture = File(page.cacheDir, "wall.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // the album keeps taps closer than 0.6 s apart (by the clock since boot) from opening it twice: the page was looked at first
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // Moves the main looper's clock forward 1 s, past the 0.6 s guard, and runs what came due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // type 2: the album, one picture picked; it is uploaded and the page gets its address
        page.call("takePictures", """{"type":2,"multiple":0}""", "tp2")
        var album: ShadowActivity.IntentForResult? = null
        // Each poll pops the next activity started for a result; only one aimed at
        // PictureSelectorSupporterActivity is kept, and others are dropped.
        waitFor("the album") {
            shadowOf(page).nextStartedActivityForResult?.takeIf { it.intent.component?.className == PictureSelectorSupporterActivity::class.java.name }?.also { album = it } != null
        }
        val chosen = arrayListOf(LocalMedia.generateLocalMedia(picture.absolutePath, "image/png").apply { realPath = picture.absolutePath })
        // Returns the chosen media to the page as the album's OK result, under the intent it was
        // started with.
        shadowOf(page).receiveResult(album!!.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen))
        val imgs = JSONObject(page.answer("tp2")).getJSONArray("imgs")
        assertEquals(1, imgs.length())
        assertTrue(imgs.getString(0) in H5Endpoints.uploads)
    }

    @Test
    fun upImgCameraPictureIsUploaded() {
        val page = openH5Page("13811140007")
        grant(Manifest.permission.CAMERA)
        // `upImg` shows a bottom sheet; the newest BottomChoosePictureDialog is taken and its
        // camera row is clicked.
        page.call("upImg", """{"num":1,"isCA":false}""", "up1")
        val sheet = ShadowDialog.getShownDialogs().filterIsInstance<com.jz.common.webview.dialog.BottomChoosePictureDialog>().last()
        sheet.viewBinding.llCamera.performClick()
        cameraTakesPicture(page)
        val answer = JSONObject(page.answer("up1"))
        assertEquals(1, answer.getInt("state"))
        assertTrue(answer.getJSONArray("imgdata").getString(0) in H5Endpoints.uploads)
    }

    @Test
    fun switchWorkListAnswersTheResumeSwitchAsTurned() {
        val page = openH5Page("13811140004")
        // Opens the settings page from the H5 page, flips 全局展示简历 and returns that page's result.
        // The answer's `state` is expected to be 1 when the resume became shielded and 0
        // otherwise.
        fun turnResumeSwitch(callbackId: String): Int {
            page.call("switchWorkList", "{}", callbackId)
            val settings = Robolectric.buildActivity(ShieldFilterSettingActivity::class.java, nextStarted(ShieldFilterSettingActivity::class.java)).setup().get()
            val list = settings.findViewById<RecyclerView>(com.jz.userimpl.R.id.rv_shield_filter)
            // Waits until the view model's live value is set and the list has rows, since the
            // switches come from the backend.
            waitFor("the switches read from the backend") { settings.mViewModel.getShieldFilterSettingLive().value != null && list.childCount > 0 }
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .single { it.findViewById<TextView>(com.jz.userimpl.R.id.tv_title)?.text?.toString() == "全局展示简历" }
            // turning 全局展示简历 off (the resume shielded, is_show 1) asks first
            val before = ShadowDialog.getShownDialogs().size
            row.findViewById<View>(com.jz.userimpl.R.id.switch_find_job_btn).performClick()
            idle()
            // Only dialogs shown after the click and holding `bt_bottom_start` count as the
            // confirmation; if none appears, the switch turned on without asking.
            val confirm = ShadowDialog.getShownDialogs().drop(before).firstOrNull { it.findViewById<View>(com.jz.userimpl.R.id.bt_bottom_start) != null }
            confirm?.findViewById<View>(com.jz.userimpl.R.id.bt_bottom_start)?.performClick()
            val shielded = confirm != null
            // The settings page marks its result RESULT_CHANGED once the switch has been kept.
            waitFor("the switch kept") { shadowOf(settings).resultCode == ShieldFilterSettingActivity.RESULT_CHANGED }
            // the page reads the switches again after the change and keeps them
            waitFor("the switches read again") { com.jz.basic.datastore.DataStoreProxy.instance().getValue("is_show", !shielded) == shielded }
            settings.finish()
            resultReaches(page, settings)
            val state = JSONObject(page.answer(callbackId)).getInt("state")
            assertEquals(if (shielded) 1 else 0, state)
            return state
        }
        val first = turnResumeSwitch("sw1")
        // The second turn reverses the first, so its state is the other of 0 and 1.
        assertEquals(1 - first, turnResumeSwitch("sw2"))
    }

    @Test
    fun toAddressBookOpensThePhoneContactsPage() {
        val page = openH5Page("13811140005")
        page.call("toAddressBook", "{}", "ab1")
        val contacts = Robolectric.buildActivity(ContactsOfPhoneSelectorActivity::class.java, nextStarted(ContactsOfPhoneSelectorActivity::class.java)).setup().get()
        // The contacts page opens and shows its window.
        assertTrue(contacts.window.decorView.isShown)
    }

    @Test
    fun wordTemplateOpensInTheViewerAndGoesToWeChat() {
        val page = openH5Page("13811140009")
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A small CSV text served below under an .xlsx name; the checks compare the bytes that
        // come back.
        val template = "日期,姓名,工种,出勤\n".toByteArray()
        WebServEndpoints.files["考勤表.xlsx"] = template
        val message = """{"fileName":"考勤表","url":"${WebServEndpoints.fileUrl("考勤表.xlsx")}","type":"xlsx"}"""
        // Polls the application's started activities for one with `action`; each poll pops an
        // intent, and ones with other actions are dropped.
        fun started(action: String): Intent {
            var found: Intent? = null
            waitFor("a page for $action") { shadowOf(page.application).nextStartedActivity?.takeIf { it.action == action }?.also { found = it } != null }
            return found!!
        }
        // openWordTemplate: downloaded, then handed to a viewer of spreadsheets through the file provider
        page.call("openWordTemplate", message, "wt1")
        val view = started(Intent.ACTION_VIEW)
        // A spreadsheet file is opened with the `application/vnd.ms-excel` type.
        assertEquals("application/vnd.ms-excel", view.type)
        // The content URI handed to the viewer reads back exactly the downloaded bytes.
        assertTrue(template.contentEquals(page.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes() }))
        // downloadWordTemplate: downloaded, then (the compliance prompt confirmed) offered to WeChat's share page
        installWeChat()
        page.call("downloadWordTemplate", message, "wt2")
        // The compliance prompt may appear after the download finishes, so the test waits for its
        // confirm button.
        waitFor("the compliance prompt") { ShadowDialog.getLatestDialog()?.findViewById<View>(com.jz.common.R.id.tv_compliance_confirm) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(com.jz.common.R.id.tv_compliance_confirm).performClick()
        // The share intent arrives wrapped in a chooser as its `EXTRA_INTENT`.
        val send = started(Intent.ACTION_CHOOSER).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The send is addressed to the WeChat package only.
        assertEquals("com.tencent.mm", send.`package`)
        val shared = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream reads back exactly the template's bytes.
        assertTrue(template.contentEquals(page.contentResolver.openInputStream(shared)!!.use { it.readBytes() }))
    }
}
