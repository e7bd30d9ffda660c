package com.torlanex.jlongg.main.activity.procloud

import android.app.Application
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

/** The QR code page asks nothing of the backend: its picture comes with the message. */
class LoadWechatQrCodeViewViewModel(application: Application) : EasyAndroidViewModel(application)
