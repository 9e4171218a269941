/*
 * Runs an RxJava 2 source on the IO scheduler and delivers its events to the subscriber on the
 * Android main thread, after the usual Robust patch check.
 */
package cn.com.garmetra.module.music.utils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

public class ObservableUtils {
    public static <T> void subscribeWithSchedulers(ObservableOnSubscribe<T> observable, Observer<T> subscriber) {
        if (PatchProxy.proxy(
                new Object[]{observable, subscriber},
                null,
                patchRedirect,
                true,
                1711,
                new Class[]{ObservableOnSubscribe.class, Observer.class},
                void.class).isSupported) {
            return;
        }

        // subscribeOn moves the emitting work off the calling thread onto the io pool. observeOn
        // switches onNext, onError and onComplete to the main thread, so the subscriber can update
        // views directly.
        Observable.create(observable).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static ChangeQuickRedirect patchRedirect;
}
