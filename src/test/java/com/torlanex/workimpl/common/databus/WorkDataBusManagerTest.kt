/*
 * Checks what an observer of the worker city and work type refresh receives when the refresh is
 * posted with no arguments.
 */
package com.torlanex.workimpl.common.databus

import android.os.Looper
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The work module's data bus as its observers get it. */
@RunWith(RobolectricTestRunner::class)
class WorkDataBusManagerTest {

    @Test
    fun aWorkersRefreshPostedWithoutAChoiceReachesObserversAsNothingChosen() {
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var chosen: Pair<Any?, Any?>? = null
        WorkDataBusManager.observeCityWorkTypeForWorker(owner) { chosen = it.workType to it.city }
        WorkDataBusManager.postRefreshCityWorkTypeForWorker()
        // Delivery runs on the main looper, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // Both workType and city arrive as null.
        assertEquals(null to null, chosen)
    }
}
