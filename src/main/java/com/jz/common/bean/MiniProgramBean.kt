package com.jz.common.bean

/** A WeChat mini program to open: its original id and the page (path) inside it. */
class MiniProgramBean(var appId: String?, var path: String = "")
