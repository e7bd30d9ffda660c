/*
 * Screen where the user either adds or edits a common reply phrase or a greeting, depending on a
 * boolean intent extra. The companion helpers put that flag and, when given, the existing bean
 * into the intent. onCreate reads them before building the view, because the title, the original
 * text, the hint and the length limit all depend on them. Text changes drive the counter, the
 * clear button and the save button state. Saving validates the text and then calls the view model;
 * the success observers close the screen, and a greeting save also returns the new text as a
 * result. Back and the navbar's left button both go through checkSaved, which may show a
 * discard-or-save dialog.
 */
package com.torlanex.messageimpl.ui.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.torlanex.messageimpl.bean.MessageGreetingBean
import com.torlanex.messageimpl.bean.MessageShortcutBean
import com.torlanex.messageimpl.uitls.MessageCommonPhrasesUtils
import com.torlanex.messageimpl.viewmodel.EditMessageTermViewModel
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageActivityEditMessageTermBinding
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import java.util.regex.Pattern

/**
 * 编辑常用语或者打招呼语
 */
@Route(path = "/message_impl/ui/edit_message_term")
class EditMessageTermActivity : BasicActivity<EditMessageTermViewModel>() {
    /**
     * Keys shared by the launch helpers and initIntentData; GREETING_CONTENT is the result extra a
     * caller reads after a greeting has been saved.
     */
    companion object {
        const val MESSAGE_TERM: String = "message_term"
        const val IS_GREETING: String = "is_greeting"
        /**
         * 编辑后打招呼语内容
         */
        const val GREETING_CONTENT: String = "greeting_content"

        /**
         * 启动编辑常用语
         */
        fun startEditCommonPhrase(
            context: Context,
            messageShortcutBean: MessageShortcutBean? = null
        ) {

            val intent = Intent(context, EditMessageTermActivity::class.java)
            // False selects common-phrase mode; with no bean the screen opens empty, so the title
            // reads as adding.
            intent.putExtra(IS_GREETING, false)
            messageShortcutBean?.let {
                intent.putExtra(MESSAGE_TERM, it)
            }
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the
            // assignment replaces any flags already on the intent.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        /**
         * 启动编辑打招呼語
         */
        fun startEditMessageGreeting(
            context: Context,
            messageGreetingBean: MessageGreetingBean? = null
        ) {

            // Both helpers use startActivity, so the RESULT_OK set after a greeting save reaches a
            // caller only if it launched this screen for a result itself.
            val intent = Intent(context, EditMessageTermActivity::class.java)
            intent.putExtra(IS_GREETING, true)
            messageGreetingBean?.let {
                intent.putExtra(MESSAGE_TERM, it)
            }
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * 常用语bean
     */
    private var mMessageShortcutBean: MessageShortcutBean? = null

    /**
     * 打招呼语bean
     */
    private var mMessageGreetingBean: MessageGreetingBean? = null
    /**
     * Read once from the intent; it picks the bean, hint, length limit and view-model call used
     * everywhere below.
     */
    private var mIsGreeting: Boolean = false

    /**
     * 新编辑的内容
     */
    private var mNewContent: String = ""
    private lateinit var mViewBinding: MessageActivityEditMessageTermBinding
    override fun createViewModel(): EditMessageTermViewModel {
        return ViewModelProvider(this).get(EditMessageTermViewModel::class.java)
    }

    /**
     * The binding must exist and the intent must be read before initView, which uses both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = MessageActivityEditMessageTermBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initIntentData()
        initView()
    }

    /**
     * Back only proceeds when checkSaved allows it; otherwise the dialog it shows decides.
     */
    override fun onBackPressed() {
        if (checkSaved()) {
            super.onBackPressed()
        }
    }

    /**
     * 初始化传递过来的数据
     */
    private fun initIntentData() {
        // A missing extra falls back to common-phrase mode.
        mIsGreeting = intent?.getBooleanExtra(IS_GREETING, false) ?: false
        // The safe cast matches the bean to the mode; a bean of the other type becomes null, and
        // the screen then behaves as adding.
        intent?.getSerializableExtra(MESSAGE_TERM)?.let {
            if (mIsGreeting) {
                mMessageGreetingBean = it as? MessageGreetingBean
            } else {
                mMessageShortcutBean = it as? MessageShortcutBean
            }
        }
    }

    private fun initView() {

        mIStatusBar.setStatusBarColor(R.color.scaffold_background_light)
        //原有的内容
        val originalContent = if (mIsGreeting) mMessageGreetingBean?.word
            ?: "" else mMessageShortcutBean?.word ?: ""
        //标题
        mViewBinding.navbarView.let { navbarView ->
            navbarView.navbarTitleText = if (originalContent.isEmpty()) {
                // An empty original word, whether from no bean or a blank word, gives the "add"
                // title; otherwise the "edit" title is used.
                if (mIsGreeting) "添加打招呼语" else "添加常用语"
            } else {
                if (mIsGreeting) "编辑打招呼语" else "编辑常用语"
            }

            navbarView.setOnNavbarLeftClickListener {
                if (checkSaved()) {
                    finish()
                }
            }
            // The save button comes from the navbar's right layout and may be null; every later
            // use of it is null-safe.
            val tvSave =
                navbarView.navbarRightLayoutView?.findViewById<TextView>(R.id.tv_save)
            tvSave?.setOnClickListener {
                //添加常用语按钮点击
                if (!mIsGreeting && mMessageShortcutBean?.word.isNullOrEmpty()) {
                    // The tracking event fires only when adding a common phrase, that is, in
                    // phrase mode with no existing word.
                    AppMarKEventUtil.initialize()
                        .clickButton(
                            "/add/phrases",
                            "保存",
                            1,
                            "main"
                        )
                }
                performSave()
            }
            //初始化输入框
            initCommonPhraseInputView(tvSave, originalContent)
            //清空按钮设置
            ViewUtils.expendTouchArea(mViewBinding.tvClear, 300)
            mViewBinding.tvClear.setOnClickListener {
                showClearTipsDialog()
            }
        }

    }

    /**
     * 初始化输入框
     */
    private fun initCommonPhraseInputView(tvSave: TextView?, content: String) {
        mViewBinding.etCommonPhrase.let { editText ->
            //设置hint
            editText.hint = if (mIsGreeting) {
                "输入您的常用招呼语，请不要填写手机号、QQ、微信等联系方式或广告信息，否则系统将封禁您的账号"
            } else {
                "输入您的常用语回复，请不要填写手机号、QQ、微信等联系方式或广告信息，否则系统将封禁您的账号"
            }
            //设置最大值
            val maxLength = if (mIsGreeting) {
                // Greetings are capped at 140 characters and phrases at 200; LengthFilter
                // truncates anything longer, including pasted text.
                140
            } else {
                200
            }
            // This is only the starting value; setText at the end of this method fires the
            // watcher, which overwrites it.
            mViewBinding.tvTextCount.text = "0/$maxLength"
            //设置最大输入字数
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            //监听输入变化
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                // Example: "ab" enables save; "1a" disables it because the first character is a
                // digit; "a" disables it because the length is below 2.
                override fun afterTextChanged(s: Editable?) {
                    val content = s?.toString() ?: ""
                    val length = content.length
                    //清空按钮显示隐藏
                    mViewBinding.tvClear.visibility = if (length > 0) View.VISIBLE else View.GONE
                    //更新文本数量
                    mViewBinding.tvTextCount.text = "$length/${maxLength}"
                    //保存按钮启用禁用
                    setSaveBtnStatus(
                        tvSave,
                        content.take(2).all { isValidInputStartTwoChars(it.toString()) } && length >= 2
                    )
                }
            })
            // The text is set after the watcher is attached so the prefilled word updates the
            // counter, clear button and save state, e.g. a 5-character phrase shows "5/200".
            editText.setText(content)
        }
    }

    /**
     * 启用禁用保存按钮
     */
    private fun setSaveBtnStatus(tvSave: TextView?, isEnable: Boolean) {
        // A disabled button is drawn at half opacity.
        tvSave?.isEnabled = isEnable
        tvSave?.alpha = if (isEnable) 1.0f else 0.5f
    }

    override fun subscribeData() {
        super.subscribeData()
        //编辑常用语成功
        mViewModel.mUpdateCommonPhraseSucceedLiveData.observe(this@EditMessageTermActivity) {
            MessageCommonPhrasesUtils.setMEditedCommonPhrase(true)
            //添加成功
            JgjCommonToast.instance()
                .showShortToast(this@EditMessageTermActivity, "添加成功", 1)
            finish()
        }
        //编辑打招呼语成功
        mViewModel.mUpdateMessageGreetingSucceedLiveData.observe(this@EditMessageTermActivity) {
            //添加成功
            JgjCommonToast.instance()
                .showShortToast(this@EditMessageTermActivity, "添加成功", 1)
            // The result carries mNewContent, the trimmed text that performSave stored before
            // calling the view model.
            val intent = Intent()
            intent.putExtra(GREETING_CONTENT, mNewContent)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 判断前两个字是否合法
     */
    private fun isValidInputStartTwoChars(input: String): Boolean {
        // Called with one-character strings, so this matches a CJK ideograph in U+4E00–U+9FA5 or
        // an ASCII letter.
        val pattern = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z].*")
        val matcher = pattern.matcher(input)
        return matcher.matches()
    }

    /**
     * 字符串是否合法
     * 不能全是字符或数字，必须包含汉字或英文
     */
    private fun isValidInput(input: String): Boolean {
        // Needs at least one such character anywhere, e.g. "123!" fails and "1a" passes.
        val pattern = Pattern.compile(".*[\\u4e00-\\u9fa5A-Za-z].*")
        val matcher = pattern.matcher(input)
        return matcher.matches()
    }

    /**
     * 执行保存操作
     */
    private fun performSave() {
        // Trimming keeps leading spaces from counting toward the first-two-characters rule.
        val newContent = mViewBinding.etCommonPhrase.text.toString().trim()
        mNewContent = newContent
        // On failure the checker has already shown its own toast.
        if (!checkValidInputStartTwoChars(newContent)) {
            return
        }
        // Newlines are removed because "." does not match line terminators without DOTALL, so
        // multi-line text would otherwise never match.
        if (!isValidInput(newContent.replace("\n", ""))) {
            JgjCommonToast.instance()
                .showLongToast(this@EditMessageTermActivity, "不能输入纯数字或纯符号", -3)
            return
        }
        if (mIsGreeting) {
            val word = mMessageGreetingBean?.word
            // The greeting counts as new when the existing word is null or empty.
            mViewModel.updateMessageGreeting(word.isNullOrEmpty(), newContent)
        } else {
            val commonPhraseId = mMessageShortcutBean?.commonPhraseId
            // The phrase counts as new only when no bean was passed; commonPhraseId is then null.
            mViewModel.updateCommonPhrase(
                mMessageShortcutBean == null,
                newContent,
                commonPhraseId
            )
        }
    }

    /**
     * 判断头两个字是否合法
     */
    private fun checkValidInputStartTwoChars(content: String): Boolean {
        // Empty content fails without showing a toast.
        if (content.isEmpty()) {
            //为空
            return false
        }
        //检测头两个字是否合法
        if (isValidInputStartTwoChars(content.first().toString()) && (content.length <= 1 || isValidInputStartTwoChars(
                content[1].toString()
            ))
        ) {
            // A one-character string needs only a valid first character; e.g. "中a" and "a" pass,
            // while "a1" fails.
            return true
        }
        JgjCommonToast.instance().showShortToast(this@EditMessageTermActivity, "开头两个字必须是汉字或英文", 1)
        return false
    }

    /**
     * 检测是否有被保存
     * @return true未被编辑，false编辑中
     */
    private fun checkSaved(): Boolean {
        // Returning true means leaving is allowed.
        val originalContent = if (mIsGreeting) mMessageGreetingBean?.word
            ?: "" else mMessageShortcutBean?.word ?: ""
        val editedContent = mViewBinding.etCommonPhrase.text.toString().trim()
        var retValue = true
        if (editedContent.isNotEmpty()) {
            // Leaving is blocked only when the trimmed text differs from the original and has at
            // least 2 characters; a cleared or one-character edit leaves without a prompt.
            if (originalContent != editedContent && editedContent.length > 1) {
                retValue = false
                showBackTipsDialog()
            }
        }
        return retValue
    }

    /**
     * 显示清空内容提示弹框
     */
    private fun showClearTipsDialog() {
        // The negative button clears the text; setText("") fires the watcher, which hides the
        // clear button and disables save.
        SimpleActionDialog.Builder(this@EditMessageTermActivity).setContent("确认要清空描述内容吗？")
            .setNegativeButtonText("确认清空").setPositiveButtonText("我再想想")
            .setActionButtonEccentricity(0.5f)
            .setOnNegativeClickListener { dialog, _ ->
                mViewBinding.etCommonPhrase.setText("")
                dialog.dismiss()
            }.setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
            }.build().show()
    }

    /**
     * 显示返回提示弹框
     */
    private fun showBackTipsDialog() {
        // "Save and return" only calls performSave, so the screen closes only when a success
        // observer finishes it; if validation fails, it stays open.
        SimpleActionDialog.Builder(this@EditMessageTermActivity).setContent("您编辑的内容未保存，确定要返回吗？")
            .setNegativeButtonText("直接返回").setPositiveButtonText("保存并返回")
            .setActionButtonEccentricity(0.5f)
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
                finish()
            }.setOnPositiveClickListener { dialog, _ ->
                performSave()
                dialog.dismiss()
            }.build().show()
    }
}
