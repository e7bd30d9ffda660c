/*
 * Shows a bottom-sheet evaluation form for a contact: the user marks the offer as accepted or
 * declined, which fills a flow layout with single-choice tags from the star-grouped configuration,
 * then may type or dictate a description and submit. Builder setters write the configuration,
 * points and tracking page onto the dialog, and `applyUiAttrs` splits the configuration into two
 * word lists before wiring the listeners. Tag clicks, outcome switches and text changes share the
 * selection state (`intentionStatus`, `evaluateSelectId`, `isWriteTag`, `mLastTagView`) and then
 * recompute whether submit is enabled. Submit goes to the base default click listener unless a
 * writable tag has no text. Closing takes two taps, and showing the dialog reports an exposure
 * event.
 */
package com.jz.common.contact.dialog

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.util.Supplier
import androidx.fragment.app.FragmentActivity

import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.R
import com.jz.common.bean.VoiceRecognizerResultBean
import com.jz.common.contact.bean.EvaluationConfigStarsBean
import com.jz.common.contact.bean.EvaluationConfigWorksBean
import com.jz.common.databinding.CommonDialogContactedEvaluationBinding
import com.jz.common.databinding.CommonItemEvaluationTagBinding
import com.jz.common.databinding.CommonItemEvaluationWriteBinding
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.textview.setTextBoldDefault

/**
 * @desc 已沟通状态评价弹窗
 */
class ContactedEvaluationDialog(private val context: Context, private val pid: Long) : BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent) {

    /**
     * Written only by `Builder.setPointsCount`.
     */
    private var mPointsCount = 0//积分
    /**
     * Read once by `initView`. When it is null, both tag lists stay empty.
     */
    private var mConfigList: List<EvaluationConfigStarsBean>? = null
    /**
     * Tags offered after "accepted" (`intentionStatus` 1) and "declined" (3). Both lists are
     * filled from hash sets, so beans that are equal collapse into one and the order follows set
     * iteration, not the configuration.
     */
    private val mOkWords = ArrayList<EvaluationConfigWorksBean>()
    private val mFailWords = ArrayList<EvaluationConfigWorksBean>()
    private val mViewBinding = CommonDialogContactedEvaluationBinding.inflate(LayoutInflater.from(context))

    val viewBinding: CommonDialogContactedEvaluationBinding
        get() = mViewBinding
    /**
     * Stays -1 until an outcome is tapped, then becomes 1 for accepted or 3 for declined.
     */
    var intentionStatus = -1 //意向结果
        private set

    //选择的tag id
    var evaluateSelectId = -1
        private set
    /**
     * Counts close taps: at 0 a tap only shows a toast and sets it to 1, and the next tap
     * dismisses the dialog.
     */
    private var mClickCloseCount = 0
    private var voiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null
    /**
     * Cursor range of the last dictated insertion, written by the voice result callback.
     */
    private var lastIndexStart = 0
    private var lastIndexEnd = 0
    /**
     * Tag view that is currently selected, or null. Used to deselect it when another tag is
     * tapped.
     */
    private var mLastTagView: View? = null
    private var isWriteTag = false  //是否可编辑内容
    val contentStr: String
        get() = viewBinding.editText.text?.trim().toString()

    /** 埋点页面 */
    private var markPage: String = MarkCompatUtil.getMarKatPage()


    init {
        setContentView(viewBinding.root)
    }

    /**
     * `initView` runs before `actionView`, so the word lists exist before any outcome click builds
     * tags. `mConfigList` must already be set by the builder when this runs.
     */
    override fun applyUiAttrs() {
        super.applyUiAttrs()
        initView()
        actionView()
    }

    private fun initView() {
        setTextBoldDefault(viewBinding.tvShowContent)
        viewBinding.llFenTips.visibility = View.GONE
        // Example: stars 2 with [A], 3 with [B] and 5 with [C] give failed {A,B} and ok {B,C}. Any
        // other star value is ignored.
        if (mConfigList != null) {
            val okWords = HashSet<EvaluationConfigWorksBean>()
            val failedWords = HashSet<EvaluationConfigWorksBean>()
            for (bean in mConfigList!!) {
                when (bean.stars) {
                    1, 2 -> //意向差
                        failedWords.addAll(bean.words)
                    3 ->     //其它情况：还是都显示
                    {
                        failedWords.addAll(bean.words)
                        okWords.addAll(bean.words)
                    }
                    4, 5 -> {
                        okWords.addAll(bean.words)
                    }
                }
            }
            mOkWords.addAll(okWords)
            mFailWords.addAll(failedWords)
        }
    }

