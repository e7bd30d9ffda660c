package com.torlanex.messageimpl

import android.view.View
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.messageimpl.R
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.openPaidChat
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.main.application.UclientApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The links a chat page offers open the first commit's pages for their jobs. */
@RunWith(RobolectricTestRunner::class)
class ChatLinksTest {

    @Before
    fun before() = freshSocketManager()

    @After
    fun after() = endChat()

    @Test
    fun theBlockBarOfAnUncertifiedRecruiterOpensTheCompanyCertification() {
        val phone = "13800009981"
        com.torlanex.jlongg.main.useStandInHosts()
        postRecruitment(phone, "招钢筋工三名")
        // a recruiter's chat: the company is not certified, so the bar over the chat asks for it
        val page = openPaidChat(phone, 9681, "杨师傅", "老板还招人吗", role = 2)
        val bar = page.findViewById<View>(R.id.blockView)
        waitFor("the block bar") { bar.visibility == View.VISIBLE }
        bar.findViewById<View>(R.id.tvBlockTips).performClick()
        var opened: android.content.Intent? = null
        waitFor("the certification page") {
            opened = shadowOf(UclientApplication.getInstance()).nextStartedActivity?.takeIf { it.hasExtra(H5Helper.H5_PARAMS) }
            opened != null
        }
        @Suppress("DEPRECATION")
        val url = opened!!.getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url
        assertEquals("https://h5.app.example/user/certification/form", url)
    }
}
