/*
 * Tracks item exposure for an inner RecyclerView nested in a scrolling outer list, acting as that
 * list's INestedExposure handler. Each laid-out child gets a top and bottom built by stacking
 * child heights below the item's offset. Those positions are shifted by the outer scroll deltas
 * and tested against the outer visible range. A child entering the range gets an ExposureTag with
 * a start time. Leaving the range or a click closes the tag, and a dwell above exposureTime or a
 * click queues its data with ExposureUploadManager. The queue is flushed when outer scrolling
 * stops, on clicks and on destroy, while lifecycle pause and resume stop and restart the dwell
 * clock.
 */
package com.daltato.pointer.exposure.nested

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.daltato.pointer.R
import com.daltato.pointer.exposure.ExposureDataProvider
import com.daltato.pointer.exposure.ExposureTag
import com.daltato.pointer.exposure.ExposureUploadManager
import com.daltato.utils.log.LogUtil
import java.util.concurrent.atomic.AtomicBoolean

class NestedExposureManager(
    private val exposureDataProvider: ExposureDataProvider,
    private val exposureTime: Int = 2000,
    cacheSize: Int = 16

) : INestedExposure, DefaultLifecycleObserver {
    /**
     * Holders keyed by hashCode, put when an item may get a tag and removed on detach.
     */
    private val cacheItemMap = HashMap<Int, RecyclerView.ViewHolder>(cacheSize)

    //曝光数据管理
    private val exposureUploadManager = ExposureUploadManager()
    /**
     * Stays false until a range or an offset arrives; scroll deltas received before that are saved
     * in oldDy.
     */
    private var isLayoutFinishWeak = AtomicBoolean(false)

    private val exposureItemList = mutableListOf<NestedExposureItem>()
    private var rvContent: RecyclerView? = null


    private var start: Int = 0

    private var end: Int = 0

    private var offset = 0

    private var oldDy = 0


    override fun onGroupScroll(dy: Int) {
        if (isLayoutFinishWeak.get()) {
            exposureItemList.forEach {
                // oldDy is cleared only after the loop, so every item gets the same shift: with
                // oldDy 30 and dy 10, each top and bottom drops by 40.
                val scrollY = oldDy + dy
                it.top -= scrollY
                it.bottom -= scrollY
                checkItemVisible(it)
            }
            oldDy = 0
        } else {
            oldDy += dy
        }
    }

    override fun onGroupScrollFinish() {
        upload()
    }

    override fun updateGroupShowRange(start: Int, end: Int, offset: Int) {
        this.start = start
        this.end = end
        this.offset = offset
        exposureItemList.forEach {
            checkItemVisible(it)
        }
        // From here on, onGroupScroll moves items directly instead of saving deltas.
        isLayoutFinishWeak.getAndSet(true)

    }

    override fun updateGroupOffset(v: View, top: Int, bottom: Int) {
        rvContent ?: return
        // A hidden inner list closes every tag and forgets its items, so nothing is timed while it
        // is gone.
        if (rvContent?.visibility == View.GONE) {
            exposureItemList.forEach {
                onDetachView(it.holder)
            }
            exposureItemList.clear()
            return
        }
        // Children are stacked from the item's top by measured height alone: top 500 with heights
        // 300 and 200 gives items 500–800 and 800–1000.
        var start = top
        exposureItemList.clear()
        for (index in 0 until rvContent!!.childCount) {
            val child = rvContent!!.getChildAt(index)
            val rect = Rect()
            child.getGlobalVisibleRect(rect)
            val bottom = start + child.measuredHeight
            exposureItemList.add(
                NestedExposureItem(
                    rvContent!!.getChildViewHolder(child), start, bottom
                )
            )
            start = bottom
        }
        // A positive offset means the outer range is already known, so items can be checked now;
        // otherwise updateGroupShowRange checks them later.
        if (offset > 0) {
            exposureItemList.forEach {
                checkItemVisible(it)
            }
            isLayoutFinishWeak.getAndSet(true)

        }
    }


    private fun checkItemVisible(it: NestedExposureItem) {

        // Only the two edges are tested against [start, end). With start 200, end 1200 and offset
        // 200, top 950 gives 1150 and is visible. Top 1000 and bottom 1400 give 1200 and 1600,
        // which are not. An item whose top is above start and whose bottom is at or past end also
        // counts as not visible.
        if ((start <= (offset + it.top) && (offset + it.top) < end) ||
            (start <= (offset + it.bottom) && (offset + it.bottom) < end)
        ) {
            Log.e("嵌套滑动-onGroupScroll", "可见")
            // isShow makes attach and detach fire once per transition rather than on every scroll
            // step.
            if (!it.isShow) {
                it.isShow = true
                onAttachView(it.holder)
            }
        } else {
            Log.e("嵌套滑动-onGroupScroll", "不可见")
            if (it.isShow) {
                it.isShow = false
                onDetachView(it.holder)
            }
        }
    }


    private fun onAttachView(viewHolder: RecyclerView.ViewHolder) {
        val holderId = viewHolder.hashCode()
        // An existing tag means the item is already being timed.
        if (viewHolder.itemView.getTag(R.id.key_puv_tag) != null) {
            return
        }

        if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) {
            return
        }

        if (exposureDataProvider.ignoreItem(viewHolder.adapterPosition)) {
            return
        }
        cacheItemMap[holderId] = viewHolder
        onItemViewAttach(viewHolder)


    }

    private fun onDetachView(viewHolder: RecyclerView.ViewHolder) {
        val holderId = viewHolder.hashCode()
        cacheItemMap.remove(holderId)
        onItemViewDetached(viewHolder)
    }


    private fun onItemViewAttach(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder.adapterPosition < 0) {
            return
        }
        if (exposureDataProvider.ignoreItem(viewHolder.adapterPosition)) {
            return
        }

        val uuid = exposureDataProvider.getUUID(viewHolder.adapterPosition)

        val eventName = exposureDataProvider.getEventName(viewHolder.adapterPosition)
        // Items without an event name are never timed.
        if (eventName.isNullOrBlank()) {
            return
        }
        // 不用重复
        if (exposureUploadManager.isUpload(uuid)) return
        addTagToViewHolder(viewHolder, uuid, eventName)
    }

    private fun onItemViewDetached(
        viewHolder: RecyclerView.ViewHolder,
        isClick: Boolean = false,
        isNeedRemoveTag: Boolean = true
    ) {
        // Without a tag there is nothing to close, which also makes a second detach do nothing.
        val puvTag = viewHolder.itemView.getTag(R.id.key_puv_tag) as? ExposureTag ?: return

        // uploadOnItemClick passes false for the other items so their tags, and their timing,
        // continue.
        if (isNeedRemoveTag) {
            viewHolder.itemView.setTag(R.id.key_puv_tag, null)
        }

        // 不用记录
        if (exposureUploadManager.isUpload(puvTag.id)) return
        if (viewHolder.adapterPosition < 0) {
            return
        }
        if (exposureDataProvider.ignoreItem(viewHolder.adapterPosition)) {
            return
        }
        puvTag.endTime = System.currentTimeMillis()
        // Dwell is the time stored by earlier pauses plus the running span, where a startTime of 0
        // or -1 means the clock is stopped. Example: 1500 stored plus 800 since resume gives 2300,
        // above the 2000 default, so the item is queued.
        val exposureTime = puvTag.exposureTime +
            (if (puvTag.startTime > 0) puvTag.endTime - puvTag.startTime else 0L) // 停留时长

        // 点击或停留时长超过曝光时长时判定为曝光
        if (isClick || exposureTime > this.exposureTime) {

            val adapterPosition = viewHolder.adapterPosition
            val eventName = puvTag.eventName
            val itemView = viewHolder.itemView
            exposureUploadManager.addUpload(
                puvTag,
                exposureDataProvider.getExposureData(adapterPosition, eventName, itemView)
            )

            logOnRemovePuvTag(puvTag)
        }
    }

    private fun addTagToViewHolder(
        viewHolder: RecyclerView.ViewHolder, uuid: String, eventName: String
    ) {
        if (viewHolder.itemView.getTag(R.id.key_puv_tag) != null) {
            return
        }
        // When the page is not visible the start time is 0, so only time after the next resume is
        // counted.
        val puvTag = ExposureTag(
            id = uuid, eventName = eventName, startTime = if (isVisible) System.currentTimeMillis() else 0L
        )

        viewHolder.itemView.setTag(R.id.key_puv_tag, puvTag)
        logOnAddPuvTag(viewHolder.adapterPosition, puvTag)

    }


    /**
     * Closes the tag of each child on screen, uploads what qualified, then clears the upload
     * manager.
     */
    fun sync() {
        this.rvContent ?: return
        for (childIndex in 0 until rvContent!!.childCount) {
            val child = rvContent!!.getChildAt(childIndex)
            val viewHolder = rvContent!!.getChildViewHolder(child)
            onItemViewDetached(viewHolder, false)
        }
        upload()
        exposureUploadManager.clear()
    }

    private fun logOnAddPuvTag(position: Int, puvTag: ExposureTag) {
        LogUtil.d(NestedExposureGroupManager.TAG, "item index=$position id=${puvTag.id} add")
    }

    private fun logOnRemovePuvTag(puvTag: ExposureTag) {
        LogUtil.d(NestedExposureGroupManager.TAG, "item ${puvTag.id} remove")
    }


    private fun upload() {
        exposureUploadManager.upload()
    }


    fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        rvContent = recyclerView


    }

    fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        rvContent = null
    }


    fun uploadOnItemClick(position: Int) {
        rvContent ?: return
        val viewHolder = rvContent!!.findViewHolderForAdapterPosition(position) ?: return
        // The true flag makes the item count as exposed regardless of dwell; a position without a
        // laid-out holder returns quietly.
        onItemViewDetached(viewHolder, true)
        upload()
    }

    fun uploadOnItemClick(view: View) {
        rvContent ?: return

        // The view must be a direct child of the inner list. Its tag is removed here, so the loop
        // below skips it, while every other child is judged by dwell and keeps its tag.
        onItemViewDetached(rvContent!!.getChildViewHolder(view), true)
        for (childIndex in 0 until rvContent!!.childCount) {
            val viewHolder = rvContent!!.getChildViewHolder(rvContent!!.getChildAt(childIndex))
            onItemViewDetached(viewHolder, false, false)
        }
        upload()
    }

    private fun cacheResume(map: List<RecyclerView.ViewHolder>, startTime: Long) {
        map.forEach { item ->
            val puvTag = item.itemView.getTag(R.id.key_puv_tag) as? ExposureTag ?: return@forEach
            // Restarts the running clock only for items that already carry a tag.
            puvTag.startTime = startTime
            item.itemView.setTag(R.id.key_puv_tag, puvTag)
            logOnResume(item.adapterPosition, puvTag)
        }
    }

    /**
     * Page visibility from the lifecycle; it decides whether a new tag starts its clock at once.
     */
    private var isVisible = true

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        isVisible = true
        cacheResume(getCurrentView(), System.currentTimeMillis())
    }

    private fun getCurrentView(): List<RecyclerView.ViewHolder> {
        rvContent ?: return emptyList()
        val cur = mutableListOf<RecyclerView.ViewHolder>()
        for (index in 0 until rvContent!!.childCount) {
            val child = rvContent!! .getChildViewHolder(rvContent!! .getChildAt(index))
            cur.add(child)
        }
        return cur
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        isVisible = false
        cachePause(getCurrentView(), System.currentTimeMillis())
    }

    private fun cachePause(map: List<RecyclerView.ViewHolder>, endTime: Long) {
        val currentTimeMillis = System.currentTimeMillis()
        map.forEach { item ->
            val puvTag = item.itemView.getTag(R.id.key_puv_tag) as? ExposureTag ?: return@forEach
            // Adds the span since the last start to the stored time: start 10000 and pause 11200
            // add 1200. A stopped clock takes the current time as its start, adding about 0.
            val exposureTime =
                endTime - ((if (puvTag.startTime <= 0) currentTimeMillis else puvTag.startTime) as Long)
            puvTag.exposureTime += exposureTime
            // -1 stops the clock, so a detach while paused adds no running time.
            puvTag.startTime = -1L
            item.itemView.setTag(R.id.key_puv_tag, puvTag)
            logOnPause(item.adapterPosition, puvTag)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Closes and uploads all open tags before the owner goes away.
        sync()
        isVisible = false
    }


    private fun logOnPause(position: Int, puvTag: ExposureTag) {
        LogUtil.e("嵌套滑动-onGroupScroll", "item index=$position 曝光时间=${puvTag.exposureTime / 1000}")

    }

    private fun logOnResume(position: Int, puvTag: ExposureTag) {
        LogUtil.e("嵌套滑动-onGroupScroll", "item index=$position 页面开始可见=${puvTag.startTime}")
    }

}
