package com.jz.common.bean.h5bridge

import java.io.Serializable

/** What a web page tells the app (its kind and data as the page sends them), handed on through the data bus (workrepo: written for WorkDataBusManager). */
class H5NoticeToAppData(var type: String? = null, var data: String? = null) : Serializable
