/*
 * Checks that the ConstraintLayout binding adapters write straight into the view's
 * ConstraintLayout.LayoutParams. endToStart sets the anchor id, or anchors the end to the parent
 * when given 0, and guideBegin converts dp to pixels using the display density.
 */
package com.daltato.widget

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.daltato.widget.bindingadapter.endToStart
import com.daltato.widget.bindingadapter.guideBegin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class BindingAdapterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun constraintAdaptersBindIntoTheViewsLayoutParams() {
        val parent = ConstraintLayout(context)
        val view = View(context)
        parent.addView(view, ConstraintLayout.LayoutParams(10, 10))
        view.endToStart(42)
        val lp = view.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(42, lp.endToStart)
        // A real id leaves endToEnd unset, so the two end constraints never both apply.
        assertEquals(ConstraintSet.UNSET, lp.endToEnd)
        // id 0 anchors to the parent's end and clears endToStart
        view.endToStart(0)
        assertEquals(ConstraintSet.UNSET, lp.endToStart)
        assertEquals(ConstraintSet.PARENT_ID, lp.endToEnd)
        view.guideBegin(10f) // dp, at xhdpi density 2
        // 10 dp × 2 = 20 px; a different density qualifier would change this number.
        assertEquals(20, lp.guideBegin)
    }
}
