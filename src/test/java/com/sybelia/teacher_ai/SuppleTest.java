/*
 * Walks the profile-completion screens against the in-process server: name, then school with city,
 * school and grade/class, ending in a join that routes to /henan/main. Robolectric only records
 * the activities an action starts, so each next screen is built by hand from the recorded intent,
 * and a result is handed back with receiveResult. The last test hosts BottomSheetFragment alone in
 * SheetHost, fills its option lists directly and checks the grade, class and dept ids it returns.
 */
package com.sybelia.teacher_ai;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sybelia.model_lib.bean.UserResultBean;
import com.sybelia.support.Waits;
import com.sybelia.teacher_ai.activity.suppleInfo.ChoiceSchoolActivity;
import com.sybelia.teacher_ai.activity.suppleInfo.ChooseCityActivity;
import com.sybelia.teacher_ai.activity.suppleInfo.SuppleInfoActivity;
import com.sybelia.teacher_ai.activity.suppleInfo.SuppleNameActivity;
import com.sybelia.teacher_ai.activity.suppleInfo.SuppleSchoolActivity;
import com.sybelia.teacher_ai.activity.suppleInfo.fragment.BottomSheetDialogListener;
import com.sybelia.teacher_ai.activity.suppleInfo.fragment.BottomSheetFragment;
import com.sybelia.teacher_ai.activity.suppleInfo.fragment.DialogBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Completing the name, adding a class, the school search and the grade/class sheet. */
public class SuppleTest extends AppTestBase {

