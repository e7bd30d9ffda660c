/*
 * A phone number field with a verification code row and a get-code button. The code row is hidden
 * when the entered phone equals the logged-in user's phone, and shown for any other number. Both
 * the phone watcher and showInputPhone apply this rule. The get-code button checks for an
 * 11-character phone and disables itself. It then requests a code through CommonRepository. On
 * success it starts a countdown on the button; on failure it re-enables the button. The pending
 * request is kept in disposable and is disposed before a new request and when the view detaches.
 */
package com.torlanex.workimpl.ui.publishrecruit.widget

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.tools.AvoidFastDoubleClickUtil
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.widget.RegisterTimerTextView
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkLayoutPhoneInputViewABinding
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 手机号输入组件
 */
class PhoneInputViewA : RelativeLayout {
    private var disposable: Disposable? = null
    internal lateinit var binding: WorkLayoutPhoneInputViewABinding
    private var activity: Activity? = null
    /**
     * Read once in initView, so a phone number that changes later is not picked up by this view.
     */
    private var userPhone = ""
    private var phoneInputListener: ((phone: String) -> Unit)? = null
    private var codeInputListener: ((code: String) -> Unit)? = null
    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        binding =
            WorkLayoutPhoneInputViewABinding.inflate(LayoutInflater.from(context), this, true)
        // activity stays null when the context is not itself an Activity, and that null is what
        // the loading processor then receives.
        if (context is Activity) {
            activity = context as Activity
        }
        userPhone = UserManager.getUserPhone().orEmpty()
        binding.tvGetCode.setOnClickListener {
            Tracker.onClick(it)
            if (AvoidFastDoubleClickUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            if (getInputPhone().isNullOrEmpty()) {
                JgjCommonToast.instance().showShortToast(context, "请输入手机号码", -2)
                return@setOnClickListener
            }
            // Only the length is checked, after trimming. For example, a 10-character entry shows
            // the "correct number" toast, while any 11 characters pass.
            if (getInputPhone()?.length != 11) {
                JgjCommonToast.instance().showShortToast(context, "请输入正确的手机号码", -2)
                return@setOnClickListener
            }
            // The button is disabled before the request so that taps during the request are
            // ignored. Both failure paths below turn it back on.
            binding.tvGetCode.isClickable = false
            getInputPhone()?.run {
                // Disposing the previous request means only the latest response can update the
                // button.
                disposable?.dispose()
                disposable = CommonRepository.getPhoneCode(this, 7)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
                    .subscribe({
                        // On a non-success code the server's msg is shown and the button becomes
                        // tappable again.
                        if (it.code == RespRoot.CODE_SUCCESS) {
                            // 60 秒倒计时，每秒刷新一次
                            RegisterTimerTextView(
                                60000L,
                                1000L,
                                binding.tvGetCode,
                                resources,
                                "获取验证码"
                            ).start()
                        } else {
                            binding.tvGetCode.isClickable = true
                            JgjCommonToast.instance().showShortToast(context, it.msg, -2)
                        }
                    }, {
                        // A stream error re-enables the button without showing any message.
                        binding.tvGetCode.isClickable = true
                    })
            }
        }
        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
               // This uses the untrimmed text, unlike getInputPhone. So the phone number with a
               // trailing space does not equal userPhone, and the code row is shown.
               val phone = s?.toString() ?: ""
                if (phone == userPhone){
                    binding.llPhoneCode.visibility = GONE
                }
                else{
                    binding.llPhoneCode.visibility = VISIBLE
                }
                // This fires on every edit, including the setText done in showInputPhone.
                phoneInputListener?.invoke(phone)
            }
        })
        binding.etPhoneCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString() ?: ""
                codeInputListener?.invoke(code)
            }
        })
    }

    fun setEditPhoneTextChangedListener(listener: (phone: String) -> Unit){
        phoneInputListener = listener
    }

    fun setEditCodeTextChangedListener(listener: (code: String) -> Unit){
        codeInputListener = listener
    }

    fun showInputPhone(phone: String){
        // Visibility is set before setText, and the phone watcher then applies the same rule
        // again.
        if (phone == userPhone){
            binding.llPhoneCode.visibility = GONE
        }
        else{
            binding.llPhoneCode.visibility = VISIBLE
        }

        binding.etPhone.setText(phone)
    }

    fun getInputPhone(): String? {
        val phone = binding.etPhone.text.toString().trim()
        // Whitespace-only input counts as empty and gives null.
        return if (phone.isEmpty()){
            null
        } else {
            phone
        }
    }

    fun getInputCode(): Int? {
        val code = binding.etPhoneCode.text.toString().trim()
        return if (code.isNotEmpty()){
            // toInt() throws NumberFormatException for text that is not a decimal Int, such as a
            // code containing letters. Leading zeros are lost, so "0123" gives 123.
            code.toInt()
        } else {
            null
        }

    }

    /**是否输入手机号码*/
    fun isHavePhone(): Boolean{
        val phone = getInputPhone()
        // This uses the same 11-character rule as the get-code click.
        return !phone.isNullOrEmpty() && phone.length == 11
    }
    /**是否输入验证码*/
    fun isHaveCode(): Boolean{
        val code = binding.etPhoneCode.text.toString().trim()
        return code.isNotEmpty()
    }

    fun phoneCodeIsGone(): Boolean{
        // Within this class llPhoneCode is only ever set to GONE or VISIBLE.
        return binding.llPhoneCode.visibility == GONE
    }

    fun phoneCodeIsVisible(): Boolean{
        return binding.llPhoneCode.visibility == VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing here stops a pending code request from updating the button after the view has
        // detached.
        disposable?.dispose()
    }
}
