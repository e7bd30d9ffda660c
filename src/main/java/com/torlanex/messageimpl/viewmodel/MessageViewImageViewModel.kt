package com.torlanex.messageimpl.viewmodel

import android.app.Application
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

/** The picture viewer's view model: the page keeps its pictures itself, so it holds nothing. */
class MessageViewImageViewModel(application: Application) : EasyAndroidViewModelKt(application)
