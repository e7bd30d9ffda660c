package com.jz.common.keel.model.dto.checkdialog

/** 是否弹窗 (service/util/app/check-alert): the answer's data; its callers read only that it came. */
class DialogCheckResult
