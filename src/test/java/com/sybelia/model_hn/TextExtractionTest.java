/*
 * Drives the text-extraction edit screen under Robolectric. Picked gallery pictures go into an
 * intent, the edit screen is built from it, and a tap on the extract button opens a bottom sheet
 * whose result text fills in over time. The first test waits for the finished text. It then checks
 * copying to the clipboard, closing and reopening the sheet on the same picture, and a fresh
 * result on the next picture. The second test points the "ai" preference at a path that fails and
 * checks that each tap ends in a failure toast with no sheet. The sheet helper finds the sheet
 * through the fragment manager, so it gives null once the sheet is gone.
 */
package com.sybelia.model_hn;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sybelia.model_hn.tiqu.BottomSheetFragment_Ai;
import com.sybelia.model_hn.tiqu.CamearActivity_Tiqu;
import com.sybelia.model_hn.tiqu.EditImagesActivity_Tiqu;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.support.Waits;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 提取文字 streamed into the bottom sheet, copied, and shown again on a second tap. */
public class TextExtractionTest extends AiTestSupport {

    @Test
    public void streamsTextToEndMarkerCopiesAndReopens() throws Exception {
        // nine and thirteen print lines: the stand-in answers a count line and one line for each
        java.io.File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Two pictures are picked so that btn_next has a second picture to move to, with its own,
        // longer result.
        Intent edit = AiTestSupport.pickFromGallery(CamearActivity_Tiqu.class,
                AiTestSupport.galleryFile(dir, "text.png", AiTestSupport.picture(400, 700, null, 14, false)),
                AiTestSupport.galleryFile(dir, "text2.png", AiTestSupport.picture(400, 1000, null, 14, false)));
        // setup() runs the lifecycle through resume, so the layout exists before any click.
        ActivityController<EditImagesActivity_Tiqu> screen = Robolectric.buildActivity(EditImagesActivity_Tiqu.class, edit).setup();
        EditImagesActivity_Tiqu a = screen.get();

        click(a, R.id.ai_quchushouxie);
        Waits.until(() -> sheet(a) != null && sheet(a).getView() != null
                && sheet(a).ai_tiqu_result_string.getText().toString().contains("第9行")
                && sheet(a).getView().findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        BottomSheetFragment_Ai first = sheet(a);
        String text = first.ai_tiqu_result_string.getText().toString();
        // The text opens with a count line, and numbered lines follow it.
        assertTrue(text, text.startsWith("共识别到9行文字\n第1行："));

        first.getView().findViewById(R.id.ai_fuzhiquanbu_img).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip must hold the whole shown text, byte for byte, not just a part of it.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本已复制到剪切板", ShadowToast.getTextOfLatestToast());

        first.getView().findViewById(R.id.ai_paizhao_back_btn).performClick();
        Waits.until(() -> sheet(a) == null);
        // Closing the sheet must unregister it from EventBus, or a removed fragment would go on
        // receiving events.
        assertFalse(EventBus.getDefault().isRegistered(first));
        click(a, R.id.ai_quchushouxie);
        Waits.until(() -> sheet(a) != null && sheet(a).getView() != null);
        // The reopened sheet is a new instance, yet its text already holds all nine lines, so the
        // result outlives the sheet that showed it.
        assertNotSame(first, sheet(a));
        String again = sheet(a).ai_tiqu_result_string.getText().toString();
        assertTrue(again, again.startsWith("共识别到9行文字\n第1行：") && again.contains("第9行"));

        // the next picture's extraction starts from an empty sheet
        sheet(a).getView().findViewById(R.id.ai_paizhao_back_btn).performClick();
        Waits.until(() -> sheet(a) == null);
        // Moving to the next picture must drop the earlier result.
        click(a, R.id.btn_next);
        click(a, R.id.ai_quchushouxie);
        Waits.until(() -> sheet(a) != null && sheet(a).getView() != null
                && sheet(a).ai_tiqu_result_string.getText().toString().contains("第13行")
                && sheet(a).getView().findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        String next = sheet(a).ai_tiqu_result_string.getText().toString();
        // Fourteen lines are one count line plus 13 numbered lines, so none of the first picture's
        // nine lines is left over.
        assertTrue(next, next.startsWith("共识别到13行文字\n第1行：") && next.split("\n").length == 14);

        screen.destroy();
        // Destroying the screen must also unregister the activity from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    @Test
    public void failedUploadOrExtractionEndsTheWaitAndTheNextTapUploadsAgain() throws Exception {
        PreferencesManager.getInstance().putString("ai", server.baseUrl() + "/gone"); // extraction answers 404
        Intent edit = AiTestSupport.pickFromGallery(CamearActivity_Tiqu.class, AiTestSupport.galleryFile(
                RuntimeEnvironment.getApplication().getCacheDir(), "text.png", AiTestSupport.picture(400, 700, null, 14, false)));
        EditImagesActivity_Tiqu a = Robolectric.buildActivity(EditImagesActivity_Tiqu.class, edit).setup().get();
        uploadFailsOnce(a, R.id.ai_quchushouxie);
        // the next tap uploads again, and no sheet (whose exports need an upload) opens empty
        click(a, R.id.ai_quchushouxie);
        // Both the closed dialog and the failure toast are required before checking that no sheet
        // opened.
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing() && "提取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(sheet(a));
        // The count is taken first because the next failure shows the same text, so only a rise in
        // the count proves that a new toast appeared.
        int toasts = ShadowToast.shownToastCount();
        click(a, R.id.ai_quchushouxie);
        Waits.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("提取失败", ShadowToast.getTextOfLatestToast());
        assertNull(sheet(a));
    }

    /**
     * Only fragments still added are considered, so a sheet being removed counts as no sheet; with
     * none left, the result is null.
     */
    private static BottomSheetFragment_Ai sheet(EditImagesActivity_Tiqu a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetFragment_Ai && f.isAdded()) {
                return (BottomSheetFragment_Ai) f;
            }
        }
        return null;
    }
}
