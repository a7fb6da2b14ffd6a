/*
 * Tests portrait changes and camera permission on the main screen, using sign-in, start, click and
 * server helpers from MainScreenTest. The first test follows the portrait tap from the Me page
 * through the media permission request, the popup's album button, ACTION_PICK and
 * ClipImageActivity's crop. It then checks that the portrait the server stores equals the cropped
 * file. The second switches tabs and back before asking for the camera. nextForResult skips
 * permission requests and looks inside choosers only to check the action.
 */
package com.sybelia.model_hn.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_lib.view.portrait.ClipImageActivity;
import com.sybelia.support.Waits;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A new portrait from the album, cropped square, uploaded and saved. */
public class AvatarTest extends MainScreenTest {

    @Test
    public void albumPictureIsCroppedSquareUploadedAndSavedAsPortrait() throws Exception {
        signIn("王老师", true);
        // Mounted external storage is set before the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainHnActivity activity = start();
        View me = MeTest.openMe(activity);
        pauseBetweenTaps();
        click(me, R.id.userImage);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the album's media permissions are asked for
        String[] asked = shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Images, video and audio media permissions are asked for together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO}, asked);
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(choice.getContentView(), R.id.btn_photo);

        ShadowActivity shadow = shadowOf(activity);
        Intent pick = nextForResult(shadow, Intent.ACTION_PICK);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File picture = new File(activity.getExternalFilesDir(null), "album.png");
        // A 300x200 picture is written, so the square crop must follow the shorter side.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The pick returns a file Uri to the written picture.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent clip = nextForResult(shadow, null);
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
        // The crop screen is started with type "1".
        assertEquals("1", clip.getStringExtra("type"));
        ClipImageActivity clipper = launch(ClipImageActivity.class, clip);
        click(clipper.getWindow().getDecorView(), R.id.clip_ok);
        Intent cropped = shadowOf(clipper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        Bitmap square = BitmapFactory.decodeFile(cropped.getData().getPath());
        // The crop is 200 by 200, the height of the 300x200 source.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // Returning the crop to the main screen starts the upload.
        shadow.receiveResult(clip, Activity.RESULT_OK, cropped);

        Waits.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The profile's portrait path must point to the server's copy of the cropped bytes.
        String portrait = server.profile(token).get("portrait").getAsString();
        assertArrayEquals(Files.readAllBytes(new File(cropped.getData().getPath()).toPath()), server.file(portrait));
    }

    @Test
    public void cameraAskedForOnMeAfterAnotherTabWasOpened() {
        signIn("王老师", true);
        MainHnActivity activity = start();
        View bar = activity.findViewById(R.id.bottom_nav);
        click(bar, R.id.bottom_me);
        shown(activity);
        click(bar, R.id.bottom_class);
        shown(activity);
        click(bar, R.id.bottom_me);
        // After the tab switches, asking for "CAMERA" must request only the camera permission.
        activity.per("CAMERA");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /** The next screen started for a result, past the system's permission requests. */
    private static Intent nextForResult(ShadowActivity shadow, String action) {
        // A one-element array lets the lambda hand the found entry back.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Waits.until(() -> {
            // Each pass drains the started-for-result queue; permission requests are skipped, and
            // the first other entry ends the wait.
            for (ShadowActivity.IntentForResult i = shadow.getNextStartedActivityForResult(); i != null;
                 i = shadow.getNextStartedActivityForResult()) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.intent.getAction())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        Intent intent = next[0].intent;
        // A chooser is opened only to compare its inner action.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        if (action != null) {
            assertEquals(action, intent.getAction());
        }
        // The wrapping intent is returned, since a result is matched against the intent that was
        // actually started.
        return next[0].intent;
    }
}
