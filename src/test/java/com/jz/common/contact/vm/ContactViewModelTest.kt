package com.jz.common.contact.vm

import com.jz.basic.network.ApiManager
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.CommonEndpoints
import server.StandInServer

/**
 * The contact page's backend steps (ContactViewModel): before contacting a boss's recruitment it
 * learns what the contact costs (in beans, against the user's balance); the contact is refused while
 * the user holds no beans, takes them once it goes through (contacting again is free), and nobody may
 * contact their own recruitment. (The session token header is added by the test, as
 * nothing in the app sends it yet.)
 */
@RunWith(RobolectricTestRunner::class)
class ContactViewModelTest {

    companion object {
        private const val BOSS = "13900000031"
        private const val WORKER = "13900000032"
        @Volatile
        private var token: String? = null
        private var installed = false
    }

    private lateinit var server: StandInServer

    @Before
    fun pointAtStandIn() {
        server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        if (!installed) {
            installed = true
            ApiManager.addGlobalInterceptor { chain ->
                val t = token
                chain.proceed(if (t == null) chain.request() else chain.request().newBuilder().header("token", t).build())
            }
        }
    }

    @After
    fun resetApi() {
        token = null
        ApiManager.setBaseUrlMapper(null)
    }

    private fun publishAsBoss(): Long {
        token = server.openSession(BOSS)
        val published = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "成都高新区写字楼招水电工2名", telphone = BOSS, linkman_name = "钱老板", address_code = "510100", work_type = "9401",
        ).blockingFirst()
        assertTrue(published.msg, published.success())
        return published.data!!.work_info!!.pid
    }

    private fun chat(pid: Long) = ContactInterceptorChainBean().apply {
        contactCategory = ContactCategoryEnum.RECRUITMENT
        contactType = ContactTypeEnum.CHAT
        contactConfigParamsBean.pid = pid
    }

    @Test
    fun contactingABossCostsBeansOnceAndIsRefusedWithoutThem() {
        val pid = publishAsBoss()
        token = server.openSession(WORKER)
        val vm = ContactViewModel(RuntimeEnvironment.getApplication())
        val data = chat(pid)
        fun prepared(): com.jz.common.contact.bean.ContactPreparationRespBean {
            vm.getContactPreparationData(data)
            waitFor { vm.mContactPreparationLivaData.value != null }
            return vm.mContactPreparationLivaData.value!!.also { (vm.mContactPreparationLivaData as androidx.lifecycle.MutableLiveData).value = null }
        }

        // paid in beans, weighed by the chain against the balance (kind 2)
        val prep = prepared()
        assertEquals(1, prep.payType)
        assertEquals(2, prep.payTypeKind)
        assertEquals(CommonEndpoints.CONTACT_BEANS, prep.currentExpendBeans)
        assertEquals(0, prep.userBeans)

        vm.contactBoss(data)
        waitFor { vm.mContactErrorCodeLivaData.value != null }
        assertEquals(CommonEndpoints.CODE_NO_BEANS, vm.mContactErrorCodeLivaData.value!!.first)
        assertNull(vm.mContactBossLivaData.value)

        // with a bean the contact goes through and takes it; contacting again is free
        CommonEndpoints.grantBeans(WORKER, CommonEndpoints.CONTACT_BEANS)
        assertEquals(CommonEndpoints.CONTACT_BEANS, prepared().userBeans)
        vm.contactBoss(data)
        waitFor { vm.mContactBossLivaData.value != null }
        val again = prepared()
        assertEquals(0, again.payType)
        assertEquals(0, again.userBeans)
    }

    @Test
    fun aBossCannotContactTheirOwnRecruitment() {
        val pid = publishAsBoss()
        val vm = ContactViewModel(RuntimeEnvironment.getApplication())
        vm.getContactPreparationData(chat(pid))
        waitFor { vm.mContactErrorCodeLivaData.value != null }
        assertEquals(CommonEndpoints.CODE_CONTACT_SELF, vm.mContactErrorCodeLivaData.value!!.first)
        assertNull(vm.mContactPreparationLivaData.value)
    }
}
