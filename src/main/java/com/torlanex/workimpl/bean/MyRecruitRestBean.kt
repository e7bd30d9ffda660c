package com.torlanex.workimpl.bean

import java.io.Serializable

/** The answer to publishing a recruitment again: its status afterwards (1 正在招). */
class MyRecruitRestBean : Serializable {
    var status: Int? = null
}
