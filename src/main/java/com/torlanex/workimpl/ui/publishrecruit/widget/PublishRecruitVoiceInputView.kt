/*
 * A vertical form section for a job description, with an EditText filled by typing, by speech
 * recognition through a lazily created dialog helper, or from a default template. Two text
 * watchers keep the title's selected state and the clear button's visibility in line with the
 * text, then forward changes to the host. Host callbacks are optional lambdas that are null until
 * their setters are called, so hosts must register them before the user interacts. Calling
 * setDefaultJobDescribe sets both the baseline that the title compares against and the field's
 * starting text.
 */
package com.torlanex.workimpl.ui.publishrecruit.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkLayoutPublishRecruitVoiceInputViewBinding

class PublishRecruitVoiceInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {


    companion object {
        /**
         * Template used when setDefaultJobDescribe receives an empty string; it becomes both the
         * baseline and the initial text.
         */
        const val DEFAULT_JOB_DESCRIBE = "1.工作内容:\n2.工作要求:\n3.工作时间:\n4.薪资福利:"
    }

    private val mViewBinding = WorkLayoutPublishRecruitVoiceInputViewBinding.inflate(
        LayoutInflater.from(context), this
    )

    private var voiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null

    var defaultJobDescribe: String = ""
        /**
         * The JVM getter is renamed so it does not clash with the explicit getDefaultJobDescribe()
         * function declared below.
         */
        @JvmName("defaultJobDescribeValue") get
        private set
    private var showBottomLine = true
    private var showDescribeTips = true

    private var onTextChangedListener: ((s: Editable?) -> Unit)? = null
    private var onClickVoiceInputListener: (() -> Unit)? = null
    private var onVoiceInputListener: (() -> Unit)? = null

    private var mActivity: FragmentActivity? = null

    init {

        orientation = VERTICAL


        defaultJobDescribe = ""
        showBottomLine = true
        showDescribeTips = true

        // Both styled flags default to true when the attribute is absent, and the array is
        // recycled only after every read.
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.WorkPublishRecruitVoiceInputView
        )
        showBottomLine =
            array.getBoolean(R.styleable.WorkPublishRecruitVoiceInputView_work_is_show_bottom_line, true)

        showDescribeTips =
            array.getBoolean(R.styleable.WorkPublishRecruitVoiceInputView_work_is_show_describe_tips, true)

        // The voice dialog needs a FragmentActivity; when the view is inflated with any other
        // context, mActivity stays null and voice input never opens.
        if (context is FragmentActivity) {
            mActivity = context
        }

        array.recycle()


        mViewBinding.tvJobDescribeTips.isVisible = showDescribeTips

        mViewBinding.btVoiceInput.setOnClickListener {
            Tracker.onClick(it)
            onClickVoiceInputListener?.invoke()

            KeyboardUtils.hideKeyboard(mViewBinding.etJobDescribe)

            // This snapshot is taken at click time and captured by the callback, so each
            // recognition result is appended to it. Anything typed between the click and the
            // result is overwritten.
            var oldContent: String = "${mViewBinding.etJobDescribe.text}"

            // The helper is created on the first click only and then reused on later clicks.
            if (voiceRecognizerDialogHelper == null && mActivity != null) {
                voiceRecognizerDialogHelper = VoiceRecognizerDialogHelper(mActivity!!)
            }

            voiceRecognizerDialogHelper?.showVoiceRecognizerDialog(templateContent = "",
                onVoiceContentCallback = { result ->
                    // Append the recognized text to what was already typed
                    oldContent += result.originContent.orEmpty()
                    mViewBinding.etJobDescribe.setText(oldContent)
                    mViewBinding.etJobDescribe.setSelection(oldContent.length)
                    onVoiceInputListener?.invoke()
                }
            )

        }


