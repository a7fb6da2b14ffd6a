package com.sybelia.teacher_ai;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The app (MyApplication) against the stand-in server, started in-process for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        prefs().putString("config_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static PreferencesManager prefs() {
        return PreferencesManager.getInstance();
    }

    /** What WelcomeActivity stores from the config, plus a session token, to start past it. */
    protected void signedIn(String token) {
        for (Map.Entry<String, String> e : server.appPreferences().entrySet()) {
            prefs().putString(e.getKey(), e.getValue());
        }
        prefs().putString("tbkt_token", token);
        prefs().putBoolean("first_make", false);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The shown dialog whose content holds a view with this id, or null. */
    protected static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** Whether the app asked ARouter for this path: the activity its route names was started. */
    protected static boolean askedFor(String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        LogisticsCenter.completion(postcard);
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(postcard.getDestination().getName())) {
                return true;
            }
        }
        return false;
    }

    protected static void click(View v) {
        v.performClick();
    }
}
