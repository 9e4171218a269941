/*
 * Registers itself as a global-layout listener on the given view's ViewTreeObserver as soon as it
 * is constructed. It exposes that registration as an RxJava Disposable, so dispose() detaches it
 * and isDisposed() reports whether that has happened.
 */
package com.sina.sinavideo;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.disposables.Disposable;

public class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, Disposable
{
    private View mView;
    private boolean mDisposed;
    public MyOnGlobalLayoutListener(View v)
    {
        mView = v;
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout()
    {
    }

    @Override
    public boolean isDisposed()
    {
        return mDisposed;
    }

    @Override
    public void dispose()
    {
        mDisposed = true;
        // removeOnGlobalLayoutListener exists only from API 16; older platforms provide only
        // removeGlobalOnLayoutListener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        else
        {
            mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
