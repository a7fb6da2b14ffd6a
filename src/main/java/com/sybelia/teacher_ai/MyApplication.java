package com.sybelia.teacher_ai;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$app;
import com.alibaba.android.arouter.routes.ARouter$$Group$$henan;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.Util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The app's start: the preference store and the router, before any screen runs. The route groups
 * are registered by hand (ARouter finds generated groups by scanning the APK's dex otherwise).
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesManager.init(this);
        // ARouter lists the route classes by scanning the APK's dex for a new version and reads the
        // list it cached otherwise. Nothing can be scanned here, so its own services (the
        // interceptor service that every navigation goes through) are listed for this version.
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(ARouter$$Root$$arouterapi.class.getName(),
                        ARouter$$Providers$$arouterapi.class.getName())))
                .putString("LAST_VERSION_NAME", Util.getAppVersion(this))
                .putInt("LAST_VERSION_CODE", Util.getVersionCode()).apply();
        ARouter.init(this);
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$app());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$henan());
    }
}
