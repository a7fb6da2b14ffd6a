package com.sybelia.model_hn.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.stub.StubServer;
import com.sybelia.support.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the main screen the way Welcome and Login reach it, /henan/main, for a teacher the
 * stand-in server knows, with the preferences Welcome and Login store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenTest {
    static final String PHONE = "13912345678";

    StubServer server;
    String token;
    final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** A signed-in teacher (in 三年级1班, subject 21, when withClass). */
    void signIn(String name, boolean withClass) {
        token = server.seedTeacher(PHONE, name, withClass);
        PreferencesManager pm = PreferencesManager.getInstance();
        server.appPreferences().forEach(pm::putString);
        pm.putString("tbkt_token", token);
        pm.putString("teacher_phone", PHONE);
        pm.putString("user_id", server.profile(token).get("user_id").getAsString());
        // as LoginActivity stores it from the profile
        pm.putInt("show_unit", server.profile(token).getAsJsonObject("platform_config").get("show_unit").getAsInt());
    }

    /** Joins the signed-in teacher to a class of the first school, teaching subject sid. */
    void joinClass(int grade, int classNo, int sid) throws Exception {
        joinClass("4101021", grade, classNo, sid);
    }

    void joinClass(String schoolId, int grade, int classNo, int sid) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "/unit/region/join_class/")
                .header("tbkt-token", token)
                .post(new FormBody.Builder().add("school_id", schoolId).add("grade_id", "" + grade)
                        .add("class_id", "" + classNo).add("sid", "" + sid).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject answer = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
            org.junit.Assert.assertEquals("ok", answer.get("response").getAsString());
        }
    }

    /** Navigates to /henan/main and runs the screen it opens until the home page shows the profile. */
    MainHnActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/henan/main").navigation();
        Intent[] intent = new Intent[1];
        Waits.until(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        MainHnActivity activity = launch(MainHnActivity.class, intent[0]);
        Waits.until(() -> !PreferencesManager.getInstance().getString("UserName", "").isEmpty()
                || shadowOf(app).peekNextStartedActivity() != null);
        return activity;
    }

    <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Leaves the screen (another app in front) and comes back to it. */
    void pauseAndResume(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                c.pause().resume();
            }
        }
    }

    /** The next screen started, waiting for it (ARouter and handlers start them later). */
    Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] intent = new Intent[1];
        Waits.until(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    static Fragment shown(MainHnActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.framelayout) {
                return f;
            }
        }
        return null;
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** Pulls to refresh and waits until the spinner stops. */
    static void pullToRefresh(View refresh) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) refresh;
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        Waits.until(() -> !layout.isRefreshing());
    }

    /** Util.isFastDoubleClick ignores a second tap within 500 ms. */
    static void pauseBetweenTaps() {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
