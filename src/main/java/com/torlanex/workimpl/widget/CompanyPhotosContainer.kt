/*
 * Lays out up to three company photo thumbnails in one horizontal row, each with equal weight.
 * initPhotos decides whether the row is visible, rebuilds every child, and keeps the photo list
 * and params for later previews. getImageView builds each slot, and tapping a slot leads to
 * previewPhotos, which opens the preview screen at that position. For another viewer's company,
 * the row appears only when there are at least three photos. For the viewer's own company, any
 * non-empty list is shown, padded with blank slots, and the slots are not clickable.
 */
package com.torlanex.workimpl.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.torlanex.workimpl.bean.PreviewCompanyPhotoParamsBean
import com.torlanex.workimpl.ui.companyphoto.PreviewCompanyPhotoActivity
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.scaffold.getDp
import com.jz.scaffold.widget.AspectRatioImageView
import com.jz.workimpl.R

/**
 * @desc 企业照片
 */
class CompanyPhotosContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Kept so that previewPhotos can check the tapped index against the same list that was shown.
     */
    private var mPhotos: List<String>? = null
    private var mParamsBean: PreviewCompanyPhotoParamsBean? = null

    init {
        orientation = HORIZONTAL
    }

    fun initPhotos(paramsBean: PreviewCompanyPhotoParamsBean? = null) {
        val photos = paramsBean?.photos
        val self = paramsBean?.isSelf ?: false
        this.mPhotos = photos
        this.mParamsBean = paramsBean
        // For example, 2 photos show for the owner but are hidden for anyone else, and an empty or
        // null list is hidden for both.
        visibility = if (self) {
            if (photos.isNullOrEmpty()) GONE else VISIBLE
        } else if ((photos?.size ?: 0) >= 3) {
            VISIBLE
        } else {
            GONE
        }
        // Old slots are cleared even when the row is hidden, so calling this again never stacks
        // duplicate views.
        removeAllViews()
        if (visibility == VISIBLE) {
            // The list is non-null here, because the row is visible only when there is at least
            // one photo.
            val list = arrayListOf<String>().apply { addAll(photos!!) }
            val size = list.size
            val items: List<String> = if (size < 3) {
                repeat(3 - size) {
                    // Empty strings become blank slots, with no image load and no click listener.
                    // Three slots always share the width.
                    list.add("")
                }
                list
            } else if (size > 3) {
                // 超过3个 取前 3 个展示
                list.take(3)
            } else {
                list
            }
            items.forEachIndexed { index, item ->
                val remaining = if (index == 2 && size > 3) size - 3 else null
                addView(getImageView(index, item, self, remaining))
            }
        }
    }

    /**
     * @param remaining 剩余
     */
    private fun getImageView(
        index: Int,
        item: String,
        isSelf: Boolean,
        remaining: Int?
    ): View {
        // The last index is taken from the three slots, not from the full photo list.
        val isLast = (index == 2)
        val lp = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1F)
        // Adds a 4dp gap after the first two slots, so the third slot sits flush with the end.
        lp.marginEnd = if (!isLast) DisplayUtils.dp2px(context, 4) else 0
        var ivRemainNum: AppCompatTextView? = null
        // The badge appears only when more than three photos are hidden, so there must be at least
        // 7. With 5 photos the remaining count is 2, and the third slot is a plain image.
        val imageView = if (remaining != null && remaining > 3) {// 剩余个数超过3个时，第三个上面还需要显示剩余个数
            val remainingAmount = remaining.takeIf { it > 3 }
            ivRemainNum = AppCompatTextView(context).apply {
                layoutParams =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.BOTTOM or Gravity.END
                        rightMargin = getDp(4)
                        bottomMargin = getDp(4)
                    }
                background = ContextCompat.getDrawable(context, R.drawable.work_bg_image_remaining_amount)
                setPadding(getDp(8), getDp(2), getDp(8), getDp(2))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_light_1))
                text = "+$remainingAmount"
            }
            FrameLayout(context).apply {
                // The frame copies the slot's weight and margin, and the inner image fills the
                // frame.
                layoutParams = LayoutParams(lp)
                addView(AspectRatioImageView(context).also {
                    it.apply {
                        // 半径
                        setContentRadius(DisplayUtils.dp2px(context, 4))
                        setAspectRatio(342 / 200F)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        layoutParams = LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        if (item.isNotEmpty()) {
                            val option = ImageLoaderOption().apply {
                                roundingRadius = DisplayUtils.dp2px(context, 4) // 圆角
                            }
                            ImageLoaderProxy.instance()
                                .loadInto(HandleLoadImageUtils.getLoadUrl("$item?image_process=resize,p_30"), this, option)
                            if (!isSelf) {
                                setOnClickListener {
                                    previewPhotos(index)
                                }
                            }
                        }
                    }
                })
                // The badge is added after the image, so the FrameLayout draws it on top, anchored
                // bottom-end.
                addView(ivRemainNum)
            }
        } else {
            AspectRatioImageView(context).also {
                it.apply {
                    // 半径
                    setContentRadius(DisplayUtils.dp2px(context, 4))
                    setAspectRatio(342 / 200F)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = lp

                    if (item.isNotEmpty()) {
                        val option = ImageLoaderOption().apply {
                            roundingRadius = DisplayUtils.dp2px(context, 4) // 圆角
                        }
                        ImageLoaderProxy.instance()
                            .loadInto(HandleLoadImageUtils.getLoadUrl("$item?image_process=resize,p_30"), this, option)
                        if (!isSelf) {
                            setOnClickListener {
                                previewPhotos(index)
                            }
                        }
                    }
                }
            }
        }
        return imageView
    }

    // 预览照片
    private fun previewPhotos(currentPosition: Int = 0) {
        // Does nothing for a blank or out-of-range position, so the preview opens only on a real
        // photo.
        if (!mPhotos.isNullOrEmpty() && !mPhotos?.getOrNull(currentPosition).isNullOrEmpty()) {
            PreviewCompanyPhotoActivity.start(context, currentPosition, mParamsBean)
        }
    }
}
