/*
 * Keeps one process-wide instance that hands initialization, inter-recommend loading and splash
 * loading on to a proxy built from the most recently supplied context. Callers first call with()
 * to store the context and get the shared instance, then init(). init() creates the proxy only
 * while JAdConf reports recommend as enabled, and until then both load calls do nothing and never
 * call their listeners.
 */
package com.ixdetro.adsdk;

import android.content.Context;
import android.view.ViewGroup;

import com.ixdetro.adsdk.config.JAdConf;
import com.ixdetro.adsdk.listener.INovaListener;
import com.ixdetro.adsdk.listener.SplashAdListener;
import com.ixdetro.adsdk.proxy.INovaProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyNova;
import com.ixdetro.adsdk.utils.JLog;

import java.lang.ref.WeakReference;

public final class AdNova implements INovaProxy {
    private INovaProxy iNovaProxy;
    /**
     * Static and shared by every caller, and weakly held, so get() in init can return null once
     * the context has been collected.
     */
    private static WeakReference<Context> weakReference;

    private AdNova() {
    }

    public static AdNova with(Context application) {
        if (weakReference != null) {
            weakReference.clear();
        }
        weakReference = new WeakReference<>(application);
        return AdNova.SingletonPatternHolder.singletonPattern;
    }

    /**
     * Holder idiom: the JVM creates the instance on the first call to with(), and class
     * initialization makes that creation happen only once across threads.
     */
    private static class SingletonPatternHolder {
        private static final AdNova singletonPattern = new AdNova();
    }

    @Override
    public void init() {
        // When this is false, iNovaProxy keeps its earlier value, which is null before any
        // successful init.
        if (JAdConf.isRcmdEnable()) {
            JLog.d("init interRecommend");
            iNovaProxy = ProxyNova.with(weakReference.get());
            iNovaProxy.init();
        } else {
            JLog.d("interRecommend init end , no platform!");
        }
    }

    @Override
    public void loadInterRcmd(INovaListener mNovaDialogListener) {
        if (iNovaProxy != null) {
            iNovaProxy.loadInterRcmd(mNovaDialogListener);
        }
    }

    @Override
    public void loadSplash(ViewGroup container, SplashAdListener listener) {
        if (iNovaProxy != null) {
            iNovaProxy.loadSplash(container, listener);
        }
    }
}
