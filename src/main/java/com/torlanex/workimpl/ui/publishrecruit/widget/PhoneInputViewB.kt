/*
 * Shows a vertical form for a phone number and, when needed, a verification code. On creation it
 * reads the account's phone from UserManager. Whenever the phone field's text equals that phone,
 * the code title and input row are hidden, and otherwise shown; both showInputPhone and the phone
 * watcher apply this rule. The get-code button checks the typed phone, requests a code through
 * CommonRepository and keeps that request in disposable, which is disposed before each new request
 * and on detach. Callers register listeners for every edit of either field and read the values
 * through the getters or the JVM-named properties.
 */
package com.torlanex.workimpl.ui.publishrecruit.widget

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.bytedance.applog.tracker.Tracker
import com.jz.basic.tools.AvoidFastDoubleClickUtil
import com.jz.basic.tools.DisplayUtils
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.widget.RegisterTimerTextView
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkLayoutPhoneInputViewBinding

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PhoneInputViewB @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Assigned in init by inflating the layout into this view, before any listener that uses it is
     * attached.
     */
    internal val binding: WorkLayoutPhoneInputViewBinding
    private var userPhone: String = ""
    /**
     * Holds only the latest code request, so it can be cancelled by a new tap or on detach.
     */
    private var disposable: Disposable? = null

    private var phoneInputListener: ((String) -> Unit)? = null
    private var codeInputListener: ((String) -> Unit)? = null
    /**
     * Set only when the context is an Activity; otherwise null goes to the loading processor.
     */
    private var activity: Activity? = null


    /**
     * Receives the full phone text after every change, once the code row's visibility has been
     * updated.
     */
    fun setEditPhoneTextChangedListener(listener: (String) -> Unit) {
        phoneInputListener = listener
    }

    fun setEditCodeTextChangedListener(listener: (String) -> Unit) {
        codeInputListener = listener
    }

    fun showInputPhone(phone: String) {
        // The captcha is only needed when the phone differs from the account's own phone
        if (phone == userPhone) {
            this.binding.tvCaptchaTitle.visibility = GONE
            this.binding.llCaptchaInput.visibility = GONE
        } else {
            this.binding.tvCaptchaTitle.visibility = VISIBLE
            this.binding.llCaptchaInput.visibility = VISIBLE
        }
        // setText also fires the phone watcher, which repeats the same visibility check and calls
        // the phone listener.
        this.binding.etPhone.setText(phone)
    }

    /** The phone and code typed, as the forms read them. */
    val inputPhone: String?
        @JvmName("inputPhoneValue") get() = getInputPhone()
    val inputCode: Int?
        @JvmName("inputCodeValue") get() = getInputCode()

    /** Whether an 11-digit phone and (while it is asked) a code are typed, as the change page reads them. */
    val isHavePhone: Boolean
        @JvmName("isHavePhoneValue") get() = isHavePhone()
    val isHaveCode: Boolean
        @JvmName("isHaveCodeValue") get() = isHaveCode()

    /**
     * Trims before checking, so whitespace-only input gives null and " 123 " gives "123".
     */
    fun getInputPhone(): String? {
        val phone = this.binding.etPhone.text.toString().trim()
        if (phone.isEmpty()) {
            return null
        }
        return phone
    }

    /**
     * Empty text after trimming gives null; any other text is parsed with toInt.
     */
    fun getInputCode(): Int? {
        val code = this.binding.etPhoneCode.text.toString().trim()
        if (code.isNotEmpty()) {
            return code.toInt()
        }
        return null
    }

    fun isHavePhone(): Boolean {
        val phone = getInputPhone() ?: return false
        // Checks only the length of the trimmed text, so any 11 characters pass.
        return phone.length == 11
    }

    fun isHaveCode(): Boolean {
        // Reads the field directly instead of calling getInputCode, so no parsing happens here.
        val code = this.binding.etPhoneCode.text.toString().trim()
        return code.isNotEmpty()
    }

    fun phoneCodeIsGone(): Boolean {
        // Both views must match; if their visibilities ever differ, this and phoneCodeIsVisible
        // both return false.
        return (this.binding.tvCaptchaTitle.visibility == GONE && this.binding.llCaptchaInput.visibility == GONE)
    }

    fun phoneCodeIsVisible(): Boolean {
        return (this.binding.tvCaptchaTitle.visibility == VISIBLE && this.binding.llCaptchaInput.visibility == VISIBLE)
    }

    init {
        binding = WorkLayoutPhoneInputViewBinding.inflate(LayoutInflater.from(context), this)
        userPhone = ""
        orientation = VERTICAL
        if (context is Activity) {
            activity = context
        }
        // orEmpty turns a null account phone into an empty string, so userPhone is never null.
        userPhone = UserManager.getUserPhone().orEmpty()
        binding.tvGetCode.setOnClickListener {
            Tracker.onClick(it)
            // Taps that come too quickly are ignored before any validation runs.
            if (AvoidFastDoubleClickUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            val phone = getInputPhone()
            if (phone.isNullOrEmpty()) {
                JgjCommonToast.instance().showShortToast(context, "请输入手机号码", -2)
                return@setOnClickListener
            }
            if (getInputPhone()?.length != 11) {
                JgjCommonToast.instance().showShortToast(context, "请输入正确的手机号码", -2)
                return@setOnClickListener
            }
            // The button stays unclickable while the request is pending. Only a failed response or
            // an error makes it clickable again; on success the view is handed to
            // RegisterTimerTextView.
            binding.tvGetCode.isClickable = false
            val mobile = getInputPhone()
            if (mobile != null) {
                // Cancels any earlier request still pending, so two responses cannot both act on
                // the button.
                disposable?.dispose()
                // Results are observed on the main thread because both callbacks change views and
                // show toasts.
                disposable = CommonRepository.getPhoneCode(mobile, 7)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
                    .subscribe({ t ->
                        if (t!!.code == RespRoot.CODE_SUCCESS) {
                            // Started with 60000, 1000, the button and a label string to drive the
                            // button after a successful request.
                            RegisterTimerTextView(
                                60000,
                                1000,
                                binding.tvGetCode,
                                resources,
                                "获取验证码"
                            ).start()
                        } else {
                            binding.tvGetCode.isClickable = true
                            JgjCommonToast.instance().showShortToast(context, t.msg, -2)
                        }
                    }, {
                        // The error path re-enables the button without showing a message.
                        binding.tvGetCode.isClickable = true
                    })
            }
        }
        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                // Compares the raw text without trimming, unlike getInputPhone, so surrounding
                // spaces make the code row appear.
                if (text == userPhone) {
                    binding.tvCaptchaTitle.visibility = GONE
                    binding.llCaptchaInput.visibility = GONE
                } else {
                    binding.tvCaptchaTitle.visibility = VISIBLE
                    binding.llCaptchaInput.visibility = VISIBLE
                }
                phoneInputListener?.invoke(text)
            }
        })
        binding.etPhoneCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                codeInputListener?.invoke(text)
            }
        })
        // Sizes are scaled through DisplayUtils and applied in pixels, so setTextSize does no
        // scaling of its own.
        binding.tvPhoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getScaledTextSize(context, 15f))
        binding.etPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getScaledTextSize(context, 18f))
        binding.tvCaptchaTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getScaledTextSize(context, 15f))
        binding.etPhoneCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getScaledTextSize(context, 18f))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels a pending code request so its callback does not touch this view after it has
        // left the window.
        disposable?.dispose()
    }
}
