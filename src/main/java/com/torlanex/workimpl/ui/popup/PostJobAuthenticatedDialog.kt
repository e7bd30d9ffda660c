/*
 * A centered, non-cancelable notice dialog that shows an icon and text, with a close button and a
 * positive button. Builder copies the drawable, text and two listeners into the dialog before the
 * first show, and onCreate applies them once. Each button simply forwards the dialog and the
 * clicked view to its listener. Close defaults to dismissing the dialog, but positive has no
 * default, so the caller's listener decides what happens and whether the dialog closes.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogPostJobAuthenticatedBinding

/**
 * 已验证用户发布岗位提示弹窗
 */
class PostJobAuthenticatedDialog(context: Context) : AppCompatDialog(context,R.style.ScaffoldDialogCenter) {
    private val _viewbinding by lazy { WorkDialogPostJobAuthenticatedBinding.inflate(layoutInflater) }

    /**
     * A null drawable leaves the icon view empty.
     */
    private var _iconDrawable: Drawable? = null
    private var _contentText: CharSequence? = null

    private var _onPositiveClickListener: OnEnvironmentClickListener<PostJobAuthenticatedDialog>? = null
    private var _onCloseListener: OnEnvironmentClickListener<PostJobAuthenticatedDialog>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Because of this, the buttons are the only way a user can close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(_viewbinding.root)

        initializeUi()
        setViewListener()
    }


    private fun initializeUi() {
        // Applied only during onCreate; Builder values are fixed by then, so changing them after
        // the first show has no effect.
        _viewbinding.ivIcon.setImageDrawable(_iconDrawable)
        _viewbinding.tvContent.text = _contentText
    }

    private fun setViewListener() {
        _viewbinding.ibClose.setOnClickListener { 
            _onCloseListener?.onSourceViewClick(this, it)
        }
        _viewbinding.btPositive.setOnClickListener { 
            // With no positive listener set, a tap does nothing and the dialog stays open.
            _onPositiveClickListener?.onSourceViewClick(this, it)
        }
    }

    class Builder(private val context: Context) {
        private var iconDrawable: Drawable? = null
        private var contentText: CharSequence? = null

        private var onPositiveClickListener: OnEnvironmentClickListener<PostJobAuthenticatedDialog>? = null
        /**
         * Default behaviour for the close button; passing null to setOnCloseListener removes it,
         * and the close button then does nothing.
         */
        private var onCloseListener: OnEnvironmentClickListener<PostJobAuthenticatedDialog>? =
            OnEnvironmentClickListener { env, _ ->
                env.dismiss()
            }

        fun setIconDrawable(iconDrawable: Drawable?): Builder {
            this.iconDrawable = iconDrawable

            return this
        }

        fun setContextText(contentText: CharSequence?): Builder {
            this.contentText = contentText

            return this
        }

        fun setOnCloseListener(onCloseListener: OnEnvironmentClickListener<PostJobAuthenticatedDialog>?): Builder {
            this.onCloseListener = onCloseListener

            return this
        }

        fun setOnPositiveClickListener(
            onPositiveClickListener: OnEnvironmentClickListener<PostJobAuthenticatedDialog>?
        ): Builder {
            this.onPositiveClickListener = onPositiveClickListener

            return this
        }

        /**
         * Listeners and content are assigned before onCreate runs on the first show, so
         * initializeUi and setViewListener see these values.
         */
        fun build(): PostJobAuthenticatedDialog {
            return PostJobAuthenticatedDialog(context).apply {
                this._iconDrawable = this@Builder.iconDrawable
                this._contentText = this@Builder.contentText

                this._onCloseListener = this@Builder.onCloseListener
                this._onPositiveClickListener = this@Builder.onPositiveClickListener
            }
        }
    }
}
