/*
 * Exercises BasicActivity and BasicFragment with a small view model that holds one LiveData
 * string. The activity test follows a screen from creation through view-model wiring, tips, the
 * loading dialog and destruction. The fragment test attaches a fragment to that activity and
 * checks when subscribeData runs and which view model it gets. Both screens make their view model
 * through ViewModelProvider. The fragment passes the activity as owner, which is what makes the
 * two share one instance.
 */
package com.jz.scaffold

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.jz.basic.keel.bean.TipsPacked
import com.jz.scaffold.databinding.ScaffoldDialogTextContentBinding
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import com.jz.scaffold.popup.dialog.LoadingDialog
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The life cycle every screen rests on: a BasicActivity (and BasicFragment) with its view model. */
@RunWith(RobolectricTestRunner::class)
class BasicLifecycleTest {

    class GreetingViewModel(app: Application) : EasyAndroidViewModel(app) {
        /**
         * Starts with a value, so an observer receives it as soon as it starts observing.
         */
        val greeting = MutableLiveData("你好")
    }

    class GreetingActivity : BasicActivity<GreetingViewModel>() {
        lateinit var binding: ScaffoldDialogTextContentBinding
        /**
         * Counts subscribeData calls; one setup must leave it at exactly 1.
         */
        var subscribed = 0

        override fun createViewModel(): GreetingViewModel = ViewModelProvider(this).get(GreetingViewModel::class.java)

        /**
         * binding is set here, after super.onCreate, and the observer in subscribeData writes to
         * it, so subscribeData must not run before this point.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            binding = ScaffoldDialogTextContentBinding.inflate(layoutInflater)
            setContentView(binding.root)
        }

        override fun subscribeData() {
            subscribed++
            mViewModel.greeting.observe(this) { binding.contentText.tvContent.text = it }
        }
    }

    class GreetingFragment : BasicFragment<GreetingViewModel>() {
        var shownOnSubscribe: CharSequence? = null

        /**
         * Using the activity as owner returns the activity's existing instance instead of a new
         * one.
         */
        override fun createViewModel(): GreetingViewModel =
            ViewModelProvider(requireActivity()).get(GreetingViewModel::class.java)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ScaffoldDialogTextContentBinding.inflate(inflater, container, false).root

        override fun subscribeData() {
            // Records the value present at the moment of subscription.
            shownOnSubscribe = mViewModel.greeting.value
        }
    }

    @Test
    fun activityMakesItsViewModelAndShowsItsBinding() {
        val controller = Robolectric.buildActivity(GreetingActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(1, activity.subscribed)
        assertEquals("你好", activity.binding.contentText.tvContent.text.toString())
        // Setting the value on the main thread is delivered at once to the started observer, so
        // the text changes before the next line.
        activity.mViewModel.greeting.value = "再见"
        assertEquals("再见", activity.binding.contentText.tvContent.text.toString())

        // tips and loading of the view model reach the screen
        activity.mViewModel.showTips(TipsPacked(2, 1, "保存成功"))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        activity.mViewModel.onSomethingStart()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        activity.mViewModel.onSomethingFinish()
        // The same dialog object is hidden once the started task finishes.
        assertFalse(loading.isShowing)

        // a subscription added to the view model ends with the screen
        val sub = Observable.interval(1, TimeUnit.HOURS).subscribe()
        activity.mViewModel.add(sub)
        // Running the full teardown is what disposes the subscriptions the view model collected.
        controller.pause().stop().destroy()
        assertTrue(sub.isDisposed)
    }

    @Test
    fun fragmentSubscribesOnceItsViewExists() {
        val activity = Robolectric.buildActivity(GreetingActivity::class.java).setup().get()
        val fragment = GreetingFragment()
        // commitNow attaches the fragment at once into the activity's content root.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("你好", fragment.shownOnSubscribe)
        // the fragment shares the activity's view model here
        assertTrue(fragment.mViewModel === activity.mViewModel)
    }
}
