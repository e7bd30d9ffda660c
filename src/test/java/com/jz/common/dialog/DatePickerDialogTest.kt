package com.jz.common.dialog

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jz.common.R
import com.jz.pickerview.wheelview.WheelView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The date picker dialog: the wheels turned by the user, the date handed back on Complete. */
@RunWith(RobolectricTestRunner::class)
class DatePickerDialogTest {

    private fun millis(y: Int, m: Int, d: Int) = Calendar.getInstance().apply { clear(); set(y, m - 1, d) }.timeInMillis

    /** A drag on [wheel] by [items] items (up turns it forward). */
    private fun drag(wheel: WheelView, items: Int) {
        val t = SystemClock.uptimeMillis()
        val y0 = wheel.height / 2f
        val y1 = y0 - items * wheel.itemHeight
        listOf(MotionEvent.ACTION_DOWN to y0, MotionEvent.ACTION_MOVE to y1, MotionEvent.ACTION_UP to y1).forEach { (action, y) ->
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        }
    }

    @Test
    fun pickedDateIsReturned() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picked = mutableListOf<Long>()
        val dialog = DatePickerDialog(activity)
        dialog.addOnCompleteListenerCallback { picked += it }
        dialog.showNow(millis(2024, 1, 30))
        val shown = dialog.findViewById<TextView>(R.id.tv_pick_date)!!
        assertEquals("2024-01-30", shown.text.toString())

        // A month forward: February 2024 has 29 days, so the 30th becomes the 29th.
        drag(dialog.findViewById(com.jz.pickerview.R.id.wheel_month)!!, 1)
        assertEquals("2024-02-29", shown.text.toString())
        drag(dialog.findViewById(com.jz.pickerview.R.id.wheel_day)!!, -3)
        assertEquals("2024-02-26", shown.text.toString())

        dialog.findViewById<TextView>(R.id.tv_complete)!!.performClick()
        assertEquals(listOf(millis(2024, 2, 26)), picked)
    }
}
