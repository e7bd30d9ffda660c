package com.jz.scaffold.keel.ui

import com.jz.basic.keel.publisher.LoadingCountLiveDataPublisher
import com.jz.basic.keel.publisher.TipsLiveDataPublisher

/** Shows what a view model publishes (tips, loading) on its screen. */
interface IUiHelper {
    fun <VM> subscribeBasicData(viewModel: VM?) where VM : TipsLiveDataPublisher, VM : LoadingCountLiveDataPublisher

    fun onDestroy()
}
