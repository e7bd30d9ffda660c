package com.jz.basic.databus;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

/** One channel of the data bus: what is sent on it reaches its observers. */
public interface DataBusStrategy<T> {
    /** Sends from any thread; observers get it on the main thread. */
    void postData(T value);

    /** Sends on the main thread, at once. */
    void setData(T value);

    /** Observes while [owner] is at least started; removed when it is destroyed. */
    void observeIn(LifecycleOwner owner, Observer<T> observer);

    /** Observes for the life of the process. */
    void observeForeverIn(Observer<T> observer);

    void removeObserver(Observer<T> observer);
}
