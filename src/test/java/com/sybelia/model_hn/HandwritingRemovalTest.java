/*
 * Drives the exam-paper tool from gallery pick to export. Two generated pages open in the editor,
 * and export is refused before handwriting removal. The removal button then produces a result and
 * flips between original and result. The exported image and PDF are fetched back from the test
 * server. A second test makes the first upload fail and checks that the next tap still succeeds.
 */
package com.sybelia.model_hn;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sybelia.model_hn.shijuan.CamearActivity_ShiJuan;
import com.sybelia.model_hn.shijuan.EditImagesActivity;
import com.sybelia.support.Waits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 去手写 on two pictures picked from the gallery, toggling, and both exports. */
public class HandwritingRemovalTest extends AiTestSupport {

    @Test
    public void removesHandwritingTogglesAndExportsImageAndPdf() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Uri first = galleryFile(dir, "page1.png", picture(400, 560, null, 14, true));
        Uri second = galleryFile(dir, "page2.png", picture(400, 560, null, 14, true));
        // Two URIs are returned as ClipData, the camera screen's multi-pick path.
        Intent edit = AiTestSupport.pickFromGallery(CamearActivity_ShiJuan.class, first, second);
        EditImagesActivity a = Robolectric.buildActivity(EditImagesActivity.class, edit).setup().get();

        TextView position = a.findViewById(R.id.tv_position);
        assertEquals("1/2", position.getText().toString());
        click(a, R.id.btn_next);
        assertEquals("2/2", position.getText().toString());
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());

        click(a, R.id.ai_daochuTUPIAN);
        assertEquals("请先点击去手写，然后导出！", ShadowToast.getTextOfLatestToast());
        // The refused export starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        View original = a.findViewById(R.id.image_view);
        View result = a.findViewById(R.id.image_view_result);
        click(a, R.id.ai_quchushouxie);
        Waits.until(() -> result.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, original.getVisibility());
        // The second tap is checked without any wait, so switching back to the original happens at
        // once.
        click(a, R.id.ai_quchushouxie);
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals(View.GONE, result.getVisibility());
        click(a, R.id.ai_quchushouxie);
        assertEquals(View.VISIBLE, result.getVisibility());

        click(a, R.id.ai_daochuTUPIAN);
        // The image export's view intent is read at once, while the PDF export below is awaited
        // with nextStarted.
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
        // The view intent's data string names a file the server serves back, decoded here into
        // pixels.
        BufferedImage cleaned = AiTestSupport.image(server.file(image.getDataString()));
        // print line at y 56..69, blue handwriting at y 86..93 (x 80..279)
        assertEquals(0x000000, cleaned.getRGB(150, 62) & 0xffffff);
        // Both sample points use x 150, inside the print span 40..319 and the handwriting span, so
        // the black print survives while the blue stroke turns white.
        assertEquals(0xFFFFFF, cleaned.getRGB(150, 90) & 0xffffff);

        click(a, R.id.ai_daochuPDF);
        Intent pdf = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        byte[] bytes = server.file(pdf.getDataString());
        // A PDF file begins with the four ASCII bytes %PDF.
        assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void failedUploadEndsTheWaitAndTheNextTapUploadsAgain() throws Exception {
        Uri page = galleryFile(RuntimeEnvironment.getApplication().getCacheDir(), "page.png", picture(400, 560, null, 14, true));
        EditImagesActivity a = Robolectric.buildActivity(EditImagesActivity.class,
                AiTestSupport.pickFromGallery(CamearActivity_ShiJuan.class, page)).setup().get();
        // Leaves the wait dialog closed and the upload route working again, so the tap below shows
        // the screen is not stuck after a failure.
        uploadFailsOnce(a, R.id.ai_quchushouxie);
        click(a, R.id.ai_quchushouxie);
        View result = a.findViewById(R.id.image_view_result);
        Waits.until(() -> result.getVisibility() == View.VISIBLE);
        // A successful retry hides the original, as in the first test.
        assertEquals(View.GONE, a.findViewById(R.id.image_view).getVisibility());
    }
}