    /**
     * Returns the started intent so the caller can build that screen from it.
     */
    private Intent startedFrom(Runnable action, Class<?> expected) {
        action.run();
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = nextStarted()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Wraps the server's profile for the token in an ok response and parses it with Gson into the
     * UserResultBean that login passes as loginBean. SuppleInfoActivity is then started with that
     * intent.
     */
    private SuppleInfoActivity suppleInfo(String token) {
        JsonObject profile = new JsonObject();
        profile.addProperty("response", "ok");
        profile.add("data", server.profile(token));
        Intent intent = new Intent().putExtra("loginBean", new Gson().fromJson(profile, UserResultBean.class));
        return Robolectric.buildActivity(SuppleInfoActivity.class, intent).setup().get();
    }

    @Test
    public void completeTheNameThenAddAClass() {
        String token = server.seedTeacher("13800000004", "", false);
        signedIn(token);
        SuppleInfoActivity info = suppleInfo(token);
        Intent intent = startedFrom(() -> info.findViewById(R.id.bt_supple_info).performClick(), SuppleNameActivity.class);
        // With type noClass the name screen goes on to the school screen; with type "ok", further
        // down, it asks for the main route instead.
        assertEquals("noClass", intent.getStringExtra("type"));

        SuppleNameActivity name = Robolectric.buildActivity(SuppleNameActivity.class, intent).setup().get();
        EditText et = name.findViewById(R.id.et_name);
        View ok = name.findViewById(R.id.bt_supple);
        et.setText("张a三1");
        // The field filters what is typed: the Latin letter and the digit are dropped, so 张a三1
        // becomes 张三.
        assertEquals("张三", et.getText().toString());
        et.setText("");
        assertFalse(ok.isEnabled());
        // performClick calls the listener even on a disabled view, so the empty-name toast still
        // appears.
        ok.performClick();
        assertEquals("姓名不能为空", toast());
        et.setText("张");
        ok.performClick();
        assertEquals("姓名长度为2-5个字", toast());
        et.setText("欧阳明月清风");
        ok.performClick();
        // One character and six characters both fall outside the 2 to 5 range.
        assertEquals("姓名长度为2-5个字", toast());
        et.setText("张老师");
        assertTrue(ok.isEnabled());
        startedFrom(ok::performClick, SuppleSchoolActivity.class);
        // Saving the name reached the server's profile.
        assertEquals("张老师", server.profile(token).get("real_name").getAsString());

        // With a class already: the name leads to the main screen.
        SuppleNameActivity withClass = Robolectric.buildActivity(SuppleNameActivity.class,
                new Intent().putExtra("type", "ok")).setup().get();
        ((EditText) withClass.findViewById(R.id.et_name)).setText("张老师");
        withClass.findViewById(R.id.bt_supple).performClick();
        Waits.until(() -> askedFor("/henan/main"));
        assertEquals("1", prefs().getString("login_state", "0"));
    }

    /**
     * Only positions that are laid out have a holder; any other position makes this throw.
     */
    private static View child(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Every child is cast to Button, and a missing label fails the test.
     */
    private static Button button(ViewGroup grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((Button) grid.getChildAt(i)).getText().toString().equals(text)) {
                return (Button) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void addAClassFromCityToJoin() {
        String token = server.seedTeacher("13800000005", "赵老师", false);
        signedIn(token);
        // A named teacher without a class goes from the profile prompt to the school screen,
        // which is also the /app/addClass route.
        SuppleInfoActivity info = suppleInfo(token);
        startedFrom(() -> info.findViewById(R.id.bt_supple_info).performClick(), SuppleSchoolActivity.class);
        // Navigating the /app/addClass route starts the same screen, with the extra noClass.
        Intent route = startedFrom(() -> ARouter.getInstance().build("/app/addClass").withString("noClass", "noClass").navigation(),
                SuppleSchoolActivity.class);
        ActivityController<SuppleSchoolActivity> hub = Robolectric.buildActivity(SuppleSchoolActivity.class, route).setup();
        SuppleSchoolActivity s = hub.get();
        // The screen fills listbean_left from the network, so the test waits for it before opening
        // the city picker.
        Waits.until(() -> !((List<?>) ReflectionHelpers.getField(s, "listbean_left")).isEmpty());

        Intent city = startedFrom(() -> s.findViewById(R.id.tv_supple_city).performClick(), ChooseCityActivity.class);
        ActivityController<ChooseCityActivity> cc = Robolectric.buildActivity(ChooseCityActivity.class, city).setup();
        // Tapping the first entry of the right-hand list finishes the city screen, and s shows the
        // choice without any result being passed to it.
        child(cc.get().findViewById(R.id.rightRecyclerView), 0).performClick();
        assertTrue(cc.get().isFinishing());
        assertEquals("郑州市 中原区", ((TextView) s.findViewById(R.id.tv_supple_city)).getText().toString());

        Intent school = startedFrom(() -> s.findViewById(R.id.tv_supple_school).performClick(), ChoiceSchoolActivity.class);
        // The school screen receives the chosen district's county_id.
        assertEquals("410102", school.getStringExtra("county_id"));
        ChoiceSchoolActivity cs = Robolectric.buildActivity(ChoiceSchoolActivity.class, school).setup().get();
        ListView lv = cs.findViewById(R.id.lv_school);
        Waits.until(() -> lv.getAdapter() != null);
        shadowOf(lv).performItemClick(0);
        assertEquals(2, shadowOf(cs).getResultCode());
        // Choosing a school sets result code 2. Robolectric does not deliver the result, so it is
        // passed to s by hand.
        shadowOf(s).receiveResult(school, 2, shadowOf(cs).getResultIntent());
        assertEquals("中原区实验小学", ((TextView) s.findViewById(R.id.tv_supple_school)).getText().toString());

        s.findViewById(R.id.tv_supple_class).performClick();
        // The sheet is added under the tag BottomSheetFragment, and its view exists only after the
        // transaction has run, hence the two waits.
        Waits.until(() -> s.getSupportFragmentManager().findFragmentByTag("BottomSheetFragment") != null);
        BottomSheetFragment sheet = (BottomSheetFragment) s.getSupportFragmentManager().findFragmentByTag("BottomSheetFragment");
        Waits.until(() -> sheet.getView() != null);
        // A primary school: only the primary grades.
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.gridJunior).getVisibility());
        button(sheet.getView().findViewById(R.id.gridPrimary), "三年级").performClick();
        button(sheet.getView().findViewById(R.id.gridClass), "2班").performClick();
        sheet.getView().findViewById(R.id.btnConfirm).performClick();
        // The chosen grade and class are joined into the field's text.
        assertEquals("三年级2班", ((TextView) s.findViewById(R.id.tv_supple_class)).getText().toString());

        s.findViewById(R.id.bt_join_class).performClick();
        Waits.until(() -> askedFor("/henan/main"));
        // The server now lists the class as the teacher's first unit.
        assertEquals("三年级2班", server.profile(token).getAsJsonArray("units").get(0).getAsJsonObject().get("unit_name").getAsString());
        assertTrue(prefs().getBoolean("refresh_home", false));
        assertTrue(prefs().getBoolean("class_refresh_success", false));
        // After joining, the school screen finishes itself.
        assertTrue(s.isFinishing());
    }

    @Test
    public void schoolSearchFiltersAndHighlights() {
        signedIn(server.seedTeacher("13800000006", "钱老师", false));
        ChoiceSchoolActivity cs = Robolectric.buildActivity(ChoiceSchoolActivity.class,
                new Intent().putExtra("county_id", "410102")).setup().get();
        ListView lv = cs.findViewById(R.id.lv_school);
        // County 410102 has three schools on the server.
        Waits.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        EditText search = cs.findViewById(R.id.et_search);
        search.setText("中原区");
        // Typing 中原区 narrows the list to two schools.
        Waits.until(() -> lv.getAdapter().getCount() == 2);
        TextView name = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_school_name);
        Spanned text = (Spanned) name.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The match is coloured by a single span over its first three characters, 0 to 3.
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));

        search.setText("北京");
        // With no match the list is hidden, and ai_jieguo_text stays hidden as well.
        Waits.until(() -> lv.getVisibility() == View.GONE);
        assertEquals(View.GONE, cs.findViewById(R.id.ai_jieguo_text).getVisibility());
        cs.findViewById(R.id.iv_clear).performClick();
        // iv_clear empties the search and brings back all three schools.
        Waits.until(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 3);
    }

    @Test
    public void schoolScreenWithoutACountyOpensAndLetsGo() {
        signedIn(server.seedTeacher("13800000007", "孙老师", false));
        ActivityController<ChoiceSchoolActivity> c = Robolectric.buildActivity(ChoiceSchoolActivity.class, new Intent()).setup();
        // Without a county_id extra the CountyId field holds the empty string.
        assertEquals("", ReflectionHelpers.getField(c.get(), "CountyId"));
        c.destroy();
        // Destroying the screen removes it from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(c.get()));
    }

    /** A host for the sheet alone, to read what it hands back. */
    public static class SheetHost extends AppCompatActivity implements BottomSheetDialogListener {
        /**
         * Each DialogBean the sheet hands back, in order. Its size also gives each sheet shown a
         * fresh tag.
         */
        final List<DialogBean> got = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme is in place when the activity builds its
            // window.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDataReceived(DialogBean data) {
            got.add(data);
        }
    }

    /**
     * Fills the sheet's public option lists and shows it, then idles the looper so its view
     * exists. Picks ending in 班 are clicked in gridClass, the junior grades in gridJunior and the
     * rest in gridPrimary, and then Confirm is pressed.
     */
    private static View sheet(SheetHost host, int type, String... picks) {
        BottomSheetFragment f = new BottomSheetFragment();
        f.type = type;
        ArrayList<String> primary = new ArrayList<>(Arrays.asList("一年级", "二年级", "三年级", "四年级", "五年级", "六年级"));
        ArrayList<String> junior = new ArrayList<>(Arrays.asList("七年级", "八年级", "九年级"));
        // For type 2 the first grade list is the junior one, which is what the junior-school check
        // at the end relies on.
        f.classOptions2Items.add(type == 2 ? junior : primary);
        f.classOptions2Items.add(junior);
        // A single class list, nested two levels deep: 1班, 2班, 12班.
        f.classOptions3Items.add(new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList("1班", "2班", "12班")))));
        f.show(host.getSupportFragmentManager(), "sheet" + host.got.size());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = f.getView();
        for (String pick : picks) {
            ViewGroup grid = v.findViewById(pick.endsWith("班") ? R.id.gridClass
                    : "七年级八年级九年级".contains(pick) ? R.id.gridJunior : R.id.gridPrimary);
            button(grid, pick).performClick();
        }
        v.findViewById(R.id.btnConfirm).performClick();
        return v;
    }

    /**
     * The latest answer, written as grade/class/dept ids.
     */
    private static String last(SheetHost host) {
        DialogBean b = host.got.get(host.got.size() - 1);
        return b.getGrade_id() + "/" + b.getClass_id() + "/" + b.getDeptId();
    }

    @Test
    public void gradeAndClassSheetMapsThePicks() {
        SheetHost host = Robolectric.buildActivity(SheetHost.class).setup().get();
        sheet(host, 0, "三年级", "12班");
        // 三年级 with 12班 gives grade 3, class 12 and dept 1.
        assertEquals("3/12/1", last(host));
        // One grade across both stages: the junior pick replaces the primary one.
        sheet(host, 0, "五年级", "八年级", "2班");
        assertEquals("8/2/2", last(host));
        sheet(host, 0);
        // Confirming with no picks gives all three ids as 0.
        assertEquals("0/0/0", last(host));
        // A junior school lists its grades first.
        View v = sheet(host, 2, "九年级", "1班");
        assertEquals("9/1/2", last(host));
        // For type 2 the primary grades are hidden, and 九年级 with 1班 gives 9/1/2.
        assertEquals(View.GONE, v.findViewById(R.id.gridPrimary).getVisibility());
    }
}
