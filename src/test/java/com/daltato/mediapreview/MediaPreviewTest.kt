/*
 * Robolectric tests cover the media preview from its public entry points. openPreview is checked
 * by taking the intent it starts, building SimpleMediaPreviewActivity from it, and paging the
 * ViewPager2 while watching the index text, the title and the page-change callback; a tap on the
 * video page's play button must reach the VideoClickEventAdapt. A MediaDisplayFragment added
 * directly must come back at the same item after activity recreation, and the doubleClick
 * extension must tell one tap from two. The main looper stays paused under Robolectric, so the
 * idle helper advances it after each action.
 */
package com.daltato.mediapreview

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.daltato.mediapreview.ext.doubleClick
import com.daltato.picture_selector.openPreview
import com.luck.picture.yupao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaPreviewTest {

    /**
     * Advances the paused main looper's clock by ms milliseconds, 50 by default, and runs every
     * task that falls due in that window.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Job: a list of images and a video is previewed; swiping changes the page and a click on the play button reaches the listener. */
    @Test
    fun previewsImagesAndAVideo() {
        val caller = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val pages = mutableListOf<Pair<Int, String>>()
        var playClicks = 0
        val media = listOf(
            YPMedia("/sdcard/a.jpg", MediaType.IMAGE, title = "现场照片"),
            YPMedia("/sdcard/b.jpg", MediaType.IMAGE),
            YPMedia("/sdcard/c.mp4", MediaType.VIDEO),
        )
        caller.openPreview(
            0, media,
            videoClickEventAdapt = object : VideoClickEventAdapt() {
                override fun onPlayViewClick() {
                    playClicks++
                }
            },
            onPageChangeCallBack = { index, item -> pages.add(index to item.path) },
        )
        // openPreview only starts an activity, so the media list must travel inside this recorded
        // intent for the preview built from it to show anything.
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(SimpleMediaPreviewActivity::class.java.name, intent.component?.className)

        val preview = Robolectric.buildActivity(SimpleMediaPreviewActivity::class.java, intent).setup().get()
        idle()
        val index = preview.findViewById<TextView>(R.id.tvIndex)
        // The counter reads one-based "position/size": page 0 of three items shows "1/3".
        assertEquals("1/3", index.text.toString())
        assertEquals("现场照片", preview.findViewById<TextView>(R.id.tvTitle).text.toString())

        val pager = preview.findViewById<ViewPager2>(R.id.viewPager)
        pager.setCurrentItem(1, false)
        idle()
        assertEquals("2/3", index.text.toString())

        pager.setCurrentItem(2, false)
        idle()
        assertEquals("3/3", index.text.toString())
        // Index 0 is filtered out so the check does not depend on whether the callback fires for
        // the first page; only the two moves are compared, in order, with their paths.
        assertEquals(listOf(1 to "/sdcard/b.jpg", 2 to "/sdcard/c.mp4"), pages.filter { it.first > 0 })

        // The video page's fragment lives in the child fragment manager of the activity's own
        // fragment, hence the flatMap before the single() lookup.
        val video = (preview as FragmentActivity).supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<VideoPreviewFragment>().single()
        video.requireView().findViewById<ImageView>(R.id.ivPlayVideo).performClick()
        assertEquals(1, playClicks)
    }

    /** A preview recreated from its saved state (e.g. after a rotation) shows the same list at the same page. */
    @Test
    fun recreatedPreviewKeepsItsListAndPage() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val media = listOf(YPMedia("/sdcard/a.jpg", MediaType.IMAGE), YPMedia("/sdcard/b.jpg", MediaType.IMAGE))
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, MediaPreview.getInstance().create(1, media)).commitNow()
        idle()
        // recreate tears down and rebuilds the activity, so the fragment read back below comes
        // from saved state; getCurrentMedia must still give item 1, b.jpg.
        controller.recreate()
        idle()
        val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<MediaDisplayFragment>().single()
        assertEquals("/sdcard/b.jpg", restored.getCurrentMedia()?.path)
    }

    /** Two taps in quick succession are a double click; one tap alone is a single click once the double-tap time has passed. */
    @Test
    fun doubleClickAndSingleClickAreToldApart() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view)
        var singles = 0
        var doubles = 0
        view.doubleClick(onSingleClick = { singles++ }) { doubles++ }

        // One tap is a DOWN at the given time and an UP 20 ms later at the same point, short
        // enough to count as a click.
        fun tap(at: Long) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 10f, 10f, 0))
        }
        val t = SystemClock.uptimeMillis()
        tap(t)
        // The second tap starts 100 ms after the first, inside the double-tap window, so the pair
        // must count once as a double click.
        tap(t + 100)
        // After 1000 ms any delayed single-click callback would have run, so singles staying 0
        // proves the first tap's single click was dropped.
        idle(1000)
        assertEquals(1, doubles)
        assertEquals(0, singles)

        // A lone tap long after the pair; once the window passes it must count as one single click
        // and add no double.
        tap(SystemClock.uptimeMillis())
        idle(1000)
        assertEquals(1, singles)
        assertTrue(doubles == 1)
    }
}
