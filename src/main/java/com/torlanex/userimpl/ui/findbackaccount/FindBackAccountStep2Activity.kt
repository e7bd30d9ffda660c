/*
 * Loads the account-recovery question set for the number from step 1 through the view model and
 * draws one tappable row per option. Only one row can be picked at a time, and the next button
 * stays disabled until a row is picked. The pick, the set's token and the phone go on to step 4.
 * Each new set clears the rows and the pick. An RxBus QuestionResult event closes the page.
 */
package com.torlanex.userimpl.ui.findbackaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import com.jz.common.compat.util.RxBus
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.keel.ui.viewBindings
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserActivityFindBackAccountStep2Binding
import com.jz.userimpl.databinding.UserIncludeFindBackOptionBinding
import com.torlanex.userimpl.bean.QuestionBean
import com.torlanex.userimpl.bean.QuestionResult

/**
 * 找回账号第二步: asks which of the shown people the account has been in touch with. The
 * questions are asked for the old number (and the ID number when step 1 said it is real-name
 * certified: type 1, else type 2); "换一批" asks for other choices of the same set. The picked
 * person goes on to the step that asks for that person's number.
 */
class FindBackAccountStep2Activity : BasicUiActivity() {

    private val mViewBinding by viewBindings<UserActivityFindBackAccountStep2Binding>()
    private val mViewModel by viewModels<FindBackAccountViewModel>()

    /**
     * The number from step 1; a missing extra becomes an empty string, which is still sent to the
     * question request.
     */
    private val phone: String by lazy { intent.getStringExtra("telephone") ?: "" }
    /**
     * Null or empty picks question type "2" in onCreate; any other value picks "1" and is sent
     * along.
     */
    private val idCard: String? by lazy { intent.getStringExtra("idcard") }
    /**
     * The chosen option, cleared for every new set so that a choice from an earlier set is never
     * sent.
     */
    private var picked: QuestionBean? = null

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, from: Intent, idCard: String? = null) {
            // Only the phone is copied from the step-1 intent; the ID number defaults to null,
            // which leads to type 2 questions.
            context.startActivity(Intent(context, FindBackAccountStep2Activity::class.java)
                .putExtra("telephone", from.getStringExtra("telephone"))
                .putExtra("idcard", idCard))
        }
    }

    init {
        // Closes with the other find-back steps once the phone number was changed.
        add(RxBus.getDefault().toFlowable(QuestionResult::class.java).subscribe {
            finish()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        subscribeUI(mViewModel)
        mViewBinding.head.telephoneText.text = phone
        mViewBinding.head.tvQuestion.text = "2.请选择您最近联系过的人"
        mViewBinding.tvRefresh.setOnClickListener {
            mViewModel.refreshFindAccountQuestion()
        }
        mViewBinding.bottom.btnBottom.run {
            text = "下一步"
            // Stays disabled until an option is tapped; showOptions disables it again for each new
            // set.
            isEnabled = false
            setOnClickListener {
                val option = picked
                val token = mViewModel.questions.value?.token
                // The token comes from the latest question set; without a pick or a token the user
                // stays here with a toast instead of going to step 4.
                if (option == null || token.isNullOrEmpty()) {
                    showShortToast("请选择答案", -2)
                    return@setOnClickListener
                }
                FindBackAccountStep4Activity.start(context, phone, token, option)
            }
        }
        // A null value or a null list is drawn as an empty list, which shows the empty state.
        mViewModel.questions.observe(this) { showOptions(it?.list.orEmpty()) }
        mViewModel.getFindAccountQuestion(phone, idCard, if (idCard.isNullOrEmpty()) "2" else "1")
    }

    private fun showOptions(options: List<QuestionBean>) {
        // Resets the pick, the button and the old rows before drawing, so a new set starts with
        // nothing chosen.
        picked = null
        mViewBinding.bottom.btnBottom.isEnabled = false
        mViewBinding.llOptions.removeAllViews()
        val views = options.map { option ->
            UserIncludeFindBackOptionBinding.inflate(LayoutInflater.from(this), mViewBinding.llOptions, true).also {
                it.tvContent.text = option.options
                it.ivStatus.setImageResource(R.drawable.user_icon_question_normal)
            }
        }
        views.forEachIndexed { index, item ->
            item.llItem.setOnClickListener {
                // The index matches because the rows were mapped from options in the same order.
                picked = options[index]
                // Single choice: every row is restyled and only the tapped one, compared by
                // identity, is selected. Tapping the second of three rows selects it and resets
                // the first and third.
                views.forEach { other ->
                    val selected = other === item
                    other.llItem.isSelected = selected
                    other.ivStatus.setImageResource(
                        if (selected) R.drawable.user_icon_question_selected else R.drawable.user_icon_question_normal
                    )
                }
                mViewBinding.bottom.btnBottom.isEnabled = true
            }
        }
        // Shown only when the set has no options.
        mViewBinding.tvEmpty.visibility = if (options.isEmpty()) View.VISIBLE else View.GONE
    }
}
