package com.torlanex.workimpl.ui.findworkcardb

import android.app.Application
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

/** The view model of the work type and city page (SelectWorkTypeCityActivity); the page keeps its picks itself. */
class SelectWorkTypeCityViewModel(application: Application) : EasyAndroidViewModelKt(application)
