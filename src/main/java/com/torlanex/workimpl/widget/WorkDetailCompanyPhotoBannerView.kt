/*
 * Shows company photos as a horizontal carousel where a PagerSnapHelper settles on one photo per
 * page, with an "n/total" text and a ColorDotView at the bottom marking the snapped page.
 * initPhotos is the entry point: it stores the preview callback, loads the photos into the
 * adapter, hides the view when there are none, scrolls to the first item and re-adds the dot
 * indicator. Whenever scrolling comes to rest, the scroll listener asks the snap helper for the
 * snapped child and updates both indicators. A tap on a photo whose entry is not empty hands its
 * position to the preview callback, which is dropped on detach.
 */
package com.torlanex.workimpl.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.adapter.WorkDetailCompanyPhotoBannerAdapter
import com.torlanex.workimpl.bean.PreviewCompanyPhotoParamsBean
import com.jz.basic.tools.DisplayUtils
import com.jz.common.widget.RecyclerViewInViewPager2
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.banner.dot.ColorDotView
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkViewDetailCompanyPhotoBannerBinding

class WorkDetailCompanyPhotoBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var mParamsBean: PreviewCompanyPhotoParamsBean? = null
    /**
     * Cleared on detach, so taps do nothing until initPhotos supplies a callback again.
     */
    private var mPreviewAction: ((position: Int) -> Unit)? = null
    private val mCompanyPhotoBannerAdapter: WorkDetailCompanyPhotoBannerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        WorkDetailCompanyPhotoBannerAdapter()
    }
    /**
     * The same helper snaps the list and is queried by getCurrentPosition, so both always see one
     * snapped child.
     */
    private val mPagerSnapHelper = PagerSnapHelper()
    private val mColorDotView: ColorDotView by lazy(LazyThreadSafetyMode.NONE) {
        ColorDotView(context)
    }

    /**
     * Property initializers run before init, so the binding already exists when initView runs;
     * inflating with this as root attaches the layout to the frame.
     */
    private val mViewBinding =
        WorkViewDetailCompanyPhotoBannerBinding.bind(
            View.inflate(
                context, R.layout.work_view_detail_company_photo_banner, this
            )
        )

    init {
        initView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mPreviewAction = null
    }

    private fun initView() {
        mViewBinding.rvCompanyPhotos.apply {
            setAspectRatio(1.25f)
            //辅助滑动到指定视图
            mPagerSnapHelper.attachToRecyclerView(this)
            adapter = mCompanyPhotoBannerAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            // The tapped position goes through previewPhotos, which checks the entry before
            // calling the callback.
            attachOnItemClickListener(longIds = intArrayOf()) { _, position, _ ->
                previewPhotos(position)
                true
            }

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    //认为 用户滑动已经停止
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Example: after settling on the third of five photos the text reads "3/5"
                        // and dot index 2 is highlighted.
                        val currentPosition = getCurrentPosition()
                        //判断条件表示布局已经初始化完毕
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            mViewBinding.tvCompanyPhotoBannerIndicator.text =
                                "${currentPosition + 1}/${mCompanyPhotoBannerAdapter.itemCount}"
                            //更改指示器被定位的点颜色
                            mColorDotView.changeCurrent(currentPosition)
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns NO_POSITION when no child is snapped, for example before the first layout or with an
     * empty list.
     */
    private fun getCurrentPosition(): Int {
        //获取被定位的视图
        val snapView = mPagerSnapHelper.findSnapView(mViewBinding.rvCompanyPhotos.layoutManager)
            ?: return RecyclerView.NO_POSITION
        //得到被定位的视图的下标
        return mViewBinding.rvCompanyPhotos.getChildAdapterPosition(snapView)
    }

    /**
     * 添加指示器视图
     *
     * @param position 下标
     * @param count 大小
     */
    private fun addDotView(position: Int, count: Int) {
        //避免重复添加
        if (indexOfChild(mColorDotView) != -1) {
            // Adding a view that already has a parent throws IllegalStateException, so repeated
            // initPhotos calls remove the old indicator first.
            removeView(mColorDotView)
        }

        //初始化指示器
        mColorDotView.initView(count, 1)
        mColorDotView.setCurrent(position)
        //将indicator(指示器)添加到View中
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        )
        // Lifts the dots 54dp above the bottom edge of the frame.
        layoutParams.bottomMargin = DisplayUtils.dp2px(context, 54)
        addView(mColorDotView, layoutParams)
    }

    private fun previewPhotos(currentPosition: Int = 0) {

        val picList = mCompanyPhotoBannerAdapter.data
        if (picList.isNotEmpty()) {
            // getOrNull makes an out-of-range position yield null, and a null or empty entry opens
            // no preview.
            val initUrl = picList.getOrNull(currentPosition)
            if (!initUrl.isNullOrEmpty()) {
                mPreviewAction?.invoke(currentPosition)
            }
        }
    }

    fun initPhotos(paramsBean: PreviewCompanyPhotoParamsBean? = null,
                   previewAction: ((position: Int) -> Unit)? = null) {
        mParamsBean = paramsBean
        mPreviewAction = previewAction

        val photos = paramsBean?.let {
            it.photos
        }
        // This visibility is the frame's own, not the date-gated one of the WeChat banner.
        visibility = if (photos.isNullOrEmpty()) GONE else VISIBLE
        mCompanyPhotoBannerAdapter.addNewDataList(photos)
        // The scroll is applied on the next layout, so the position read just after it may be
        // NO_POSITION, which is treated as the first page.
        mViewBinding.rvCompanyPhotos.scrollToPosition(0)
        val currentPosition = getCurrentPosition()
        // Example: with four photos and nothing snapped yet, position is 1, so the text is "1/4";
        // a snapped index of 2 gives "3/4".
        val position = if (currentPosition == RecyclerView.NO_POSITION) {
            1
        } else {
            currentPosition + 1
        }
        //设置当前条目下标
        val size = photos?.size ?: 0
        mViewBinding.tvCompanyPhotoBannerIndicator.text = "${position}/${size}"

        // Both branches pass position - 1, which is 0 when position is 1, so the highlighted dot
        // always matches the text.
        if (position == 1) {
            addDotView(0, size)
        } else {
            addDotView(position - 1, size)
        }
    }

}
