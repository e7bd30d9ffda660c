/*
 * Checks the RxJava transformers and extensions behind request chains, plus the data bus, without
 * any screen. Two fake processors record what they are told: tips go into a list, and loading is a
 * counter that rises on start and falls on finish. Each test builds a single-item or failing
 * Observable, composes the part under test and reads the outcome with test().
 */
package com.jz.scaffold

import com.jz.basic.databus.JgjDataBus
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.keel.processor.LoadingCountProcessor
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.SocketTimeoutException

/** The rules the request chains of every view model rest on. */
@RunWith(RobolectricTestRunner::class)
class KeelRulesTest {

    /**
     * JUnit makes a new instance for each test, so single() sees only the tips of the running
     * test.
     */
    private val tips = mutableListOf<TipsPacked>()
    private val tipsProcessor = object : TipsProcessor {
        override fun showTips(tipsPacked: TipsPacked) {
            tips.add(tipsPacked)
        }
    }
    private var loading = 0
    private val loadingProcessor = object : LoadingCountProcessor {
        override fun onSomethingStart() { loading++ }
        override fun onSomethingFinish() { loading-- }
    }

    @Test
    fun aFailedReplyBecomesItsBusinessErrorAndIsShown() {
        // This code fails, while code 0 unpacks to its data below; the code and message must reach
        // the BusinessException and the tip.
        val failed = RespRoot<String>(810004, "今日发布次数已用完", null)
        val errors = Observable.just(failed).exceptionSystemOrBusiness().toastException(tipsProcessor).test()
        errors.assertError { it is BusinessException && it.code == 810004 }
        assertEquals("今日发布次数已用完", tips.single().msg)

        // The unpack transformer alone raises the same error, but records no tip.
        Observable.just(failed).compose(BusinessParamUnpackTransformer()).test()
            .assertError { it is BusinessException && it.code == 810004 }
        Observable.just(RespRoot(0, "ok", "data")).compose(BusinessParamUnpackTransformer()).test()
            .assertValue("data")
    }

    @Test
    fun networkFailuresAreToldAndEndQuietly() {
        // A socket timeout stands for a network failure.
        val result = Observable.error<String>(SocketTimeoutException())
            .compose(LoadingCountProcessTransformer(loadingProcessor))
            .compose(SystemExceptionTipsProcessTransformer(tipsProcessor))
            .test()
        // The tips transformer turns the error into a plain completion after telling the user.
        result.assertNoErrors().assertComplete()
        assertEquals("网络连接超时，请稍后重试", tips.single().msg)
        // the loading count is balanced even though the request failed
        assertEquals(0, loading)
    }

    @Test
    fun theDataBusDeliversOnlyWhatIsSentAfterObserving() {
        // A channel name of its own, so values other tests send do not mix in.
        val bus = JgjDataBus.instance().with<String>("keel_rules_test")
        bus.setData("before")
        val got = mutableListOf<String>()
        // The observer comes after "before" was set, so only values sent from now on arrive.
        bus.observeForeverIn { got.add(it) }
        bus.setData("after")
        assertEquals(listOf("after"), got)
        assertTrue(got.none { it == "before" })
    }
}
