package com.torlanex.workimpl.ui.publishrecruit.activity

import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.ui.publishrecruit.fragemt.tagList as treeTagList
import com.torlanex.workimpl.ui.publishrecruit.widget.PublishRecruitVoiceInputView

/** The description box's text, as the change page sets it (a recruitment's, or the AI sheet's answer). */
internal var PublishRecruitVoiceInputView.editTextContent: String?
    get() = getEditTextContent()
    set(value) = setEditTextContent(value)

/** The work type's label groups the tree keeps (as the publish forms read them). */
internal val WorkTypeV2Po.tagList: List<WorkTypeTagDto?>? get() = treeTagList
