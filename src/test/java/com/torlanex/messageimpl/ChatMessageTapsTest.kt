/*
 * Puts messages from the other side into a paid chat through postToStandIn and works the rows they
 * bring into MessageActivity. rowView waits for a visible view with a given id among the list's
 * rows, laying the window out on every poll. chatWith finds the backend conversation for the other
 * user's uid, so messages can be posted into it. Outcomes are read on both sides: the activity a
 * tap starts, the MediaPlayerManager's player, the dialogs shown, and the messages, exchanges and
 * marks that MessageEndpoints kept. A fresh socket manager is made before each test, and the chat
 * is ended after it.
 */
package com.torlanex.messageimpl

import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.touchRow
import com.torlanex.messageimpl.dialog.ChooseInappropriateReasonDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.torlanex.workimpl.repo.WorkRepository
import server.FindsideEndpoints
import server.MessageEndpoints

/**
 * Taps in a chat opened from the message tab: the other side's picture, voice and exchange cards, a worker's 发简历, and a
 * recruiter's 不合适.
 */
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
        // Each poll lays the window out again, because a row for a message that just arrived
        // exists only once laid out. The first visible match among the attached rows is taken, so
        // with several matches the lowest-index row wins.
        waitFor("a row showing its ${page.resources.getResourceEntryName(id)}") {
            layOut(page.window.decorView)
            found = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(id) }.firstOrNull { it.visibility == View.VISIBLE }
            found != null
        }
        return found!!
    }

    /**
     * Returns the group id of the first conversation whose beUid is uid. first throws if no such
     * conversation exists, so this is called only after openPaidChat.
     */
    private fun chatWith(uid: Long) = synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.beUid == uid }.groupId }

    @Test
    fun aPictureOpensTheViewerOnTheChatsPictures() {
        val page = openPaidChat("13800009935", 9635, "吴师傅", "看下现场")
        val url = "http://files.standin.test/site-1.jpg"
        // This is a pic message whose data.msg_src is the url and whose w_h is 40,30.
        postToStandIn("standin/chat/message", mapOf("group_id" to chatWith(9635), "from_uid" to 9635, "msg_type" to "pic",
            "data" to mapOf("msg_src" to url, "w_h" to "40,30")))
        // iv_image_left is the other side's picture.
        tap(page, rowView(page, R.id.iv_image_left))
        val viewer = nextStarted(MessageViewImageActivity::class.java)
        // The viewer gets only this chat's one picture, at position 0.
        assertEquals(arrayListOf(url), viewer.getStringArrayListExtra("image_urls"))
        assertEquals(0, viewer.getIntExtra("current_position", -1))
    }

    @Test
    fun aVoiceMessagePlays() {
        val page = openPaidChat("13800009936", 9636, "郑师傅", "听语音")
        val voice = "http://files.standin.test/voice-1.amr"
        // the stand-in player knows the file: three seconds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(3000, 0))
        // voice_long 3 matches the 3000 ms given to the player for this url.
        postToStandIn("standin/chat/message", mapOf("group_id" to chatWith(9636), "from_uid" to 9636, "msg_type" to "voice",
            "data" to mapOf("msg_src" to voice, "voice_long" to 3)))
        tap(page, rowView(page, R.id.ll_left_voice))
        // mPlayer is private in the MediaPlayerManager singleton and is read by reflection; a null
        // player or one that is not playing both fail the check.
        val player = MediaPlayerManager::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }
            .get(MediaPlayerManager.getInstance()) as MediaPlayer?
        assertTrue(player?.isPlaying == true)
        // Playback is stopped so the singleton's player does not stay playing into the next test.
        MediaPlayerManager.getInstance().stopPlay()
    }

    @Test
    fun exchangesAgreedReachTheBackend() {
        val phone = "13800009937"
        val page = openPaidChat(phone, 9637, "冯师傅", "方便留个联系方式吗")
        val group = chatWith(9637)
        // Returns is_agree of the newest message of that type in this chat at the backend, or null
        // until one exists; the checks wait for 1.
        fun agreed(type: String) = synchronized(MessageEndpoints.conversations) {
            MessageEndpoints.conversations.first { it.groupId == group }.messages.lastOrNull { it.type == type }?.data?.asJsonObject?.get("is_agree")?.asInt
        }
        /** A tap on 同意 of the newest card asking for it, once it is on the screen. */
        fun agree() = tap(page, onScreen(page) {
            // Rows are read afresh on each call, and the last shown tv_agree belongs to the newest
            // card.
            val list = page.findViewById<RecyclerView>(R.id.rvConversation)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.tv_agree) }.lastOrNull { it.isShown }
        })
        // a phone exchange: agreed, and the call is offered at once
        postToStandIn("standin/chat/message", mapOf("group_id" to group, "from_uid" to 9637, "msg_type" to "exchangePhone", "data" to mapOf("text" to "对方想与您交换电话")))
        agree()
        waitFor("the phone exchange agreed") { agreed("exchangePhone") == 1 }
        // rowView waits until a row shows cl_call_now, the call offered after the phone exchange
        // is agreed.
        rowView(page, R.id.cl_call_now)
        // a WeChat exchange: the user, who gave no WeChat number yet, writes it first
        postToStandIn("standin/chat/message", mapOf("group_id" to group, "from_uid" to 9637, "msg_type" to "exchangeWechat", "data" to mapOf("text" to "对方想与您交换微信")))
        agree()
        var dialog: android.app.Dialog? = null
        // the page's loading dialog may be shown again after it (while another call still loads), so the shown ones are searched
        waitFor("the WeChat number asked") { dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.et_wechat_number) != null }; dialog != null }
        // A WeChat number is entered and confirmed, and only then is is_agree 1 waited for.
        dialog!!.findViewById<EditText>(R.id.et_wechat_number)!!.setText("feng_9637")
        dialog!!.findViewById<View>(R.id.tv_confirm)!!.performClick()
        waitFor("the WeChat exchange agreed") { agreed("exchangeWechat") == 1 }
    }

    @Test
    fun aWorkerSendsTheCardMadeInTheApp() {
        synchronized(FindsideEndpoints.workTypeTree) {
            // Node 94 is a level-1 root with parent 0, and 9405 and 9401 are its level-2 children,
            // giving the names the résumé carries.
            FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(94, 1, 0, "建筑"), FindsideEndpoints.node(9405, 2, 94, "木工"), FindsideEndpoints.node(9401, 2, 94, "钢筋工"))
        }
        val phone = "13800009939"
        val page = openPaidChat(phone, 9639, "卫老板", "钢筋工要吗")
        // the worker's card, as the card page posts it
        var made = false
        // The card uses types 9405 and 9401 and city 510100; made turns true only when the answer
        // reports success.
        WorkRepository().updateWorkerInfo(workTypes = "9405,9401", cityCodes = "510100").subscribe { made = it.success() }
        waitFor("the card made") { made }
        // onScreen gives tvSendResume once it is shown.
        tap(page, onScreen(page) { page.findViewById<View>(R.id.tvSendResume) })
        // the résumé goes out in the chat, its exchange kept by the backend, and the chat shows it
        waitFor("the résumé's exchange kept") { synchronized(MessageEndpoints.exchanges) { MessageEndpoints.exchanges.any { it.get("user").asString == phone } } }
        // This is the last resume message in this chat. Its work_types hold names, 木工 then 钢筋工,
        // looked up from the ids 9405 and 9401 through the tree above.
        val sent = synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.groupId == chatWith(9639) }.messages.last { it.type == "resume" } }
        assertEquals(listOf("木工", "钢筋工"), sent.data!!.asJsonObject.getAsJsonArray("work_types").map { it.asString })
        // The exchange's msg_id must equal the résumé message's msgId, which ties the record to
        // the message sent.
        assertEquals(sent.msgId, synchronized(MessageEndpoints.exchanges) { MessageEndpoints.exchanges.last { it.get("user").asString == phone }.get("msg_id").asLong })
        val list = page.findViewById<RecyclerView>(R.id.rvConversation)
        waitFor("the résumé shown") {
            // The window is laid out on every poll; the user's row shows the résumé as the text
            // [名片] in tvRightText.
            layOut(page.window.decorView)
            (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.tvRightText)?.let { t -> t.isShown && t.text.toString() == "[名片]" } == true }
        }
    }

    @Test
    fun aRecruiterMarksTheWorkerUnsuitableWithAReason() {
        // Reasons are keyed by id: 1 is 距离太远 and 2 is 工种不符.
        synchronized(MessageEndpoints.uninterestedReasons) { MessageEndpoints.uninterestedReasons.putAll(mapOf(1L to "距离太远", 2L to "工种不符")) }
        val phone = "13800009938"
        // role = 2 opens the chat as the recruiter, whose bar has tvInappropriate.
        val page = openPaidChat(phone, 9638, "褚师傅", "我会钢筋", role = 2)
        tap(page, onScreen(page) { page.findViewById<View>(R.id.tvInappropriate) })
        var sheet: ChooseInappropriateReasonDialog? = null
        // The sheet is found among the shown dialogs by its type, and the newest one is taken.
        waitFor("the reasons") { sheet = ShadowDialog.getShownDialogs().filterIsInstance<ChooseInappropriateReasonDialog>().lastOrNull(); sheet != null }
        val reasons = sheet!!.findViewById<RecyclerView>(R.id.rv_reasons)!!
        layOut(reasons)
        // Rows appear in the order the reasons were kept, 1 then 2.
        assertEquals(listOf("距离太远", "工种不符"), (0 until reasons.childCount).map { reasons.getChildAt(it).findViewById<TextView>(R.id.tv_reason).text.toString() })
        // The second row, 工种不符, is touched through touchRow.
        touchRow(reasons, reasons.getChildAt(1))
        // uninterested is keyed by the user's phone and the other side's uid, and holds the picked
        // reason ids, here only 2.
        waitFor("the mark kept") { synchronized(MessageEndpoints.uninterested) { MessageEndpoints.uninterested[phone to 9638L] } == listOf(2L) }
        // the chat shows the reason in the contact bar's stead
        waitFor("the reason shown") { page.findViewById<TextView>(R.id.tvInappropriateReason).let { it.isShown && it.text.toString() == "不合适原因：工种不符" } }
    }
}
