package com.jz.basic.keel.publisher

import androidx.lifecycle.LiveData
import com.jz.basic.keel.bean.TipsPacked

/** Publishes the tips a view model wants shown, for its screen to observe. */
interface TipsLiveDataPublisher {
    val tipsLive: LiveData<TipsPacked>
}
