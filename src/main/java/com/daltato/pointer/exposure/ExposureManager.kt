/*
 * Measures how long each RecyclerView item stays visible, and queues items that stayed long enough
 * or were clicked in an ExposureUploadManager. A visible item gets an ExposureTag under
 * R.id.key_puv_tag that holds its start time. Later, onItemViewDetached compares the measured time
 * with a threshold and queues the record, and upload() flushes the queue. Lifecycle callbacks
 * pause and restart timing, while attachView and detachedView keep two maps of live holders. With
 * an app bar bound, layout callbacks set recyclerViewTop and borderBottom, and only items above
 * that border are tagged; the rest wait in noShowCacheItemMap until an offset or layout check
 * reveals them.
 */
package com.daltato.pointer.exposure

import android.util.SparseArray
import android.view.View
import android.view.View.OnLayoutChangeListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.daltato.pointer.R
import com.daltato.utils.log.LogUtil
import kotlin.math.abs

/**
 * recyclerView：用来监听滚动
 * exposureDataProvider：通过 position、eventName， 获得唯一id、数据
 * visiblePercent：itemView的可见比例，若可见比例大于visiblePercent，则判定为可见
 * exposureTime：需要曝光时间。 itemView至少在屏幕显示多长时间才判定有效, 单位：毫秒
 *      1、itemView可见
 *      2、页面处于可见状态以上两个条件，触发计时
 *      3、每次页面不可见，时间将被暂停
 *      4、每次页面可见，时间将重新计时
 */
