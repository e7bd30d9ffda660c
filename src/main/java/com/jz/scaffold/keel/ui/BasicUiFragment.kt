package com.jz.scaffold.keel.ui

import androidx.fragment.app.Fragment

/** Base of the app's fragments that have no view model of their own. */
open class BasicUiFragment : Fragment()
