/*
 * Starts WelcomeActivity against the in-process server and checks where it goes next. A fresh
 * install stores the config URLs and opens login. A stored session asks ARouter for /henan/main.
 * An HTML answer keeps the stored Base_url and still opens login. An unreachable config URL shows
 * a toast and starts nothing.
 */
package com.sybelia.teacher_ai;

import android.content.Intent;

import com.sybelia.support.Waits;
import com.sybelia.teacher_ai.activity.login.LoginActivity;
import com.sybelia.teacher_ai.activity.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The launcher fetches the config and opens login, or the main screen when signed in. */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallStoresTheConfigAndOpensLogin() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent[] next = new Intent[1];
        // Polls until the screen starts something, keeping the intent in the array for the
        // assertions.
        Waits.until(() -> (next[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The server only answers ok to the day's config-token (MD5 of "api_config" + yyyy-MM-dd).
        assertEquals(server.baseUrl(), prefs().getString("Base_url", ""));
        assertEquals(server.baseUrl(), prefs().getString("Base_url_task_vue", ""));
        assertEquals(server.appPreferences().get("upLoadKey"), prefs().getString("upLoadKey", ""));
    }

    @Test
    public void storedLoginAsksForTheMainScreen() {
        String token = server.seedTeacher("13800000001", "王老师", true);
        signedIn(token);
        // With a seeded token and login_state "1", the welcome screen asks for the main route
        // instead of opening login.
        prefs().putString("login_state", "1");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Waits.until(() -> askedFor("/henan/main"));
    }

    @Test
    public void configAnsweredWithAPageOpensLoginWithTheStoredUrls() {
        prefs().putString("Base_url", server.baseUrl());
        // config_url points at a path the server answers with a page instead of config JSON.
        prefs().putString("config_url", server.baseUrl() + "/error-page"); // the server answers HTML
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(server.baseUrl(), prefs().getString("Base_url", ""));
    }

    @Test
    public void unreachableConfigStaysWithAToast() {
        // Nothing listens on port 1 of the loopback address, so the config request fails.
        prefs().putString("config_url", "http://127.0.0.1:1");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Waits.until(() -> "网络不可用，请检查网络".equals(toast()));
        // Once the toast shows, no activity has been started.
        assertNull(nextStarted());
    }
}
