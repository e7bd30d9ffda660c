/*
 * Hosts a swipeable media preview: a ViewPager2 pages through a YPMedia list read from the
 * fragment arguments, building a video page for items typed VIDEO and an image page for everything
 * else. initView hands this same list object to the adapter, so remove() edits it in place and
 * only has to notify the adapter of the removed slot. A MediaPreviewConfig set through setConfig
 * supplies the background colour and is passed to each video page, so it must be set before the
 * view is created. onDestroy clears its listeners. Page selection and removal are reported through
 * two optional callbacks that the host registers.
 */
package com.daltato.mediapreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.applog.tracker.Tracker
import com.luck.picture.yupao.R

/**
 * 媒体展示容器
 * 使用ViewPager2 + FragmentStateAdapter 实现媒体展示
 */
class MediaDisplayFragment : Fragment() {

    companion object {
        private const val DATA_LIST = "mediaDisplayFragment_list"
        private const val POSITION = "mediaDisplayFragment_position"
        /**
         * Packs the start index and the list into the arguments; a null list is stored as null and
         * later read back as an empty list.
         */
        internal fun newInstance(
            currentPosition: Int,
            list: ArrayList<YPMedia>?
        ): MediaDisplayFragment {
            val fragment = MediaDisplayFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(DATA_LIST, list)
            bundle.putInt(POSITION, currentPosition)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 媒体预览适配器
     * 视频展示 VideoPreviewFragment，其余展示 ImagePreviewFragment
     */
    private val viewPagerAdapter by lazy {
        // Page ids are element hash codes, and containsItem compares against the same hash, so the
        // adapter can tell which saved pages still exist after a removal.
        object : FragmentStateAdapter(this) {

            private var mData: List<YPMedia>? = null

            fun setData(data: List<YPMedia>?) {
                this.mData = data
                notifyDataSetChanged()
            }

            override fun getItemCount() = mData?.size ?: 0

            override fun createFragment(position: Int): Fragment {
                return when (mData?.get(position)?.mediaType) {
                    MediaType.VIDEO -> {
                        // The VIDEO branch is reached only when mData and the item are non-null,
                        // so the !! cannot throw here; the page receives mConfig as it is at
                        // creation time.
                        VideoPreviewFragment.newInstance(mData!![position]).apply {
                            setConfig(mConfig)
                        }
                    }

                    else -> {
                        ImagePreviewFragment.newInstance(mData?.get(position)?.path)
                    }
                }
            }


            override fun getItemId(position: Int) = mData?.get(position)?.hashCode()?.toLong() ?: 0L


            override fun containsItem(itemId: Long): Boolean {
                return mData?.filter { it.hashCode().toLong() == itemId }?.isNotEmpty() == true
            }

        }
    }
    private var viewPager: ViewPager2? = null
    /**
     * Falls back to an empty list when no list argument was stored; remove() mutates this list.
     */
    private val mediaDataList by lazy {
        arguments?.getParcelableArrayList<YPMedia>(DATA_LIST) ?: arrayListOf<YPMedia>()
    }
    /**
     * getInt returns 0 when the key is absent.
     */
    private val defaultPosition by lazy {
        arguments?.getInt(POSITION) ?: 0
    }
    private var mOnDataChangeListener: ((isVideoDisplay: Boolean, list: List<YPMedia>) -> Unit)? = null
    private var onPageChangeCallBack: ((Int, YPMedia) -> Unit)? = null
    private var mConfig = MediaPreviewConfig()

    /**
     * Looks the selected page up in mediaDataList rather than in the adapter, which works because
     * both refer to the same list.
     */
    private val pageChangeCallBack = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            mediaDataList.getOrNull(position)?.let { media ->
                onPageChangeCallBack?.invoke(position, media)
            }
        }
    }

    private var mIsAutoPlayVideo = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.picture_fragment_media_display, container, false)
    }

    /**
     * 移除
     * @param position 对应的当前页面
     */
    fun remove(position: Int) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < mediaDataList.size) {
            mediaDataList.removeAt(position)
            viewPagerAdapter.notifyItemRemoved(position)
            // Reports whether the page now shown has an mp4 path. Removing index 2 of three leaves
            // size 2, so position equals size and index 1 is checked; otherwise the item that slid
            // into the removed position is checked. An empty list short-circuits to false.
            mOnDataChangeListener?.invoke(
                mediaDataList.isNotEmpty() && if (position == mediaDataList.size) {
                    mediaDataList[position - 1].path.endsWith("mp4")
                } else {
                    mediaDataList[position].path.endsWith("mp4")
                }
                , mediaDataList
            )
        }
    }


    fun setOnDataChangeListener(onDataChangeListener: ((Boolean, List<YPMedia>) -> Unit)?) {
        this.mOnDataChangeListener = onDataChangeListener
    }

    fun getCurrentIndex() = viewPager?.currentItem ?: 0

    fun getCurrentMedia() = mediaDataList.getOrNull(viewPager?.currentItem ?: 0)

    private fun initView(view: View) {
        viewPager = view.findViewById(R.id.viewPager)
        // The adapter keeps this same list reference, which remove() relies on.
        viewPagerAdapter.setData(mediaDataList)
        viewPager?.adapter = viewPagerAdapter
        viewPager?.registerOnPageChangeCallback(pageChangeCallBack)
        view.setBackgroundColor(mConfig.backGroundColor)
        // Jumps to the start page without animation; this is skipped for an empty list.
        if (mediaDataList.isNotEmpty()) {
            viewPager?.setCurrentItem(defaultPosition, false)
        }
    }

    fun setMediaChangeCallBack(callBack: ((Int, YPMedia) -> Unit)?) {
        this.onPageChangeCallBack = callBack
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    internal fun setConfig(config: MediaPreviewConfig) {
        mConfig = config
    }

    /**
     * Clears the listeners on the config, which is the same object held by the builder and handed
     * to video pages.
     */
    override fun onDestroy() {
        super.onDestroy()
        mConfig.onDestroy()
    }

    /**
     * Each visibility and lifecycle hook reports to Tracker before calling super.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }
}
