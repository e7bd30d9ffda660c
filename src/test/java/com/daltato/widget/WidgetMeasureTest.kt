/*
 * Checks two measuring cases. SquareFrameLayout makes both sides equal to the side chosen by its
 * adjust_std attribute, and uses the width when the attribute is absent. BitmapUtils.shotViewGroup
 * makes a bitmap as wide as the group and as tall as its children's heights added together.
 */
package com.daltato.widget

import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import com.daltato.utils.picture.BitmapUtils
import com.daltato.widget.view.square.SquareFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetMeasureTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun squareFrameLayoutTakesTheSideNamedInXml() {
        // With adjust_std set to "height", exact specs of 300×120 give a 120×120 square.
        val byHeight = SquareFrameLayout(context, Robolectric.buildAttributeSet().addAttribute(com.torlanex.jlongg.R.attr.adjust_std, "height").build())
        byHeight.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY))
        assertEquals(120, byHeight.measuredWidth)
        assertEquals(120, byHeight.measuredHeight)
        // Without the attribute the width is taken, so the measured height becomes 300.
        val byWidth = SquareFrameLayout(context)
        byWidth.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY))
        assertEquals(300, byWidth.measuredHeight)
    }

    @Test
    fun viewGroupShotIsAsTallAsItsChildren() {
        val group = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        group.addView(View(context), LinearLayout.LayoutParams(50, 30))
        group.addView(View(context), LinearLayout.LayoutParams(50, 45).apply { topMargin = 10 })
        group.measure(MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY))
        group.layout(0, 0, 80, 200)
        // The children are 30 and 45 px tall, so the shot is 75 px tall even though the group
        // itself is 200 px tall.
        val shot = BitmapUtils.shotViewGroup(group)
        assertEquals(80, shot.width)
        assertEquals(75, shot.height) // margins are not counted
    }
}
