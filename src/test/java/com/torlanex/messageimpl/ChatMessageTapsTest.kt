package com.torlanex.messageimpl

import android.media.MediaPlayer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openPaidChat
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.messageimpl.media.MediaPlayerManager
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.torlanex.messageimpl.ui.activity.MessageViewImageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.MessageEndpoints

/** Taps on the other side's picture and voice messages in a chat opened from the message tab. */
@RunWith(RobolectricTestRunner::class)
class ChatMessageTapsTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    /** The chat's row showing [id] once the other side's message of that kind arrived. */
    private fun rowView(page: MessageActivity, id: Int): View {
        val list = page.findViewById<RecyclerView>(R.id.rvConversation)
        var found: View? = null
        waitFor("a row showing its ${page.resources.getResourceEntryName(id)}") {
            layOut(page.window.decorView)
            found = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(id) }.firstOrNull { it.visibility == View.VISIBLE }
            found != null
        }
        return found!!
    }

    private fun chatWith(uid: Long) = synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.beUid == uid }.groupId }

    @Test
    fun aPictureOpensTheViewerOnTheChatsPictures() {
        val page = openPaidChat("13800009935", 9635, "吴师傅", "看下现场")
        val url = "http://files.standin.test/site-1.jpg"
        postToStandIn("standin/chat/message", mapOf("group_id" to chatWith(9635), "from_uid" to 9635, "msg_type" to "pic",
            "data" to mapOf("msg_src" to url, "w_h" to "40,30")))
        tap(page, rowView(page, R.id.iv_image_left))
        val viewer = nextStarted(MessageViewImageActivity::class.java)
        assertEquals(arrayListOf(url), viewer.getStringArrayListExtra("image_urls"))
        assertEquals(0, viewer.getIntExtra("current_position", -1))
    }

    @Test
    fun aVoiceMessagePlays() {
        val page = openPaidChat("13800009936", 9636, "郑师傅", "听语音")
        val voice = "http://files.standin.test/voice-1.amr"
        // the stand-in player knows the file: three seconds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(3000, 0))
        postToStandIn("standin/chat/message", mapOf("group_id" to chatWith(9636), "from_uid" to 9636, "msg_type" to "voice",
            "data" to mapOf("msg_src" to voice, "voice_long" to 3)))
        tap(page, rowView(page, R.id.ll_left_voice))
        val player = MediaPlayerManager::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }
            .get(MediaPlayerManager.getInstance()) as MediaPlayer?
        assertTrue(player?.isPlaying == true)
        MediaPlayerManager.getInstance().stopPlay()
    }
}
