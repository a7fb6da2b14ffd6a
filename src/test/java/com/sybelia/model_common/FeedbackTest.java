/*
 * Checks four things on the feedback screen: its 200-character counter, how it cuts overlong
 * input, that blank text is refused, and that good text reaches the server and closes the screen.
 */
package com.sybelia.model_common;

import android.widget.TextView;

import com.sybelia.model_common.activity.me.FeedbackActivity;
import com.sybelia.support.Waits;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Feedback from /common/feedback. */
public class FeedbackTest extends CommonTestBase {

    @Test
    public void counterCutAndEmptyText() {
        teacher(false);
        FeedbackActivity a = this.<FeedbackActivity>route("/common/feedback").get();
        TextView count = a.findViewById(R.id.tv_word_num);
        type(a, R.id.et_content, "  你好 ");
        // The counter counts trimmed text: "  你好 " trims to 2 characters, leaving 200 - 2 = 198.
        assertEquals("还可以输入198字", count.getText().toString());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 196; i++) {
            longText.append('字');
        }
        type(a, R.id.et_content, longText.toString());
        // Inserted at the cursor, the 196 characters follow the trailing space, which is now
        // inside the text: 你好 + space + 196 = 199 trimmed, so 1 is left.
        assertEquals("还可以输入1字", count.getText().toString());
        type(a, R.id.et_content, "多了");
        assertEquals("字数不能超过200字", toast());
        // Two more characters would make 201, so the input is cut back to exactly 200 trimmed
        // characters and the counter reads 0.
        assertEquals(200, ((TextView) a.findViewById(R.id.et_content)).getText().toString().trim().length());
        assertEquals("还可以输入0字", count.getText().toString());

        ((TextView) a.findViewById(R.id.et_content)).setText("   ");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("反馈内容不能为空", toast());
        // Whitespace-only text is refused before any request, so the server holds no suggestion.
        assertTrue(server.suggestions().isEmpty());
    }

    @Test
    public void goodTextIsSentAndTheScreenCloses() {
        teacher(false);
        FeedbackActivity a = this.<FeedbackActivity>route("/common/feedback").get();
        type(a, R.id.et_content, "希望增加作文批改");
        assertTrue(a.findViewById(R.id.btn_commit).isEnabled());
        a.findViewById(R.id.btn_commit).performClick();
        Waits.until(a::isFinishing);
        assertEquals("感谢您的反馈", toast());
        assertEquals("[希望增加作文批改]", server.suggestions().toString());
    }
}
