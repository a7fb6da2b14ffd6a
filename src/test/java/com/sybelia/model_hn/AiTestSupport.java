package com.sybelia.model_hn;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.stub.StubServer;
import com.sybelia.support.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the AI tool tests share: a signed-in app against the stand-in server, pictures, taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AiTestSupport {
    protected StubServer server;

    /** Starts the stand-in server and stores what WelcomeActivity and the login store. */
    @Before
    public void signedIn() {
        // FileProvider keeps its roots in a static cache, and each test has other temp folders
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server = StubServer.start(0);
        PreferencesManager prefs = PreferencesManager.getInstance();
        server.appPreferences().forEach(prefs::putString);
        prefs.putString("tbkt_token", server.seedTeacher("13900000003", "李老师", true));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A photographed page: a grey desk, a white page (null for none), dark print lines (every 60
     * px, this thick) on it and, when asked, blue handwriting between them.
     */
    static byte[] picture(int w, int h, Rectangle page, int print, boolean handwriting) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x80, 0x80, 0x80));
        g.fillRect(0, 0, w, h);
        Rectangle p = page != null ? page : new Rectangle(0, 0, w, h);
        if (page != null) {
            g.setColor(Color.WHITE);
            g.fill(page);
        }
        for (int y = p.y + p.height / 10; y + 20 < p.y + p.height * 9 / 10; y += 60) {
            g.setColor(Color.BLACK);
            g.fillRect(p.x + p.width / 10, y, p.width * 7 / 10, print);
            if (handwriting) {
                g.setColor(new Color(0x20, 0x40, 0xE0));
                g.fillRect(p.x + p.width / 5, y + 30, p.width / 2, 8);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static BufferedImage image(byte[] bytes) throws IOException {
        return ImageIO.read(new java.io.ByteArrayInputStream(bytes));
    }

    /** A picture saved as a file, as a gallery hands it over. */
    static Uri galleryFile(File dir, String name, byte[] png) throws IOException {
        File f = new File(dir, name);
        java.nio.file.Files.write(f.toPath(), png);
        return Uri.fromFile(f);
    }

    /**
     * Opens the camera activity, taps 相册 and answers the gallery's intent with these pictures;
     * returns the intent the camera activity started.
     */
    static Intent pickFromGallery(Class<? extends Activity> cameraActivity, Uri... uris) {
        Activity camera = Robolectric.buildActivity(cameraActivity).setup().get();
        click(camera, R.id.ai_xiangce);
        ShadowActivity shadow = shadowOf(camera);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent data = new Intent();
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri("images", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            data.setClipData(clip);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, data);
        Intent edit = shadow.getNextStartedActivity();
        assertNotNull(edit);
        return edit;
    }

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A tap on the tool's button while /swf_upload/ drops connections ends the wait with 上传失败; uploads then work again. */
    void uploadFailsOnce(Activity activity, int button) {
        server.breakRoute("/swf_upload/", null);
        click(activity, button);
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        server.repairRoute("/swf_upload/");
    }

    /** Waits for the next activity the screen starts. */
    static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        Waits.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
