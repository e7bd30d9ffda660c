package com.torlanex.workimpl.ui.publishrecruit.fragemt

import com.torlanex.workimpl.ui.publishrecruit.widget.PublishRecruitVoiceInputView

/** The description as getEditTextContent gives it (the publish forms read it as a property). */
internal val PublishRecruitVoiceInputView.editTextContent: String get() = getEditTextContent()
