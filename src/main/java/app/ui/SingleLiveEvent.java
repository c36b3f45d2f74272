/*
 * MutableLiveData that delivers each set value at most once, so an observer that subscribes again
 * is not handed the latest value as plain LiveData would do. setValue raises the pending flag, and
 * each wrapped observer forwards a change only if it atomically clears that flag.
 */
package app.ui;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    public SingleLiveEvent() {
    }

    @MainThread
    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        if (this.hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // With two observers, only the first one notified clears the flag, so the second
                // skips the value.
                if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }

            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        this.pending.set(true);
        super.setValue(t);
    }
}
