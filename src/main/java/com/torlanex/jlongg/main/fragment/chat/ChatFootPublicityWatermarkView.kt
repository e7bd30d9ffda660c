/*
 * A linear layout that shows a watermark image under the chat, with adjustable space above and
 * below it and a contact-days row that can be shown or hidden. The margins come either from the
 * code constructor in dp or from styled attributes, and both default to 24 dp. They are stored in
 * px and written into the image's layout params right after inflation. setWatermarkMargin can
 * later enlarge the top margin so the image sits at the bottom of the available space.
 */
package com.torlanex.jlongg.main.fragment.chat

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.torlanex.jlongg.databinding.AppChatFootPublicityWatermarkViewBinding
import com.jz.basic.tools.DisplayUtils
import com.jz.common.R

class ChatFootPublicityWatermarkView : LinearLayout {

    private lateinit var binding: AppChatFootPublicityWatermarkViewBinding
    /**
     * A fixed pixel height used for the image in setWatermarkMargin's arithmetic; it is not
     * measured from the drawable.
     */
    private var watermarkHeight = 192//image height
    private var marginTop = 0 //单位px
    private var marginBottom = 0 //单位px

    /**
     * These margin arguments are in dp and are converted to px here, whereas on the attribute path
     * getDimension already returns px.
     */
    constructor(context: Context, marginTop: Int = 24, marginBottom: Int = 24) : super(context) {
        this.marginTop = DisplayUtils.dp2px(context, marginTop)
        this.marginBottom = DisplayUtils.dp2px(context, marginBottom)
        initView()
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        val typeArray =
            context.obtainStyledAttributes(attrs, R.styleable.Common_PublicityWatermarkView)
        // getDimension already yields px, so only the 24 dp fallback needs converting, and the
        // result is truncated to Int.
        marginTop = typeArray.getDimension(
            1,
            DisplayUtils.dp2px(context, 24).toFloat()
        ).toInt()
        marginBottom = typeArray.getDimension(
            0,
            DisplayUtils.dp2px(context, 24).toFloat()
        ).toInt()
        typeArray.recycle()

        initView()
    }


    private fun initView() {
        binding = AppChatFootPublicityWatermarkViewBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        setMargin()
    }

    private fun initMargin() {
        marginTop = DisplayUtils.dp2px(context, 24)
        marginBottom = DisplayUtils.dp2px(context, 24)
    }

    private fun setMargin() {
        val layoutParams = binding.ivWatermark.layoutParams
        // Margins are applied only when the image's params are LinearLayout.LayoutParams.
        // Assigning them back makes the view pick up the change.
        if (layoutParams is LayoutParams) {
            layoutParams.topMargin = marginTop
            layoutParams.bottomMargin = marginBottom
            binding.ivWatermark.layoutParams = layoutParams
        }
    }

    /***************
     * 获取图片的高
     * **********/
    private fun getWatermarkHeight(drawableId: Int): Int {
        val options = BitmapFactory.Options()
        BitmapFactory.decodeResource(resources, drawableId, options)
        return options.outHeight
    }


    fun setContactDays(isVisible: Boolean) {
        binding.llContactDay.visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * @param bottomSpace 底部可用空间的高 - px
     */
    fun setWatermarkMargin(bottomSpace: Int): Boolean {
        //与当前占用的高度相同，则不需要设置
        if (bottomSpace == marginTop + marginBottom + watermarkHeight) {
            return false
        }
        // Example with density 3: minMargin is 72 px, and the fit threshold is 72*2+192 = 336. For
        // bottomSpace 500, marginTop becomes 500−(192+72) = 236 and the bottom margin keeps its
        // current value. Any bottomSpace of 336 or less returns false and leaves the margins
        // unchanged.
        val minMargin = DisplayUtils.dp2px(context, 24)
        if (bottomSpace <= minMargin * 2 + watermarkHeight) {
            return false
        }
        marginTop = bottomSpace - (watermarkHeight + minMargin)
        setMargin()
        return true
    }

}
