package com.torlanex.userimpl.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The verification code input of the login dialog: digits only, at most [codeLength]
 * (android:maxLength, 6 unless set). Its listeners hear each change and whether the code is
 * complete.
 */
class VerifyCodeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnVerifyCodeChangedListener {
        /** The code as typed so far; [complete] once it has [codeLength] digits. */
        fun onVerifyCodeChanged(code: String, complete: Boolean)
    }

    private val listeners = mutableListOf<OnVerifyCodeChangedListener>()

    val codeLength: Int
        get() = filters.filterIsInstance<InputFilter.LengthFilter>().firstOrNull()?.max ?: DEFAULT_LENGTH

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        if (filters.none { it is InputFilter.LengthFilter }) filters = filters + InputFilter.LengthFilter(DEFAULT_LENGTH)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString() ?: ""
                listeners.toList().forEach { it.onVerifyCodeChanged(code, code.length == codeLength) }
            }
        })
    }

    fun addOnVerifyCodeChangedListener(listener: OnVerifyCodeChangedListener) {
        listeners.add(listener)
    }

    companion object {
        const val DEFAULT_LENGTH = 6
    }
}
