package com.sybelia.teacher_ai;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$app;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$common;
import com.sybelia.model_lib.tools.PreferencesManager;

/**
 * The app's start: the preference store and the router, before any screen runs.
 * ARouter finds its generated route classes by scanning the APK's dex, which a JVM host has not,
 * so the groups are registered by hand: its own "arouter" group (the interceptor service that
 * every navigation goes through, looked up inside init) before init, the app's groups after.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesManager.init(this);
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(this);
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$app());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$common());
    }
}
