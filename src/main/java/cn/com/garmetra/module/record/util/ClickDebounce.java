/*
 * Turns clicks on a View into an RxJava Observable and passes only the first click in each
 * one-second window to the given observer.
 */
package cn.com.garmetra.module.record.util;

import android.view.View;

import com.common.lib.rx.observer.SimpleObserver;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.TimeUnit;

/**
 * 点击防抖
 */
public class ClickDebounce implements ObservableOnSubscribe<View> {
    public static ChangeQuickRedirect quickRedirect;
    /**
     * Set when the Observable is subscribed; each click is pushed into this emitter.
     */
    private ObservableEmitter emitter;

    public ClickDebounce(View view) {
        // setOnClickListener replaces any listener already on the view, so this debounced path
        // becomes its only click handler.
        view.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect quickRedirect;

            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (PatchProxy.proxy(new Object[]{v}, this, quickRedirect, false, 2814, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Forwards the clicked view downstream. This needs subscribe to have run, which
                // bindDebounceClick does as soon as it builds the source.
                emitter.onNext(v);
            }
        });
    }

    public static void bindDebounceClick(View view, SimpleObserver<View> consumer) {
        if (PatchProxy.proxy(new Object[]{view, consumer}, null, quickRedirect, true, 2813, new Class[]{View.class, SimpleObserver.class}, Void.TYPE).isSupported) {
            return;
        }
        // throttleFirst passes one click, then drops the rest for one second. For example, with
        // clicks at 0, 400 and 1100 ms, the clicks at 0 and 1100 ms reach the consumer.
        Observable.create(new ClickDebounce(view)).throttleFirst(1, TimeUnit.SECONDS).subscribe(consumer);
    }

    @Override
    public void subscribe(ObservableEmitter<View> emitter) {
        this.emitter = emitter;
    }
}
