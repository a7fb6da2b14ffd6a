/*
 * Checks where each home tile leads for a signed-in teacher. The lesson and study plan tiles
 * switch to LessonPlanFragment and load a form into its WebView. The workbook and check-homework
 * tiles start WebDetailActivity on stub server URLs, and the AI tiles ask for the camera before
 * opening their camera screens. The assign-homework tile opens BottomSheetFragment_Ai, whose
 * subject rows and entries follow the subjects of the teacher's classes, set with signIn and
 * joinClass before start. openSheet finds the sheet once pending transactions have run, and
 * assertVisibility checks a group of views, naming a failing one by its resource entry name.
 */
package com.sybelia.model_hn.main;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_hn.activity.main.WebDetailActivity;
import com.sybelia.model_hn.fanyi.CamearActivity_Fanyi;
import com.sybelia.model_hn.fragment.BottomSheetFragment_Ai;
import com.sybelia.model_hn.fragment.LessonPlanFragment;
import com.sybelia.model_hn.shijuan.CamearActivity_ShiJuan;
import com.sybelia.model_hn.tiqu.CamearActivity_Tiqu;
import com.sybelia.model_lib.tools.PreferencesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tiles, the homework sheet and its subject rules. */
public class HomeTilesTest extends MainScreenTest {

    @Test
    public void lessonAndStudyPlanTilesOpenTheirFormsInTheLessonPlanTab() {
        signIn("王老师", true);
        MainHnActivity activity = start();
        View home = shown(activity).getView();
        click(home, R.id.ai_xiejiaoan);
        LessonPlanFragment lesson = (LessonPlanFragment) shown(activity);
        // Opening the lesson plan hides the bottom bar.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_nav).getVisibility());
        // The test moves the main-looper clock 1.3 s on before reading the URL, so a load posted
        // with a delay has run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        WebView web = lesson.getView().findViewById(R.id.lesson_web_view);
        // The lesson plan tile asks for form_index=1; the study plan tile below asks for
        // form_index=2.
        assertEquals(server.baseUrl() + "/ai?is_finish=1&platform=1&form_index=1", shadowOf(web).getLastLoadedUrl());

        // Back leaves the lesson plan, so the home view kept from before is shown and can be
        // tapped again.
        activity.onBackPressed();
        click(home, R.id.ai_xiexuean);
        shadowOf(Looper.getMainLooper()).idle();
        // The same fragment instance is shown again rather than a new one, so the WebView read
        // earlier is still the one that loads the second form.
        assertTrue(shown(activity) == lesson);
        assertEquals(server.baseUrl() + "/ai?is_finish=1&platform=1&form_index=2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void workbookCheckHomeworkAndTheSheetOpenTheirPages() {
        signIn("王老师", true);
        MainHnActivity activity = start();
        View home = shown(activity).getView();
        click(home, R.id.lianxice);
        Intent workbook = nextStarted();
        assertEquals(server.baseUrl() + "/workbook/index", workbook.getStringExtra("detail_url"));
        // Launching the captured intent checks that WebDetailActivity really loads its detail_url
        // into its WebView.
        WebDetailActivity page = launch(WebDetailActivity.class, workbook);
        assertEquals(server.baseUrl() + "/workbook/index",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        click(home, R.id.ai_jianchazuoye);
        assertEquals(server.baseUrl() + "/task?is_finish=1", nextStarted().getStringExtra("detail_url"));

        // 数学 (sid 21) only: the sheet shows the math entries with 口算
        View sheet = openSheet(activity, home);
        assertEquals("数学", ((TextView) sheet.findViewById(R.id.subject_name)).getText().toString());
        // With only sid 21 from signIn, the math row and its quick-calculation entry show while
        // the math homework entry stays hidden.
        assertVisibility(sheet, View.VISIBLE, R.id.subject_shuxue, R.id.ai_shuxue_kousuan);
        assertVisibility(sheet, View.GONE, R.id.subject_yuwen, R.id.subject_yingyu, R.id.ai_shuxue_zuoye);
        click(sheet, R.id.ai_shuxue_kousuan);
        assertEquals(server.baseUrl() + "/task/math/quick?is_finish=1&route_from=home",
                nextStarted().getStringExtra("detail_url"));
    }

    @Test
    public void subjectAppsWithoutTheSubjectHideItsTextbookEntries() throws Exception {
        // No class comes from signIn here, so every subject comes from joinClass.
        signIn("王老师", false);
        joinClass(3, 5, 12);
        // 编程 (sid 12) only: the sheet opens with no subject
        MainHnActivity coding = start();
        View none = openSheet(coding, shown(coding).getView());
        // Only the sid-12 class is joined, so the sheet has no subject name and shows no subject
        // row.
        assertEquals("", ((TextView) none.findViewById(R.id.subject_name)).getText().toString());
        assertVisibility(none, View.GONE, R.id.subject_shuxue, R.id.subject_yuwen, R.id.subject_yingyu);

        PreferencesManager.getInstance().putString("UserName", ""); // start() waits for the new profile
        // Four classes now exist, with sids 12, 22, 52 and 92, yet the spinner below counts three,
        // so the sid-12 class adds no entry.
        joinClass(3, 2, 22);
        joinClass(3, 3, 52);
        joinClass(3, 4, 92);
        MainHnActivity activity = start();
        View home = shown(activity).getView();
        View sheet = openSheet(activity, home);
        Spinner subjects = sheet.findViewById(R.id.customSpinner);
        assertEquals(3, subjects.getCount());
        assertVisibility(sheet, View.VISIBLE, R.id.subject_shuxue);
        // Even with the math row shown, neither math homework entry appears for this teacher.
        assertVisibility(sheet, View.GONE, R.id.ai_shuxue_zuoye, R.id.ai_shuxue_kousuan);

        // The spinner reports a selection through posted work, so the looper is idled before the
        // sheet is checked.
        subjects.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("语文", ((TextView) sheet.findViewById(R.id.subject_name)).getText().toString());
        // For the second subject, the Chinese row and its check-in entry show while its text entry
        // stays hidden.
        assertVisibility(sheet, View.VISIBLE, R.id.subject_yuwen, R.id.ai_yuwen_daka);
        assertVisibility(sheet, View.GONE, R.id.subject_shuxue, R.id.ai_yuwen_kewen);

        subjects.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertVisibility(sheet, View.VISIBLE, R.id.subject_yingyu, R.id.ai_yingyu_daka);
        assertVisibility(sheet, View.GONE, R.id.subject_yuwen, R.id.ai_yingyu_kewen);
    }

    @Test
    public void aiTilesAskForTheCameraThenOpenTheirCameraScreens() {
        signIn("王老师", true);
        MainHnActivity activity = start();
        View home = shown(activity).getView();
        click(home, R.id.ai_xieshijuan);
        // The first tap without the camera permission only requests it.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // only the system's permission request opens
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // No camera screen is queued behind the permission request.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once the camera is granted, each AI tile opens its own camera activity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(home, R.id.ai_xieshijuan);
        assertEquals(CamearActivity_ShiJuan.class.getName(), nextStarted().getComponent().getClassName());
        click(home, R.id.ai_tiquwenzi);
        assertEquals(CamearActivity_Tiqu.class.getName(), nextStarted().getComponent().getClassName());
        click(home, R.id.ai_fanyi);
        assertEquals(CamearActivity_Fanyi.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Assign homework: the subject sheet, once the profile has given the subjects. */
    private static View openSheet(MainHnActivity activity, View home) {
        // The sheet is added through a fragment transaction, so pending transactions are run
        // before searching the fragment list.
        click(home, R.id.ai_buzhizuoye);
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetFragment_Ai) {
                return f.getView();
            }
        }
        throw new AssertionError("no sheet");
    }

    private static void assertVisibility(View root, int visibility, int... ids) {
        for (int id : ids) {
            // The message is the view's resource entry name, so a failure says which view had the
            // wrong visibility.
            assertEquals(root.getResources().getResourceEntryName(id), visibility, root.findViewById(id).getVisibility());
        }
    }
}
