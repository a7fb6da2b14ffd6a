package com.sybelia.model_common;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sybelia.support.Waits;
import com.sybelia.teacher_ai.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;

/** A signed-in teacher; model_common screens opened the way the app opens them. */
public abstract class CommonTestBase extends AppTestBase {
    protected static final String PHONE = "13800000001";
    protected String token;

    /** Util.isFastDoubleClick remembers the last click of the test before. */
    @Before
    public void afterLastClick() {
        pause();
    }

    protected void teacher(boolean withClass) {
        token = server.seedTeacher(PHONE, "王老师", withClass);
        signedIn(token);
        prefs().putString("phone", PHONE);
        prefs().putString("user_id", server.profile(token).get("user_id").getAsString());
        prefs().putString("account_id", server.profile(token).get("account_id").getAsString());
    }

    /** The activity ARouter starts for this path (as MeFragment asks for it), created and resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> route(String path) {
        ARouter.getInstance().build(path).navigation();
        return launch(next());
    }

    /** Waits for the next activity started. */
    protected static Intent next() {
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Launches the activity an intent names, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launch(Intent intent) {
        assertNotNull(intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types (or pastes) text at the cursor, as the keyboard does. */
    protected static void type(Activity a, int id, String text) {
        EditText et = a.findViewById(id);
        et.getText().insert(et.getSelectionStart(), text);
    }

    /** Util.isFastDoubleClick drops a second click within 500 ms. */
    protected static void pause() {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
