package com.torlanex.messageimpl.upload.listener

import android.os.Bundle

/** What an upload of a chat message's file tells (on the main thread); override what matters. */
open class SimpleUploadTaskListener {
    /** Uploaded: [file] the local file; the bundle carries the uploaded address. */
    open fun onComplete(tag: Any?, file: String?, bundle: Bundle?) {}

    open fun onCancel(tag: Any?, bundle: Bundle?) {}

    open fun onException(tag: Any?, errorMsg: String?, errorCode: Int, bundle: Bundle?) {}
}
