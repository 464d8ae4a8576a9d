package com.quareto.sociax.t4.android;

import com.quareto.sociax.thinksnsbase.base.BaseApplication;

/**
 * The manifest's Application.
 */
public class Quareto extends BaseApplication {

    private static Quareto instance;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public static Quareto getInstance() {
        return instance;
    }
}
