/*
 * Exercises the Me page, reached through the bottom bar's Me item. One test checks its profile and
 * version rows, the screens its rows start, the customer-service popup and its dial intent,
 * refreshes that fail, and EventBus registration across detach and attach. The other drives the
 * gift-shop SMS dialog against the stub server: empty, wrong and short codes keep the dialog open
 * with a tip, and only the code the server last sent to the phone opens the gift page. Both tests
 * begin with signIn and start, and openMe is reused by other tests.
 */
package com.sybelia.model_hn.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_hn.activity.main.WebDetailActivity;
import com.sybelia.support.Waits;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me page, its screens and customer service, and the gift shop's SMS code. */
public class MeTest extends MainScreenTest {

    @Test
    public void meShowsProfileAndOpensItsScreensAndDialsService() throws Exception {
        signIn("王老师", true);
        MainHnActivity activity = start();
        View me = openMe(activity);
        TextView name = me.findViewById(R.id.tv_user_name);
        Waits.until(() -> "王老师".equals(name.getText().toString()));
        assertTrue(((TextView) me.findViewById(R.id.tv_version)).getText().toString().startsWith("当前版本号"));

        click(me, R.id.layout_change_name);
        // These screens are named by class-name strings from another module.
        assertEquals("com.sybelia.model_common.activity.me.ModifyNameActivity", nextStarted().getComponent().getClassName());
        click(me, R.id.layout_change_password);
        assertEquals("com.sybelia.model_common.activity.me.ModifyPasswordActivity", nextStarted().getComponent().getClassName());
        click(me, R.id.layout_feedback);
        assertEquals("com.sybelia.model_common.activity.me.FeedbackActivity", nextStarted().getComponent().getClassName());
        click(me, R.id.setting);
        Intent setting = nextStarted();
        assertEquals(WebDetailActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/zxez/security_info/setting/?platform=3&type=1", setting.getStringExtra("detail_url"));

        // Without this pause, the service tap would come within 500 ms of the setting tap and be
        // dropped.
        pauseBetweenTaps();
        click(me, R.id.layout_service);
        // The service popup appears through posted work, so the clock is moved 100 ms on before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow service = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView call = service.getContentView().findViewById(R.id.btn_call_phone);
        assertEquals("拨打4006-123-456", call.getText().toString());
        call.performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4006-123-456", dial.getDataString());

        // a refresh the server fails, or without network: the spinner stops
        server.breakRoute("/account/profile/", "{\"response\":\"fail\",\"message\":\"服务器繁忙\"}");
        // The profile route first answers with a failure; pullToRefresh returns only after
        // isRefreshing turns false.
        pullToRefresh(me.findViewById(R.id.refresh));
        // Passing null breaks the profile route the second way, the no-network case named above.
        server.breakRoute("/account/profile/", null);
        pullToRefresh(me.findViewById(R.id.refresh));

        // its view taken down and made again: it listens only while the view is there
        Fragment fragment = shown(activity);
        // commitNow detaches the fragment at once, so the EventBus check sees the state after its
        // view is gone.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(fragment));
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(fragment));
    }

    @Test
    public void giftShopOpensOnlyWithTheSmsCode() {
        signIn("王老师", true);
        View me = openMe(start());
        // Robolectric never reports the window as shown; the countdown's Chronometer ticks only then.
        me.getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
        click(me, R.id.layout_shop);
        // The SMS dialog is found by its code view.
        Dialog dialog = HomeTest.dialogWith(R.id.code);
        View box = dialog.getWindow().getDecorView();
        TextView tip = box.findViewById(R.id.tip);
        // The text field is taken as the second child of the code container.
        TextView code = (TextView) ((ViewGroup) box.findViewById(R.id.code)).getChildAt(1);
        // The title masks the middle four digits of PHONE, so 13912345678 appears as 139****5678.
        assertTrue(((TextView) box.findViewById(R.id.tv_title)).getText().toString().contains("139****5678"));

        // Confirming with nothing typed shows the enter-code tip.
        click(box, R.id.ok);
        assertEquals("请输入验证码", tip.getText().toString());
        TextView getCode = box.findViewById(R.id.get_code);
        click(box, R.id.get_code);
        // After sending, the button is disabled and shows the 60-second countdown.
        Waits.until(() -> !getCode.isEnabled());
        assertEquals("60秒后可再次点击", getCode.getText().toString());
        // after 60 s the code can be sent again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Once 61 s have passed, the button invites a new code.
        assertEquals("重新获取验证码", getCode.getText().toString());
        click(box, R.id.get_code);
        Waits.until(() -> !getCode.isEnabled());
        // The code the stub server last sent to PHONE.
        String sent = server.lastSmsCode(PHONE);
        // The wrong code differs from the sent one in its first digit: if the sent code is 912345
        // the test types 000000, otherwise 999999.
        code.setText(sent.startsWith("9") ? "000000" : "999999");
        click(box, R.id.ok);
        // The full wrong code is rejected only after a wait, unlike the short one below, which is
        // asserted straight away.
        Waits.until(() -> "验证码输入不正确".equals(tip.getText().toString()));
        code.setText("");
        click(box, R.id.ok);
        assertEquals("请输入验证码", tip.getText().toString());
        // The first four digits of the right code are still rejected.
        code.setText(sent.substring(0, 4));
        click(box, R.id.ok);
        assertEquals("验证码输入不正确", tip.getText().toString());

        code.setText(sent);
        click(box, R.id.ok);
        Intent shop = nextStarted();
        assertEquals(WebDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/gift", shop.getStringExtra("detail_url"));
        // Opening the gift page also dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    /**
     * Taps the Me item in the bottom bar and returns the view of the fragment then shown.
     */
    static View openMe(MainHnActivity activity) {
        click(activity.findViewById(R.id.bottom_nav), R.id.bottom_me);
        return shown(activity).getView();
    }
}
