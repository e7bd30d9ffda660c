/*
 * Runs the recruitment contact chain from link 22 with a preparation bean and user rights set per
 * test. Each run builds its own Recorder, which re-enters the chain on request and logs
 * contactBoss calls. After each run the main looper is idled, and the test checks three things:
 * whether a contact happened, whether a page was started (the bean payment H5 page), or whether a
 * dial prompt was shown. The cases are free contact, package quotas short of or covering the cost,
 * a backend refusal, and a free call.
 */
package com.jz.common.contact

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jz.common.R
import com.jz.common.contact.dialog.DialPromptDialog
import com.jz.common.bean.EconomicalBean
import com.jz.common.bean.UserRightsInfoBean
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactPreparationRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.chain.interf.IContactInterceptorChainHandler
import com.jz.common.contact.factory.ContactHandlerFactory
import com.jz.common.contact.interf.IContactOperationListener
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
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
 * The contact chain before a chat with a job's boss, run from the backend's preparation data the
 * way the contact page runs it (resumed at step 22): whether it contacts, or stops at recharge.
 */
@RunWith(RobolectricTestRunner::class)
class ContactChainTest {

    /**
     * Re-enters the chain through the handler set by run, and records each contact that gets
     * through.
     */
    private class Recorder : IContactOperationListener {
        var handler: IContactInterceptorChainHandler? = null
        val contacted = mutableListOf<ContactInterceptorChainBean>()
        override fun processInner(contactInterceptorChainBean: ContactInterceptorChainBean?) {
            contactInterceptorChainBean?.let { handler?.process(it) }
        }
        override fun contactBoss(data: ContactInterceptorChainBean) {
            contacted.add(data)
        }
    }

    /**
     * A new Recorder for each run, so its counts belong to that run alone. The type defaults to
     * chat.
     */
    private fun run(activity: Activity, prep: ContactPreparationRespBean, rights: UserRightsInfoBean?, type: ContactTypeEnum = ContactTypeEnum.CHAT): Recorder {
        val recorder = Recorder()
        val handler = ContactHandlerFactory(activity, recorder).createHandler(ContactCategoryEnum.RECRUITMENT, type)
        recorder.handler = handler
        val data = ContactInterceptorChainBean().apply {
            contactCategory = ContactCategoryEnum.RECRUITMENT
            contactType = type
            contactConfigParamsBean.pid = 42L
            contactPreparationDataBean = prep
            userRightsInfoBean = rights
            // Starts at link 22 and skips the earlier links, as the contact page does.
            currentInterceptorId = 22
        }
        handler.process(data)
        ShadowLooper.idleMainLooper()
        return recorder
    }

    private fun activity(): Activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun freeContactGoesStraightToTheChat() {
        val act = activity()
        val r = run(act, ContactPreparationRespBean().apply { payType = 0 }, null)
        assertEquals(1, r.contacted.size)
        assertEquals(42L, r.contacted[0].contactConfigParamsBean.pid)
        // No page was started, so no recharge page opened.
        assertNull(shadowOf(act).nextStartedActivity)
    }

    @Test
    fun packageQuotaShortOfBeansStopsAtRecharge() {
        val act = activity()
        val rights = UserRightsInfoBean().apply {
            // A package bought and valid for another day (86,400,000 ms = 24 h).
            economical = EconomicalBean().apply { haveBuy = true; expireTime = System.currentTimeMillis() + 86_400_000L }
        }
        // The contact costs 5 beans and the user holds 3.
        val prep = ContactPreparationRespBean().apply { payType = 2; payTypeKind = 2; currentExpendBeans = 5; userBeans = 3 }
        val r = run(act, prep, rights)
        assertTrue("no contact when the beans do not cover it", r.contacted.isEmpty())
        val page = shadowOf(act).nextStartedActivity
        val url = page.getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url!!
        // The payment URL asks for the difference: 5 − 3 = 2.
        assertTrue(url, url.contains("user/bean/payment") && url.contains("need=2"))
    }

    @Test
    fun packageQuotaCoveringTheCostAsksBeforeChatting() {
        val act = activity()
        val rights = UserRightsInfoBean().apply {
            economical = EconomicalBean().apply { haveBuy = true; expireTime = System.currentTimeMillis() + 86_400_000L }
        }
        // The cost is 3 beans and the user holds 3, so the beans cover it exactly.
        val prep = ContactPreparationRespBean().apply { payType = 2; payTypeKind = 2; currentExpendBeans = 3; userBeans = 3 }
        val r = run(act, prep, rights)
        // Enough beans: no recharge; the last link asks the user before spending the package.
        assertTrue(r.contacted.isEmpty())
        // No recharge page opens; the contact waits on the user's answer.
        assertNull(shadowOf(act).nextStartedActivity)
    }

    @Test
    fun batchContactRefusedByTheBackendNeverContacts() {
        val act = activity()
        // Free, but refused by the backend, so nothing is contacted.
        val r = run(act, ContactPreparationRespBean().apply { canContact = false; payType = 0 }, null)
        assertTrue(r.contacted.isEmpty())
    }

    @Test
    fun aFreeCallAsksHowToDialAndDialsThroughThePrivacyNumber() {
        val act = activity()
        // With these values the chain shows the dial prompt instead of dialling.
        val prep = ContactPreparationRespBean().apply { payType = 0; dialogType = 2; callerPhone = "13800000000" }
        val r = run(act, prep, null, ContactTypeEnum.CALL)
        assertTrue("nothing dialled before the user chooses", r.contacted.isEmpty())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is DialPromptDialog && dialog.isShowing)
        // Private dialing is chosen, and the contact goes on with the privacy-number flag set.
        dialog.findViewById<View>(R.id.btn_private_dialing).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, r.contacted.size)
        assertEquals(true, r.contacted[0].isPrivacyPhone)
        // The choice itself closes the prompt.
        assertTrue("a choice closes the prompt", !dialog.isShowing)
    }
}
