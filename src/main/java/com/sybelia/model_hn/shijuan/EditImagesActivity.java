/*
 * Lets the user page through images passed in by the starting Intent, frame a region of the
 * current one and crop to it, send it to a server for processing, and export the server's result
 * as an image or PDF link. Auto framing runs on a background AsyncTask: OpenCV turns the image
 * into a binary mask, and the bounding box of the largest outer contour is padded, mapped into
 * view coordinates and handed to the crop overlay. The confirm button maps that overlay back into
 * bitmap pixels to cut the image. Every edit writes a new JPEG through FileProvider and replaces
 * the entry at currentPosition, so display, detection, cropping and upload all share
 * selectedImageUris and currentPosition. Processing is a chain: uploadPortrait posts the file, its
 * callback passes the parsed reply to a main-thread Handler, which calls getDataFromServer, and
 * that call's success stores img_result_string for the two export buttons.
 */
package com.sybelia.model_hn.shijuan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.sybelia.model_hn.CropOverlayView;
import com.sybelia.model_hn.R;
import com.sybelia.model_hn.ScaleMoveImageViewer2;
import com.sybelia.model_hn.activity.camera.LoadingNew_view;
import com.sybelia.model_hn.bean.AiDefaultBean;
import com.sybelia.model_hn.bean.Ai_Img_Bean_1;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.UpLoadResultBean;
import com.sybelia.model_lib.bean.UpLoadResultBeanObject;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.FileUtils;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.ToastUtils;
import com.sybelia.model_lib.tools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Screen state lives in fields that the click listeners share. image_view shows the editable image
 * under cropOverlay and image_view_result shows the server result. Each listener that touches them
 * shows one and hides the other, and edit_menu and edit_menu2 switch as the mode changes.
 */
public class EditImagesActivity extends BaseActivity {
    private FrameLayout imageContainer;
    private ScaleMoveImageViewer2 image_view_result, image_view;
    private TextView tvPosition, tv_top_title, ai_guanbi, ai_wancheng;
    private Button btnPrevious, btnNext;
    /**
     * Index into selectedImageUris. The previous and next buttons keep it between 0 and size - 1,
     * and every selectedImageUris.get(currentPosition) in this class relies on that.
     */
    private int currentPosition = 0;
    /**
     * Filled from the Intent extra in initView. After a crop or a detection, entries are replaced
     * in place by URIs of newly written JPEGs, so later uploads and redisplays use the edited
     * image.
     */
    private List<Uri> selectedImageUris;
    private CropOverlayView cropOverlay;
    private RelativeLayout iv_top_back;
    private ImageView ai_quchushouxie, ai_yemiantiaozheng, ai_daochuTUPIAN, ai_daochuPDF, zidongkuangxuan, quanbufanwei;
    private LinearLayout edit_menu, edit_menu2;

    /**
     * Bounding box of the detected contour in source-bitmap pixels (x, y, width, height), written
     * inside doInBackground on the AsyncTask's worker thread.
     */
    private Rect cropRect;
    private Uri index_position_uri;
    /**
     * Set only when the native OpenCV libraries load in initView; both detection buttons refuse to
     * run while it is false.
     */
    private boolean isOpenCVInitialized = false;
    /**
     * Besides the failure paths, a confirmed crop and any page change also put it back to 0, since
     * the image changed and the next tap must upload again.
     */
    private int is_qushouxie = 0;
    private LoadingNew_view dialog;
    /**
     * Parsed upload reply. It is written on the OkHttp callback thread before the message is sent,
     * and handler reads it on the main thread.
     */
    private UpLoadResultBean bean;
    /**
     * URL of the processed image from getDataFromServer. While it is null or empty, the two export
     * buttons only show a toast.
     */
    private String img_result_string;
    /**
     * Carries detection output from doInBackground to onPostExecute. imgWidth and imgHeight are
     * the source size in pixels, which the view mapping needs to turn cropRect into overlay
     * coordinates.
     */
    private static class ProcessResult {
        Bitmap bitmap;
        Rect cropRect;
        int imgWidth;
        int imgHeight;

        ProcessResult(Bitmap bitmap, Rect cropRect, int imgWidth, int imgHeight) {
            this.bitmap = bitmap;
            this.cropRect = cropRect;
            this.imgWidth = imgWidth;
            this.imgHeight = imgHeight;
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_display_images;
    }

