package com.sybelia.teacher_ai;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$app;
import com.sybelia.model_lib.tools.PreferencesManager;

/**
 * The app's start: the preference store and the router, before any screen runs. The route groups
 * are registered by hand (ARouter finds generated groups by scanning the APK's dex otherwise).
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesManager.init(this);
        ARouter.init(this);
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$app());
    }
}