class ExposureManager(private val recyclerView: RecyclerView,
                      private val exposureDataProvider: ExposureDataProvider,
                      private val visiblePercent: Float = 0.0001f,
                      private val exposureTime: Int = 2_000,
                      private var isIgnoreAppBarLayout: Boolean = false,
                      cacheSize: Int = 16) : DefaultLifecycleObserver {

    /**
     * This block runs before the property initializers below it, because Kotlin runs initializers
     * and init blocks in declaration order, so isOutLayout is computed from the value settled
     * here. When bindAppBarIfNeed returns false, isIgnoreAppBarLayout becomes true, every app-bar
     * geometry callback in this class returns at once, and items are tagged without any border
     * check.
     */
    init {
        if (!isIgnoreAppBarLayout) {
            isIgnoreAppBarLayout = !RecyclerViewUtils.bindAppBarIfNeed(recyclerView, this)
        }
        RecyclerViewUtils.bindScrollListener(recyclerView, this)
    }

    /**
     * 缓存转态的itemView
     */
    private val cacheItemMap: MutableMap<Int, RecyclerView.ViewHolder> = HashMap(cacheSize)

    /**
     * 记录没有显示出来的 itemView
     */
    private val noShowCacheItemMap: MutableMap<Int, RecyclerView.ViewHolder> = HashMap(cacheSize)

    /**
     * 页面是否是刚加载数据
     */
    private var firstLoad: Boolean = false

    /**
     * recyclerView相对屏幕上方的距离减去父容器的距离，它应该始终是大于0
     */
    private var recyclerViewTop = -1

    /**
     * recyclerView的底部边界，相对屏幕上方的距离，它需要始终大于上面 recyclerViewTop
     */
    private var recyclerViewBottom = -1

    /**
     * appBarLayout 的底部位置
     */
    private var appBarBottom = -1

    /**
     * recyclerView相对父容器的底部边界
     */
    private var borderBottom = -1

    /**
     * recyclerView的底部边界是否超出父容器
     * true：超过
     * false：没有超过
     */
    private var isOutLayout: Boolean = !isIgnoreAppBarLayout

    /**
     * 相对于父容器的底部变化了，滚动事件就无法监听变化，所以添加了一个标记
     * 它的作用就是：如果变化了，重新匹配获取缓存view，更新曝光状态
     */
    private var isNeedCheckAllItem = true

    /**
     * Collects records between upload() calls. isUpload is checked at every tagging and settling
     * point, so an id already collected is neither tagged nor counted again until it is removed or
     * cleared.
     */
    private val exposureUploadManager = ExposureUploadManager()
    /**
     * This is the smallest app-bar offset step that triggers an upload in uploadOnAppBarOffset. It
     * starts at 10 and becomes recyclerViewTop / 8 on each list layout, so a top of 240 gives 30.
     */
    private var minDiff = 10
    /**
     * Holds the last app-bar offset that caused an upload. VIEW_ZERO_VALUE means none yet, which
     * makes the next intermediate offset upload without a step check.
     */
    private var oldVerticalOffset = VIEW_ZERO_VALUE
    /**
     * 记录下页面是否可见
     */
    private var isVisible = true
    /**
     * Keeps one layout listener per itemView, keyed by itemView.hashCode(), so a rebind can remove
     * the old listener before adding a new one and a detach can find it.
     */
    private val itemLayoutChangeListenerMap =
        SparseArray<OnLayoutChangeListener>()

    private val NEW_TAG = "列表加载"

    /**
     * Threshold in milliseconds for tags created with firstExposure set; it is used instead of
     * exposureTime.
     */
    private val firstExposureTime = 1000//首屏加载的item需要的曝光时长

    /**
     * 结算当前屏幕上所有 itemView 的曝光并上传，然后清空上传记录，之后的加载视为首屏
     */
    fun sync() {
        // Settles every attached child through onItemViewDetached with default flags, so each one
        // loses its listener and tag and is queued if its time passed the threshold.
        for (i in 0 until recyclerView.childCount) {
            val view = recyclerView.getChildAt(i)
            val viewHolder = recyclerView.getChildViewHolder(view)
            onItemViewDetached(viewHolder!!)
        }
        upload()
        // Clearing after the upload forgets every collected id, so items already reported can be
        // tagged and reported again.
        exposureUploadManager.clear()
        // Tags created from now on are marked first-screen and use firstExposureTime until a
        // layout check or a scroll clears firstLoad.
        firstLoad = true
    }

    /**
     * 获得当前 RecyclerView 上的itemView,通过 itemView 获取 viewHolder
     */
    private fun getCurrentView(): List<RecyclerView.ViewHolder> {
        // Collects only the children attached right now, not the cached maps; onResume and onPause
        // time exactly these.
        val array = mutableListOf<RecyclerView.ViewHolder>()
        for (i in 0 until recyclerView.childCount) {
            val view: View = recyclerView.getChildAt(i)
            val viewHolder: RecyclerView.ViewHolder? = recyclerView.getChildViewHolder(view)
            array.add(viewHolder!!)
        }
        return array
    }


    /**
     * 主要添加tag标签
     * 主要控制：
     *   1、添加相应标签
     *   2、以及判断页面是否可见
     *   3、数据是否仅仅是首页的第一次加载
     */
    private fun onItemViewAttach(viewHolder: RecyclerView.ViewHolder) {
        // borderBottom stays -1 until viewGroupLayoutFinish runs with a known recyclerViewBottom,
        // so while an app bar is in use no listener is installed before the geometry is known.
        if (isIgnoreAppBarLayout || borderBottom >= 0) {

            //此处，主要做曝光更新逻辑
            //1、 先添加相应标签
            //2、以及判断页面是否可见
            //3、数据是否仅仅是首页的第一次加载
            val hashcode = viewHolder.itemView.hashCode()
            // Tagging happens here, on each layout of the item, not at attach time. The adapter
            // position is read again on every call, so the listener follows the holder's current
            // binding.
            val layoutChangeListener = OnLayoutChangeListener { itemView, _, _, _, _,
                                                                _, _, _, _ ->
                if (viewHolder.adapterPosition < 0) return@OnLayoutChangeListener
                // When the list is taller than its parent, an item whose top is at or past
                // borderBottom is parked in noShowCacheItemMap, where onAppBarOffset and the
                // layout check revisit it.
                if (isOutLayout && !isItemRealVisible(itemView)) {
                    noShowCacheItemMap[viewHolder.hashCode()] = viewHolder
                    return@OnLayoutChangeListener
                }
                if (exposureDataProvider.ignoreItem(viewHolder.adapterPosition)) {
                    return@OnLayoutChangeListener
                }
                val uuid = exposureDataProvider.getUUID(viewHolder.adapterPosition)
                val eventName = exposureDataProvider.getEventName(viewHolder.adapterPosition)
                if (eventName.isNullOrBlank()) return@OnLayoutChangeListener
                if (exposureUploadManager.isUpload(uuid)) {
                    return@OnLayoutChangeListener
                }
                addTagToViewHolder(viewHolder, uuid, eventName)
            }
            // Removes a listener left from an earlier attach of the same itemView, so a view never
            // carries two listeners that would both try to tag it.
            itemLayoutChangeListenerMap[hashcode]?.let { viewHolder.itemView.removeOnLayoutChangeListener(it) }
            // SparseArray.append falls back to put when the key is not the largest, so any old
            // entry for this key is replaced.
            itemLayoutChangeListenerMap.append(hashcode, layoutChangeListener)
            viewHolder.itemView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * itemView 进行离开屏幕后，进行 id 、 时间 以及 点击状态的判断，符合条件就进行上传
     * isClick 表明是否点击item，点击item，就直接上传
     * isNeedRemoveTag 是否移除 itemView 的布局监听和缓存的 tag 标签，为 false 时保留标记
     */
    private fun onItemViewDetached(viewHolder: RecyclerView.ViewHolder,
                                   isClick: Boolean = false,
                                   isNeedRemoveTag: Boolean = true) {
        // The listener is removed only when isNeedRemoveTag is true; uploadOnItemClick passes
        // false for the children it leaves on screen.
        if (isNeedRemoveTag) {
            val index = viewHolder.itemView.hashCode()
            if (itemLayoutChangeListenerMap.indexOfKey(index) >= 0) {
                val layoutChangeListener = itemLayoutChangeListenerMap[index]
                layoutChangeListener?.also {
                    viewHolder.itemView.removeOnLayoutChangeListener(it)
                    itemLayoutChangeListenerMap.remove(index)
                }
            }
        }
        //没有曝光标记的itemView ，不进行相关逻辑
        val puvTag = viewHolder.itemView.getTag(R.id.key_puv_tag) as? ExposureTag ?: return
        // With isNeedRemoveTag false the tag stays, so the same ExposureTag keeps timing, and a
        // later detach settles it again unless its id was already collected.
        if (isNeedRemoveTag) {
            viewHolder.itemView.setTag(R.id.key_puv_tag, null) //移除标记
        }
        if (exposureUploadManager.isUpload(puvTag.id)) return
        if (viewHolder.adapterPosition < 0) return
        if (exposureDataProvider.ignoreItem(viewHolder.adapterPosition)) return
        // endTime is stamped before realExposureTime() is called, since ExposureTag computes the
        // result from its own fields.
        puvTag.endTime = System.currentTimeMillis()
        val realExposureTime = puvTag.realExposureTime()
        LogUtil.e(NEW_TAG, "position=" + viewHolder.adapterPosition
                + ",计算曝光时间=$realExposureTime, 结束时间=" + puvTag.endTime + ",开始时间=" + puvTag.startTime)

        // First-screen tags need 1000 ms; all others need exposureTime, which is 2000 ms by
        // default.
        val expoTime = if (puvTag.firstExposure) firstExposureTime else exposureTime
        // The comparison is strict. With the default 2000 ms, a measured 2000 ms is dropped and
        // 2001 ms is queued, while a click queues the record whatever the time.
        if (isClick || realExposureTime > expoTime) {
            //被点击或曝光时长足够，加入上传
            exposureUploadManager.addUpload(puvTag, exposureDataProvider.getExposureData(viewHolder.adapterPosition, puvTag.eventName, viewHolder.itemView))
            logOnRemovePuvTag(puvTag)
        }
    }

    /**
     * recyclerView 布局完成后，检查缓存中 itemView 的可见状态
     *      1、isNeedCheckAllItem 为 true 的时候，检查 cacheItemMap 中全部的 itemView
     *      2、否则只检查 noShowCacheItemMap 中没有显示出来的 itemView
     */
    private fun checkItemVisibleOnParentLayoutFinish() {
        // The two values come from separate callbacks, recyclerViewLayoutFinish and
        // viewGroupLayoutFinish; until both have run, the check waits for the next list layout.
        if (recyclerViewTop < 0 || borderBottom < 0) return  //需要先有recyclerViewTop， borderBottom的值
        if (isIgnoreAppBarLayout) return
        // If the list fits inside its parent, every item is reachable, so the border rule decides
        // nothing.
        if (!isOutLayout) return

        LogUtil.e(NEW_TAG, "检查视图类型=" + isNeedCheckAllItem)
        if (isNeedCheckAllItem) {
            // The flag is cleared before the scan, even when the cache is empty, so a full scan
            // runs once per change of recyclerViewTop or borderBottom.
            isNeedCheckAllItem = false
            if (cacheItemMap.isEmpty()) return
            LogUtil.d(TAG, "checkItemVisibleOnParentLayoutFinish all")
            //需要检查之前的itemView的曝光情况
            cacheItemMap.forEach { (_, viewHolder) ->
                val itemView = viewHolder.itemView
                val uuid = exposureDataProvider.getUUID(viewHolder.adapterPosition)
                if (exposureUploadManager.isUpload(uuid)) return@forEach

                //已经布局过的itemView
                if (itemView.bottom != 0) {
                    if (viewHolder.adapterPosition < 0) return@forEach
                    if (exposureDataProvider.ignoreItem(viewHolder.adapterPosition)) return@forEach
                    val uuid = exposureDataProvider.getUUID(viewHolder.adapterPosition)
                    val eventName = exposureDataProvider.getEventName(viewHolder.adapterPosition)
                    if (eventName.isNullOrBlank()) return@forEach
                    if (exposureUploadManager.isUpload(uuid)) return@forEach
                    // Both sides are in list coordinates. An item whose top is below the border
                    // has its time so far settled and moves to noShowCacheItemMap.
                    // addTagToViewHolder leaves an item that is already tagged alone.
                    if (itemView.top < borderBottom) {
                        addTagToViewHolder(viewHolder, uuid, eventName)
                    } else {
                        onItemViewDetached(viewHolder)
                        noShowCacheItemMap[viewHolder.hashCode()] = viewHolder
                    }
                }
                // This line runs for each item that gets past the early returns, so at most the
                // first item tagged in this pass can still be marked first-screen.
                firstLoad = false
            }
        } else {
            if (noShowCacheItemMap.isEmpty()) return
            LogUtil.d(TAG, "checkItemVisibleOnParentLayoutFinish no_show")
            // Items revealed here are tagged but stay in noShowCacheItemMap; only onAppBarOffset
            // and detachedView remove entries from it.
            noShowCacheItemMap.forEach { (_, viewHolder) ->
                val itemView = viewHolder.itemView
                val uuid = exposureDataProvider.getUUID(viewHolder.adapterPosition)
                if (exposureUploadManager.isUpload(uuid)) return@forEach
                //尚未布局的itemView
                if (itemView.bottom == 0) return@forEach
                if (viewHolder.adapterPosition < 0) return@forEach
                if (exposureDataProvider.ignoreItem(viewHolder.adapterPosition)) return@forEach
                val eventName = exposureDataProvider.getEventName(viewHolder.adapterPosition)
                if (eventName.isNullOrBlank()) return@forEach
                if (exposureUploadManager.isUpload(uuid)) return@forEach
                if (itemView.top < borderBottom) {
                    addTagToViewHolder(viewHolder, uuid, eventName)
                } else {
                    // Settling a hidden item removes its listener and tag; an item with no tag
                    // returns early inside onItemViewDetached.
                    onItemViewDetached(viewHolder)
                }
            }
            firstLoad = false
        }
    }

    /**
     * 判断 itemView 的可见比例是否大于 visiblePercent
     */
    private fun checkItemVisible(viewHolder: RecyclerView.ViewHolder): Boolean {
        // An itemView's top and bottom are offsets within the RecyclerView, so the ratio compares
        // the item with the list's own bounds.
        val top = viewHolder.itemView.top
        val bottom = viewHolder.itemView.bottom
        // The bottom is clipped to the list's height, so items cut at either edge are measured.
        // For example, top = -30 and bottom = 70 give 40 / 100 = 0.4. A zero-height item gives
        // NaN or a negative value, which counts as not visible.
        if ((minOf(bottom, recyclerView.height) - abs(top)).toFloat() / (bottom - top) > visiblePercent) {
            return true
        }
        return false
    }


    /**
     * ignoreAppBarLayout 为 true 的情况，无需进行可见性判定
     * 否则 itemView 的 top 在 borderBottom 以内才算真实可见
     */
    private fun isItemRealVisible(itemView: View): Boolean {
        // borderBottom is the parent's bottom minus recyclerViewTop, so the test works in list
        // coordinates. With a parent bottom of 1800 and a list top of 600, the border is 1200, and
        // an item whose top is at 1250 counts as hidden.
        return if (isIgnoreAppBarLayout) true else itemView.top < borderBottom
    }


    /**
     *  页面变为可见时，记录当前屏幕上已标记 itemView 的开始时间
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // While this is true, new tags take the current time as their start; while it is false
        // they take 0 and wait for a resume.
        isVisible = true
        // Only children attached right now get a new start time.
        cacheResume(getCurrentView(), System.currentTimeMillis())
    }

    /**
     * 记录已标记 itemView 开始可见的时间
     */
    private fun cacheResume(cacheItemMap: List<RecyclerView.ViewHolder>, startTime: Long) {
        // The parameter is a list of holders and shadows the map field of the same name; holders
        // without a tag are skipped.
        cacheItemMap.forEach { viewHolder ->
            val puvTag = viewHolder.itemView.getTag(R.id.key_puv_tag) as? ExposureTag ?: return@forEach

            puvTag.startTime = startTime //记录时间
            viewHolder.itemView.setTag(R.id.key_puv_tag, puvTag)
            logOnResume(viewHolder.adapterPosition, puvTag)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Tags created while paused start at 0 and count nothing until onResume sets a start time.
        isVisible = false
        cacheItemMap.plus(noShowCacheItemMap)

        cachePause(getCurrentView(), System.currentTimeMillis())
    }

    /**
     * 前台时间进行累计
     */
    private fun cachePause(cacheItemMap: List<RecyclerView.ViewHolder>, pauseTime: Long) {
        // This is read once, so every item in the loop uses the same fallback instant.
        val default = System.currentTimeMillis()
        cacheItemMap.forEach { viewHolder ->
            val puvTag = viewHolder.itemView.getTag(R.id.key_puv_tag) as? ExposureTag ?: return@forEach

            //累加时间为： 暂停时间-开始可见的时间，开始时间无效时以当前时间计算
            //累加后开始时间置为-1
            puvTag.exposureTime += pauseTime - if (puvTag.startTime <= 0) default else puvTag.startTime
            // Example: a start of 10000 and a pause at 13500 add 3500 ms. A start of 0 or -1 is
            // replaced by default, which is read just after pauseTime, so such a tag gains nothing
            // or a few negative milliseconds. Setting -1 marks the tag as paused, so a second
            // pause adds nothing more.
            puvTag.startTime = -1
            viewHolder.itemView.setTag(R.id.key_puv_tag, puvTag)
            logOnPause(viewHolder.adapterPosition, puvTag)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Settles, uploads and clears all on-screen items, so nothing stays queued once the owner
        // is destroyed.
        sync()
        isVisible = false
    }

    /**
     * 给 itemView 添加 puv tag
     */
    private fun addTagToViewHolder(viewHolder: RecyclerView.ViewHolder, uuid: String, eventName: String) {
        // An existing tag is never replaced, so repeated layouts or checks keep the original start
        // time.
        if (viewHolder.itemView.getTag(R.id.key_puv_tag) != null) return
        // An item tagged while the list scrolls lies past the first screen, and so do later ones.
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) firstLoad = false
        // A start of 0 marks a tag created while the page is hidden; onResume fills in the real
        // start.
        val puvMenuTag = ExposureTag(uuid,
                eventName,
                if (isVisible) System.currentTimeMillis() else 0L,
                firstExposure = firstLoad)
        if (firstLoad) {
            LogUtil.e(NEW_TAG, "首屏标记position=" + viewHolder.adapterPosition)
        }
        viewHolder.itemView.setTag(R.id.key_puv_tag, puvMenuTag)
        logOnAddPuvTag(viewHolder.adapterPosition, puvMenuTag)
    }

    /*********************************** logs ***************************/
    private fun logOnAddPuvTag(position: Int, puvTag: ExposureTag) {
        LogUtil.d(TAG, "item index=$position id=${puvTag.id} add")
    }

    private fun logOnRemovePuvTag(puvTag: ExposureTag) {
        LogUtil.d(TAG, "item ${puvTag.id} remove")
    }

    private fun logOnPause(position: Int, puvTag: ExposureTag) {
        // Integer division shows whole seconds, so 3500 ms prints as 3.
        LogUtil.e(NEW_TAG, "item index=$position 曝光时间=${puvTag.exposureTime / 1000}")
    }

    private fun logOnResume(position: Int, puvTag: ExposureTag) {
        LogUtil.e(NEW_TAG, "item index=$position 页面开始可见=${puvTag.startTime}")
    }
    /*********************************** logs ***************************/


    internal fun uploadOnAppBarOffset(verticalOffset: Int) {
        // appBarBottom starts at -1, so every offset is ignored until appBarLayoutFinish stores a
        // bottom. Offsets deeper than the bar's bottom are ignored too.
        if (abs(verticalOffset) > appBarBottom) return //不可见范围内
        // A fully expanded bar (offset 0) or a fully collapsed one (magnitude equal to
        // appBarBottom) always uploads and records the offset.
        if (verticalOffset == 0 || abs(verticalOffset) == appBarBottom) {
            oldVerticalOffset = verticalOffset
            upload()
        } else {
            // With no offset recorded yet, the step counts as 0, which uploads at once.
            val lastOffset = if (oldVerticalOffset <= VIEW_ZERO_VALUE) 0
            else verticalOffset - oldVerticalOffset
            // Example with minDiff 30 and a recorded -100: an offset of -120 is a step of 20 and
            // is skipped without moving the record. A later -140 is a step of 40, so it uploads
            // and records -140.
            if (lastOffset == 0 || abs(lastOffset) > minDiff) {
                oldVerticalOffset = verticalOffset
                upload()
            }
        }
    }

    /**
     * 更新指示器状态，上传任务
     * 若 sortType = 0，检查最顶部的item
     * 若 sortType = 1，检查最底部的item
     */
    internal fun uploadOnFinishScroll(@ScrollDirection sortType: Int = -1) {
        // sortType 0 trims the first child and 1 the last; any other value, including the default
        // -1, only uploads.
        when (sortType) {
            0 -> {
                val viewHolder = RecyclerViewUtils.getFirstItem(recyclerView)
                if (viewHolder != null) {
                    // An edge child below visiblePercent loses its tag and any queued record, so a
                    // scroll that left it barely shown does not report it. The remaining queue is
                    // then uploaded.
                    if (!checkItemVisible(viewHolder)) {
                        //移除tag，确保不满足可见条件的 第一个
                        viewHolder.itemView.setTag(R.id.key_puv_tag, null)
                        exposureUploadManager.remove(exposureDataProvider.getUUID(viewHolder.adapterPosition))
                    }
                }
            }
            1 -> {
                val viewHolder = RecyclerViewUtils.getLastItem(recyclerView)
                if (viewHolder != null) {
                    if (!checkItemVisible(viewHolder)) {
                        //移除tag，确保最后一个不满足可见条件的
                        viewHolder.itemView.setTag(R.id.key_puv_tag, null)
                        exposureUploadManager.remove(exposureDataProvider.getUUID(viewHolder.adapterPosition))
                    }
                }
            }
        }
        upload()
    }

    /**
     * 点击item ，判断对应的位置上是否存在，存在就锁定更新数据，并且进行上传操作
     */
    fun uploadOnItemClick(position: Int) {
        // Returns without doing anything when no holder is laid out for the position.
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) ?: return
        // isClick queues the record whatever the time, and the default flag removes the item's
        // listener and tag.
        onItemViewDetached(viewHolder, true)
        upload()
    }

    /**
     * 点击 item ，直接结算该item的曝光，同时结算当前屏幕上其它item（保留其标记），并且进行一次上传操作
     */
    fun uploadOnItemClick(itemView: View) {
        // RecyclerView throws IllegalArgumentException when itemView is not its direct child.
        val viewHolder: RecyclerView.ViewHolder = recyclerView.getChildViewHolder(itemView)
        onItemViewDetached(viewHolder, true)
        for (i in 0 until recyclerView.childCount) {
            val view: View = recyclerView.getChildAt(i)
            val childViewHolder: RecyclerView.ViewHolder? = recyclerView.getChildViewHolder(view)
            // The clicked item is already untagged, so it returns early here. Every other tagged
            // child is settled but keeps its tag and listener; if it was queued, a later detach
            // finds its id collected and stops.
            onItemViewDetached(childViewHolder!!, isNeedRemoveTag = false)
        }
        upload()
    }

    /**
     * 在首次滚动的时候，能够检测到上方即将 消失的itemView 和下方即将 出现的 itemView ，避免出现方向颠倒的情况
     */
    fun checkItemVisibleOnFirstScroll(@ScrollDirection scrollDirection: Int) {
        // -1 does nothing, 1 works on the last child, and any other value works on the first.
        // onItemViewAttach only installs a listener, so tagging follows on that item's next
        // layout.
        when (scrollDirection) {
            -1 -> return
            1 -> {
                val viewHolder = RecyclerViewUtils.getLastItem(recyclerView)
                if (viewHolder != null) {
                    onItemViewAttach(viewHolder)
                }
            }
            else -> {
                val viewHolder = RecyclerViewUtils.getFirstItem(recyclerView)
                if (viewHolder != null) {
                    onItemViewAttach(viewHolder)
                }
            }
        }
    }

    private fun upload() {
        exposureUploadManager.upload()
    }


    /**
     * 当 attached 条目的时候，进行缓存操作，监听条目位置的移动
     * 若具有 puv tag 则更新 itemView 的标签更新情况
     */
    fun attachView(viewHolder: RecyclerView.ViewHolder) {
        // NO_POSITION (-1) means the holder is not bound to adapter data, so nothing is cached.
        val index: Int = viewHolder.adapterPosition
        if (index == -1) return
        //忽略的条目不进行缓存
        if (exposureDataProvider.ignoreItem(viewHolder.adapterPosition)) return
        //缓存条目
        cacheItemMap[viewHolder.hashCode()] = viewHolder
        // The maps key holders by viewHolder.hashCode(), while listeners are keyed by
        // itemView.hashCode().
        onItemViewAttach(viewHolder)
    }

    /**
     * 当 detached 条目的时候，进行缓存操作，监听条目位置的移动
     * 若具有 puv tag 则更新 itemView 的标签更新情况
     */
    fun detachedView(viewHolder: RecyclerView.ViewHolder) {
        // The holder leaves both maps before it is settled, so no later layout or offset check
        // revisits it.
        val index = viewHolder.hashCode()
        cacheItemMap.remove(index)
        noShowCacheItemMap.remove(index)
        onItemViewDetached(viewHolder)
    }

    /**
     * 赋值 appBarLayout 的底部位置
     */
    internal fun appBarLayoutFinish(bottom: Int) {
        // The stored bottom bounds which offsets uploadOnAppBarOffset accepts.
        if (isIgnoreAppBarLayout) return
        appBarBottom = bottom
    }

    /**
     * 赋值 recyclerView 的可见范围
     * 相对父容器的 recyclerViewTop
     */
    internal fun recyclerViewLayoutFinish(top: Int, bottom: Int) {
        if (isIgnoreAppBarLayout) return
        if (recyclerViewTop != top) {
            // A moved list top makes earlier border decisions stale, so the next check rescans
            // every cached item.
            isNeedCheckAllItem = true
        }
        recyclerViewTop = top
        // Integer division: a top of 240 gives 30, and a top below 8 gives 0, in which case any
        // non-zero offset step uploads.
        minDiff = recyclerViewTop / 8
        recyclerViewBottom = bottom

        // This returns early if viewGroupLayoutFinish has not yet produced borderBottom.
        checkItemVisibleOnParentLayoutFinish()
    }

    /**
     * 赋值 recyclerView 相对父容器的边界
     * 重要参数
     * borderBottom = -1 的时候，不进行 itemView 的监听，根据这个状态，就不会进行 item 的曝光检测
     *          判定条件：itemView 的监听，必须依赖 recyclerViewLayoutFinish 和 viewGroupLayoutFinish
     *
     * 必须 recyclerViewLayoutFinish 有了值才会变化 borderBottom 的值，否则就是旧的值,或者初始值
     */
    internal fun viewGroupLayoutFinish(bottom: Int) {
        if (isIgnoreAppBarLayout) return
        // Needs recyclerViewLayoutFinish to have run first, because both results below depend on
        // its values.
        if (recyclerViewBottom < 0) return
        isOutLayout = recyclerViewBottom > bottom    //recyclerView底部是否超出父容器
        if (borderBottom != bottom - recyclerViewTop) {
            isNeedCheckAllItem = true
        }
        // Example: a parent bottom of 1800 with recyclerViewTop 600 gives 1200. A parent bottom
        // above the list top gives a negative value, which stops onItemViewAttach from installing
        // listeners. This method does not run the check itself; the next recyclerViewLayoutFinish
        // does.
        borderBottom = bottom - recyclerViewTop
    }

    /**
     *  监听 appBarLayout 的偏移
     *  主要是做数值的传递，进行滚动事件之后，看看哪些item，再次出现在屏幕上
     */
    internal fun onAppBarOffset(offsetY: Int) {
        if (isIgnoreAppBarLayout) return
        if (!isOutLayout) return   //没有超过范围边界，说明所以的item都是在屏幕视角范围内，就不需要进行下面的操作
        // Keys are collected and removed after the loop, because removing from a HashMap while
        // iterating it throws ConcurrentModificationException.
        val arrayKey = ArrayList<Int>() //需要清除的数据集合
        for ((_, viewHolder) in noShowCacheItemMap) {
            val itemView = viewHolder.itemView
            if (viewHolder.adapterPosition < 0) continue   //不存在的item，进入下一个循环
            if (exposureDataProvider.ignoreItem(viewHolder.adapterPosition)) continue //是否忽略当前条目
            val uuid = exposureDataProvider.getUUID(viewHolder.adapterPosition)
            if (exposureUploadManager.isUpload(uuid)) continue    //上传 views 是否包含该 uuid ，若包含，不需要进行下去
            val eventName = exposureDataProvider.getEventName(viewHolder.adapterPosition)
            if (eventName.isNullOrBlank()) continue
            //此处进行item边界与正常view边界的判断依据
            //offsetY 表示 appBarLayout 的滚动值
            val offsetBottom = borderBottom - offsetY
            if (itemView.bottom == 0) continue //尚未布局的item
            // The bar offset shifts the border: with borderBottom 1200 and offsetY -300 the limit
            // becomes 1500, so an item whose top is above 1500 is tagged and dropped from the
            // cache.
            if (itemView.top < offsetBottom) {
                //显示
                addTagToViewHolder(viewHolder, uuid, eventName)
                //回收 相关缓存
                arrayKey.add(viewHolder.hashCode())
            } else {
                // Items still beyond the shifted border are settled and stay cached for the next
                // offset.
                onItemViewDetached(viewHolder)
            }
        }
        for (key in arrayKey) {
            noShowCacheItemMap.remove(key)
        }
    }

    /**
     * Only TAG and VIEW_ZERO_VALUE are read inside this class; the event-name constants are not.
     */
    companion object {
        const val TAG: String = "Exposure"

        /**
         * 偏移量的初始值，表示尚未记录
         */
        private const val VIEW_ZERO_VALUE = Int.MIN_VALUE

        //首页的岗位列表曝光事件
        const val FIND_JOB_EXPOSURE_EVENT = "liveListDisplay"

        //工厂工人列表
        const val FACTORY_LIST_EXPOSURE = "factoryListExposure"
        const val FACTORY_JOB_EXPOSURE = "factoryWorkerExposure"
        const val FACTORY_RECOMMEND_EXPOSURE = "activeJobLiveListDisplay"

        //完善招聘黄页
        const val PERFECT_JOB_TAG = "PERFECT_JOB_EXPOSURE"

        //物流首页工人列表曝光
        const val LOGISTICS_FIND_WORKER_EXPOSURE_EVENT = "logisticsHomeWorklistExposure"
        //首页的人才列表曝光事件
        const val FIND_WORKER_EXPOSURE_EVENT = "homeWorklistExposure"
        const val FIND_WORKER_PERFECT_JOB_EXPOSURE_EVENT = "recruitmentListOperationPosition"
        const val LOGISTICS_FIND_JOB_EXPOSURE_EVENT = "logisticsLiveListDisplay"
    }

}
