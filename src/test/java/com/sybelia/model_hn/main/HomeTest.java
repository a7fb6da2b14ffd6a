/*
 * Drives the home page of the main screen for one signed-in teacher. It waits for the profile name
 * and the centre layout, then follows the activity popup and a banner page into WebDetailActivity,
 * checking that each link starts at the stub server and ends with the session token. It then
 * renames the teacher on the server alone, fires the refresh listener, and checks that the new
 * name arrives while no second popup is made. The static helpers scan Robolectric's shown dialogs
 * after idling the main looper, and other test classes reuse dialogWith.
 */
package com.sybelia.model_hn.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_hn.activity.main.WebDetailActivity;
import com.sybelia.support.Waits;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's profile, banners, activity popup and refresh (no class: ClassTabTest). */
public class HomeTest extends MainScreenTest {

    @Test
    public void homeShowsTeacherBannersAndPopupWhoseLinksCarryTheToken() throws Exception {
        signIn("李老师", true);
        MainHnActivity activity = start();
        View home = shown(activity).getView();
        TextView name = home.findViewById(R.id.tea_name_tv);
        // The name is filled in from the profile after the screen starts, so the test polls for it
        // instead of asserting once.
        Waits.until(() -> "李老师".equals(name.getText().toString()));
        Waits.until(() -> home.findViewById(R.id.center_layout).getVisibility() == View.VISIBLE);

        // the activity popup, once per teacher: its picture opens the activity page
        Dialog popup = dialogWith(R.id.iv_activity);
        // The popup's views live in the dialog's own window, not in the activity's hierarchy, so
        // the click is looked up from the dialog's decor view.
        click(popup.getWindow().getDecorView(), R.id.iv_activity);
        Intent page = nextStarted();
        assertEquals(WebDetailActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("detail_url").startsWith(server.baseUrl()));
        assertTrue(page.getStringExtra("detail_url").endsWith("tbkt_token=" + token));
        // Tapping the picture must also dismiss the popup.
        assertFalse(popup.isShowing());

        // a banner page: tapping it opens its link with the token
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        assertTrue(pager.getAdapter().getCount() > 0);
        // ViewPager adds its page views while it is measured, so the pager is measured and laid
        // out at an exact 600 by 200; without this, getChildAt(0) has no page to click.
        pager.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 600, 200);
        pager.getChildAt(0).performClick();
        String link = nextStarted().getStringExtra("detail_url");
        assertTrue(link.startsWith(server.baseUrl()));
        assertTrue(link.endsWith("tbkt_token=" + token));

        // pull to refresh reads the profile again
        Request rename = new Request.Builder().url(server.baseUrl() + "/user/edit_user/").header("tbkt-token", token)
                .post(new FormBody.Builder().add("real_name", "李明").build()).build();
        // The rename is sent straight to the server with the token header, so the screen can show
        // the new name only by reading the profile again.
        new OkHttpClient().newCall(rename).execute().close();
        SwipeRefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read to call the same onRefresh a pull gesture would; setRefreshing(true) first matches
        // the spinner state the gesture leaves.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Waits.until(() -> "李明".equals(name.getText().toString()) && !refresh.isRefreshing());
        // shown once: no popup after the refresh
        assertEquals(1, countWith(R.id.iv_activity));

        // extras the server answers with a failure: the page stays
        server.breakRoute("/system/home_extra/", "{\"response\":\"fail\",\"message\":\"服务器繁忙\"}");
        pullToRefresh(refresh);
        // The home_extra failure must leave the name read by the earlier refresh in place.
        assertEquals("李明", name.getText().toString());
    }

    /**
     * Waits until some dialog holds the view, then returns the first such dialog still showing; it
     * throws if every match has been dismissed.
     */
    static Dialog dialogWith(int id) {
        Waits.until(() -> countWith(id) > 0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog");
    }

    static int countWith(int id) {
        // Idling the main looper first runs posted work, so a dialog shown from a handler is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing is not checked here, so dismissed dialogs that still hold the view count
            // too.
            if (d.getWindow() != null && d.findViewById(id) != null) {
                n++;
            }
        }
        return n;
    }
}