    /**
     * Clears the layout and adds one view per bean. Id -1 uses the write-item layout and any other
     * id uses the plain tag layout. The view's tag holds the bean id, which the click handler
     * reads back.
     */
    private fun setTagFlowViews(mList: ArrayList<EvaluationConfigWorksBean>) {
        viewBinding.tagFlowLayout.removeAllViews()
        mList.forEach {
            var view: TextView
            if (it.id == -1) {
                val binding = CommonItemEvaluationWriteBinding.inflate(LayoutInflater.from(context), viewBinding.tagFlowLayout, false)
                view = binding.root
            } else {
                val binding = CommonItemEvaluationTagBinding.inflate(LayoutInflater.from(context), viewBinding.tagFlowLayout, false)
                view = binding.root
            }
            view.text = it.name
            view.tag = it.id
            // The tap toggles this view first, then clears the previous selection if it was a
            // different tag, so at most one tag stays selected.
            view.setOnClickListener { v ->
                v.isSelected = !v.isSelected
                val mId = v.tag!! as Int
                // Tags are single-choice.
                if (mLastTagView != null && (mLastTagView!!.tag as Int) != mId) {
                    if (mLastTagView != null && mLastTagView!!.isSelected) {
                        mLastTagView?.isSelected = false
                    }
                }
                // A tap that deselects the current tag leaves no remembered selection.
                mLastTagView = if (v.isSelected) {
                    v
                } else {
                    null
                }
                // The bean is looked up by id only when the view ended selected. A deselect passes
                // null, which resets the description area.
                var bean: EvaluationConfigWorksBean? = null
                if (v.isSelected) {
                    for (b in mList) {
                        if (b.id == v.tag && v.isSelected) {
                            bean = b
                            break
                        }
                    }
                }
                setViewTips(bean)
                setCommitViewStatus()
            }
            viewBinding.tagFlowLayout.addItemEnd(view)
        }
    }

