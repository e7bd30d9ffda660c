package com.jz.scaffold.widget

import android.content.Context
import android.util.AttributeSet
import com.jz.scaffold.roundimage.RadiusImageView

/** An image view whose height follows its width (width / height = the aspect ratio), rounded. */
class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RadiusImageView(context, attrs) {

    private var aspectRatio = 0f

    /** Width divided by height; 0 leaves the height to the layout. */
    fun setAspectRatio(ratio: Float) {
        aspectRatio = ratio
        requestLayout()
    }

    /** Corner radius in px. */
    fun setContentRadius(px: Int) {
        radius = px.toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio > 0f && measuredWidth > 0) {
            setMeasuredDimension(measuredWidth, (measuredWidth / aspectRatio).toInt())
        }
    }
}