    @Override
    public void initView() {
        // initDebug loads the OpenCV native libraries packaged with the app. On failure the screen
        // still opens, and the flag blocks only the detection buttons.
        if (!OpenCVLoader.initDebug()) {
            ToastUtils.showToast(this, "OpenCV 初始化失败");
        } else {
            isOpenCVInitialized = true;
        }
        Util.setBarColor(this, R.color.f5f6fa);
        // One loading dialog, shown by uploadPortrait and by processCurrentImage while their work
        // runs.
        dialog = new LoadingNew_view(this, R.style.CustomDialog);
        imageContainer = (FrameLayout) findViewById(R.id.image_container);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        image_view_result = findViewById(R.id.image_view_result);
        image_view = findViewById(R.id.image_view);
        tv_top_title = findViewById(R.id.tv_top_title);
        ai_guanbi = findViewById(R.id.ai_guanbi);
        ai_wancheng = findViewById(R.id.ai_wancheng);
        edit_menu2 = findViewById(R.id.edit_menu2);
        edit_menu = findViewById(R.id.edit_menu);
        iv_top_back = findViewById(R.id.iv_top_back);
        btnPrevious = (Button) findViewById(R.id.btn_previous);
        ai_quchushouxie = findViewById(R.id.ai_quchushouxie);
        ai_yemiantiaozheng = findViewById(R.id.ai_yemiantiaozheng);
        ai_daochuTUPIAN = findViewById(R.id.ai_daochuTUPIAN);
        ai_daochuPDF = findViewById(R.id.ai_daochuPDF);
        quanbufanwei = findViewById(R.id.quanbufanwei);
        btnNext = (Button) findViewById(R.id.btn_next);
        cropOverlay = findViewById(R.id.cropOverlay);
        zidongkuangxuan = findViewById(R.id.zidongkuangxuan);
        // Leaves the adjustment mode without cutting anything: menus and title go back and the
        // overlay hides, while the image and the URI list stay as they were.
        ai_guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_top_title.setText("");
                edit_menu.setVisibility(View.VISIBLE);
                edit_menu2.setVisibility(View.GONE);
                cropOverlay.setVisibility(View.GONE);

            }
        });
        // Confirms the overlay: the current image is cut to the overlay's area in bitmap pixels,
        // saved, and put back into the list.
        ai_wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The processed result belonged to the uncropped image, so the next tap on
                // ai_quchushouxie must upload again.
                is_qushouxie = 0;
                tv_top_title.setText("");
                edit_menu.setVisibility(View.VISIBLE);
                edit_menu2.setVisibility(View.GONE);
                try {
                    // 1. 获取源Bitmap和显示信息
                    Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            selectedImageUris.get(currentPosition));

                    // 获取ImageView实际显示区域
                    RectF imageBounds = getImageViewDisplayRect(image_view);
                    RectF cropOverlayRect = cropOverlay.getCropRect(); // 裁剪框位置

                    // 2. 计算裁剪区域（原图像素坐标）
                    float scaleX = sourceBitmap.getWidth() / imageBounds.width();
                    float scaleY = sourceBitmap.getHeight() / imageBounds.height();

                    // scaleX and scaleY turn view pixels into bitmap pixels. For example, a
                    // 3000-px-wide bitmap drawn 1000 px wide gives 3.0, and with the drawn image
                    // starting at x 100, an overlay left of 150 becomes bitmap x (150 - 100) * 3 =
                    // 150. Under the MATRIX scale type set by displayCurrentImage,
                    // getImageViewDisplayRect returns the whole view, so the view's own bounds
                    // serve as the image area.
                    int left = (int) ((cropOverlayRect.left - imageBounds.left) * scaleX);
                    int top = (int) ((cropOverlayRect.top - imageBounds.top) * scaleY);
                    int width = (int) (cropOverlayRect.width() * scaleX);
                    int height = (int) (cropOverlayRect.height() * scaleY);

                    // 3. 边界校验
                    left = Math.max(left, 0);
                    top = Math.max(top, 0);
                    width = Math.min(width, sourceBitmap.getWidth() - left);
                    height = Math.min(height, sourceBitmap.getHeight() - top);

                    // 4. 执行裁剪
                    Bitmap croppedBitmap = Bitmap.createBitmap(
                            sourceBitmap,
                            left,
                            top,
                            width,
                            height
                    );

                    // 5. 更新当前显示的图片
                    selectedImageUris.set(currentPosition, getImageUri(croppedBitmap));
                    // getImageUri wrote the cut bitmap to a new JPEG and its URI replaced the
                    // entry above, so this reload, later uploads and later detections all read the
                    // cropped file.
                    displayCurrentImage(); // 重新加载显示
                    cropOverlay.setVisibility(View.GONE); // 隐藏裁剪框

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(EditImagesActivity.this, "裁剪失败");
                }

            }
        });
        ai_quchushouxie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // is_qushouxie is a three-state toggle: 0 means not uploaded yet, 1 means the
                // processed result is shown, 2 means the original is shown. State 0 starts the
                // upload and moves to 1 at once, before any response arrives; a failure sets it
                // back to 0.
                if (is_qushouxie == 0) {
                    // The upload sends a File, so FileUtils first turns the content URI at
                    // currentPosition into a file path.
                    String filePath = FileUtils.getRealFilePathFromUri(EditImagesActivity.this, selectedImageUris.get(currentPosition));
                    uploadPortrait(new File(filePath));
                    is_qushouxie = 1;
                } else if (is_qushouxie == 1) {
                    image_view_result.setVisibility(View.GONE);
                    image_view.setVisibility(View.VISIBLE);
                    is_qushouxie = 2;
                } else {
                    image_view_result.setVisibility(View.VISIBLE);
                    image_view.setVisibility(View.GONE);
                    is_qushouxie = 1;
                }
            }
        });
        // Auto framing highlights its own icon and dims quanbufanwei's before the checks, then
        // runs detection on the current image. Unlike ai_yemiantiaozheng, it does not change the
        // scale type first.
        zidongkuangxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zidongkuangxuan.setBackgroundResource(R.drawable.ai_kuangxaun_auto_1);
                quanbufanwei.setBackgroundResource(R.drawable.ai_quanbufanwei_0);
                if (!isOpenCVInitialized) {
                    ToastUtils.showToast(EditImagesActivity.this, "OpenCV 未初始化");
                    return;
                }

                if (selectedImageUris == null || selectedImageUris.isEmpty()) {
                    ToastUtils.showToast(EditImagesActivity.this, "请先选择图片");
                    return;
                }

                processCurrentImage();

            }
        });
        // Runs the same detection, but first shows image_view instead of the result and sets
        // FIT_CENTER, so the min-scale branch of convertOpenCvRectToViewRect matches how the image
        // is actually drawn.
        ai_yemiantiaozheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_view_result.setVisibility(View.GONE);
                image_view.setVisibility(View.VISIBLE);
                image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                zidongkuangxuan.setBackgroundResource(R.drawable.ai_kuangxaun_auto_1);
                quanbufanwei.setBackgroundResource(R.drawable.ai_quanbufanwei_0);
                if (!isOpenCVInitialized) {
                    ToastUtils.showToast(EditImagesActivity.this, "OpenCV 未初始化");
                    return;
                }

                if (selectedImageUris == null || selectedImageUris.isEmpty()) {
                    ToastUtils.showToast(EditImagesActivity.this, "请先选择图片");
                    return;
                }
                processCurrentImage();

            }
        });
        quanbufanwei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Frames the whole view inset by 35 px on each side; for example, a 1080 x 1500
                // view gives (35, 35, 1045, 1465). The view's size is used, not the drawn image's
                // bounds.
                cropOverlay.setCropRect(new RectF(35, 35, image_view.getWidth() - 35, image_view.getHeight() - 35));
                zidongkuangxuan.setBackgroundResource(R.drawable.ai_kuangxaun_auto_0);
                quanbufanwei.setBackgroundResource(R.drawable.ai_quanbufanwei_1);

            }
        });
        // Export as image opens img_result_string directly through goToWeb, so it needs a prior
        // successful processing run.
        ai_daochuTUPIAN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (img_result_string == null || img_result_string.equals("")) {
                    ToastUtils.showToast(EditImagesActivity.this, "请先点击去手写，然后导出！");
                    return;
                }
                goToWeb(img_result_string);

            }
        });
        // Export as PDF asks the server to convert img_result_string and opens the URL that comes
        // back.
        ai_daochuPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (img_result_string == null || img_result_string.equals("")) {
                    ToastUtils.showToast(EditImagesActivity.this, "请先点击去手写，然后导出！");
                    return;
                }
                getDataFromServerPDF(EditImagesActivity.this, img_result_string);
            }
        });
        iv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 从 Intent 获取图片数据
        selectedImageUris = getIntent().getParcelableArrayListExtra("selected_images");
        // The first image is shown and the counter and buttons are set up only when at least one
        // image was passed in.
        if (selectedImageUris != null && !selectedImageUris.isEmpty()) {
            index_position_uri = selectedImageUris.get(currentPosition);
            displayCurrentImage();
            updateNavigation();
        }

        // 设置按钮点击事件
        btnPrevious.setOnClickListener(v -> {
            // A page change resets the editing state for the new image: is_qushouxie goes back to
            // 0 so the next tap uploads it, the source view shows, the overlay and result hide,
            // and the main menu and empty title return.
            if (currentPosition > 0) {
                currentPosition--;
                displayCurrentImage();
                updateNavigation();
                is_qushouxie = 0;
                image_view.setVisibility(View.VISIBLE);
                cropOverlay.setVisibility(View.GONE);
                image_view_result.setVisibility(View.GONE);
                edit_menu.setVisibility(View.VISIBLE);
                tv_top_title.setText("");
                edit_menu2.setVisibility(View.GONE);

            }
        });

        btnNext.setOnClickListener(v -> {
            // Moves only while a later image exists, so currentPosition never passes size - 1.
            if (currentPosition < selectedImageUris.size() - 1) {
                currentPosition++;
                displayCurrentImage();
                updateNavigation();
                is_qushouxie = 0;
                image_view.setVisibility(View.VISIBLE);
                cropOverlay.setVisibility(View.GONE);
                image_view_result.setVisibility(View.GONE);
                edit_menu.setVisibility(View.VISIBLE);
                tv_top_title.setText("");
                edit_menu2.setVisibility(View.GONE);

            }
        });


    }

    /**
     * Loads the current entry into image_view. Once the image is ready, resetMatrix and the MATRIX
     * scale type are posted to the view's queue so they run after Glide has set the drawable.
     * Returning false from both callbacks leaves Glide's own handling of the result or error in
     * place.
     */
    private void displayCurrentImage() {
        Glide.with(this)
                .load(selectedImageUris.get(currentPosition))
                .listener(new RequestListener<Uri, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        image_view.post(() -> {
                            image_view.resetMatrix();
                            image_view.setScaleType(ImageView.ScaleType.MATRIX);
                        });
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(image_view);
    }

    /**
     * Sends the file as the multipart field "file". The dialog shown here is dismissed in
     * getDataFromServer's callbacks, or in uploadFailed.
     */
    private void uploadPortrait(File imageFile) {
        dialog.show();
        // The stored key, empty if none was saved, goes into the upcheck query parameter of the
        // upload URL.
        String upLoadKey = PreferencesManager.getInstance().getString("upLoadKey", "");
        // 创建 OkHttpClient 对象
        OkHttpClient client = new OkHttpClient();
        // 设置请求的 URL
        String url = Base_url_upload_file + "/swf_upload/?upcheck=" + upLoadKey + "&upType=zxez_ai_other";
        // 创建 MultipartBody.Builder 对象，用于构建 multipart 请求体
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", imageFile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), imageFile))
                .addFormDataPart("param1", "value1") // 添加其他表单数据
                .build();
        // 创建 Request 对象，并设置 URL 和请求体
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // 异步执行请求
        client.newCall(request).enqueue(new okhttp3.Callback() {
            // OkHttp runs both callbacks on its own worker thread, so every UI change is sent to
            // the main thread.
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败的回调
                e.printStackTrace();
                runOnUiThread(() -> uploadFailed());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 请求成功的回调
                if (response.isSuccessful()) {
                    // 获取响应内容
                    String responseData = response.body().string();
                    // The reply is parsed here and stored in the field. The empty message then
                    // lets handler continue on the main thread, where the second request starts.
                    bean = UpLoadResultBeanObject.getUpLoadResultBean(responseData);
                    handler.sendEmptyMessage(GETDATA);
                } else {
                    // 请求不成功，输出错误信息
                    System.out.println("Upload failed: " + response.code());
                    // A non-2xx reply ends the chain the same way a network failure does.
                    runOnUiThread(() -> uploadFailed());
                }
            }
        });
    }

    /**
     * Message code that the upload callback sends and the only one handler acts on.
     */
    private int GETDATA = 19919;
    /**
     * Created without a Looper while the activity is constructed on the main thread, so
     * handleMessage runs there. An empty file_url counts as a failed upload; otherwise the stored
     * path is sent on for processing.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                if (!bean.file_url.isEmpty()) {
                    getDataFromServer(EditImagesActivity.this, bean.file_url);
                } else {
                    uploadFailed();
                }
            }
        }
    };

    /**
     * An upload that stored no file: the dialog goes, and the next tap uploads again.
     */
    private void uploadFailed() {
        dialog.dismiss();
        is_qushouxie = 0;
        ToastUtils.showToast(this, "上传失败");
    }

    /**
     * Second step of processing: asks the server, with type "3", to process the uploaded file,
     * whose full address is view_url plus a slash plus the stored path; for example, path a/b.jpg
     * gives view_url + "/a/b.jpg". The local bean is an Ai_Img_Bean_1 and does not touch the
     * upload field. Success shows the result in image_view_result, matching state 1 set at upload
     * time, while an error hides the dialog and puts is_qushouxie back to 0.
     */
    private void getDataFromServer(Context mContext, String img_path) {
        Map<String, String> params = new HashMap<>();//请求参数
        params.put("type", "3");
        params.put("image_url", view_url + "/" + img_path);
        OkHttpManager.getInstance().postRequest(mContext, ai + "/new_tool/make/", new LoadCallBack<String>(mContext, false) {
            @Override
            protected void onSuccess(Call call, Response response, String message) {
                dialog.dismiss();
                Gson gson = new Gson();
                Ai_Img_Bean_1 bean = gson.fromJson(message, Ai_Img_Bean_1.class);
                Log.e("ssssss--", message);
                image_view_result.setVisibility(View.VISIBLE);
                image_view.setVisibility(View.GONE);
                // Kept for both export buttons; it is the same URL Glide loads below.
                img_result_string = bean.getData();
                Glide.with(EditImagesActivity.this)
                        .load(bean.getData())
                        .into(image_view_result);

            }

            @Override
            protected void onError(Call call, int errorCode, Exception ex) {
                super.onError(call, errorCode, ex);
                dialog.dismiss();
                is_qushouxie = 0;
            }
        }, params);
    }

    // 执行实际裁剪操作
    private Bitmap cropCurrentImage() {
        try {
            // 1. 获取原始图片
            Bitmap original = MediaStore.Images.Media.getBitmap(
                    getContentResolver(),
                    selectedImageUris.get(currentPosition)
            );

            // 2. 坐标转换
            int imgWidth = original.getWidth();
            int imgHeight = original.getHeight();
            Rect cropArea = convertViewRectToOpenCvRect(
                    cropOverlay.getCropRect(),
                    imgWidth,
                    imgHeight,
                    image_view.getWidth(),
                    image_view.getHeight()
            );

            // 3. OpenCV 裁剪
            Mat sourceMat = new Mat();
            Utils.bitmapToMat(original, sourceMat);

            Mat croppedMat = new Mat(sourceMat, cropArea); // ROI 裁剪
            // 4. Mat 转 Bitmap
            Bitmap result = Bitmap.createBitmap(
                    croppedMat.cols(),
                    croppedMat.rows(),
                    Bitmap.Config.ARGB_8888
            );
            Utils.matToBitmap(croppedMat, result);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 将View坐标系转换为OpenCV坐标系
    private Rect convertViewRectToOpenCvRect(
            RectF cropRect,
            int imgWidth,
            int imgHeight,
            int viewWidth,
            int viewHeight
    ) {
        // 获取缩放比例（保持宽高比的情况）
        float scale;
        if (image_view.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            scale = Math.max(viewWidth / (float) imgWidth, viewHeight / (float) imgHeight);
        } else {
            scale = Math.min(viewWidth / (float) imgWidth, viewHeight / (float) imgHeight);
        }

        // 计算实际显示区域的偏移
        float offsetX = (viewWidth - imgWidth * scale) / 2;
        float offsetY = (viewHeight - imgHeight * scale) / 2;

        // 转换坐标
        int x = (int) ((cropRect.left - offsetX) / scale);
        int y = (int) ((cropRect.top - offsetY) / scale);
        int width = (int) (cropRect.width() / scale);
        int height = (int) (cropRect.height() / scale);

        // 边界检查
        x = Math.max(0, Math.min(x, imgWidth - 1));
        y = Math.max(0, Math.min(y, imgHeight - 1));
        width = Math.max(1, Math.min(width, imgWidth - x));
        height = Math.max(1, Math.min(height, imgHeight - y));

        return new Rect(x, y, width, height);
    }

    // 获取ImageView中实际显示的图片区域
    private RectF getImageViewDisplayRect(ImageView imageView) {
        // Works out where the drawable is drawn inside the view. CENTER_CROP uses the larger
        // scale, so the image covers the view and the rect may reach past its edges, while
        // FIT_CENTER uses the smaller, so the image fits with bars. For example, a 2000 x 3000
        // drawable in a 1000 x 1000 view under FIT_CENTER gives scale min(0.5, 0.333) = 0.333,
        // size 667 x 1000, left (1000 - 667) / 2 = 167 and top 0. Without a drawable, the empty
        // rect (0, 0, 0, 0) is returned.
        RectF displayRect = new RectF();
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();

            if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                float scale = Math.max(
                        viewWidth / (float) drawableWidth,
                        viewHeight / (float) drawableHeight
                );
                float rectWidth = drawableWidth * scale;
                float rectHeight = drawableHeight * scale;
                float left = (viewWidth - rectWidth) / 2;
                float top = (viewHeight - rectHeight) / 2;
                displayRect.set(left, top, left + rectWidth, top + rectHeight);
            } else if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                float scale = Math.min(
                        viewWidth / (float) drawableWidth,
                        viewHeight / (float) drawableHeight
                );
                float rectWidth = drawableWidth * scale;
                float rectHeight = drawableHeight * scale;
                float left = (viewWidth - rectWidth) / 2;
                float top = (viewHeight - rectHeight) / 2;
                displayRect.set(left, top, left + rectWidth, top + rectHeight);
            } else {
                // 默认情况，可能需要根据实际ScaleType调整
                displayRect.set(0, 0, viewWidth, viewHeight);
            }
        }
        return displayRect;
    }


    /**
     * Shows a 1-based counter and enables each arrow only when it can move. For example, position
     * 0 of 3 shows 1/3 with previous disabled (ai_qian_0) and next enabled, and a single image
     * disables both.
     */
    private void updateNavigation() {
        tvPosition.setText((currentPosition + 1) + "/" + selectedImageUris.size());
        if (currentPosition > 0) {
            btnPrevious.setBackgroundResource(R.drawable.ai_qian_1);
            btnPrevious.setEnabled(true);
        } else {
            btnPrevious.setBackgroundResource(R.drawable.ai_qian_0);
            btnPrevious.setEnabled(false);
        }
        if (currentPosition < selectedImageUris.size() - 1) {
            btnNext.setBackgroundResource(R.drawable.ai_hou_1);
            btnNext.setEnabled(true);
        } else {
            btnNext.setBackgroundResource(R.drawable.ai_hou_0);
            btnNext.setEnabled(false);
        }
    }

    /**
     * Runs detection off the UI thread. The source is the image at currentPosition, and the
     * result is written back there. The dialog is dismissed in onPostExecute on every path.
     */
    private void processCurrentImage() {
        // The dialog is shown on the main thread before the task starts. onPostExecute also runs
        // on the main thread, while doInBackground runs on a worker thread.
        dialog.show();
        new AsyncTask<Void, Void, ProcessResult>() {
            @Override
            protected ProcessResult doInBackground(Void... voids) {
                try {
                    Uri currentUri = selectedImageUris.get(currentPosition);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), currentUri);

                    // bitmapToMat gives a 4-channel RGBA Mat at full bitmap size. mat itself stays
                    // unprocessed, and the result bitmap is made from it.
                    Mat mat = new Mat();
                    Utils.bitmapToMat(bitmap, mat);

                    Mat processedMat = enhancedPreprocessing(mat);
                    // Null when no contour has positive area; the task then returns null, and
                    // onPostExecute only dismisses the dialog.
                    MatOfPoint maxContour = findMaxContour(processedMat);
                    if (maxContour != null) {
                        // 转换为OpenCV定义的Rect
                        cropRect = Imgproc.boundingRect(maxContour);
                        // toBitmap copies the whole mat, so the image written back keeps its full
                        // size. The detected area lives only in cropRect and becomes the overlay,
                        // and the actual cut waits for ai_wancheng.
                        Bitmap resultBitmap = toBitmap(mat, cropRect);
                        return new ProcessResult(
                                resultBitmap,
                                cropRect,
                                mat.cols(),
                                mat.rows()
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // PX 转 dp工具方法
            private int pxToDp(int px) {
                return (int) (px / getResources().getDisplayMetrics().density);
            }

            // dp 转 px工具方法
            private int dpToPx(int dp) {
                // Multiplies by the screen density; for example, 100 dp at density 3.0 gives 300.
                return (int) (dp * getResources().getDisplayMetrics().density);
            }

            @Override
            protected void onPostExecute(ProcessResult result) {
                if (result != null) {
                    // 设置最小尺寸阈值（单位：dp转px）
                    int minSize = dpToPx(100);
                    // Boxes smaller than minSize are replaced with one inset paddingSpace from
                    // each edge; larger ones grow by paddingSpace on every side but stay
                    // paddingSpace inside the image. For example, density 3.0 gives padding 750 on
                    // a 3000 x 4000 image: a 200-wide box becomes (750, 750)-(2250, 3250), and a
                    // box at x 1000, y 1200 sized 800 x 900 becomes (750, 750)-(2250, 2850).
                    // Rect(Point, Point) orders the corners itself, so the size never comes out
                    // negative.
                    int paddingSpace = dpToPx(250); // 边界保留空间
                    // 自适应边框
                    if (result.cropRect.width < minSize || result.cropRect.height < minSize) {
                        // 使用默认边框
                        result.cropRect = new Rect(new Point(
                                paddingSpace,  // left
                                paddingSpace), new Point(  // top
                                Math.max(result.imgWidth - paddingSpace, paddingSpace + 1), // right
                                Math.max(result.imgHeight - paddingSpace, paddingSpace + 1)) // bottom
                        );
                    } else {
                        // 四周留白处理
                        result.cropRect = new Rect(new Point(
                                Math.max(result.cropRect.x - paddingSpace, paddingSpace),
                                Math.max(result.cropRect.y - paddingSpace, paddingSpace)), new Point(
                                Math.min(result.cropRect.x + result.cropRect.width + paddingSpace, result.imgWidth - paddingSpace),
                                Math.min(result.cropRect.y + result.cropRect.height + paddingSpace, result.imgHeight - paddingSpace))
                        );
                    }
                    // 更新原始图片Uri
                    selectedImageUris.set(currentPosition, getImageUri(result.bitmap));
                    // 加载新图片并设置裁剪蒙层
                    Glide.with(EditImagesActivity.this)
                            .load(selectedImageUris.get(currentPosition))
                            .listener(new RequestListener<Uri, GlideDrawable>() {
                                // After the new file is loaded the view has its final size, so the
                                // overlay is placed again from the view's size at that moment.
                                // Unlike displayCurrentImage, this load keeps the current scale
                                // type.
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    image_view.post(() -> {
                                        int viewWidth = image_view.getWidth();
                                        int viewHeight = image_view.getHeight();

                                        // 转换坐标系
                                        RectF cropViewRect = convertOpenCvRectToViewRect(
                                                result.cropRect,
                                                result.imgWidth,
                                                result.imgHeight,
                                                viewWidth,
                                                viewHeight
                                        );

                                        // 裁剪框覆盖检测到的内容
                                        cropOverlay.setCropRect(cropViewRect);
                                        cropOverlay.setVisibility(View.VISIBLE);
                                    });
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(image_view);

                    // 设置cropView位置
                    RectF cropViewRect = convertOpenCvRectToViewRect(
                            result.cropRect,
                            result.imgWidth,
                            result.imgHeight,
                            image_view.getWidth(),
                            image_view.getHeight()
                    );
                    // The overlay is also placed at once with the view's current size, so it
                    // appears before the load finishes; the listener above repositions it.
                    cropOverlay.setCropRect(cropViewRect);
                    cropOverlay.setVisibility(View.VISIBLE);
                    // Enters the adjustment mode that ai_guanbi and ai_wancheng leave.
                    tv_top_title.setText("页面调整");
                    edit_menu2.setVisibility(View.VISIBLE);
                    edit_menu.setVisibility(View.GONE);

                }
                // Reached whether or not a contour was found.
                dialog.dismiss();
            }
        }.execute();
    }

    /**
     * 居中CropRect
     */
    private RectF centerRect(RectF originalRect, int viewWidth, int viewHeight) {
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;

        return new RectF(
                centerX - originalRect.width() / 2,
                centerY - originalRect.height() / 2,
                centerX + originalRect.width() / 2,
                centerY + originalRect.height() / 2
        );
    }

    /**
     * 坐标系转换（OpenCV → 显示坐标系）
     */
    private RectF convertOpenCvRectToViewRect(
            Rect cvRect,
            int imgWidth,
            int imgHeight,
            int viewWidth,
            int viewHeight
    ) {
        // 根据缩放模式计算比例
        float scale = image_view.getScaleType() == ImageView.ScaleType.CENTER_CROP ?
                Math.max(viewWidth / (float) imgWidth, viewHeight / (float) imgHeight) :
                Math.min(viewWidth / (float) imgWidth, viewHeight / (float) imgHeight);

        // 计算偏移量
        float dx = (viewWidth - imgWidth * scale) / 2;
        // The scale follows getImageViewDisplayRect: the larger ratio for CENTER_CROP and the
        // smaller for any other type, MATRIX included. dx and dy centre the scaled image in the
        // view.
        float dy = (viewHeight - imgHeight * scale) / 2;

        // 转换坐标
        float left = dx + cvRect.x * scale;
        // For example, a 3000 x 4000 image in a 1080 x 1440 view gives scale 0.36 and offsets 0,
        // so the rect at x 750, y 750 sized 1500 x 2500 becomes left 270, top 270, right 810,
        // bottom 1170.
        float top = dy + cvRect.y * scale;
        return new RectF(
                left,
                top,
                cvRect.width * scale + left,
                cvRect.height * scale + top
        );
    }


    /**
     * 将Mat转换为Bitmap
     */
    private Bitmap toBitmap(Mat mat, Rect cropRect) {
        // matToBitmap requires a bitmap matching the mat's cols and rows, so an ARGB_8888 bitmap
        // of that size is made first.
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }


    /**
     * 增强型预处理
     */
    private Mat enhancedPreprocessing(Mat source) {
        // Builds the mask the contour search needs: grayscale, a 5 x 5 Gaussian blur to damp
        // noise, then adaptive thresholding.
        Mat processed = new Mat();
        // 转换为灰度图
        Imgproc.cvtColor(source, processed, Imgproc.COLOR_BGR2GRAY);

        // 高斯模糊去噪
        Imgproc.GaussianBlur(processed, processed, new Size(5, 5), 0);

        // 自适应二值化
        Mat binary = new Mat();
        // Each pixel is compared with a Gaussian-weighted mean of its 11 x 11 neighbourhood minus
        // 2. THRESH_BINARY_INV makes pixels darker than their surroundings 255, and findContours
        // treats non-zero pixels as shape.
        Imgproc.adaptiveThreshold(processed, binary, 255,
                Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY_INV, 11, 2);

        // 形态学操作修复断裂
        Mat morphKernel = Imgproc.getStructuringElement(
                Imgproc.MORPH_RECT, new Size(3, 3));
        // A closing with a 3 x 3 rectangle dilates then erodes, joining small gaps between strokes
        // so they merge into larger contours.
        Imgproc.morphologyEx(binary, binary,
                Imgproc.MORPH_CLOSE, morphKernel);

        return binary;
    }

    /**
     * 查找最大轮廓
     */
    private MatOfPoint findMaxContour(Mat binaryMat) {
        // RETR_EXTERNAL keeps only outer contours, so shapes nested inside others are not counted,
        // and CHAIN_APPROX_SIMPLE stores only the end points of straight runs.
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();

        // 找到所有轮廓
        Imgproc.findContours(
                binaryMat, contours, hierarchy,
                Imgproc.RETR_EXTERNAL, // 使用RETR_EXTERNAL获取最外层轮廓
                Imgproc.CHAIN_APPROX_SIMPLE
        );

        // 遍历找到面积最大的轮廓
        MatOfPoint maxContour = null;
        // Because the search starts at 0 with a strict comparison, zero-area contours are never
        // chosen and the first of equal areas wins; when no contour is above 0, the result is
        // null.
        double maxArea = 0;

        for (MatOfPoint contour : contours) {
            double area = Imgproc.contourArea(contour);
            if (area > maxArea) {
                maxArea = area;
                maxContour = contour;
            }
        }

        return maxContour; // 返回最大轮廓
    }

    /**
     * 绘制轮廓和矩形框
     */
    private Bitmap drawContourOnImage(Mat source, MatOfPoint contour) {
        // 计算边界矩形
        Rect rect = Imgproc.boundingRect(contour);

        // 绘制最小外接矩形
        Imgproc.rectangle(source, rect.tl(), rect.br(),
                new Scalar(0, 255, 0), 15);

        // 转换为Bitmap显示
        Bitmap resultBitmap = Bitmap.createBitmap(
                source.cols(), source.rows(), Bitmap.Config.ARGB_8888);

        Utils.matToBitmap(source, resultBitmap);
        return resultBitmap;
    }

    /**
     * The name joins the bitmap's toString with the current time in milliseconds, so each save
     * writes a new file; null comes back if writing fails.
     */
    private Uri getImageUri(Bitmap bitmap) {
        return saveBitmapToFile(this, bitmap, bitmap.toString() + System.currentTimeMillis());
    }

    /**
     * Writes to a MyApp folder under the app's own external Pictures directory as JPEG at quality
     * 100, and try-with-resources closes the stream. getUriForFile needs a FileProvider declared
     * with the authority packageName + ".fileprovider" covering this folder, or it throws
     * IllegalArgumentException.
     */
    private Uri saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        // 1. 创建目标目录
        File imageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        // 2. 创建图片文件
        File imageFile = new File(imageDir, fileName + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // 3. 压缩并保存Bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // 4. 返回FileProvider兼容的Uri
        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                imageFile
        );
    }

    /**
     * img_result_string is already a full URL, so unlike getDataFromServer no prefix is added. The
     * server's reply data is opened with goToWeb, and an error gets only the base callback's
     * handling.
     */
    private void getDataFromServerPDF(Context mContext, String img_path) {
        Map<String, String> params = new HashMap<>();//请求参数
        params.put("image_url", img_path);
        OkHttpManager.getInstance().postRequest(mContext, ai + "/tool/png_to_pdf/", new LoadCallBack<String>(mContext, true) {
            @Override
            protected void onSuccess(Call call, Response response, String message) {
                Log.e("ssss---ss", message);
                Gson gson = new Gson();
                AiDefaultBean bean = gson.fromJson(message, AiDefaultBean.class);
                goToWeb(bean.getData());

            }

            @Override
            protected void onError(Call call, int errorCode, Exception ex) {
                super.onError(call, errorCode, ex);

            }
        }, params);
    }

    @Override
    public void initData() {
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException when no app does, and the toast appears only after a launch that
     * returned.
     */
    public void goToWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        ToastUtils.showToast(EditImagesActivity.this, "导出成功");
    }
}
