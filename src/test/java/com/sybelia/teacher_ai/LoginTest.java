/*
 * Drives LoginActivity against the in-process server, covering privacy consent, the captcha dialog
 * that guards the SMS code, input checks, the lock after three failed codes with its countdown,
 * and where a successful login leads. State is shared through PreferencesManager (first_make,
 * login, FailureTime, tbkt_token, login_state) and through the activity's private fields, read
 * with ReflectionHelpers (loginFailureNum, yanzhengma_img). Every test calls signedIn("0") first,
 * so the config keys exist and the stored token starts as "0".
 */
package com.sybelia.teacher_ai;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybelia.model_lib.bean.UserResultBean;
import com.sybelia.support.Waits;
import com.sybelia.teacher_ai.activity.login.LoginActivity;
import com.sybelia.teacher_ai.activity.suppleInfo.SuppleInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consent, the SMS code behind the captcha, and signing in with it. */
public class LoginTest extends AppTestBase {
    /**
     * A phone number the app accepts, unlike the shorter ones typed below to provoke the format
     * toast.
     */
    private static final String PHONE = "13800000002";

    /**
     * Each call builds a new activity through create, start and resume, and never destroys the
     * earlier ones.
     */
    private LoginActivity launch() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Robolectric never reports the window as shown; the countdown's Chronometer ticks only then.
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        return a;
    }

    /**
     * Reads the resource id the radio image's drawable was created from, so a test can tell
     * ai_quan (after cancel) from ai_quaun2 (after ok).
     */
    private static int radioRes(LoginActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.ai_xieyi_radio)).getDrawable()).getCreatedFromResId();
    }

    private static void later() {
        // Util.isFastDoubleClick drops a second click within 500 ms (of real time).
        try {
            // 600 ms clears the 500 ms window with some margin.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstLaunchAsksConsent() {
        // signedIn stores first_make as false, so it is switched back on here to make the launch
        // ask for consent.
        signedIn("0");
        prefs().putBoolean("first_make", true);
        LoginActivity a = launch();
        Dialog d = dialogWith(R.id.ok);
        assertNotNull(d);
        click(d.findViewById(R.id.cancel));
        assertFalse(d.isShowing());
        // Cancel stores nothing, so the default true comes back.
        assertTrue(prefs().getBoolean("first_make", true));
        assertEquals(R.drawable.ai_quan, radioRes(a));

        a = launch();
        d = dialogWith(R.id.ok);
        click(d.findViewById(R.id.ok));
        assertFalse(d.isShowing());
        // Ok stores first_make as false, which is what stops the next launch from asking again.
        assertFalse(prefs().getBoolean("first_make", true));
        assertEquals(R.drawable.ai_quaun2, radioRes(a));
        // Accepted once: the next launch asks no more.
        launch();
        assertNull(dialogWith(R.id.ok));
    }

    /** Asks for an SMS code through the captcha dialog; a wrong captcha first gets a new image. */
    private Dialog requestCode(LoginActivity a, String phone) {
        ((EditText) a.findViewById(R.id.login_account)).setText(phone);
        click(a.findViewById(R.id.btn_get_code));
        // Both the dialog and its image arrive through network callbacks, which is why there are
        // two separate waits.
        Waits.until(() -> dialogWith(R.id.imageview_yanzhengma) != null);
        Dialog d = dialogWith(R.id.imageview_yanzhengma);
        ImageView image = d.findViewById(R.id.imageview_yanzhengma);
        Waits.until(() -> image.getDrawable() != null);
        // The activity keeps the current captcha URL in yanzhengma_img, and server.captchaCode
        // gives the text expected for that URL.
        String firstUrl = ReflectionHelpers.getField(a, "yanzhengma_img");
        EditText code = d.findViewById(R.id.ed_yanzhengma);
        // The leading "x" makes the typed captcha wrong.
        code.setText("x" + server.captchaCode(firstUrl));
        later();
        click(d.findViewById(R.id.yanzhengma_button_ok));
        // A refused captcha loads a new URL, clears the input and sends no SMS, so lastSmsCode
        // stays null.
        Waits.until(() -> !firstUrl.equals(ReflectionHelpers.getField(a, "yanzhengma_img")));
        assertEquals("", code.getText().toString());
        assertNull(server.lastSmsCode(phone));
        String url = ReflectionHelpers.getField(a, "yanzhengma_img");
        code.setText(server.captchaCode(url));
        later();
        click(d.findViewById(R.id.yanzhengma_button_ok));
        // The right captcha closes the dialog and the code goes out.
        Waits.until(() -> !d.isShowing());
        return d;
    }

    @Test
    public void smsCodeNeedsAValidPhoneAndTheCaptcha() {
        signedIn("0");
        LoginActivity a = launch();
        TextView getCode = a.findViewById(R.id.btn_get_code);
        click(getCode);
        assertEquals("请输入手机号", toast());
        ((EditText) a.findViewById(R.id.login_account)).setText("1380000000");
        click(getCode);
        assertEquals("手机号输入不正确", toast());
        // Neither refused number opens the captcha dialog.
        assertNull(dialogWith(R.id.imageview_yanzhengma));

        requestCode(a, PHONE);
        assertNotNull(server.lastSmsCode(PHONE));
        // The button becomes a disabled countdown from 60s. Idling 2 s of looper time moves the
        // Chronometer two ticks, to 58s.
        assertEquals("60s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("58s", getCode.getText().toString());
    }

    /**
     * The outcome shows as a toast, as a preference or as a change to loginFailureNum.
     */
    private void typeLogin(LoginActivity a, String phone, String code) {
        ((EditText) a.findViewById(R.id.login_account)).setText(phone);
        ((EditText) a.findViewById(R.id.login_pasw)).setText(code);
        click(a.findViewById(R.id.login_btn));
    }

    @Test
    public void loginRefusesBadInputAndLocksAfterThreeWrongCodes() {
        signedIn("0");
        LoginActivity a = launch();
        // The phone is checked first: a seven-digit number is refused even with a six-digit code.
        typeLogin(a, "1380000", "123456");
        assertEquals("手机号输入不正确", toast());
        // A three-digit code is refused before any request is made.
        typeLogin(a, PHONE, "123");
        assertEquals("验证码不正确", toast());
        // Agreement not ticked: the privacy dialog comes back instead of a request.
        typeLogin(a, PHONE, "123456");
        assertNotNull(dialogWith(R.id.ok));
        click(dialogWith(R.id.ok).findViewById(R.id.cancel));
        // Clicking ai_xieyi_rl ticks the agreement, so the logins that follow go to the server.
        click(a.findViewById(R.id.ai_xieyi_rl));

        requestCode(a, PHONE);
        // Picks a six-digit code that differs from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        String wrong = server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
        for (int n = 1; n <= 3; n++) {
            typeLogin(a, PHONE, wrong);
            int failures = n;
            // Each refusal from the server raises loginFailureNum by one. Waiting for the exact
            // count keeps the three requests from overlapping.
            Waits.until(() -> (int) ReflectionHelpers.getField(a, "loginFailureNum") == failures);
        }
        // The third failure stores the lock flag login as "1".
        assertEquals("1", prefs().getString("login", "0"));
        // Locked: even the right code is refused for 120 s, without asking the server.
        typeLogin(a, PHONE, server.lastSmsCode(PHONE));
        // The pattern accepts 110 to 129 seconds, leaving room for the time the test has already
        // spent.
        assertTrue(toast().matches("1[12][0-9]秒后请重试！"));
        assertEquals("0", prefs().getString("tbkt_token", "0"));
    }

    @Test
    public void lockCountsDownAndLiftsAfter120s() {
        signedIn("0");
        LoginActivity a = launch();
        click(a.findViewById(R.id.ai_xieyi_rl));
        // Sets the lock by hand instead of through three failures.
        prefs().putString("login", "1");
        prefs().putLong("FailureTime", System.currentTimeMillis());
        typeLogin(a, PHONE, "000000"); // warms the path up; the timings below are tight
        // Whole seconds, rounded up only above half a second.
        prefs().putLong("FailureTime", System.currentTimeMillis() - 74_050);
        typeLogin(a, PHONE, "000000");
        assertEquals("46秒后请重试！", toast());
        // 74,050 ms gone leaves 45,950 ms, more than half past 45 s, so the toast shows 46. 74,600
        // ms gone leaves 45,400 ms, which stays at 45.
        prefs().putLong("FailureTime", System.currentTimeMillis() - 74_600);
        typeLogin(a, PHONE, "000000");
        assertEquals("45秒后请重试！", toast());
        // After 120 s the lock lifts and the code goes to the server again.
        prefs().putLong("FailureTime", System.currentTimeMillis() - 120_000);
        // With 120,000 ms gone the lock lifts and login goes back to "0". The unsent code is then
        // refused by the server, which makes loginFailureNum 1.
        typeLogin(a, PHONE, "000000");
        assertEquals("0", prefs().getString("login", "1"));
        Waits.until(() -> (int) ReflectionHelpers.getField(a, "loginFailureNum") == 1);
    }

    @Test
    public void wrongCodesLongAfterAnOldFailureStillLock() {
        signedIn("0");
        // A first failure stored 700,000 ms ago, far outside the 120 s window, must not keep three
        // fresh failures from locking.
        prefs().putLong("firstFailureTime", System.currentTimeMillis() - 700_000);
        LoginActivity a = launch();
        click(a.findViewById(R.id.ai_xieyi_rl));
        for (int n = 1; n <= 3; n++) {
            // No code was requested in this test, so each of these logins goes to the server and
            // is refused.
            typeLogin(a, PHONE, "000000"); // no code was sent: the server refuses each
            int failures = n;
            Waits.until(() -> (int) ReflectionHelpers.getField(a, "loginFailureNum") == failures);
        }
        assertEquals("1", prefs().getString("login", "0"));
    }

    @Test
    public void rightCodeSavesTheSessionAndReadsTheProfile() {
        signedIn("0");
        LoginActivity a = launch();
        click(a.findViewById(R.id.ai_xieyi_rl));
        requestCode(a, PHONE);
        typeLogin(a, PHONE, server.lastSmsCode(PHONE));
        // The one-slot array lets the lambda hand back the intent it polled.
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = nextStarted()) != null);
        // A new teacher has no real name and no class: complete the profile first.
        assertEquals(SuppleInfoActivity.class.getName(), next[0].getComponent().getClassName());
        // The login response travels as the Serializable extra loginBean, and its real_name is
        // empty for the new teacher.
        UserResultBean bean = (UserResultBean) next[0].getSerializableExtra("loginBean");
        assertEquals("", bean.getData().getReal_name());
        String token = prefs().getString("tbkt_token", "0");
        // The saved token is one the server holds a profile for.
        assertNotNull(server.profile(token));
        // login_state stays "0" while the profile is incomplete.
        assertEquals("0", prefs().getString("login_state", "0"));

        // A teacher with a name and a class goes to the main screen.
        server.seedTeacher("13800000003", "李老师", true);
        LoginActivity b = launch();
        click(b.findViewById(R.id.ai_xieyi_rl));
        requestCode(b, "13800000003");
        typeLogin(b, "13800000003", server.lastSmsCode("13800000003"));
        // askedFor resolves /henan/main through ARouter and scans the started intents for its
        // destination class.
        Waits.until(() -> askedFor("/henan/main"));
        assertEquals("1", prefs().getString("login_state", "0"));
        assertEquals(1, prefs().getInt("show_unit", 0)); // the main screen shows the class tab
    }
}
