package com.sybelia.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybelia.teacher_ai.MyApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;

/**
 * The app's Application for tests (robolectric.properties). ARouter keeps the Application it was
 * first given in static fields, which a device sets once per process; Robolectric makes a new
 * Application for each test in the same class loader, so after MyApplication's start this points
 * ARouter at the current one (navigation() without a context starts activities from it).
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reports go to this machine, not to the crash-report service.
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        try {
            set(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", this);
            set(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mHandler", new Handler(Looper.getMainLooper()));
            set(Class.forName("com.alibaba.android.arouter.core.LogisticsCenter"), "mContext", this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
