package com.torlanex.jlongg.account.viewmodel.accountrecord

import android.app.Application
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

/** The record-work page's own model: the page only hosts the record-work fragment, which keeps its own. */
class RecordWorkViewModel(application: Application) : EasyAndroidViewModel(application)
