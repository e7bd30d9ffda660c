package com.torlanex.workimpl.viewmodel

import android.app.Application
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

/** The role choice page's (plan B) view model: the page keeps its tips and loading through it; it asks nothing of its own. */
class ChooseRolePlanBViewModel(application: Application) : EasyAndroidViewModel(application)
