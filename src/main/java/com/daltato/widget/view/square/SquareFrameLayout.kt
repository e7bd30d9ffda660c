/*
 * Makes a FrameLayout square by passing one measure spec as both width and height. With
 * `adjust_std` 0 (the default) it uses the width spec, with 1 it uses the height spec, and any
 * other value measures normally.
 */
package com.daltato.widget.view.square

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.daltato.widget.view.R

class SquareFrameLayout : FrameLayout {
    /**
     * 调整的标准，默认为宽度
     */
    private var adjustStd = 0


   /**
    * This constructor skips `init`, so `adjustStd` stays 0 and the layout is width-based.
    */
   constructor(context: Context):super(context)

    constructor(context: Context,attrs:AttributeSet?):super(context,attrs) {
        init(context, attrs)
    }

    constructor(context: Context,attrs:AttributeSet?,defStyleAttr:Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SquareFrameLayout)
        adjustStd = array.getInt(R.styleable.SquareFrameLayout_adjust_std, 0)
        array.recycle()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, with `adjust_std` 0 and an EXACTLY 300px width spec, the layout is measured
        // 300x300 whatever the height spec says.
        when(adjustStd){
            0->super.onMeasure(widthMeasureSpec,widthMeasureSpec)
            1->super.onMeasure(heightMeasureSpec,heightMeasureSpec)
            else->super.onMeasure(widthMeasureSpec,heightMeasureSpec)

        }

    }
}
