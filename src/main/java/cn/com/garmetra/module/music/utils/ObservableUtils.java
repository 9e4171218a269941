package cn.com.garmetra.module.music.utils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.q;
import io.reactivex.s;
import io.reactivex.u;

public class ObservableUtils {
    /**
     * Subscribes the subscriber after applying b(...) and then a(...) to the wrapped observable.
     * When a Robust redirect claims the call, no subscription is made.
     */
    public static <T> void subscribeWithSchedulers(s<T> observable, u<T> subscriber) {
        if (PatchProxy.proxy(
                new Object[]{observable, subscriber},
                null,
                patchRedirect,
                true,
                1711,
                new Class[]{s.class, u.class},
                void.class).isSupported) {
            return;
        }

        q.a(observable).b(io.reactivex.f.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .subscribe(subscriber);
    }

    public static ChangeQuickRedirect patchRedirect;
}
