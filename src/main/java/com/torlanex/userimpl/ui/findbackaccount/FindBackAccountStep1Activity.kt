/*
 * First step of account recovery. It shows the phone number passed in and asks whether that number
 * was real-name certified, with two answer rows. A module-level step value records the choice, and
 * the bottom button reads it. Choosing "certified" reveals an ID-number field that must pass
 * validation before Step 2 opens; choosing "uncertified" opens Step 2 directly. Independently of
 * the UI, any QuestionResult posted on RxBus closes this screen.
 */
package com.torlanex.userimpl.ui.findbackaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.torlanex.userimpl.bean.QuestionResult
import com.jz.common.compat.util.RxBus
import com.jz.scaffold.getThemeColor
import com.jz.scaffold.visible
import com.jz.scaffold.extension.getCompactColor
import com.jz.scaffold.extension.isIdentificationNumber
import com.jz.scaffold.extension.showLongToast
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.keel.ui.viewBindings
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserActivityFindBackAccountStep1Binding

class FindBackAccountStep1Activity : BasicUiActivity() {
    private val mViewBinding by viewBindings<UserActivityFindBackAccountStep1Binding>()

    /**
     * A missing "telephone" extra becomes an empty string, so the header never receives null.
     */
    val phone: String by lazy { intent.getStringExtra("telephone") ?: "" }

    /**
     * 0 means no answer chosen, 1 means certified and 2 means uncertified; the bottom button's
     * click handler branches on this value.
     */
    private var step = 0

    companion object {
        @JvmStatic
        fun start(context: Context, telephone: String) {
            context.startActivity(Intent(context, FindBackAccountStep1Activity::class.java).putExtra("telephone", telephone))
        }
    }

    /**
     * Runs at construction, before onCreate, so the subscription is registered before any later
     * step can post a QuestionResult.
     */
    init {
        // Close this step once a verification result is posted
        add(RxBus.getDefault().toFlowable(QuestionResult::class.java).subscribe {
            finish()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mViewBinding.viewTitleBar.setOnNavbarLeftClickListener {
            finish()
        }

        mViewBinding.head.telephoneText.text = phone
        mViewBinding.head.tvQuestion.text = "1.原手机号码是否实名认证"
        mViewBinding.viewCertified.tvContent.text = "已实名认证"
        mViewBinding.viewUncertified.tvContent.text = "未实名认证"
        mViewBinding.viewCertified.llItem.setBackgroundColor(getCompactColor(R.color.scaffold_transparent))

        // Selecting this row also resets the other row's icon and text colour, so only one answer
        // looks selected at a time.
        mViewBinding.llCertified.setOnClickListener { v ->
            step = 1
            v.isSelected = true
            mViewBinding.viewCertified.ivStatus.setImageResource(R.drawable.user_icon_question_selected)
            mViewBinding.viewCertified.tvContent.setTextColor(getThemeColor(R.attr.colorPrimary))
            mViewBinding.etNumber.visible(true)
            mViewBinding.viewUncertified.llItem.setSelected(false)
            mViewBinding.viewUncertified.ivStatus.setImageResource(R.drawable.user_icon_question_normal)
            mViewBinding.viewUncertified.tvContent.setTextColor(getThemeColor(R.attr.scaffold_theme_dark_2_color))
            // The button starts disabled (see below) and is only enabled once an answer has been
            // picked.
            mViewBinding.bottom.btnBottom.isEnabled = true
        }
        mViewBinding.viewUncertified.llItem.setOnClickListener { v ->
            step = 2
            v.isSelected = true
            mViewBinding.viewUncertified.ivStatus.setImageResource(R.drawable.user_icon_question_selected)
            mViewBinding.viewUncertified.tvContent.setTextColor(getThemeColor(R.attr.colorPrimary))
            mViewBinding.llCertified.setSelected(false)
            mViewBinding.viewCertified.ivStatus.setImageResource(R.drawable.user_icon_question_normal)
            mViewBinding.viewCertified.tvContent.setTextColor(getThemeColor(R.attr.scaffold_theme_dark_2_color))

            // The ID field is hidden for this answer because the step-2 branch never reads it.
            mViewBinding.etNumber.visible(false)

            mViewBinding.bottom.btnBottom.isEnabled = true
        }
        mViewBinding.bottom.btnBottom.run {
            text = "下一步"
            isEnabled = false
            setOnClickListener {
                // For example, choosing "certified" and typing a valid ID sets step to 1, which
                // forwards the trimmed ID. Choosing "uncertified" sets step to 2, which forwards
                // only the incoming intent.
                when (step) {
                    0 -> {
                        showLongToast("请选择答案", -2)
                    }
                    1 -> {
                        // Trimmed first, so input made only of spaces is caught by the empty check
                        // below.
                        val idCard = mViewBinding.etNumber.text.toString().trim()

                        if (idCard.isEmpty()) {
                            showLongToast("请输入身份证号码！", -2)
                        } else if (!idCard.isIdentificationNumber()) {
                            showLongToast("请输入正确的身份证号码！", -2)
                        } else
                            FindBackAccountStep2Activity.start(context, this@FindBackAccountStep1Activity.intent,idCard)
                    }
                    2 -> {
                        // Passes this activity's own intent along, so Step 2 receives the same
                        // extras, including "telephone".
                        FindBackAccountStep2Activity.start(context, this@FindBackAccountStep1Activity.intent)
                    }
                }
            }
        }
    }
}
