/*
 * Decodes the picture once in onCreate, downsampled by powers of two until its longer side is at
 * most MAX_DECODE. If it can't be read, the activity shows a toast and finishes with
 * RESULT_CANCELED. The decoded bitmap serves both for display and for save(), so the saved square
 * is cut from it, not from the full-size file. Each layout change of the image view recomputes
 * where the centred square falls on screen and hands it to ClipFrameView. save() writes a JPEG at
 * quality 90 into a cache directory.
 */
package com.sybelia.model_lib.view.portrait;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybelia.model_lib.R;
import com.sybelia.model_lib.tools.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture to a square portrait. In: the picture's Uri as the intent data, extra "type"
 * ("1" outlines a round portrait, anything else a square). The largest centred square of the
 * picture is kept; 确定 returns RESULT_OK with the Uri of the cropped JPEG as the result data,
 * 取消 returns RESULT_CANCELED.
 */
public class ClipImageActivity extends AppCompatActivity {
    /** Longest side the picture is decoded at, and the side of the saved portrait at most. */
    private static final int MAX_DECODE = 1600;
    /**
     * save() scales a square larger than this down to exactly 600×600.
     */
    private static final int MAX_OUTPUT = 600;

    private Bitmap picture;
    private ImageView imageView;
    private ClipFrameView frameView;
    private boolean circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        imageView = findViewById(R.id.clip_image);
        frameView = findViewById(R.id.clip_frame);
        TextView cancel = findViewById(R.id.clip_cancel);
        TextView ok = findViewById(R.id.clip_ok);
        // Only the exact string "1" picks the circle; a missing extra or any other value gives a
        // square.
        circle = "1".equals(getIntent().getStringExtra("type"));

        picture = decode(getIntent().getData());
        if (picture == null) {
            ToastUtils.showToast(this, "图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(picture);
        // placeFrame runs on every layout of the image view, so the frame follows the image matrix
        // once the view has its size.
        imageView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeFrame());
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        ok.setOnClickListener(v -> save());
    }

    /** Outlines, over the shown picture, the square that save() keeps. */
    private void placeFrame() {
        // The bitmap's bounds go through the image matrix, then shift by the padding, to give the
        // picture's on-screen rectangle inside the view. A 1000×800 bitmap shown at scale 0.5 maps
        // to 500×400, so the frame is a centred 400×400 square.
        RectF shown = new RectF(0, 0, picture.getWidth(), picture.getHeight());
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        matrix.postTranslate(imageView.getPaddingLeft(), imageView.getPaddingTop());
        matrix.mapRect(shown);
        float side = Math.min(shown.width(), shown.height());
        frameView.setFrame(new RectF(shown.centerX() - side / 2, shown.centerY() - side / 2,
                shown.centerX() + side / 2, shown.centerY() + side / 2), circle);
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass sets inJustDecodeBounds, so only the size is read; the stream is then
            // reopened for the real decode.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Integer division, doubling the sample each time. A 5000 px side gives 5000 > 1600,
            // then 2500 > 1600, then 1250, so sample is 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE) {
                sample *= 2;
            }
            // Fresh options turn inJustDecodeBounds off again for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void save() {
        // The largest centred square, in decoded pixels. For 1200×1600: side 1200, x 0, y 200.
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        if (side > MAX_OUTPUT) {
            square = Bitmap.createScaledBitmap(square, MAX_OUTPUT, MAX_OUTPUT, true);
        }
        // getExternalCacheDir returns null when external storage is unavailable, and the app's
        // internal cache is used then.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // A timestamp in the name gives each save its own file.
        File file = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write failure the screen stays open with a toast, so 确定 can be tapped again.
            ToastUtils.showToast(this, "图片保存失败");
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
