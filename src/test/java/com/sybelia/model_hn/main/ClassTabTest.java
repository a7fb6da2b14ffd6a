/*
 * Tests the class tab against the stub server: a teacher's school and class rows, the detail and
 * add-class screens they start, the no-data view for a teacher without classes, and the invite
 * share. openClassTab taps the bottom bar and returns the shown fragment's view, last takes the
 * newest entry of ShareAction.shared(), and text reads a TextView under a root. The share test
 * also checks that an answer arriving after the list was removed shares nothing and raises no
 * uncaught exception.
 */
package com.sybelia.model_hn.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybelia.model_common.activity.me.ClassDetailActivity;
import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.support.Waits;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class tab's list, its empty view, add class, class detail and the invite share. */
public class ClassTabTest extends MainScreenTest {

    @Test
    public void classListShowsSchoolsAndSubjectsAndOpensDetailAndAddClass() throws Exception {
        signIn("王老师", true);
        joinClass(3, 2, 52);
        View list = openClassTab(start());
        ViewGroup schools = list.findViewById(R.id.layout_school_content);
        // The rows fill in after the list answer, so the count is waited on before they are read.
        Waits.until(() -> schools.getChildCount() == 1);
        View school = schools.getChildAt(0);
        assertEquals("中原区实验小学", text(school, R.id.tv_school));
        ViewGroup classes = school.findViewById(R.id.layout_content);
        assertEquals(2, classes.getChildCount());
        assertEquals("三年级1班", text(classes.getChildAt(0), R.id.tv_class_name));
        assertEquals("数学", text(classes.getChildAt(0), R.id.layout_sub));
        assertEquals("三年级2班", text(classes.getChildAt(1), R.id.tv_class_name));
        assertEquals("语文", text(classes.getChildAt(1), R.id.layout_sub));

        click(classes.getChildAt(1), R.id.class_ln);
        Intent detail = nextStarted();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("三年级2班", detail.getStringExtra("className"));
        assertEquals("4101021", detail.getStringExtra("schoolId"));
        // The detail intent carries the class data as strings, apart from classNum, which is an
        // int.
        assertEquals("52", detail.getStringExtra("sid"));
        assertEquals(2, detail.getIntExtra("classNum", 0));
        assertEquals("中原区实验小学", detail.getStringExtra("schoolname"));

        click(list, R.id.add_class_img);
        Intent add = nextStarted();
        // The add-class button opens the school screen in its class-manage mode.
        assertEquals("com.sybelia.teacher_ai.activity.suppleInfo.SuppleSchoolActivity", add.getComponent().getClassName());
        assertEquals("班级", add.getStringExtra("classManage"));

        // a refresh without network: the spinner stops and the rows stay
        server.breakRoute("/unit/region/class_list/", null);
        // With the list route broken, a refresh must stop the spinner and keep the one school row.
        pullToRefresh(list.findViewById(R.id.refresh));
        assertEquals(1, schools.getChildCount());
    }

    @Test
    public void teacherWithoutClassesIsSentToAddOneAndSeesTheNoDataView() {
        signIn("赵老师", false);
        MainHnActivity activity = start();
        // the home page sends the teacher to add a class
        Intent next = nextStarted();
        // A teacher with no class is sent to add one as soon as the main screen starts.
        assertEquals("com.sybelia.teacher_ai.activity.suppleInfo.SuppleSchoolActivity", next.getComponent().getClassName());
        assertEquals("noClass", next.getStringExtra("noClass"));
        View list = openClassTab(activity);
        // The no-data view shows while the school container stays hidden.
        Waits.until(() -> list.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.layout_school_content).getVisibility());
    }

    @Test
    public void inviteSharesTheImageOrTheLinkTheServerAnswersWithTheRowsSchool() throws Exception {
        signIn("王老师", true);
        // A second school is joined, so the list shows two school rows.
        joinClass("4101022", 7, 1, 22);
        MainHnActivity activity = start();
        View list = openClassTab(activity);
        ViewGroup schools = list.findViewById(R.id.layout_school_content);
        Waits.until(() -> schools.getChildCount() == 2);
        View row = ((ViewGroup) schools.getChildAt(0).findViewById(R.id.layout_content)).getChildAt(0);
        // ShareAction.shared() is read through a static call, so shares are counted from this
        // value rather than from zero.
        int before = ShareAction.shared().size();

        click(row, R.id.share_image);
        Waits.until(() -> ShareAction.shared().size() == before + 1 && server.shareCount() == 1
                && server.sharedSchools().size() == 1);
        UMImage image = (UMImage) last().getMedia();
        // The default share type answers with a QR image under /share/qr/.
        assertTrue(image.toUrl().startsWith(server.baseUrl() + "/share/qr/"));

        // a class of the second school reports that school
        server.setShareType("2");
        // With share type "2" the answer is a join link, shared as a web page.
        click(((ViewGroup) schools.getChildAt(1).findViewById(R.id.layout_content)).getChildAt(0), R.id.share_image);
        Waits.until(() -> ShareAction.shared().size() == before + 2 && server.sharedSchools().size() == 2);
        UMWeb web = (UMWeb) last().getMedia();
        assertTrue(web.toUrl().startsWith(server.baseUrl() + "/wap/join/?code="));
        assertEquals("王老师老师的班级邀请", web.getTitle());
        // shareCount stays at 1 while sharedSchools lists each row's school id in order.
        assertEquals(1, server.shareCount());
        assertEquals(java.util.Arrays.asList("4101021", "4101022"), server.sharedSchools());

        // the answer comes after the class list was left: nothing is shared and nothing breaks
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The click and the removal of the fragment both happen while this thread holds the
            // server's monitor.
            synchronized (server) {
                click(row, R.id.share_image);
                activity.getSupportFragmentManager().beginTransaction().remove(shown(activity)).commitNow();
            }
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The default handler is restored in finally, even when an assert fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No third share was made once the list was gone.
        assertEquals(before + 2, ShareAction.shared().size());
        assertEquals(java.util.Collections.emptyList(), crashes);
    }

    private static View openClassTab(MainHnActivity activity) {
        click(activity.findViewById(R.id.bottom_nav), R.id.bottom_class);
        return shown(activity).getView();
    }

    private static ShareAction last() {
        List<ShareAction> shared = ShareAction.shared();
        return shared.get(shared.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
