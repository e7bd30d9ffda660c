package com.jz.common.keel.model.dto.integral

/** 积分任务配置: a task's configuration; nothing reads its fields yet. */
class IntegralConfig
