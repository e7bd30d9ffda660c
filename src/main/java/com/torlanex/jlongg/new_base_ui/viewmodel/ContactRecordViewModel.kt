package com.torlanex.jlongg.new_base_ui.viewmodel

import android.app.Application
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

/** The contact records page's own model: its three tabs load through their fragments' models. */
class ContactRecordViewModel(application: Application) : EasyAndroidViewModel(application)
