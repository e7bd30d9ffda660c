/*
 * Opens a paid chat, or the first chat on the message tab, in MessageActivity and works its
 * CustomInputMessageView: the common-phrase and shortcut rows, the emoji board, the hold-to-talk
 * button and the + panel's album. Results are checked on two sides. keptTexts reads the text
 * messages kept in MessageEndpoints.conversations, and sentTypes reads the kinds of the user's own
 * messages in the page's adapter. Every step that waits on the network or the main looper goes
 * through waitFor. A fresh socket manager is made before each test, and afterwards the chat is
 * ended and the backend's common phrases are cleared, so phrases and chats do not pass between
 * tests.
 */
package com.torlanex.messageimpl

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.messageimpl.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.openFirstChat
import com.torlanex.jlongg.main.openMessageTab
import com.torlanex.jlongg.main.openPaidChat
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.messageimpl.repo.DBMessageShortcutRepository
import com.torlanex.messageimpl.uitls.MessageShowViewUtils
import java.util.concurrent.Executors
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.torlanex.messageimpl.ui.customview.CustomInputMessageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MessageEndpoints
import java.io.File
import java.time.Duration

/** The chat's input bar, from a chat opened on the message tab: what each of its parts sends. */
@RunWith(RobolectricTestRunner::class)
class ChatInputTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() {
        // the phrase kept at the backend is this test's own
        synchronized(MessageEndpoints.greetings) { MessageEndpoints.commonPhrases.clear() }
        endChat()
    }

    /**
     * This is shorthand for the page's input bar, used as page.input.
     */
    private val MessageActivity.input get() = findViewById<CustomInputMessageView>(R.id.customInputMessageView)

    /** The texts of the user's messages the backend kept in the chat. */
    private fun keptTexts(): List<String> = synchronized(MessageEndpoints.conversations) {
        // Reads every conversation's messages, keeps those of type text and takes data.text.
        // Messages without data or text are dropped. A text appears once per send, which is what
        // the phrase test counts.
        MessageEndpoints.conversations.flatMap { it.messages }.filter { it.type == "text" }.mapNotNull { it.data?.asJsonObject?.get("text")?.asString }
    }

    /**
     * Keeps only the messages whose msgSender isUserSelfSend accepts, mapped to msgType; after the
     * third test's two sends this holds voice and pic.
     */
    private fun MessageActivity.sentTypes() = getMessageAdapter().data.filter { MessageShowViewUtils.isUserSelfSend(it.msgSender) }.map { it.msgType }

    /** [block]'s answer, read off the main thread (the database refuses it). */
    private fun <T> off(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * The cast needs every child of the row to be a TextView.
     */
    private fun rowTexts(row: LinearLayout) = (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }

    @Test
    fun aPhraseFromTheCommonPhrasesAndAShortcutAreSent() {
        // a common phrase the user keeps at the backend; the message tab's chat configuration brings it to the phone
        useStandInHosts()
        // blockingFirst waits for the call's answer, so the phrase is kept at the backend before
        // any chat opens.
        HttpMessageRepository().configMessageTerms(1, null, "明早七点到", 2).blockingFirst()
        // The chat opened here is closed at once; the chat used below is the one reached from the
        // message tab.
        openPaidChat("13800009921", 9621, "钱师傅", "在吗").finish()
        // The query runs through off on another thread, and the phrase must reach the phone's
        // database before the message tab is opened.
        waitFor("the phrase kept on the phone") { off { DBMessageShortcutRepository.getInstance().queryAll(1) }.any { it.word == "明早七点到" } }
        val chat = openFirstChat(openMessageTab().second)
        val shortcuts = chat.findViewById<LinearLayout>(R.id.llShortcut)
        waitFor("the shortcut row") { rowTexts(shortcuts).contains("明早七点到") }
        // the row's common-phrase segment opens the phrases' panel; a phrase is sent
        shortcuts.getChildAt(0).performClick()
        val phrases = chat.findViewById<LinearLayout>(R.id.llCommonPhrases)
        // The panel is checked both for being shown and for holding the phrase, since its items
        // may arrive after it becomes visible.
        waitFor("the phrases' panel") { phrases.visibility == View.VISIBLE && rowTexts(phrases).contains("明早七点到") }
        phrases.getChildAt(rowTexts(phrases).indexOf("明早七点到")).performClick()
        // A count of exactly 1 shows that this tap sent one message; the shortcut's tap below must
        // bring it to 2.
        waitFor("the phrase kept by the backend") { keptTexts().count { it == "明早七点到" } == 1 }
        // the same phrase as a shortcut of the row
        shortcuts.getChildAt(rowTexts(shortcuts).indexOf("明早七点到")).performClick()
        waitFor("the shortcut kept by the backend") { keptTexts().count { it == "明早七点到" } == 2 }
    }

    @Test
    fun anEmojiFromTheBoardGoesIntoTheBoxAndIsSent() {
        val page = openPaidChat("13800009922", 9622, "孙师傅", "几点开工")
        val input = page.input
        // The emoji switch must show the board before its cells can be laid out.
        input.emojiSwitch.performClick()
        assertEquals(View.VISIBLE, input.emojiBoard.visibility)
        layOut(page.window.decorView)
        // The board's cells exist only after layout, so the test waits for more than one child.
        waitFor("the emoji board") { input.emojiBoard.childCount > 1 }
        tap(page, input.emojiBoard.getChildAt(0))
        val emoji = String(Character.toChars(0x1F600))
        // The first cell's character is expected in the box, not sent yet.
        assertEquals(emoji, input.getText())
        // Only tvSend sends the box's text, and the backend is then polled for it.
        page.findViewById<TextView>(R.id.tvSend).performClick()
        waitFor("the emoji kept by the backend") { keptTexts().contains(emoji) }
    }

    @Test
    fun aHeldVoiceAndAPictureFromTheAlbumGoOutAsTheirMessages() {
        // Audio and image permissions are granted up front, so neither the recorder nor the album
        // stops on a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val page = openPaidChat("13800009923", 9623, "周师傅", "发个图看看")
        val input = page.input
        // voice: the switch puts the hold-to-talk button in the box's place; two seconds held
        input.voiceSwitch.performClick()
        // The switch replaces the text box with recordButton.
        assertEquals(View.VISIBLE, input.recordButton.visibility)
        // One base time t serves both events: down at t and up at t + 2000, with the main looper
        // moved two seconds in between, so the hold lasts two seconds on both clocks.
        val t = SystemClock.uptimeMillis()
        input.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        input.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // The voice message is found by its type in the adapter, not at the backend.
        waitFor("the voice message") { page.sentTypes().contains("voice") }

        // a picture: the + panel's album, one picture picked
        val picture = File(page.cacheDir, "site.png").apply {
            // A real 40 by 30 PNG is written to the cache so the picked media has a file behind
            // it.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // lastClickTime is a static field of DoubleUtils. It is set to 0 by reflection before the
        // album click, so a click time left from earlier cannot make this click count as a repeat.
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        input.moreSwitch.performClick()
        // The + switch shows bottomBtnView, which holds btn_pic.
        assertEquals(View.VISIBLE, input.bottomBtnView.visibility)
        page.findViewById<View>(R.id.btn_pic).performClick()
        // Idling runs the click's posted work, so the album start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val album = shadowOf(page).nextStartedActivityForResult
        val chosen = arrayListOf(LocalMedia.generateLocalMedia(picture.absolutePath, "image/png").apply { realPath = picture.absolutePath })
        // The album's result is handed back as RESULT_OK with the one picture, in the form
        // PictureSelector.putIntentResult builds.
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen))
        waitFor("the picture message") { page.sentTypes().contains("pic") }
        // both shown as the user's bubbles of their kind
        val list = page.findViewById<RecyclerView>(R.id.rvConversation)
        // The list is laid out so the rows for both messages exist as children.
        layOut(list)
        val shown = (0 until list.childCount).map { list.getChildAt(it) }
        // ll_right_voice and iv_image_right are the right-hand parts shown for the user's own
        // voice and picture.
        assertTrue(shown.any { it.findViewById<View>(R.id.ll_right_voice).visibility == View.VISIBLE })
        assertTrue(shown.any { it.findViewById<View>(R.id.iv_image_right).visibility == View.VISIBLE })
    }
}
