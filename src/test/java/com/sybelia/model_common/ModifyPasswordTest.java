/*
 * Checks the password screen. Lengths outside 6 to 16 and differing entries are refused without
 * touching the server. A good password is stored, the login state is set to "0", both open screens
 * finish and the login screen is the only one started.
 */
package com.sybelia.model_common;

import android.app.Activity;
import android.widget.EditText;

import com.sybelia.model_common.activity.me.ModifyPasswordActivity;
import com.sybelia.teacher_ai.activity.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Changing the password from /common/modifyPassword. */
public class ModifyPasswordTest extends CommonTestBase {

    private void enter(Activity a, String pwd, String again) {
        ((EditText) a.findViewById(R.id.et_newword)).setText(pwd);
        ((EditText) a.findViewById(R.id.sure_newword)).setText(again);
        a.findViewById(R.id.bt_confirm_password).performClick();
    }

    @Test
    public void lengthAndMismatchAreRefused() {
        teacher(false);
        ModifyPasswordActivity a = this.<ModifyPasswordActivity>route("/common/modifyPassword").get();
        enter(a, "12345", "12345");
        assertEquals("密码长度为6-16个字符", toast());
        // The first entry has 7 characters and is valid, but the repeat has 17 and the length
        // message still appears, so the repeat's length is checked too.
        enter(a, "1234567", "12345678901234567");
        assertEquals("密码长度为6-16个字符", toast());
        enter(a, "1234567", "1234568");
        assertEquals("两次输入密码不一致", toast());
        // The seeded teacher's password is still empty after all three refusals.
        assertEquals("", server.password(PHONE));
    }

    @Test
    public void goodPasswordIsStoredAndEveryScreenClosesForLogin() {
        teacher(false);
        // A second screen is opened first, so the test can show that success closes it as well.
        Activity other = route("/common/feedback").get();
        ModifyPasswordActivity a = this.<ModifyPasswordActivity>route("/common/modifyPassword").get();
        enter(a, "abc12345", "abc12345");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("abc12345", server.password(PHONE));
        assertEquals("密码修改成功，请重新登录", toast());
        assertEquals("0", prefs().getString("login_state", ""));
        assertTrue(a.isFinishing() && other.isFinishing());
        assertNull(nextStarted());
    }
}
