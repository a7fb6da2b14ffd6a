/*
 * Runs one teacher through adding a student to a class. The class detail screen opens with the
 * extras a class row sends, and its add button leads to a phone search. An unknown phone gives a
 * not-found toast, and a known phone opens a chooser whose pick the server stores. The detail
 * screen's count is checked at 0 before and at 1 after, once a pause and resume make it reload.
 */
package com.sybelia.model_common;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sybelia.model_common.activity.me.AddStudentActivityNew;
import com.sybelia.model_common.activity.me.ClassDetailActivity;
import com.sybelia.model_common.activity.me.SeleStudentActivity;
import com.sybelia.support.Waits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Class detail, add a student by phone, choose one of those found. */
public class AddStudentTest extends CommonTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unknownPhoneFindsNobodyKnownPhoneListsAndChoosingAdds() {
        teacher(true);
        // teacher(true) seeds one class, so the profile's first unit supplies the class and school
        // ids the screen queries with.
        JsonObject unit = server.profile(token).getAsJsonArray("units").get(0).getAsJsonObject();
        int classId = unit.get("unit_class_id").getAsInt();
        // The extras ClassManagerFragment sends for a class row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class)
                .putExtra("className", "三年级1班").putExtra("classId", String.valueOf(classId))
                .putExtra("schoolId", unit.get("school_id").getAsString()).putExtra("gradeId", "3")
                .putExtra("sid", "21").putExtra("classNum", 1).putExtra("schoolname", "中原区实验小学");
        ActivityController<ClassDetailActivity> detail = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup();
        ClassDetailActivity d = detail.get();
        assertEquals("三年级1班", text(d, R.id.tv_class_name));
        assertEquals("中原区实验小学", text(d, R.id.tv_school_name));
        // The count arrives after setup, so the test polls until the header reads 0 students.
        Waits.until(() -> text(d, R.id.tv_stu_num).equals("学生人数：0人"));

        d.findViewById(R.id.bt_add_student).performClick();
        AddStudentActivityNew add = this.<AddStudentActivityNew>launch(next()).get();
        type(add, R.id.et_phone, "13900000009");
        add.findViewById(R.id.bt_supple).performClick();
        Waits.until(() -> "暂未找到该学生".equals(toast()));

        // Waits past the 500 ms double-click guard so the second search tap is not dropped.
        pause();
        ((TextView) add.findViewById(R.id.et_phone)).setText("13900000001");
        add.findViewById(R.id.bt_supple).performClick();
        SeleStudentActivity sele = this.<SeleStudentActivity>launch(next()).get();
        LinearLayout rows = sele.findViewById(R.id.layout_student_list);
        // The one matching student gives two child views, and the name is read from the child at
        // index 1.
        assertEquals(2, rows.getChildCount());
        assertEquals("张小红", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_stu_name)).getText().toString());
        // Confirm stays disabled until a row is chosen.
        assertFalse(sele.findViewById(R.id.bt_sure).isEnabled());
        pause();
        rows.getChildAt(1).performClick();
        sele.findViewById(R.id.bt_sure).performClick();
        Waits.until(sele::isFinishing);
        assertEquals("添加成功", toast());
        assertEquals(Collections.singletonList("张小红"), server.classStudents(classId));
        assertTrue(prefs().getBoolean("class_refresh_success", false));

        // Pausing and resuming the still-open detail screen lets it refetch on resume; the header
        // is then polled until it shows 1 student.
        detail.pause().resume();
        Waits.until(() -> text(d, R.id.tv_stu_num).equals("学生人数：1人"));
    }
}
