/*
 * Takes a photo through the translation camera screen and translates it. The capture intent's
 * output Uri names the file the camera app would write, so the test writes a picture there,
 * returns RESULT_OK and builds the edit screen from the intent the camera screen starts next. A
 * tap then must fill in the source and target language labels and swap the plain image view for
 * the result view.
 */
package com.sybelia.model_hn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.sybelia.model_hn.fanyi.CamearActivity_Fanyi;
import com.sybelia.model_hn.fanyi.EditImagesActivity_Fanyi;
import com.sybelia.support.Waits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 翻译 of a photo taken with the camera app. */
public class TranslationTest extends AiTestSupport {

    @Test
    public void translatesPhotoAndSetsLanguageLabels() throws Exception {
        Activity camera = Robolectric.buildActivity(CamearActivity_Fanyi.class).setup().get();
        click(camera, R.id.ai_paizhao);
        ShadowActivity shadow = shadowOf(camera);
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output Uri is where the screen expects the photo; its last path segment is the file
        // name written below.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo (Pictures/MyApp, the Uri's path): dense dark print, which
        // the stand-in reads as Chinese
        File dir = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyApp");
        Files.write(new File(dir, photo.getLastPathSegment()).toPath(), AiTestSupport.picture(300, 400, null, 30, false));
        // The result carries no data intent, so the camera screen must use the Uri it chose
        // itself.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent edit = shadow.getNextStartedActivity();
        EditImagesActivity_Fanyi a = Robolectric.buildActivity(EditImagesActivity_Fanyi.class, edit).setup().get();

        click(a, R.id.ai_quchushouxie);
        TextView from = a.findViewById(R.id.style_stirng_one);
        TextView to = a.findViewById(R.id.style_stirng_two);
        // The labels are set once the answer arrives, so the first one is waited on and the rest
        // are checked after it.
        Waits.until(() -> "中文".equals(from.getText().toString()));
        assertEquals("英文", to.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_view_result).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.image_view).getVisibility());
    }
}
