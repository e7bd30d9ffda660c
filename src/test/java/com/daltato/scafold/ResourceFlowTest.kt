/*
 * Checks the flow helpers that turn answers into Resource values. asNetResource emits Loading
 * first, then Success or Error according to isOK, and passes data through the mapper.
 * combineResource merges two resource flows and ends on the first Error unless errors are ignored.
 */
package com.daltato.scafold

import com.daltato.data.protocol.BaseEntity
import com.daltato.data.protocol.Resource
import com.daltato.scafold.ktx.asNetResource
import com.daltato.scafold.ktx.combineResource
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ResourceFlowTest {

    private class Answer(override val code: String?, override val msg: String?, override val data: Int) :
        BaseEntity<Int>() {
        override fun isOK() = code == "0"
    }

    @Test
    fun netAnswersBecomeLoadingThenSuccessOrAnErrorKeepingCodeAndMessage() = runBlocking {
        val ok = flowOf(Answer("0", "fine", 4)).asNetResource { it?.times(10) }.toList()
        // The mapper turns data 4 into 40, and the message "fine" is carried into Success, with
        // null as its third field.
        assertEquals(listOf(Resource.Loading, Resource.Success(40, "fine", null)), ok)

        val refused = flowOf(Answer("500", "busy", 4)).asNetResource { it?.times(10) }.toList()
        val error = refused[1] as Resource.Error
        assertEquals("500" to "busy", error.errorCode to error.errorMsg)
        // The Error still keeps the mapped data, 4 × 10 = 40, next to the code and message.
        assertEquals(40, error.data)
    }

    @Test
    fun combinedRequestsStopAtTheFirstErrorUnlessErrorsAreIgnored() = runBlocking {
        val a = flowOf<Resource<Int?>>(Resource.Success(2))
        val b = flowOf<Resource<Int?>>(Resource.Error("1", "no"))
        val strict = a.combineResource(b) { x, y -> "$x/$y" }.toList()
        assertEquals(listOf(Resource.Loading, Resource.Error("1", "no")), strict)

        val lenient = a.combineResource(b, isIgnoreError = true) { x, y -> "$x/$y" }.toList()
        // When errors are ignored, the failed side counts as null, so the combiner gets 2 and null
        // and yields "2/null".
        assertEquals(Resource.Success("2/null"), lenient.last())
    }
}
