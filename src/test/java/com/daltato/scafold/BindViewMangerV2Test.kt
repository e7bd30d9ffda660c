/*
 * Checks that binding an activity through BindViewMangerV2 with a DataBindingConfigV2 makes the
 * activity the lifecycle owner and puts the inflated layout into the activity's content. It also
 * checks that the view-model variable is applied first, then each extra param in the order it was
 * added.
 */
package com.daltato.scafold

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.daltato.scafold.basebinding.DataBindingConfigV2
import com.daltato.scafold.binding.BindViewMangerV2
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.AppActivityMainBindingImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindViewMangerV2Test {

    class PageModel : ViewModel()

    @Test
    fun activityLayoutIsBoundToItsViewModelThenItsParams() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val vm = PageModel()
        /**
         * Id 7 is used for both the view model and a later param, so the expected list holds 7
         * twice: the view model first, then the later value, which is applied after it rather than
         * dropped.
         */
        val config = DataBindingConfigV2(R.layout.app_activity_main, 7, vm)
            .addBindingParam(3, "title")
            .addBindingParam(7, "replaces the view model")
        val binding = BindViewMangerV2.bindActivity_2<AppActivityMainBindingImpl>(activity, config)
        assertSame(activity, binding.lifecycleOwner)
        /**
         * The view with id main_container has binding.root as its parent, so the bound layout is
         * what the activity shows.
         */
        assertSame(binding.root, activity.findViewById<android.view.View>(R.id.main_container).parent)
        assertEquals(listOf(7 to vm, 3 to "title", 7 to "replaces the view model"), binding.variables)
    }
}