        // Registered before the clear-button watcher, so on each change the title state and the
        // host callback run first.
        mViewBinding.etJobDescribe.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val content = "$s"
                // The title is unselected only while the text equals the baseline exactly. Before
                // setDefaultJobDescribe is called, the baseline is "", so an empty field counts as
                // unchanged.
                if (defaultJobDescribe == content) {
                    mViewBinding.tvJobDescribeTitle.isSelected = false
                } else {
                    mViewBinding.tvJobDescribeTitle.isSelected = true
                }
                onTextChangedListener?.invoke(s)
            }

        })


        // The negative button empties the field, which fires both watchers; the positive button
        // only dismisses the dialog.
        mViewBinding.btClearInput.setOnClickListener {
            Tracker.onClick(it)
            SimpleActionDialog.Builder(context)
                .setContent("确定要清空描述内容吗？")
                .setNegativeButtonText("确认清空")
                .setPositiveButtonText("我再想想")
                .setNegativeWidthFixed(true)
                .setOnNegativeClickListener { dialog, _ ->
                    mViewBinding.etJobDescribe.setText("")
                    dialog.dismiss()
                }
                .setOnPositiveClickListener { dialog, _ ->
                    dialog.dismiss()
                }
                .build()
                .show()
        }


        mViewBinding.etJobDescribe.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                mViewBinding.btClearInput.isVisible = !s.isNullOrEmpty()
            }

        })

        // Watchers fire only on later changes, so the clear button is synced once here for any
        // text already present.
        mViewBinding.btClearInput.isVisible = !mViewBinding.etJobDescribe.text.isNullOrEmpty()

        // Sizes are applied in pixels from the scaled values, so they override any size the layout
        // sets.
        mViewBinding.tvJobDescribeTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DisplayUtils.getScaledTextSize(context, 15f)
        )

        mViewBinding.etJobDescribe.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getScaledTextSize(context, 16f)
        )
    }

    /**
     * Both properties return the same binding view, one typed as View and one as TextView.
     */
    val flAiGenerate: View get() = mViewBinding.btAiGenerate

    val btAiGenerate: TextView get() = mViewBinding.btAiGenerate

    /**
     * Setting the text here fires the watchers. Because the content equals the new baseline, the
     * title ends unselected and onTextChangedListener is called once.
     */
    fun setDefaultJobDescribe(transferDefaultJobDescribe: String = "") {
        if (transferDefaultJobDescribe.isNotEmpty()) {
            defaultJobDescribe = transferDefaultJobDescribe
            setEditTextContent(transferDefaultJobDescribe)
        } else {
            defaultJobDescribe = DEFAULT_JOB_DESCRIBE
            setEditTextContent(DEFAULT_JOB_DESCRIBE)
        }
    }

    fun getDefaultJobDescribe() = defaultJobDescribe


    fun getEditTextContent(): String {
        val content = "${mViewBinding.etJobDescribe.text}".trim()
        // Blank lines are collapsed after trimming. For example, "a\n  \n\nb" becomes "a\n\nb",
        // because the whitespace-only run between the outer newlines is matched as a single block.
        return content.replace("\n\\s*\n".toRegex(), "\n\n")
    }

    /**
     * This goes through setText, so the watchers fire the same way as for user edits.
     */
    fun setEditTextContent(content: String?) {
        mViewBinding.etJobDescribe.setText(content)
    }

    fun setDescribeTipsVisibility(isVisible: Boolean) {
        mViewBinding.tvJobDescribeTips.isVisible = isVisible
    }


    fun setOnClickVoiceInputListener(onClickVoiceInputListener: () -> Unit) {
        this.onClickVoiceInputListener = onClickVoiceInputListener
    }

    fun setOnVoiceInputListener(onVoiceInputListener: () -> Unit) {
        this.onVoiceInputListener = onVoiceInputListener
    }

    fun setOnTextChangedListener(onTextChangedListener: (s: Editable?) -> Unit) {
        this.onTextChangedListener = onTextChangedListener
    }
}
