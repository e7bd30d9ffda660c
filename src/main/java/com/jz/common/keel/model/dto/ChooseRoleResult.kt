package com.jz.common.keel.model.dto

/** 切换聊天角色身份: the answer's data; its callers read only whether the call succeeded. */
class ChooseRoleResult
