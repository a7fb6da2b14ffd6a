/*
 * Checks the name screen. Empty and one-character names are refused and Latin letters are not
 * taken in. A Chinese name of two to five characters is saved in preferences and on the server
 * before the screen closes.
 */
package com.sybelia.model_common;

import android.widget.TextView;

import com.sybelia.model_common.activity.me.ModifyNameActivity;
import com.sybelia.support.Waits;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Changing the name from /common/modifyName. */
public class ModifyNameTest extends CommonTestBase {

    @Test
    public void onlyChineseOfTwoToFiveIsSavedAndShown() {
        teacher(false);
        ModifyNameActivity a = this.<ModifyNameActivity>route("/common/modifyName").get();
        TextView name = a.findViewById(R.id.et_setname);
        a.findViewById(R.id.bt_confirm1).performClick();
        assertEquals("姓名不能为空", toast());
        type(a, R.id.et_setname, "Li");
        // The Latin letters are not taken in, so the field stays empty.
        assertEquals("", name.getText().toString());
        type(a, R.id.et_setname, "李");
        a.findViewById(R.id.bt_confirm1).performClick();
        assertEquals("姓名长度为2-5个字", toast());

        // type inserts at the cursor after 李, so the field now holds 李小明, three characters.
        type(a, R.id.et_setname, "小明");
        a.findViewById(R.id.bt_confirm1).performClick();
        Waits.until(a::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("李小明", prefs().getString("UserName", ""));
        assertEquals("李小明", server.profile(token).get("real_name").getAsString());
    }
}
