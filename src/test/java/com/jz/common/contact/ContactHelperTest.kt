package com.jz.common.contact

import android.os.Looper
import com.jz.basic.network.ApiManager
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.interfaci.token.ITokenManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * A page's chat with a boss through ContactHelper, from the program's start: the chain fetches the
 * user's rights and the contact's cost in beans; a user without beans is stopped by the chain's
 * balance check at its recharge link (the bean payment page opens, no contact is sent).
 */
@RunWith(RobolectricTestRunner::class)
class ContactHelperTest {

    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val tokens get() = ServiceHelper.getServiceProvider(ITokenManager::class.java)!!

    @Before
    fun pointAtStandIn() {
        server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
    }

    companion object {
        @Volatile
        private var publisherToken: String? = null
        private var installed = false
    }

    @After
    fun reset() {
        publisherToken = null
        tokens.writeToken(app, null)
        ApiManager.setBaseUrlMapper(null)
    }

    @Test
    fun aChatWithoutBeansStopsAtTheRechargePage() {
        // Publishing here is the boss's own call with the boss's token (the publish layer sends none itself).
        publisherToken = server.openSession("13900000061")
        if (!installed) {
            installed = true
            ApiManager.addGlobalInterceptor { chain ->
                val t = publisherToken
                chain.proceed(if (t == null) chain.request() else chain.request().newBuilder().header("token", t).build())
            }
        }
        val published = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "成都高新区写字楼招水电工2名", telphone = "13900000061", linkman_name = "钱老板", address_code = "510100", work_type = "9401",
        ).blockingFirst()
        assertTrue(published.msg, published.success())
        publisherToken = null
        val pid = published.data!!.work_info!!.pid
        tokens.writeToken(app, server.openSession("13900000062"))
        val page = startFromLauncher()

        val results = mutableListOf<Pair<Boolean, ContactRespBean?>>()
        ContactHelper.with(page).addContactResultListener(object : IContactResultListener {
            override fun onContactResult(succeed: Boolean, contactCategory: ContactCategoryEnum, contactType: ContactTypeEnum, contactRespBean: ContactRespBean?) {
                results += succeed to contactRespBean
            }
        }).contactParams(ContactCategoryEnum.RECRUITMENT, ContactTypeEnum.CHAT, ContactConfigParamsBean().apply { this.pid = pid }).process()
        var opened: android.content.Intent? = null
        waitFor("the recharge page") { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == "com.jz.common.webview.H5Activity" }?.also { opened = it } != null }
        val settle = System.currentTimeMillis() + 1000
        while (System.currentTimeMillis() < settle) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        val paths = server.exchanges().map { it.url.substringBefore('?') }
        assertTrue(paths.toString(), paths.any { it.endsWith("service/contact/pre") })
        // No contact is sent: the chain stops at the recharge page, asking for the bean that is short.
        assertEquals(paths.toString(), 0, paths.count { it.endsWith("service/contact") })
        assertTrue(results.isEmpty())
        val url = opened!!.getParcelableExtra<com.jz.common.webview.H5ParamsBean>(com.jz.common.webview.H5Helper.H5_PARAMS)!!.h5Url!!
        assertTrue(url, url.contains("user/bean/payment") && url.contains("need=1"))
    }
}
