/*
 * with() lazily makes one Channel per key and gives back the same one for every later call. Each
 * Channel wraps a MutableLiveData and counts what is sent. Every observer is wrapped with the
 * count at the moment it subscribes, which filters out LiveData's replay of the latest value. A
 * map from the caller's observer to its wrapper lets removeObserver and lifecycle teardown find
 * the wrapper again.
 */
package com.jz.basic.databus;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's data bus (base framework): parts talk over named channels without knowing each other.
 * A channel carries events, not state: an observer only gets what is sent after it started
 * observing, never a value sent earlier.
 */
public final class JgjDataBus {
    private static final JgjDataBus INSTANCE = new JgjDataBus();
    /**
     * This map is guarded by the synchronized with(), and entries are never removed.
     */
    private final Map<String, Channel<?>> channels = new HashMap<>();

    private JgjDataBus() {
    }

    public static JgjDataBus instance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> DataBusStrategy<T> with(String key) {
        Channel<?> channel = channels.get(key);
        if (channel == null) {
            channel = new Channel<>();
            channels.put(key, channel);
        }
        // Nothing checks T, so each key has to be used with one type throughout.
        return (DataBusStrategy<T>) channel;
    }

    private static final class Channel<T> implements DataBusStrategy<T> {
        private final MutableLiveData<T> live = new MutableLiveData<T>() {
            @Override
            public void setValue(T value) {
                // postValue lands here too, on the main thread
                version++;
                // The count goes up before dispatch, so wrappers called during this setValue see
                // it above their snapshot.
                super.setValue(value);
            }
        };
        /** How many values were sent; an observer skips those sent before it came. */
        private int version = 0;
        /**
         * This is keyed by the caller's observer. Observing the same observer again replaces the
         * entry, and only the newest wrapper can then be removed through removeObserver.
         */
        private final Map<Observer<T>, Observer<T>> wrappers = new HashMap<>();

        @Override
        public void postData(T value) {
            live.postValue(value);
        }

        @Override
        public void setData(T value) {
            live.setValue(value);
        }

        @Override
        public void observeIn(LifecycleOwner owner, Observer<T> observer) {
            final Observer<T> wrapper = wrap(observer);
            live.observe(owner, wrapper);
            // LiveData already drops the wrapper when the owner is destroyed. This extra observer
            // only clears the map entry and then unregisters itself.
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        // The identity check keeps a newer wrapper, made by observing the same
                        // observer again, from being dropped.
                        if (wrappers.get(observer) == wrapper) {
                            wrappers.remove(observer);
                        }
                    }
                }
            });
        }

        @Override
        public void observeForeverIn(Observer<T> observer) {
            live.observeForever(wrap(observer));
        }

        @Override
        public void removeObserver(Observer<T> observer) {
            Observer<T> wrapper = wrappers.remove(observer);
            if (wrapper != null) {
                live.removeObserver(wrapper);
            }
        }

        private Observer<T> wrap(Observer<T> observer) {
            Observer<T> wrapper = new Observer<T>() {
                // since is taken when wrapping. For example, after two sends the count is 2, so
                // the replayed second value (2 > 2 fails) is skipped. The next send makes the
                // count 3 and is delivered.
                private final int since = currentVersion();

                @Override
                public void onChanged(T t) {
                    if (currentVersion() > since) {
                        observer.onChanged(t);
                    }
                }
            };
            wrappers.put(observer, wrapper);
            return wrapper;
        }

        private int currentVersion() {
            return version;
        }

    }
}