    /*** 设置选择tag */
    private fun setViewTips(messageBean: EvaluationConfigWorksBean?) {
        // Null means nothing is selected: clear the selection and hide the description widgets.
        if (messageBean == null) {
            resetView()
            return
        }
        evaluateSelectId = messageBean.id
        // Only `content_switch` 1 shows the edit box and the voice button. This flag also makes
        // submit require text.
        isWriteTag = messageBean.content_switch == 1
        viewBinding.llEdit.visibility = if (isWriteTag) View.VISIBLE else View.GONE
        viewBinding.tvRecord.visibility = if (isWriteTag) View.VISIBLE else View.GONE
        // Hides the keyboard so it does not stay open over a hidden edit box.
        if (viewBinding.llEdit.visibility != View.VISIBLE) KeyboardUtils.hideKeyboard(viewBinding.editText)
        viewBinding.tvShowContent.visibility = if (messageBean.message.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The text is set in quotes even when the message is empty and the view is hidden.
        viewBinding.tvShowContent.text = "“${messageBean.message}”"
    }
    /**
     * Clears the tag selection and hides the description widgets but leaves the typed text in
     * place.
     */
    private fun resetView() {
        evaluateSelectId = -1
        isWriteTag = false
        viewBinding.llEdit.visibility = View.GONE
        viewBinding.tvRecord.visibility = View.GONE
        viewBinding.tvShowContent.visibility = View.GONE
        viewBinding.tvShowContent.text = ""
        KeyboardUtils.hideKeyboard(viewBinding.editText)
    }

    /**
     * Submit is enabled by a selected tag or by non-blank text. Example: no tag and "  " gives
     * disabled and grey, while no tag and "ok" gives enabled and the theme primary color.
     */
    private fun setCommitViewStatus() {
        val isEnable = evaluateSelectId != -1 || !viewBinding.editText.text?.trim().isNullOrEmpty()
        viewBinding.tvCommit.isEnabled = isEnable
        // The edit icon shows only while the trimmed text is non-empty.
        viewBinding.ivEdit.visibility = if (viewBinding.editText.text?.trim().isNullOrEmpty()) View.GONE else View.VISIBLE
        if (isEnable)
            viewBinding.tvCommit.setTextColor(ThemeUtils.getThemeColor(context, R.attr.colorPrimary))
        else
            viewBinding.tvCommit.setTextColor(ContextCompat.getColor(context, R.color.common_color_999999))
    }

    private fun actionView() {
        setKeyboardVisibilityEventListener()
        setTextBoldDefault(viewBinding.tvShowContent)
        // The first tap only nudges the user with a toast. The second tap logs the close, resets
        // the counter and dismisses.
        viewBinding.ivClose.setOnClickListener {
            if (mClickCloseCount == 0) {
                mClickCloseCount = 1
                JgjCommonToast.instance().showShortToast(context, "反馈一下吧，您的意见很重要!", 0)
                return@setOnClickListener
            }
            // On the detail page the event uses intention 8 and the realtime call with pid
            // narrowed to Int. Any other page uses intention 1 and the regular call.
            val intention = if (markPage == "/recruit/info/detail") 8 else 1
            if (intention == 8){
                AppMarKEventUtil.initialize().clickButtonRealtime(markPage, "关闭", "popup", intention, pid.toInt(), 0)
            } else {
                AppMarKEventUtil.initialize().clickButton(markPage, pid, "关闭", intention, "popup")
            }
            mClickCloseCount = 0
            dismissPopup()
        }
        viewBinding.llOfferAccepted.setOnClickListener {
            // Tapping the outcome that is already chosen does nothing. Switching clears the tag
            // selection and rebuilds the tags from the accepted list.
            if (intentionStatus != 1) {
                intentionStatus = 1
                viewBinding.ivOfferAcceptedIcon.setImageResource(R.drawable.common_ic_offer_accepted_checked)
                viewBinding.ivOfferDeclinedIcon.setImageResource(R.drawable.common_ic_offer_declined_unchecked)
                resetView()
                setTagFlowViews(mOkWords)
                setCommitViewStatus()
            }
        }
        viewBinding.llOfferDeclined.setOnClickListener {
            // Same as accepted, but uses the declined icons and the failed word list.
            if (intentionStatus != 3) {
                intentionStatus = 3
                viewBinding.ivOfferAcceptedIcon.setImageResource(R.drawable.common_ic_offer_accepted_unchecked)
                viewBinding.ivOfferDeclinedIcon.setImageResource(R.drawable.common_ic_offer_declined_checked)
                resetView()
                setTagFlowViews(mFailWords)
                setCommitViewStatus()
            }

        }
        // Every edit recomputes the submit state and the edit icon.
        viewBinding.editText.addTextChangedListener (object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setCommitViewStatus()
            }
            override fun beforeTextChanged(charSequence: CharSequence?,start: Int,count: Int,after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?,start: Int,before: Int,count: Int) {}
        })
        viewBinding.tvRecord.setOnClickListener { setVoiceAction() }
        viewBinding.tvCommit.setOnClickListener { performSubmitEvaluation(it) }
    }

    /*** 有键盘弹起时候 */
    private fun setKeyboardVisibilityEventListener() {
        // Registered only when the context is a `FragmentActivity`. The callback always returns
        // false.
        if (context is FragmentActivity) {
            KeyboardUtils.setVisibilityEventListener(context as Activity) { isOpen, _ ->
                if (isOpen) {
                    viewBinding.viewRecordLayout.visibility = View.VISIBLE
                    // Shows the record bar and scrolls the sheet to the bottom 200 ms later.
                    viewBinding.scView.postDelayed({ viewBinding.scView.fullScroll(View.FOCUS_DOWN) }, 200)
                } else { //有语音评价监听
                    // A keyboard close caused by the voice dialog keeps the record bar visible
                    // instead of hiding it.
                    if (voiceRecognizerDialogHelper != null && voiceRecognizerDialogHelper!!.voiceRecognizerDialog != null && voiceRecognizerDialogHelper!!.voiceRecognizerDialog!!.isShowing) {
                        viewBinding.viewRecordLayout.visibility = View.VISIBLE
                        viewBinding.scView.postDelayed({ viewBinding.scView.fullScroll(View.FOCUS_DOWN) }, 200)
                        return@setVisibilityEventListener false
                    }
                    viewBinding.viewRecordLayout.visibility = View.GONE
                }
                false
            }
        }
    }

    private fun performSubmitEvaluation(clickView: View) {
        // Blocks only when a writable tag is selected and the trimmed text is empty. Otherwise the
        // base class's default click listener handles the click.
        if (isWriteTag && contentStr.isEmpty()) {
            JgjCommonToast.instance().showShortToast(context, "写评价具体描述一下吧，我们将核实信息~", -2)
        } else {
            dispatchViewClickingToDefaultListener(clickView)
        }
    }

    /*** 语音输入 */
    private fun setVoiceAction() {
        // Hides the keyboard before dictation. The helper is created once and only for a
        // `FragmentActivity` context, so with any other context this method does nothing else.
        KeyboardUtils.hideKeyboard(viewBinding.editText)
        if (voiceRecognizerDialogHelper == null && context is FragmentActivity) {
            voiceRecognizerDialogHelper = VoiceRecognizerDialogHelper(context as FragmentActivity)
        }
        if (voiceRecognizerDialogHelper != null) {
            voiceRecognizerDialogHelper!!.showVoiceRecognizerDialog("", 0, 0, 0, false, null, true,
                    false, { viewBinding.viewRecordLayout.visibility = View.GONE }) { result: VoiceRecognizerResultBean ->
                if (voiceRecognizerDialogHelper != null) voiceRecognizerDialogHelper!!.dismissVoiceRecognizerDialog()
                // Text of 100 or more characters rejects the dictated result with a toast.
                // Otherwise the result is inserted at the cursor if the field has focus, or at the
                // end.
                if (viewBinding.editText.text.toString().length >= 100) {
                    JgjCommonToast.instance().showShortToast(context, "最多可输入" + 100 + "个字", -2)
                } else {
                    val oneDesc: String = result.originContent ?: ""
                    val str = viewBinding.editText.text.toString()
                    val indexStart = if (viewBinding.editText.hasFocus()) viewBinding.editText.selectionStart else viewBinding.editText.text?.length
                            ?: 0
                    val editable = viewBinding.editText.text
                    // Only the cursor offset is capped, and the whole dictated string is inserted.
                    // Example: 90 existing characters and 20 dictated at the end give `indexEnd`
                    // 10, so the cursor is placed at 100.
                    val indexEnd = Math.min(100 - str.length, oneDesc.length)
                    editable?.insert(indexStart, oneDesc)
                    lastIndexStart = indexStart
                    lastIndexEnd = lastIndexStart + indexEnd
                    viewBinding.editText.setSelection(lastIndexEnd)
                }
            }
            // Keeps the record bar visible while the voice dialog is open. The first lambda passed
            // above hides it again.
            viewBinding.viewRecordLayout.visibility = View.VISIBLE
            viewBinding.scView.postDelayed({ viewBinding.scView.fullScroll(View.FOCUS_DOWN) }, 200)
        }
    }

    /**
     * Logs the exposure event with pid narrowed to Int before the dialog appears.
     */
    override fun show() {
        AppMarKEventUtil.initialize().showEvaluateInfoModal(markPage, pid.toInt())
        super.show()
    }

    /**
     * Each setter writes onto `mDialog` only when it is a `ContactedEvaluationDialog` and returns
     * the builder for chaining.
     */
    class Builder<T : ContactedEvaluationDialog>(supplier: Supplier<T>) : BottomSheetDialogTagged.Builder<T>(supplier) {

        fun setPointsCount(text: Int): Builder<T> {
            if (mDialog is ContactedEvaluationDialog) {
                (mDialog as ContactedEvaluationDialog?)!!.mPointsCount = text
            }
            return this
        }

        /**
         * Must be called before `applyUiAttrs` runs, since that is the only point where the list
         * is split into tags.
         */
        fun setConfigList(configList: List<EvaluationConfigStarsBean>?): Builder<T> {
            if (mDialog is ContactedEvaluationDialog) {
                (mDialog as ContactedEvaluationDialog?)!!.mConfigList = configList
            }
            return this
        }

        /** 埋点页面 */
        fun setMarkPage(markPage: String?): Builder<T> {
            // A null or empty page falls back to the same default used by the field's initializer.
            if (mDialog is ContactedEvaluationDialog) {
                (mDialog as ContactedEvaluationDialog?)!!.markPage = if (markPage.isNullOrEmpty()) MarkCompatUtil.getMarKatPage() else markPage
            }
            return this
        }
    }
}
