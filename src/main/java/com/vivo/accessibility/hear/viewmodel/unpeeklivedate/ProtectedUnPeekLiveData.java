package com.vivo.accessibility.hear.viewmodel.unpeeklivedate;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * LiveData whose observers get only the values set after they started observing: a value is an
 * event, and an observer added later does not see the last one again. A null value is dropped
 * unless allowNullValue is set.
 */
public class ProtectedUnPeekLiveData<T> extends LiveData<T> {

    private static final int START_VERSION = -1;

    private final AtomicInteger currentVersion = new AtomicInteger(START_VERSION);

    public boolean allowNullValue;

    public ProtectedUnPeekLiveData(T value) {
        super(value);
    }

    public ProtectedUnPeekLiveData() {
        super();
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, new ObserverWrapper(observer, currentVersion.get()));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(new ObserverWrapper(observer, currentVersion.get()));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        if (observer instanceof ProtectedUnPeekLiveData.ObserverWrapper) {
            super.removeObserver(observer);
        } else {
            super.removeObserver(new ObserverWrapper(observer, START_VERSION));
        }
    }

    @Override
    protected void setValue(T value) {
        if (value != null || allowNullValue) {
            currentVersion.getAndIncrement();
            super.setValue(value);
        }
    }

    @Override
    protected void postValue(T value) {
        if (value != null || allowNullValue) {
            super.postValue(value);
        }
    }

    /**
     * Hands a value on only when it is newer than the version the observer started at. Equal to
     * the observer it wraps, so removeObserver finds it.
     */
    class ObserverWrapper implements Observer<T> {
        private final Observer<? super T> observer;
        private int version;

        ObserverWrapper(Observer<? super T> observer, int version) {
            this.observer = observer;
            this.version = version;
        }

        @Override
        public void onChanged(T t) {
            if (currentVersion.get() > version) {
                version = currentVersion.get();
                observer.onChanged(t);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof ProtectedUnPeekLiveData.ObserverWrapper) {
                return observer.equals(((ProtectedUnPeekLiveData<?>.ObserverWrapper) o).observer);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return observer.hashCode();
        }
    }
}
