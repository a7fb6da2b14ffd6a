/*
 * Shows the images whose URIs arrive in the launching intent, one at a time, and lets the user
 * page through them, crop them and send them for server-side text extraction. For page adjustment,
 * OpenCV runs on a background task to find the largest outer contour. A padded box is then placed
 * on cropOverlay, and confirming maps that box back to bitmap pixels, saves the crop as a JPEG
 * through FileProvider and swaps it into the list. For extraction, the current file is uploaded
 * with OkHttp and the handler passes the returned file_url to getDataFromServer. That method
 * streams the reply line by line over EventBus to BottomSheetFragment_Ai, and the sheet sends
 * string commands back to onEvent. currentPosition, selectedImageUris, is_qushouxie, bean and
 * img_result_string_tiqu are shared by these paths, and initData must register with EventBus
 * before any sheet event can arrive.
 */
package com.sybelia.model_hn.tiqu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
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
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.UpLoadResultBean;
import com.sybelia.model_lib.bean.UpLoadResultBeanObject;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.FileUtils;
import com.sybelia.model_lib.tools.LogUtils;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.ToastUtils;
import com.sybelia.model_lib.tools.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class EditImagesActivity_Tiqu extends BaseActivity {

    /**
     * Loading dialog shown when an upload starts and closed either by failed or once the
     * extraction request returns 200.
     */
    private LoadingNew_view dialog;
    private FrameLayout imageContainer;
    private TextView tvPosition;
    private ImageView image_view_result;
    private ScaleMoveImageViewer2 image_view;
    /**
     * Filled from the "selected_images" intent extra. Edits replace entries in place with URIs of
     * saved copies, so paging back shows the edited version.
     */
    private List<Uri> selectedImageUris;
    /**
     * Zero-based index into selectedImageUris. Cropping, detection and upload all act on the entry
     * at this index.
     */
    private int currentPosition = 0;
    /**
     * Set once in initView; both detection buttons check it before starting processCurrentImage.
     */
    private boolean isOpenCVInitialized = false;
    private TextView ai_guanbi;
    private TextView ai_wancheng;
    private TextView tv_top_title;
    private LinearLayout edit_menu2;
    private LinearLayout edit_menu;
    private RelativeLayout iv_top_back;
    private Button btnPrevious;
    private Button btnNext;
    private String img_result_string;
    /**
     * Set to 1 as soon as an upload is enqueued, not when it succeeds, so a second tap during the
     * upload opens the sheet instead of uploading again.
     */
    private int is_qushouxie = 0;
    private Uri index_postion_uri;
    private ImageView ai_quchushouxie;
    private ImageView ai_yemiantiaozheng;
    /**
     * Parsed upload response. It is written on an OkHttp thread and read by the handler and by the
     * export commands in onEvent; it is null until the first successful upload.
     */
    private UpLoadResultBean bean;
    /**
     * Message code that carries control from the OkHttp response callback to handler.
     */
    private int GETDATA = 19919;
    private CropOverlayView cropOverlay;
    /**
     * Bounding box of the largest contour, written from the AsyncTask's background thread.
     */
    private Rect cropRect;
    private ImageView zidongkuangxuan;
    private ImageView quanbufanwei;
    /**
     * Full text of the last extraction. It is cleared on the main thread when a new stream starts
     * and handed to the sheet by showBottomSheet.
     */
    private String img_result_string_tiqu;

    @Override
    public int setLayoutId() {
        return R.layout.activity_display_images_tiqu;
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper
     * and getDataFromServer is started from there rather than from the OkHttp thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                // An empty file_url in the parsed response is treated like a failed upload, which
                // resets is_qushouxie.
                if (!bean.file_url.isEmpty()) {
                    getDataFromServer(EditImagesActivity_Tiqu.this, bean.file_url);
                } else {
                    failed("上传失败");
                }
            }
        }
    };
    /**
     * Replaced on every showBottomSheet call; the "guanbi" command dismisses only the most recent
     * one.
     */
    private BottomSheetFragment_Ai bottomSheetFragment;
    /**
     * Shared by reference with every sheet instance and given one fixed entry.
     */
    private ArrayList<String> uniqueList = new ArrayList<>();

    @Override
    public void initView() {

        // If the native library fails to load, only the flag stays false; cropping, paging and
        // upload still work, but the two detection buttons stop at their check.
        if (!OpenCVLoader.initDebug()) {
            ToastUtils.showToast(EditImagesActivity_Tiqu.this, "OpenCV 初始化失败");
        } else {
            isOpenCVInitialized = true;
        }

        Util.setBarColor(EditImagesActivity_Tiqu.this
                , R.color.f5f6fa);
        dialog = new LoadingNew_view(EditImagesActivity_Tiqu.this, R.style.CustomDialog);
        imageContainer = findViewById(R.id.image_container);
        tvPosition = findViewById(R.id.tv_position);
        image_view_result = findViewById(R.id.image_view_result);
        image_view = findViewById(R.id.image_view);
        ai_guanbi = findViewById(R.id.ai_guanbi);
        ai_wancheng = findViewById(R.id.ai_wancheng);
        tv_top_title = findViewById(R.id.tv_top_title);
        edit_menu2 = findViewById(R.id.edit_menu2);
        edit_menu = findViewById(R.id.edit_menu);
        iv_top_back = findViewById(R.id.iv_top_back);
        btnPrevious = findViewById(R.id.btn_previous);
        ai_quchushouxie = findViewById(R.id.ai_quchushouxie);
        ai_yemiantiaozheng = findViewById(R.id.ai_yemiantiaozheng);
        quanbufanwei = findViewById(R.id.quanbufanwei);
        btnNext = findViewById(R.id.btn_next);
        cropOverlay = (CropOverlayView) findViewById(R.id.cropOverlay);
        zidongkuangxuan = findViewById(R.id.zidongkuangxuan);

        // Leaves page-adjust mode without changing the image: restores the main menu and hides the
        // overlay.
        ai_guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_top_title.setText("");
                edit_menu.setVisibility(View.VISIBLE);
                edit_menu2.setVisibility(View.GONE);
                cropOverlay.setVisibility(View.GONE);

            }
        });
        // Applies the overlay box to the current image and replaces it with the cropped copy.
        ai_wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_top_title.setText("");
                edit_menu.setVisibility(View.VISIBLE);
                edit_menu2.setVisibility(View.GONE);

                // 1. 获取原始图片的 Bitmap
                ContentResolver contentResolver = getContentResolver();
                try {
                    // Decodes the full-resolution bitmap from the URI rather than using the
                    // displayed drawable, so the crop is made in original pixels.
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUris.get(currentPosition));

                    // 2. 获取 ImageView 显示的图片区域
                    RectF displayRect = getImageViewDisplayRect(image_view);

                    // 3. 获取用户调整后的裁切框坐标 (View 坐标系)
                    RectF viewCropRect = cropOverlay.getCropRect();

                    // 4. 计算缩放比例
                    float scaleX = originalBitmap.getWidth() / displayRect.width();
                    // Example: a 3000x4000 bitmap shown FIT_CENTER in a 1080x1440 view gives
                    // displayRect (0,0,1080,1440) and scale 3000/1080 ≈ 2.78, so an overlay left
                    // of 100 maps to about 277. In MATRIX mode, which displayCurrentImage sets,
                    // displayRect is the whole view.
                    float scaleY = originalBitmap.getHeight() / displayRect.height();

                    // 5. 将 View 坐标转换为 Bitmap 坐标
                    int left = (int) ((viewCropRect.left - displayRect.left) * scaleX);
                    int top = (int) ((viewCropRect.top - displayRect.top) * scaleY);
                    // Width and height are sizes, so they are scaled without subtracting the
                    // display offset.
                    int width = (int) ((viewCropRect.width()) * scaleX);
                    int height = (int) ((viewCropRect.height()) * scaleY);

                    LogUtils.showLog(width + "------------");
                    LogUtils.showLog(height + "------------");

                    // 6. 确保裁切区域有效性
                    left = Math.max(left, 0);
                    top = Math.max(top, 0);
                    // The clamps keep left+width and top+height inside the bitmap. If the box lies
                    // wholly outside it, width or height becomes zero or negative,
                    // Bitmap.createBitmap throws and the catch shows the crop-failure toast.
                    width = Math.min(width, originalBitmap.getWidth() - left);
                    height = Math.min(height, originalBitmap.getHeight() - top);

                    // 7. 裁切图片
                    Bitmap croppedBitmap = Bitmap.createBitmap(
                            originalBitmap,
                            Math.max(left, 0),
                            Math.max(top, 0),
                            Math.min(width, originalBitmap.getWidth() - left),
                            Math.min(height, originalBitmap.getHeight() - top)
                    );

                    // 8. 更新 ImageView
                    selectedImageUris.set(currentPosition, getImageUri(croppedBitmap));
                    // The list entry now points to the saved JPEG, so later detection, upload and
                    // paging use the cropped copy. displayCurrentImage reloads it and resets the
                    // viewer matrix.
                    displayCurrentImage();

                    // 隐藏裁切框
                    cropOverlay.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any failure, including a decode error or a null URI from a failed save, ends
                    // here. The menus were already switched before the try, and the overlay stays
                    // visible because hiding it is inside the try.
                    e.printStackTrace();
                    ToastUtils.showToast(EditImagesActivity_Tiqu.this, "裁剪失败");
                }


            }
        });

        ai_quchushouxie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // State 0 uploads the image and starts extraction. State 1 only reopens the sheet
                // with the cached result. Moving to another image or a failure resets it to 0.
                if (is_qushouxie == 0) {
                    // FileUtils turns the content URI into a filesystem path, and the multipart
                    // body reads the file from that path.
                    String realFilePathFromUri = FileUtils.getRealFilePathFromUri(EditImagesActivity_Tiqu.this,
                            selectedImageUris.get(currentPosition));
                    File file = new File(realFilePathFromUri);

                    uploadPortrait(file);
                    // The flag changes before the upload finishes; failed sets it back to 0 if the
                    // upload or extraction fails.
                    is_qushouxie = 1;

                } else if (is_qushouxie == 1) {


                    // Opens the sheet with whatever text is cached, then posts the same completion
                    // text that getDataFromServer posts at the end of a stream.
                    showBottomSheet();
                    EventBus.getDefault().post(new TiQuEventBean("识别完毕，请显示底部菜单"));
                }
            }
        });

        // Marks itself active, clears quanbufanwei's active state, then runs contour detection if
        // OpenCV loaded and there is an image.
        zidongkuangxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zidongkuangxuan.setBackgroundResource(R.drawable.ai_kuangxaun_auto_1);
                quanbufanwei.setBackgroundResource(R.drawable.ai_quanbufanwei_0);

                if (!isOpenCVInitialized) {
                    ToastUtils.showToast(EditImagesActivity_Tiqu.this, "OpenCV 未初始化");
                    return;
                }
                if (selectedImageUris == null || selectedImageUris.isEmpty()) {
                    ToastUtils.showToast(EditImagesActivity_Tiqu.this, "请先选择图片");
                    return;
                }
                processCurrentImage();
            }
        });

        // Same as zidongkuangxuan but forces FIT_CENTER first. Both conversion helpers treat any
        // scale type other than CENTER_CROP as fit-center, so the view then draws the way they
        // assume.
        ai_yemiantiaozheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zidongkuangxuan.setBackgroundResource(R.drawable.ai_kuangxaun_auto_1);
                image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);

                quanbufanwei.setBackgroundResource(R.drawable.ai_quanbufanwei_0);

                if (!isOpenCVInitialized) {
                    ToastUtils.showToast(EditImagesActivity_Tiqu.this, "OpenCV 未初始化");
                    return;
                }
                if (selectedImageUris == null || selectedImageUris.isEmpty()) {
                    ToastUtils.showToast(EditImagesActivity_Tiqu.this, "请先选择图片");
                    return;
                }
                processCurrentImage();
            }
        });

        // Sets the overlay to the whole view inset by 40 px on each side; for a 1080x1440 view
        // that is (40,40,1040,1400). Overlay visibility is not changed here.
        quanbufanwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                cropOverlay.setCropRect(
                        new RectF(40, 40, image_view.getWidth() - 40, image_view.getHeight() - 40));

                zidongkuangxuan.setBackgroundResource(R.drawable.ai_kuangxaun_auto_0);
                quanbufanwei.setBackgroundResource(R.drawable.ai_quanbufanwei_1);

            }
        });


        // Closes the activity without saving anything; edited copies stay in the app's pictures
        // folder.
        iv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditImagesActivity_Tiqu.this.finish();
            }
        });
        // 获取选中的图片URI列表
        selectedImageUris = getIntent().getParcelableArrayListExtra("selected_images");

        // With a missing or empty extra, nothing is loaded and the position label and buttons keep
        // their layout state.
        if (selectedImageUris != null && !selectedImageUris.isEmpty()) {
            index_postion_uri = selectedImageUris.get(currentPosition);
            displayCurrentImage();
            updateNavigation();
        }

        // 导航按钮点击事件
        btnPrevious.setOnClickListener(v -> {
            // Paging resets is_qushouxie so the next extraction tap uploads the newly shown image,
            // and it returns the overlay, result view and menus to their browsing state.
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
            // The upper bound is size-1, so Next does nothing on the last image.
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
     * Loads the current URI through Glide 3. Once the drawable is ready, a posted runnable resets
     * the viewer's matrix and switches to MATRIX scaling, so zoom and pan from the previous image
     * do not carry over.
     */
    private void displayCurrentImage() {
        Glide.with(this)
                .load(selectedImageUris.get(currentPosition))
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its default error handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        image_view.post(() -> {
                            // 先调用 resetMatrix() 重置旋转和缩放，再设置为不自动居中
                            image_view.resetMatrix();
                            image_view.setScaleType(ImageView.ScaleType.MATRIX);
                        });

                        // Returning false lets Glide still set the drawable; the posted runnable
                        // runs after that, on the view's thread.
                        return false;
                    }
                })
                .into(image_view);
    }

    /**
     * Multipart upload of one file. The upload key comes from preferences and is sent as a query
     * parameter. Only a successful response is parsed into bean and handed on through GETDATA.
     * Failures go to failed.
     */
    private void uploadPortrait(File file) {
        // Shown on the calling thread, which is the main thread for the click handler.
        dialog.show();
        String upLoadKey = PreferencesManager.getInstance().getString("upLoadKey", "");
        // A new client is built for each upload.
        OkHttpClient client = new OkHttpClient();
        String baseUrl = Base_url_upload_file + "/swf_upload/?upcheck=" + upLoadKey + "&upType=zxez_ai_other";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .addFormDataPart("param1", "value1")
                .build();
        Request request = new Request.Builder()
                .url(baseUrl)
                .post(requestBody)
                .build();
        // enqueue runs these callbacks on OkHttp worker threads, so failures hop to the main
        // thread with runOnUiThread and success goes through handler.
        client.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> failed("上传失败"));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body can be read only once; bean is written here before the
                            // message is sent, so the handler sees the parsed value.
                            bean = UpLoadResultBeanObject.getUpLoadResultBean(response.body().string());
                            handler.sendEmptyMessage(GETDATA);

                        } else {
                            System.out.println("Upload failed: " + response.code());
                            runOnUiThread(() -> failed("上传失败"));
                        }
                    }
                });
    }

    /**
     * Runs on a plain new thread. It POSTs form data with type=7 and the uploaded file's address
     * (view_url plus "/" plus file_url), opens the sheet, and publishes every response line as a
     * TiQuEventBean until the stream ends.
     */
    private void getDataFromServer(Context mContext, String image_url) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(ai + "/new_tool/make/");  // 请求地址
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");  // 设置请求方法为POST
                connection.setDoOutput(true);  // 允许输出数据
                connection.setDoInput(true);   // 允许读取数据
                // A chunk length of 0 selects the default size; the body is sent chunked, without
                // a Content-Length header.
                connection.setChunkedStreamingMode(0);  // 启用流式传输，适用于大数据传输

                // 设置请求头，发送表单数据
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Accept", "application/json");
                // The token header comes from preferences and is an empty string when nothing is
                // stored.
                connection.setRequestProperty("tbkt-token",
                        PreferencesManager.getInstance().getString("tbkt_token", ""));

                // 要发送的表单数据
                String postData = "type=7&image_url=" + view_url+ "/" +image_url;

                // 使用 try-with-resources 和手动刷新
                try (OutputStream os = connection.getOutputStream()) {
                    // The form body is UTF-8 bytes of postData; the image address is concatenated
                    // into it as is.
                    byte[] input = postData.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                    os.flush();  // 确保数据被发送
                }

                // 获取服务端的响应
                int responseCode = connection.getResponseCode();
                // Any status other than 200 goes to failed on the main thread, which closes the
                // dialog and resets is_qushouxie.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    // The dialog is closed as soon as a 200 arrives, before any body line is read.
                    dialog.dismiss();

                    // The body is read only once the sheet is open on the main thread and listening,
                    // so the first streamed lines reach it. A new extraction starts from an empty sheet.
                    CountDownLatch listening = new CountDownLatch(1);
                    runOnUiThread(() -> {
                        img_result_string_tiqu = null;
                        showBottomSheet();
                        listening.countDown();
                    });
                    // Blocks this worker until the sheet is shown; an interruption lands in the
                    // catch below as an extraction failure.
                    listening.await();

                    StringBuilder fullResponse = new StringBuilder();  // 用来存储完整响应

                    // Holds exactly one line per pass and is cleared after posting, so each event
                    // carries one line plus "\n". For a body "a\nb", the events are "a\n" then
                    // "b\n", and fullResponse ends as "a\nb\n".
                    StringBuilder currentLine = new StringBuilder();  // 用来存储当前行
                    String line;
                    while ((line = reader.readLine()) != null) {

                        fullResponse.append(line).append("\n");  // 添加换行符保留格式
                        currentLine.append(line).append("\n");  // 添加换行符保留格式

                        // Posted from this worker thread; EventBus delivers it according to each
                        // subscriber's ThreadMode.
                        EventBus.getDefault().post(new TiQuEventBean(currentLine.toString()));

                       LogUtils.showLog(line);
                        currentLine.delete(0, currentLine.length());
                    }

                       // Set from the worker after the stream ends; a later tap in state 1 reopens
                       // the sheet with this text.
                       img_result_string_tiqu = fullResponse.toString();  // 缓存完整响应到变量


                    // Posted after the full text is cached, so anything that reacts to it can
                    // already see img_result_string_tiqu.
                    EventBus.getDefault().post(new TiQuEventBean("识别完毕，请显示底部菜单"));

                } else {
                    System.out.println("请求失败，状态码: " + responseCode);
                    runOnUiThread(() -> failed("提取失败"));
                }

            } catch (IOException | InterruptedException e) {
                // I/O errors and interruptions both reset the tap state through failed.
                e.printStackTrace();
                System.out.println("请求失败: " + e.getMessage());
                runOnUiThread(() -> failed("提取失败"));
            } finally {
                // Closing the reader also closes the connection's input stream; disconnect then
                // releases the connection.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
    /**
     * A failed upload or extraction: the dialog goes, and the next tap uploads again.
     */
    private void failed(String message) {
        dialog.dismiss();
        is_qushouxie = 0;
        ToastUtils.showToast(this, message);
    }

    /**
     * Crops the current full-resolution image to the overlay box using OpenCV and returns a new
     * bitmap, or null on any exception.
     */
    private Bitmap cropCurrentImage() {
        try {
            ContentResolver contentResolver = getContentResolver();
            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUris.get(currentPosition));
            int imgWidth = originalBitmap.getWidth();
            int imgHeight = originalBitmap.getHeight();

            // 将 View 坐标系的裁切框转换为 OpenCV 坐标系的裁切框
            RectF cropRectF = cropOverlay.getCropRect();
            Rect CropRectOpenCv = convertViewRectToOpenCvRect(cropRectF, imgWidth, imgHeight, image_view.getWidth(), image_view.getHeight());

            // 使用 OpenCV 进行裁剪
            Mat srcMat = new Mat();
            Utils.bitmapToMat(originalBitmap, srcMat);
            // This constructor makes a submatrix header that shares srcMat's pixels; matToBitmap
            // below copies them into the new bitmap.
            Mat croppedMat = new Mat(srcMat, CropRectOpenCv);

            // 将裁剪后的 Mat 转换为 Bitmap
            Bitmap croppedBitmap = Bitmap.createBitmap(croppedMat.cols(), croppedMat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(croppedMat, croppedBitmap);

            return croppedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Inverse of convertOpenCvRectToViewRect. Example: a 2000x1000 image in a 1000x1000 view in
     * fit mode gives scale 0.5 and offsetY 250, so view box (100,300,600,700) becomes left 200,
     * top 100, width 1000, height 800.
     */
    private Rect convertViewRectToOpenCvRect(RectF viewRect, int imgWidth, int imgHeight, int viewWidth, int viewHeight) {
        float scaleX, scaleY;
        // CENTER_CROP covers the view (larger ratio); every other scale type is treated as
        // fit-center (smaller ratio).
        if (image_view.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            float scale = Math.max((float) viewWidth / imgWidth, (float) viewHeight / imgHeight);
            scaleX = scaleY = scale;
        } else {
            float scale = Math.min((float) viewWidth / imgWidth, (float) viewHeight / imgHeight);
            scaleX = scaleY = scale;
        }

        float offsetX = (viewWidth - imgWidth * scaleX) / 2;
        float offsetY = (viewHeight - imgHeight * scaleY) / 2;

        // 将 View 坐标系的裁切框转换为 OpenCV 坐标系的裁切框
        int left = (int) ((viewRect.left - offsetX) / scaleX);
        int top = (int) ((viewRect.top - offsetY) / scaleY);
        int width = (int) (viewRect.width() / scaleX);
        int height = (int) (viewRect.height() / scaleY);

        // 确保裁剪区域不超出图片边界
        left = Math.max(0, Math.min(left, imgWidth - 1));
        top = Math.max(0, Math.min(top, imgHeight - 1));
        width = Math.max(1, Math.min(width, imgWidth - left));
        height = Math.max(1, Math.min(height, imgHeight - top));

        return new Rect(left, top, width, height);
    }
    /**
     * Computes where the drawable is drawn inside the view for CENTER_CROP and FIT_CENTER, and
     * uses the whole view for any other scale type. With no drawable, the rect stays (0,0,0,0).
     */
    private RectF getImageViewDisplayRect(ImageView imageView) {
        RectF displayRect = new RectF();
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();

            if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
                float displayWidth = drawableWidth * scale;
                float displayHeight = drawableHeight * scale;

                float offsetX = (viewWidth - displayWidth) / 2;
                float offsetY = (viewHeight - displayHeight) / 2;

                displayRect.set(offsetX, offsetY, offsetX + displayWidth, offsetY + displayHeight);
            } else if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                // Example: an 800x600 drawable in a 1000x1000 view gives scale min(1.25, 1.67) =
                // 1.25, a 1000x750 display and offsetY 125, so the rect is (0,125,1000,875).
                float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
                float displayWidth = drawableWidth * scale;
                float displayHeight = drawableHeight * scale;

                float offsetX = (viewWidth - displayWidth) / 2;
                float offsetY = (viewHeight - displayHeight) / 2;

                displayRect.set(offsetX, offsetY, offsetX + displayWidth, offsetY + displayHeight);
            } else {
                // 其他 ScaleType 的处理
                displayRect.set(0, 0, viewWidth, viewHeight);
            }
        }
        return displayRect;
    }

    /**
     * Shows a one-based "position/total" label, for example "1/3" at index 0 of three. It enables
     * each button and gives it its active drawable only if there is an image in that direction.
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
     * Runs detection on an AsyncTask: decode, threshold and find the largest contour in the
     * background, then pad the box, save and reload the image, and show the overlay in
     * onPostExecute on the main thread.
     */
    private void processCurrentImage() {
        new AsyncTask<Void, Void, ProcessResult>() {

            private int pxToDp(int px) {
                return (int) (px / getResources().getDisplayMetrics().density);
            }

            // Truncates dp times density; at density 3, 250 dp is 750 px.
            private int dpToPx(int dp) {
                return (int) (dp * getResources().getDisplayMetrics().density);
            }

            @Override
            protected ProcessResult doInBackground(Void... voids) {
                try {
                    // currentPosition is read when the background work runs, not when the task is
                    // created.
                    Uri imageUri = selectedImageUris.get(currentPosition); // 图片的Uri
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);


                    Mat srcMat = new Mat();
                    Utils.bitmapToMat(originalBitmap, srcMat);

                    Mat processedMat = enhancedPreprocessing(srcMat);
                    MatOfPoint bestContour = findMaxContour(processedMat);
                    // No contour at all yields null, and onPostExecute then does nothing: no
                    // overlay and no message.
                    if (bestContour == null) return null;
                    cropRect = Imgproc.boundingRect(bestContour);
                    // toBitmap returns a full-size copy of srcMat; the detected box travels
                    // separately in ProcessResult.
                    Bitmap resultBitmap = toBitmap(srcMat, cropRect);
                    // imgWidth and imgHeight are the source's pixel size, which the later
                    // view-coordinate mapping needs.
                    return new ProcessResult(resultBitmap, cropRect, srcMat.cols(), srcMat.rows());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ProcessResult result) {
                if (result != null) {


                    // 增大虚线框边界
                    int minWidth = 100; // 最小宽度（dp）
                    int minHeight = 100; // 最小高度（dp）
                    int padding = 250; // 扩展边界（dp）

                    // 转换为像素单位
                    minWidth = dpToPx(minWidth);
                    minHeight = dpToPx(minHeight);
                    padding = dpToPx(padding);

                    // 确保裁剪框宽度和高度不小于最小值
                    if (result.cropRect.width < minWidth || result.cropRect.height < minHeight) {
                        // A detection smaller than the minimum is replaced by the image inset by
                        // padding on every side; the padding+1 floor keeps the far corner past the
                        // near one. At density 3 and 3000x4000 pixels, that gives
                        // (750,750)-(2250,3250).
                        result.cropRect = new Rect(new Point(
                                padding,
                                padding), new Point(
                                Math.max(result.imgWidth - padding, padding + 1),
                                Math.max(result.imgHeight - padding, padding + 1))
                        );
                    } else {
                        // 扩展裁剪框边界
                        int left = Math.max(result.cropRect.x - padding, padding);
                        int top = Math.max(result.cropRect.y - padding, padding);
                        int right = Math.min(result.cropRect.x + result.cropRect.width + padding, result.imgWidth - padding);
                        int bottom = Math.min(result.cropRect.y + result.cropRect.height + padding, result.imgHeight - padding);

                        result.cropRect = new Rect(new Point(left, top), new Point(right, bottom));
                    }

                    // 保存处理后的图片并重新加载显示
                    Uri imageUri = getImageUri(result.bitmap);
                    // The current entry becomes a JPEG re-encoding of the full image, so the list
                    // no longer holds the original URI.
                    selectedImageUris.set(currentPosition, imageUri);
                    // This reload's listener does not reset the matrix or the scale type, so the
                    // FIT_CENTER set by ai_yemiantiaozheng stays in effect.
                    Glide.with(EditImagesActivity_Tiqu.this)
                            .load(selectedImageUris.get(currentPosition))
                            .listener(new RequestListener<Uri, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // This runs after the reloaded drawable is in place and the view has
                            // laid it out. The rectangle set here replaces the one set at the end
                            // of onPostExecute, which used the view size from before the reload.
                            image_view.post(() -> {

                                // 获取ImageView的尺寸
                                int viewWidth = image_view.getWidth();
                                int viewHeight = image_view.getHeight();

                               // 将 OpenCV 坐标系的裁切框转换为 View 坐标系的裁切框
                                RectF convertedRect = convertOpenCvRectToViewRect(result.cropRect, result.imgWidth, result.imgHeight, viewWidth, viewHeight);

                                // 设置 CropOverlayView 的矩形框位置
                                cropOverlay.setCropRect(convertedRect);

                                        // 显示裁切框
                                cropOverlay.setVisibility(View.VISIBLE);
                            });

                            return false;
                        }
                    })
                            .into(image_view);

                    LogUtils.showLog(result.imgWidth + "--11--11--11");
                    LogUtils.showLog(result.imgHeight + "--11--11--11");

                     // 获取 ImageView 的宽度和高度
                    int viewWidth = image_view.getWidth();
                    int viewHeight = image_view.getHeight();

                    // 将 OpenCV 坐标系的裁切框转换为 View 坐标系的裁切框
                    RectF convertedRect = convertOpenCvRectToViewRect(result.cropRect, result.imgWidth, result.imgHeight, viewWidth, viewHeight);

                    // 设置 CropOverlayView 的矩形框位置
                    cropOverlay.setCropRect(convertedRect);

                    // 显示裁切框
                    cropOverlay.setVisibility(View.VISIBLE);
                    // Enters page-adjust mode; ai_guanbi or ai_wancheng switch back to the main
                    // menu.
                    tv_top_title.setText("页面调整");
                    edit_menu2.setVisibility(View.VISIBLE);
                    edit_menu.setVisibility(View.GONE);
                }
            }
        }.execute();


    }


    // 将矩形框居中于视图，保持其宽高
    private RectF centerRect(RectF bounds, int viewWidth, int viewHeight) {
        // Example: 200x100 bounds in a 1000x800 view become (400,350,600,450).
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        return new RectF(
                centerX - bounds.width() / 2,
                centerY - bounds.height() / 2,
                centerX + bounds.width() / 2,
                centerY + bounds.height() / 2
        );
    }
    // 将 OpenCV 坐标系的裁切框转换为 View 坐标系的裁切框
    private RectF convertOpenCvRectToViewRect(Rect openCvRect, int imgWidth, int imgHeight, int viewWidth, int viewHeight) {
        // Example: a 3000x4000 image in a 1080x1440 view in fit mode gives scale 0.36 and zero
        // offsets, so box (750,750,1500,2500) maps to (270,270,810,1170).
        float scaleX, scaleY;
        if (image_view.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            float scale = Math.max((float) viewWidth / imgWidth, (float) viewHeight / imgHeight);
            scaleX = scaleY = scale;
        } else {
            float scale = Math.min((float) viewWidth / imgWidth, (float) viewHeight / imgHeight);
            scaleX = scaleY = scale;
        }

        float offsetX = (viewWidth - imgWidth * scaleX) / 2;
        float offsetY = (viewHeight - imgHeight * scaleY) / 2;

        // 将 OpenCV 坐标系的裁切框转换为 View 坐标系的裁切框
        float left = offsetX + openCvRect.x * scaleX;
        float top = offsetY + openCvRect.y * scaleY;
        float right = left + openCvRect.width * scaleX;
        float bottom = top + openCvRect.height * scaleY;

        return new RectF(left, top, right, bottom);
    }
    /**
     * Copies the whole srcMat into a new ARGB_8888 bitmap of the same size.
     */
    private Bitmap toBitmap(Mat srcMat, Rect cropRect) {
        Bitmap resultBitmap = Bitmap.createBitmap(srcMat.cols(), srcMat.rows(), Bitmap.Config.ARGB_8888);

        Utils.matToBitmap(srcMat, resultBitmap);
        return resultBitmap;
    }

    /**
     * Makes a binary mask for contour search: grayscale, a 5x5 Gaussian blur to damp noise, then
     * an inverted adaptive threshold (11-pixel block, constant 2) so darker-than-neighbourhood
     * pixels become 255. A 3x3 closing then joins small gaps.
     */
    private Mat enhancedPreprocessing(Mat src) {
        Mat gray = new Mat();
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGR2GRAY);
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);

        Mat thresholded = new Mat();
        Imgproc.adaptiveThreshold(
                gray, thresholded, 255,
                Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY_INV,
                11, 2
        );

        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3));
        Imgproc.morphologyEx(thresholded, thresholded, Imgproc.MORPH_CLOSE, kernel);
        return thresholded;
    }

    /**
     * Searches only outermost contours and keeps the one with the largest area. Because the
     * comparison is strict and starts at 0, it returns null when there are no contours or every
     * area is zero.
     */
    private MatOfPoint findMaxContour(Mat src) {
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(src, contours, new Mat(),
                Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

        double maxArea = 0;
        MatOfPoint maxContour = null;
        for (MatOfPoint contour : contours) {
            double area = Imgproc.contourArea(contour);
            if (area > maxArea) {
                maxArea = area;
                maxContour = contour;
            }
        }
        return maxContour;
    }

    /**
     * Draws the contour's bounding box in place on srcMat as a 15-px line in channel order
     * (0,255,0), then returns a bitmap copy of the modified Mat.
     */
    private Bitmap drawContourOnImage(Mat srcMat, MatOfPoint contour) {
        Rect boundingRect = Imgproc.boundingRect(contour);
        Imgproc.rectangle(srcMat, boundingRect.tl(), boundingRect.br(), new Scalar(0, 255, 0), 15);
        Bitmap resultBitmap = Bitmap.createBitmap(srcMat.cols(), srcMat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(srcMat, resultBitmap);
        return resultBitmap;
    }

    /**
     * The name joins the bitmap's toString with the current time in milliseconds, so repeated
     * saves of the same bitmap get different files.
     */
    private Uri getImageUri(Bitmap bitmap) {
        // 保存bitmap到文件, 返回Uri
        String fileName = bitmap.toString() + System.currentTimeMillis();
        return saveBitmapToFile(this, bitmap, fileName);
    }

    private Uri saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        // Files go to a "MyApp" folder under the app-specific external pictures directory, which
        // is created if missing.
        File imagesFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs();
        }

        File imageFile = new File(imagesFolder, fileName + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // Quality 100 is the highest JPEG quality, but the encoding is still lossy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the method returns null, and callers store that null into
            // selectedImageUris. On success, a content URI comes from the FileProvider whose
            // authority is the package name plus ".fileprovider".
            return null;
        }

        // 使用FileProvider将File转换为Uri
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
    }

    /**
     * Carries the background result to onPostExecute; cropRect is replaced there by the padded
     * box.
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

    /**
     * Registration is required for the onEvent handlers to receive commands from the bottom sheet.
     * onDestroy unregisters.
     */
    @Override
    public void initData() {

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no EventBus event reaches the activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The sheet receives the list reference and whatever result text is cached at the moment it
     * opens. The entry is added to the list once.
     */
    public void showBottomSheet() {

        // The entry is added only if absent, so repeated openings do not duplicate it.
        if (!uniqueList.contains("数学")) {
            uniqueList.add("数学");
        }

        // A new fragment is built each time, and the field is overwritten with it.
        bottomSheetFragment = new BottomSheetFragment_Ai();
        bottomSheetFragment.uniqueList = this.uniqueList;
        bottomSheetFragment.ai_tiqu_result_string_string = img_result_string_tiqu;
        // showNow commits the transaction immediately, so the sheet is attached before
        // getDataFromServer's latch releases the reading loop.
        bottomSheetFragment.showNow(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Receives plain string commands from the sheet. The image export opens the uploaded file's
     * address, the PDF export asks the server for a conversion, and "guanbi" closes the current
     * sheet; both exports use bean.file_url from the last upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String str) {

        // 处理接收到的事件

        if (str.equals("ai_daochuIMG")) {
            goToWeb(view_url + "/" + bean.file_url);
        } else if (str.equals("ai_daochuPDF")) {

            getDataFromServerPDF(this, view_url + "/" + bean.file_url);

        } else if (str.equals("guanbi")) {
            bottomSheetFragment.dismiss();
        }


    }


    /**
     * Copies the event's text to the clipboard as plain text and confirms with a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent2(TiQuEventBean2 event) {


        // 得到 ClipboardManager 对象
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // 创建 ClipData 对象
        ClipData clipData = ClipData.newPlainText("text_label", event.getText());
        // 设置 ClipData 对象到剪切板
        clipboardManager.setPrimaryClip(clipData);

        ToastUtils.showToast(this, "文本已复制到剪切板");


    }

    /**
     * Posts the uploaded image address to the png_to_pdf endpoint through OkHttpManager. On
     * success, it parses the JSON into AiDefaultBean and opens the returned data string with
     * goToWeb; errors are left to LoadCallBack's own onError.
     */
    private void getDataFromServerPDF(Context mContext, String image_url) {
        final Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("image_url", image_url);

        OkHttpManager.getInstance().postRequest(mContext, ai + "/tool/png_to_pdf/", new LoadCallBack<String>(mContext, true) {
            @Override
            protected void onSuccess(Call call, Response response, String json) {

                Log.e("ssss---ss", json);
                AiDefaultBean bean = new Gson().fromJson(json, AiDefaultBean.class);
                goToWeb(bean.getData());
            }

            @Override
            protected void onError(Call call, int status, Exception e) {
                super.onError(call, status, e);

            }
        }, paramMap);
    }

    /**
     * Opens the address with ACTION_VIEW. startActivity throws ActivityNotFoundException when no
     * app can handle it, so the success toast appears only if the launch did not throw.
     */
    public void goToWeb(String urlString) {
        // 创建一个意图对象

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 设置URI
        intent.setData(Uri.parse(urlString));
        // 启动意图
        startActivity(intent);


        ToastUtils.showToast(this, "导出成功");


    }


}
