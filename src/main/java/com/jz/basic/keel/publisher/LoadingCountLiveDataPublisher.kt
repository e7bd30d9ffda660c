package com.jz.basic.keel.publisher

import androidx.lifecycle.LiveData

/** Publishes how many loading jobs of a view model are running, for its screen to observe. */
interface LoadingCountLiveDataPublisher {
    val loadingCountLive: LiveData<Int>
}
