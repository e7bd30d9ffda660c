/*
 * Runs the contact interceptor chain that ContactHandlerFactory builds for a category and a
 * contact type. Each run feeds it a bean with pid 42 and uid 7, plus per-test fields, then idles
 * the main looper so dialogs and posted steps happen. A Recorder is the chain's listener: it
 * re-enters the chain when asked to resume, and it logs each contact and each unblock. Dialogs are
 * found through ShadowDialog and tapped on their end button, and started pages are read from the
 * activity's shadow.
 */
package com.jz.common.contact

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactPreparationRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.chain.interf.IContactInterceptorChainHandler
import com.jz.common.contact.factory.ContactHandlerFactory
import com.jz.common.contact.interf.IContactOperationListener
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWithCloseableDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The contact chain's links around the paying rules, as the contact page runs the chain: the
 * backend's business errors (blacklist, company certification) stop it before anything is paid,
 * and applying for a paid job asks once before it applies.
 */
@RunWith(RobolectricTestRunner::class)
class ContactChainFrontLinksTest {

    private class Recorder : IContactOperationListener {
        var handler: IContactInterceptorChainHandler? = null
        val contacted = mutableListOf<ContactInterceptorChainBean>()
        val unblocked = mutableListOf<Long>()
        /**
         * A null bean is ignored. A resume needs handler, which run sets before it starts the
         * chain.
         */
        override fun processInner(contactInterceptorChainBean: ContactInterceptorChainBean?) {
            contactInterceptorChainBean?.let { handler?.process(it) }
        }
        override fun contactBoss(data: ContactInterceptorChainBean) {
            contacted.add(data)
        }
        override fun removeBlacklist(uid: Long) {
            unblocked.add(uid)
        }
    }

    /**
     * JUnit makes a new instance for each test method, so the lists start empty for each test but
     * build up across runs within one test.
     */
    private val recorder = Recorder()

    /**
     * Returns what process returns, which these tests read as the chain having stopped.
     */
    private fun run(activity: Activity, category: ContactCategoryEnum, type: ContactTypeEnum, setUp: ContactInterceptorChainBean.() -> Unit): Boolean {
        val handler = ContactHandlerFactory(activity, recorder).createHandler(category, type)
        recorder.handler = handler
        val data = ContactInterceptorChainBean().apply {
            contactCategory = category
            contactType = type
            contactConfigParamsBean.pid = 42L
            contactConfigParamsBean.uid = 7L
            setUp()
        }
        val stopped = handler.process(data)
        ShadowLooper.idleMainLooper()
        return stopped
    }

    private fun activity(): Activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The cast throws if the latest dialog is of another kind.
     */
    private fun latestTwoButtonDialog() = ShadowDialog.getLatestDialog() as TextContentDoubleUnfilledBtWithCloseableDialog

    /**
     * After the tap, idling lets whatever the button posts run before the next assertion.
     */
    private fun TextContentDoubleUnfilledBtWithCloseableDialog.tapEnd() {
        doubleUnfilledBtBinding.btBottomEnd.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun blacklistCodesStopTheChainAndOfferToUnblock() {
        val act = activity()
        assertTrue(run(act, ContactCategoryEnum.RECRUITMENT, ContactTypeEnum.CHAT) {
            // Per the test's name, this code stops the chain.
            exceptionResp = ContactInterceptorChainBean.ExceptionResp(503002, "对方暂未开启直接聊天和电话沟通")
        })
        // No dialog has been shown yet in this test, so null means the other side's block only
        // shows a message.
        assertNull("the other side's block only tells", ShadowDialog.getLatestDialog())

        // A null message here still gets a dialog.
        assertTrue(run(act, ContactCategoryEnum.RECRUITMENT, ContactTypeEnum.CHAT) {
            exceptionResp = ContactInterceptorChainBean.ExceptionResp(503001, null)
        })
        val dialog = latestTwoButtonDialog()
        assertTrue(dialog.isShowing)
        dialog.tapEnd()
        // The end button unblocks the uid the run set, 7.
        assertEquals(listOf(7L), recorder.unblocked)
        // Unblocking does not go on to contact.
        assertTrue(recorder.contacted.isEmpty())
    }

    @Test
    fun companyCertificationCodeStopsAResumeContactAndOpensTheCertification() {
        val act = activity()
        // Per the test's name, this code stops a resume call.
        assertTrue(run(act, ContactCategoryEnum.RESUME, ContactTypeEnum.CALL) {
            exceptionResp = ContactInterceptorChainBean.ExceptionResp(503008, "请先完成企业认证")
        })
        latestTwoButtonDialog().tapEnd()
        // getParcelableExtra(String) is deprecated on newer API levels; the warning is suppressed.
        @Suppress("DEPRECATION")
        val url = shadowOf(act).nextStartedActivity.getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url!!
        assertTrue(url, url.contains("enterprise/equity"))
        assertTrue(recorder.contacted.isEmpty())
    }

    @Test
    fun applyingForAPaidJobAsksOnceThenAppliesWithinThreeDays() {
        val act = activity()
        // Payment type 1, resumed at link 22, as the contact page does.
        val paid: ContactInterceptorChainBean.() -> Unit = {
            contactPreparationDataBean = ContactPreparationRespBean().apply { payType = 1 }
            currentInterceptorId = 22
        }
        run(act, ContactCategoryEnum.RECRUITMENT, ContactTypeEnum.APPLY, paid)
        // The first run stops at a question before applying.
        assertTrue("asks before applying", recorder.contacted.isEmpty())
        latestTwoButtonDialog().tapEnd()
        assertEquals(1, recorder.contacted.size)

        // This counts the dialogs shown so far, so the second run can be checked to show none.
        val asked = ShadowDialog.getShownDialogs().size
        run(act, ContactCategoryEnum.RECRUITMENT, ContactTypeEnum.APPLY, paid)
        assertEquals("applies at once the second time", 2, recorder.contacted.size)
        // No new dialog: the chain keeps the first answer.
        assertEquals(asked, ShadowDialog.getShownDialogs().size)
    }
}
