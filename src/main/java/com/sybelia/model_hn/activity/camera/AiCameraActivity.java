/*
 * Base screen for picking images to process. A subclass supplies the title and the editor screen,
 * and this class gets images from the camera or a content picker. Both paths end in
 * onActivityResult, which gathers Uris into one list and starts the editor with it, or shows a
 * toast when none came back. photoFile and photoUri are kept from takePhoto because the camera
 * result is read from that file.
 */
package com.sybelia.model_hn.activity.camera;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sybelia.model_hn.R;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.tools.ToastUtils;
import com.sybelia.model_lib.tools.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * AI 工具的取图页（去手写、翻译、提取文字共用）：用系统相机拍一张（存到 Pictures/MyApp），
 * 或从相册选一张或多张，然后把 Uri 列表以 "selected_images" 交给子类指定的编辑页。
 */
public abstract class AiCameraActivity extends BaseActivity {
    private static final int REQUEST_TAKE_PHOTO = 1001;
    private static final int REQUEST_PICK_IMAGES = 1002;

    private File photoFile;
    private Uri photoUri;

    /** 编辑页 */
    protected abstract Class<?> editActivity();

    /** 标题 */
    protected abstract String titleText();

    @Override
    public int setLayoutId() {
        return R.layout.activity_camear_ai;
    }

    @Override
    public void initView() {
        Util.setBarColor(this, R.color.f5f6fa);
        ((TextView) findViewById(R.id.tv_top_title)).setText(titleText());
        findViewById(R.id.iv_top_back).setOnClickListener(v -> finish());
        findViewById(R.id.ai_paizhao).setOnClickListener(v -> takePhoto());
        findViewById(R.id.ai_xiangce).setOnClickListener(v -> pickImages());
    }

    @Override
    public void initData() {
    }

    private void takePhoto() {
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyApp");
        dir.mkdirs();
        // A millisecond timestamp in the name gives each capture a new file.
        photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider"; otherwise getUriForFile throws IllegalArgumentException.
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Grants the camera app read and write access to the content Uri so it can store the photo
        // there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void pickImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // A missing or zero-length file means no photo was written, so the list stays empty and
        // the toast shows.
        if (requestCode == REQUEST_TAKE_PHOTO && photoFile != null && photoFile.length() > 0) {
            uris.add(photoUri);
        } else if (requestCode == REQUEST_PICK_IMAGES && data != null) {
            // Multiple picks arrive in ClipData, and a single pick may arrive only in getData, so
            // both are checked, ClipData first.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            ToastUtils.showToast(this, "没有获取到图片");
            return;
        }
        Intent intent = new Intent(this, editActivity());
        intent.putParcelableArrayListExtra("selected_images", uris);
        startActivity(intent);
    }
}
