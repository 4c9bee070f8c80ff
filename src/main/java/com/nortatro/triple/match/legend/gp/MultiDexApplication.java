package com.nortatro.triple.match.legend.gp;

import android.app.Application;

/**
 * The app's Application, named in the manifest; AdjustMgr reads instance.
 */
public class MultiDexApplication extends Application {
    /**
     * Set in Application.onCreate, which runs before any activity, so activities that read
     * instance find it set.
     */
    static MultiDexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
