package com.sybelia.model_hn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sybelia.model_hn.fanyi.CamearActivity_Fanyi;
import com.sybelia.model_hn.fanyi.EditImagesActivity_Fanyi;
import com.sybelia.model_hn.shijuan.CamearActivity_ShiJuan;
import com.sybelia.model_hn.shijuan.EditImagesActivity;
import com.sybelia.model_hn.tiqu.CamearActivity_Tiqu;
import com.sybelia.model_hn.tiqu.EditImagesActivity_Tiqu;
import com.sybelia.support.Waits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.Rectangle;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * 页面调整 — auto-frame (OpenCV), 全部范围, a drag, 完成; and the rules of the box that
 * auto-frame sets (padding around the page's contour, clamped to an inset; an inset box when no
 * contour is large enough) and of the crop (the box mapped from the view onto the picture).
 * The default display is mdpi, so the code's 100 dp minimum and 250 dp padding are 100 and 250 px.
 */
@Config(shadows = ShadowDecodingImagesMedia.class)
public class PageAdjustTest extends AiTestSupport {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void autoFrameFullRangeDragAndDoneCrop() throws Exception {
        EditImagesActivity a = open(galleryFile(dir, "desk.png",
                picture(1000, 1400, new Rectangle(200, 250, 600, 900), 14, false)));
        View image = a.findViewById(R.id.image_view);
        CropOverlayView overlay = a.findViewById(R.id.cropOverlay);

        // the page's contour padded by 250 and clamped 250 inside the picture: (250,250)-(750,1150)
        RectF box = autoFrame(a);
        float s = Math.min(image.getWidth() / 1000f, image.getHeight() / 1400f);
        assertEquals(500 * s, box.width(), 1);
        assertEquals(900 * s, box.height(), 1);
        assertEquals(image.getWidth() / 2f, box.centerX(), 1);

        click(a, R.id.quanbufanwei);
        int w = image.getWidth(), h = image.getHeight();
        assertEquals(new RectF(35, 35, w - 35, h - 35), overlay.getCropRect());

        // drag the left edge 60 px to the right
        touch(overlay, MotionEvent.ACTION_DOWN, 35, h / 2f);
        touch(overlay, MotionEvent.ACTION_MOVE, 95, h / 2f);
        touch(overlay, MotionEvent.ACTION_UP, 95, h / 2f);
        assertEquals(new RectF(95, 35, w - 35, h - 35), overlay.getCropRect());

        // 完成 crops the picture under the box: view -> picture pixels through the fitted image
        Set<String> before = new HashSet<>(Arrays.asList(pictures().list()));
        click(a, R.id.ai_wancheng);
        File cropped = null;
        for (File f : pictures().listFiles()) {
            if (!before.contains(f.getName())) {
                cropped = f;
            }
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), o);
        float dx = (w - 1000 * s) / 2, dy = (h - 1400 * s) / 2;
        int left = (int) ((95 - dx) / s), top = (int) Math.max(0, (35 - dy) / s);
        assertEquals(Math.min((w - 130) / s, 1000 - left), o.outWidth, 2);
        assertEquals(Math.min((h - 70) / s, 1400 - top), o.outHeight, 2);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void autoFrameBoxOfTheCurrentPicture() throws Exception {
        // picture 1: only print lines (no contour 100 px high); picture 2: a small page in the middle
        EditImagesActivity a = open(galleryFile(dir, "lines.png", picture(800, 1200, null, 14, false)),
                galleryFile(dir, "small.png", picture(2000, 2000, new Rectangle(700, 700, 600, 600), 14, false)));
        View image = a.findViewById(R.id.image_view);

        // no contour large enough: the inset box (250,250)-(550,950)
        RectF box = autoFrame(a);
        float s = Math.min(image.getWidth() / 800f, image.getHeight() / 1200f);
        assertEquals(300 * s, box.width(), 1);
        assertEquals(700 * s, box.height(), 1);

        click(a, R.id.ai_guanbi);
        click(a, R.id.btn_next);
        // the page's contour (about 700..1300) padded by 250 on each side
        box = autoFrame(a);
        s = Math.min(image.getWidth() / 2000f, image.getHeight() / 2000f);
        assertEquals(1100 * s, box.width(), 12 * s);
        assertEquals(1100 * s, box.height(), 12 * s);
    }

    @Test
    public void autoFrameBoxStaysOverAnOffCentrePage() throws Exception {
        // the page's contour (about 100..400 x 100..500) padded by 250: its top left clamped to
        // (250,250), in each of the three tools
        byte[] png = picture(1000, 1400, new Rectangle(100, 100, 300, 400), 14, false);
        Activity[] tools = {open(galleryFile(dir, "left.png", png)),
                open(CamearActivity_Fanyi.class, EditImagesActivity_Fanyi.class, galleryFile(dir, "left2.png", png)),
                open(CamearActivity_Tiqu.class, EditImagesActivity_Tiqu.class, galleryFile(dir, "left3.png", png))};
        for (Activity a : tools) {
            View image = a.findViewById(R.id.image_view);
            RectF box = autoFrame(a);
            float s = Math.min(image.getWidth() / 1000f, image.getHeight() / 1400f);
            assertEquals((image.getWidth() - 1000 * s) / 2 + 250 * s, box.left, 1);
            assertEquals((image.getHeight() - 1400 * s) / 2 + 250 * s, box.top, 1);
        }
    }

    private EditImagesActivity open(android.net.Uri... pictures) {
        return open(CamearActivity_ShiJuan.class, EditImagesActivity.class, pictures);
    }

    private static <A extends Activity> A open(Class<? extends Activity> camera, Class<A> tool, android.net.Uri... pictures) {
        Intent edit = AiTestSupport.pickFromGallery(camera, pictures);
        A a = Robolectric.buildActivity(tool, edit).setup().get();
        Waits.until(() -> ((ImageView) a.findViewById(R.id.image_view)).getDrawable() != null);
        return a;
    }

    /** Taps 页面调整 and waits for the box that auto-frame shows over the reloaded picture. */
    private static RectF autoFrame(Activity a) {
        CropOverlayView overlay = a.findViewById(R.id.cropOverlay);
        click(a, R.id.ai_yemiantiaozheng);
        ImageView image = a.findViewById(R.id.image_view);
        Waits.until(() -> overlay.getVisibility() == View.VISIBLE
                && a.findViewById(R.id.edit_menu2).getVisibility() == View.VISIBLE && image.getDrawable() != null);
        return overlay.getCropRect();
    }

    private static File pictures() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyApp");
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
