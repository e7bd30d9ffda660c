/*
 * Runs the same click sequence with FastClickHelper hooked into NavbarSampleActivity twice: once
 * with that page on the switch list and once with an empty list. Each run counts how many clicks
 * reach the listener. Two quick clicks and then one after the interval give 2 when guarding is on
 * and 3 when it is off.
 */
package com.jz.basic

import android.widget.Button
import android.widget.FrameLayout
import com.jz.basic.tools.fastclick.FastClickConfig
import com.jz.basic.tools.fastclick.FastClickHelper
import com.jz.scaffold.navbar.sample.NavbarSampleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Fast-click guarding: only on the pages switched on, and a click after the interval passes. */
@RunWith(RobolectricTestRunner::class)
class FastClickHelperTest {

    private fun clicksOn(switchedOn: Boolean): Int {
        // The page is named here by the activity's simple class name.
        FastClickConfig.setSwitchPages(if (switchedOn) listOf("NavbarSampleActivity") else emptyList())
        val activity = Robolectric.buildActivity(NavbarSampleActivity::class.java).setup().get()
        var clicks = 0
        val button = Button(activity).apply { setOnClickListener { clicks++ } }
        (activity.window.decorView as FrameLayout).addView(button)
        val helper = FastClickHelper()
        helper.initViewHook(activity)
        // The global-layout callback is fired by hand, so the helper's hook runs after the button
        // has been added and before any click.
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        button.performClick()
        button.performClick()
        // Advancing the clock by intervalMillis + 1 ms puts the third click just past the
        // interval.
        ShadowSystemClock.advanceBy(Duration.ofMillis(FastClickConfig.intervalMillis + 1))
        button.performClick()
        helper.onDestroy()
        return clicks
    }

    @Test
    fun aSecondQuickClickIsDroppedOnlyOnSwitchedOnPages() {
        assertEquals(2, clicksOn(true))
        assertEquals(3, clicksOn(false))
    }
}
