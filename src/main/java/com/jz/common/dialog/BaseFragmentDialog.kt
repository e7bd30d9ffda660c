package com.jz.common.dialog

// The same dialog base as BaseFragmentDialogKt on the platform DialogFragment: its dialogs are shown
// with an activity's (platform) fragmentManager.

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.jz.basic.tools.DisplayUtils
import com.jz.common.R
import com.jz.common.utils.GrayViewUtil
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType

@Suppress("DEPRECATION")
abstract class BaseFragmentDialog<VB : ViewBinding> : DialogFragment() {
    protected lateinit var binding: VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reads VB from the direct superclass's type argument, so the subclass must name a
        // concrete binding class here; a generic intermediate subclass would make this cast fail.
        val type = javaClass.genericSuperclass as ParameterizedType
        (type.actualTypeArguments[0] as Class<*>).run {
            try {
                // The generated inflate(LayoutInflater) is static, hence the null receiver; this
                // inflates without a parent container.
                val inflate = this.getDeclaredMethod("inflate", LayoutInflater::class.java)
                binding = inflate.invoke(null, inflater) as VB
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
                binding = getViewBinding(inflater, container)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                binding = getViewBinding(inflater, container)
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
                binding = getViewBinding(inflater, container)
            }
        }
        // Both inflation routes assign binding first, so the gray filter always applies to the
        // final root.
        GrayViewUtil.setGray(binding.root)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Nothing here runs when the fragment is not shown as a dialog, since dialog and window
        // are then null.
        dialog?.run {
            window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setDimAmount(getDimAmount())
                attributes.gravity = Gravity.CENTER
                setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        onICreate(savedInstanceState)
    }

    protected open fun onICreate(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initEvent(savedInstanceState)
        onInit(savedInstanceState)
    }

    protected open fun onInit(savedInstanceState: Bundle?) {}
    protected open fun initEvent(savedInstanceState: Bundle?) {}
    protected open fun initView(savedInstanceState: Bundle?) {}
    protected abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    protected fun setBottomShow(savedInstanceState: Bundle?) {
        dialog?.run {
            window?.run {
                // Clearing the decor padding lets the MATCH_PARENT width span the whole window.
                decorView.setPadding(0, 0, 0, 0)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setDimAmount(getDimAmount())
                attributes = attributes.apply {
                    gravity = Gravity.BOTTOM
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    val heightPercent = getHeightPercent()
                    // The value is assigned directly as the window height in pixels, e.g. 600
                    // gives 600 px; zero or less keeps the current height.
                    if (heightPercent > 0) {
                        height = heightPercent
                    }
                    windowAnimations = R.style.ScaffoldActionSheetDialogAnimation
                }
            }
        }
        onICreate(savedInstanceState)
    }

    protected open fun setCenterShow(savedInstanceState: Bundle?) {
        setCenterShow(savedInstanceState, 0.7f)
    }

    protected fun setCenterShow(savedInstanceState: Bundle?, widthPercent: Float) {
        dialog?.run {
            window?.run {
                decorView.setPadding(0, 0, 0, 0)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setDimAmount(getDimAmount())
                attributes = attributes.apply {
                    gravity = Gravity.CENTER
                    // Example: 1080 px screen × 0.7 = 756 px wide.
                    width = (DisplayUtils.getScreenWidth(activity) * widthPercent).toInt()
                }
            }
        }
        onICreate(savedInstanceState)
    }

    protected open fun getHeightPercent(): Int {
        return 0
    }

    protected fun getDimAmount(): Float {
        return 0.6f
    }
}
