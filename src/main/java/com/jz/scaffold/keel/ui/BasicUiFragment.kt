package com.jz.scaffold.keel.ui

import androidx.fragment.app.Fragment
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

/** Base of the app's fragments that have no view model of their own. */
open class BasicUiFragment : Fragment() {

    /** Shows a view model's tips and loading on this fragment's page while the fragment lives (as BasicUiActivity's). */
    fun subscribeUI(viewModel: EasyAndroidViewModel?) {
        BasicUiHelper(activity, this).subscribeBasicData(viewModel)
    }
}
