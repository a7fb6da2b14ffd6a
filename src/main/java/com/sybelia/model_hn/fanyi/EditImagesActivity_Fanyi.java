/*
 * Shows one image at a time from a list of image URIs passed in the launching intent, and lets the
 * user frame, crop, translate and export it. Auto-framing loads the bitmap on a background task,
 * finds the largest outer OpenCV contour, and maps its box back into view coordinates to place
 * cropOverlay. Confirming a crop maps that box from view coordinates into bitmap pixels, saves the
 * cut piece as a JPEG in app storage, and puts its FileProvider URI into selectedImageUris at
 * currentPosition. Translating posts the current file as base64; the reply's image URL fills the
 * result view, feeds the language labels through the handler, and is kept for both export buttons.
 * Every action reads currentPosition and the URI list at the moment it runs, so edits and uploads
 * always apply to the page being shown.
 */
package com.sybelia.model_hn.fanyi;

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
import com.sybelia.model_hn.bean.Ai_Img_Bean_1_fanyi;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.UpLoadResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.FileUtils;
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
 * Screen state lives in these fields. initView finds the views and attaches every listener, so it
 * must run before any click can arrive, because each listener reads views that only initView
 * assigns.
 */
public class EditImagesActivity_Fanyi extends BaseActivity {
    private LinearLayout edit_menu;
    private LinearLayout edit_menu2;
    private RelativeLayout iv_top_back;
    private Button btnPrevious;
    private Button btnNext;
    private ImageView ai_quchushouxie;
    private ImageView ai_yemiantiaozheng;
    private ImageView ai_daochuTUPIAN;
    private ImageView ai_daochuPDF;
    private ScaleMoveImageViewer2 image_view;
    private ScaleMoveImageViewer2 image_view_result;
    private TextView style_stirng_one;
    private TextView style_stirng_two;
    private TextView tvPosition;
    private TextView ai_guanbi;
    private ImageView quanbufanwei;
    private FrameLayout imageContainer;
    private CropOverlayView cropOverlay;
    private TextView ai_wancheng;
    private ImageView zidongkuangxuan;
    /**
     * Entries are replaced in place by crop and auto-frame results, so after an edit a slot points
     * at a JPEG saved by this class instead of the URI the caller sent. The list is null when the
     * intent has no such extra.
     */
    private List<Uri> selectedImageUris;
    /**
     * Index into selectedImageUris, kept between 0 and size - 1 by the previous and next handlers,
     * and read by every crop, upload and auto-frame action.
     */
    private int currentPosition = 0;
    /**
     * Written on the background thread in processCurrentImage with the raw contour bounding box,
     * in pixels of the loaded bitmap.
     */
    private Rect cropRect;
    private boolean isOpenCVInitialized = false; // 标记OpenCV是否初始化成功
    /**
     * Set back to 0 when the page changes or a crop is confirmed, so the next tap on the translate
     * button uploads the image now shown.
     */
    private int is_qushouxie = 0; // 0：去手写；1：显示去手写结果；2：显示原图

    /**
     * Shown before the upload and before the auto-frame task, and dismissed in their callbacks on
     * both success and failure.
     */
    private LoadingNew_view dialog;
    private UpLoadResultBean bean;
    /**
     * Assigned only in initView, from the first list entry.
     */
    private Uri index_postion_uri;
    /**
     * Written from the translate reply and read by the handler's STYLE branch, which is sent only
     * after this value is stored.
     */
    private int fanyi_style; // 1中译英 2英译中
    /**
     * Message codes checked in handleMessage; sendEmptyMessage is called with STYLE only, after a
     * successful translate reply.
     */
    private int STYLE = 19872;
    private int GETDATA = 19919;
    /**
     * Set only by a successful translate reply; while it is null or empty both export buttons show
     * a toast instead of exporting.
     */
    private String img_result_string; // 图片翻译后的链接

    @Override
    public int setLayoutId() {
        return R.layout.activity_display_images_fanyi;
    }

    @Override
    public void initView() {
        // 初始化OpenCV
        if (!OpenCVLoader.initDebug()) {
            // On failure the flag stays false, so both auto-frame buttons show a toast and return
            // before any OpenCV call is made.
            ToastUtils.showToast(this, "OpenCV 初始化失败");
        } else {
            isOpenCVInitialized = true;
        }
        Util.setBarColor(EditImagesActivity_Fanyi.this, R.color.f5f6fa);

        // 初始化进度框
        dialog = new LoadingNew_view(this, R.style.CustomDialog);

        // 初始化视图
        imageContainer = findViewById(R.id.image_container);
        tvPosition = findViewById(R.id.tv_position);
        image_view_result = findViewById(R.id.image_view_result);
        image_view = findViewById(R.id.image_view);
        ai_guanbi = findViewById(R.id.ai_guanbi);
        style_stirng_one = findViewById(R.id.style_stirng_one);
        style_stirng_two = findViewById(R.id.style_stirng_two);
        ai_wancheng = findViewById(R.id.ai_wancheng);
        edit_menu2 = findViewById(R.id.edit_menu2);
        edit_menu = findViewById(R.id.edit_menu);
        iv_top_back = findViewById(R.id.iv_top_back);
        btnPrevious = findViewById(R.id.btn_previous);
        ai_quchushouxie = findViewById(R.id.ai_quchushouxie);
        ai_yemiantiaozheng = findViewById(R.id.ai_yemiantiaozheng);
        ai_daochuTUPIAN = findViewById(R.id.ai_daochuTUPIAN);
        ai_daochuPDF = findViewById(R.id.ai_daochuPDF);
        quanbufanwei = findViewById(R.id.quanbufanwei);
        btnNext = findViewById(R.id.btn_next);
        cropOverlay = findViewById(R.id.cropOverlay);
        zidongkuangxuan = findViewById(R.id.zidongkuangxuan);

        // Leaves crop mode without applying anything: the menus swap back and the overlay hides,
        // while the image and the URI list stay as they were.
        ai_guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_menu.setVisibility(View.VISIBLE);
                edit_menu2.setVisibility(View.GONE);
                cropOverlay.setVisibility(View.GONE);
            }
        });

        // Confirms the crop by mapping the overlay box from view coordinates into pixels of the
        // full-size bitmap, cutting that region, and saving the piece in place of the current list
        // entry.
        ai_wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_qushouxie = 0;
                edit_menu.setVisibility(View.VISIBLE);
                edit_menu2.setVisibility(View.GONE);

                try {
                    // 获取当前显示的图片Bitmap
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            selectedImageUris.get(currentPosition)
                    );

                    // 获取ImageView中图片的实际显示区域（处理缩放类型）
                    RectF displayRect = getImageViewDisplayRect(image_view);

                    // 获取裁剪框在View中的位置（屏幕坐标）
                    RectF cropRectF = cropOverlay.getCropRect();

                    // ✅ 计算裁剪框相对于图片显示区域的比例
                    float scaleX = originalBitmap.getWidth() / displayRect.width();
                    // The display rect comes from the view's current scale type: FIT_CENTER and
                    // CENTER_CROP give the drawn image area, while any other type, such as the
                    // MATRIX set after each load in displayCurrentImage, gives the whole view.
                    // Example: a 3000 px wide bitmap drawn 1000 px wide gives scaleX 3, so 10 px
                    // on screen covers 30 bitmap pixels.
                    float scaleY = originalBitmap.getHeight() / displayRect.height();

                    // ✅ 将裁剪框坐标转换为图片像素坐标
                    int left = (int) ((cropRectF.left - displayRect.left) * scaleX);
                    // Offsets are measured from the display rect's corner, then scaled. Example:
                    // overlay left 150, display left 100 and scaleX 3 give pixel left (150 - 100)
                    // * 3 = 150; a box starting left of the image gives a negative value, which
                    // the clamp below raises to 0.
                    int top = (int) ((cropRectF.top - displayRect.top) * scaleY);
                    int width = (int) (cropRectF.width() * scaleX);
                    int height = (int) (cropRectF.height() * scaleY);

                    // ✅ 边界检查确保不越界
                    left = Math.max(left, 0);
                    top = Math.max(top, 0);
                    // Width and height shrink so that left + width and top + height stay within
                    // the bitmap; clamping the start to 0 does not widen the size to make up for
                    // the part cut off.
                    width = Math.min(width, originalBitmap.getWidth() - left);
                    height = Math.min(height, originalBitmap.getHeight() - top);

                    // ✅ 使用计算后的坐标进行裁剪
                    Bitmap cropped = Bitmap.createBitmap(
                            originalBitmap,
                            left,
                            top,
                            width,
                            height
                    );

                    // 保存裁剪后的图片
                    selectedImageUris.set(currentPosition, getImageUri(cropped));
                    // displayCurrentImage reloads the new URI and, once the drawable is ready,
                    // resets the matrix and switches the view to MATRIX.
                    displayCurrentImage(); // 更新显示
                    cropOverlay.setVisibility(View.GONE); // 隐藏裁剪框

                } catch (Exception e) {
                    // Any failure while loading, mapping or cutting leaves the list and overlay
                    // unchanged; the menus and is_qushouxie were already reset above the try.
                    e.printStackTrace();
                    ToastUtils.showToast(EditImagesActivity_Fanyi.this, "裁剪失败");
                }
            }
        });

        // Three-state toggle. State 0 uploads the current image; states 1 and 2 swap between the
        // translated view and the original without sending another request.
        ai_quchushouxie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is_qushouxie == 0) {
                    // The upload reads the image from a File, so the current URI is first turned
                    // into a file path.
                    String file_path = FileUtils.getRealFilePathFromUri(EditImagesActivity_Fanyi.this,
                            selectedImageUris.get(currentPosition));
                    dialog.show();
                    // 传去整个图片
                    uploadPortrait(new File(file_path));
                    // The state moves to 1 when the request is sent, not when the reply arrives.
                    // If the request fails, getDataFromServer sets it back to 0.
                    is_qushouxie = 1;
                } else if (is_qushouxie == 1) {
                    // Shows the original; the next tap on the same button brings the translated
                    // result back.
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

        // Auto-frame mode. The two toggle icons change first, so they switch even when a guard
        // below returns early.
        zidongkuangxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zidongkuangxuan.setBackgroundResource(R.drawable.ai_kuangxaun_auto_1);
                quanbufanwei.setBackgroundResource(R.drawable.ai_quanbufanwei_0);
                if (!isOpenCVInitialized) {
                    ToastUtils.showToast(EditImagesActivity_Fanyi.this, "OpenCV 未初始化");
                    return;
                }
                if (selectedImageUris == null || selectedImageUris.isEmpty()) {
                    ToastUtils.showToast(EditImagesActivity_Fanyi.this, "请先选择图片");
                    return;
                }
                // 执行图像处理
                processCurrentImage();
            }
        });

        // Runs the same flow as auto-frame, but first shows the original view in FIT_CENTER. The
        // image is then letterboxed, and getImageViewDisplayRect, used when the crop is confirmed,
        // returns the same centred, min-scale area that convertOpenCvRectToViewRect uses to place
        // the box.
        ai_yemiantiaozheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_view_result.setVisibility(View.GONE);
                image_view.setVisibility(View.VISIBLE);
                image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                zidongkuangxuan.setBackgroundResource(R.drawable.ai_kuangxaun_auto_1);
                quanbufanwei.setBackgroundResource(R.drawable.ai_quanbufanwei_0);
                if (!isOpenCVInitialized) {
                    ToastUtils.showToast(EditImagesActivity_Fanyi.this, "OpenCV 未初始化");
                    return;
                }
                if (selectedImageUris == null || selectedImageUris.isEmpty()) {
                    ToastUtils.showToast(EditImagesActivity_Fanyi.this, "请先选择图片");
                    return;
                }
                // 执行图像处理
                processCurrentImage();
            }
        });

        // Sets the overlay to the whole view inset by 35 px on each side. Example: a 1080 by 1500
        // view gives the box 35,35 to 1045,1465.
        quanbufanwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RectF newCropRect = new RectF(
                        35,
                        35,
                        image_view.getWidth() - 35,
                        image_view.getHeight() - 35
                );
                cropOverlay.setCropRect(newCropRect);
                zidongkuangxuan.setBackgroundResource(R.drawable.ai_kuangxaun_auto_0);
                quanbufanwei.setBackgroundResource(R.drawable.ai_quanbufanwei_1);
            }
        });

        ai_daochuTUPIAN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both export paths need a translated image URL, so they stay blocked until a
                // translate reply has set img_result_string.
                if (img_result_string == null || img_result_string.equals("")) {
                    ToastUtils.showToast(EditImagesActivity_Fanyi.this, "请先点击翻译，然后导出！");
                } else {
                    // Hands the translated image URL itself to whichever app handles ACTION_VIEW
                    // for it.
                    goToWeb(img_result_string);
                }
            }
        });

        ai_daochuPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (img_result_string == null || img_result_string.equals("")) {
                    ToastUtils.showToast(EditImagesActivity_Fanyi.this, "请先点击翻译，然后导出！");
                } else {
                    // Asks the server to turn the translated image into a PDF, then opens the URL
                    // from the reply.
                    getDataFromServerPDF(EditImagesActivity_Fanyi.this, img_result_string);
                }

            }
        });

        iv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // 获取传递的数据
        selectedImageUris = getIntent().getParcelableArrayListExtra("selected_images");
        // 初始化显示
        if (selectedImageUris != null && !selectedImageUris.isEmpty()) {
            index_postion_uri = selectedImageUris.get(currentPosition);
            // The first image and the position label load only for a non-empty list; the listeners
            // below are attached either way.
            displayCurrentImage();
            updateNavigation();
        }

        // 上一张按钮点击
        btnPrevious.setOnClickListener(v -> {
            // Changing page resets the translate state and shows the plain image with the main
            // menu, so a result view or crop box from the old page is not carried over.
            if (currentPosition > 0) {
                currentPosition--;
                displayCurrentImage();
                updateNavigation();
                is_qushouxie = 0;
                image_view.setVisibility(View.VISIBLE);
                cropOverlay.setVisibility(View.GONE);
                image_view_result.setVisibility(View.GONE);
                edit_menu.setVisibility(View.VISIBLE);
                edit_menu2.setVisibility(View.GONE);
            }
        });

        // 下一张按钮点击
        btnNext.setOnClickListener(v -> {
            // Same reset as the previous button; the bound keeps currentPosition at most size - 1.
            if (currentPosition < selectedImageUris.size() - 1) {
                currentPosition++;
                displayCurrentImage();
                updateNavigation();
                is_qushouxie = 0;
                image_view.setVisibility(View.VISIBLE);
                cropOverlay.setVisibility(View.GONE);
                image_view_result.setVisibility(View.GONE);
                edit_menu.setVisibility(View.VISIBLE);
                edit_menu2.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Loads the current URI into image_view. When the drawable is ready it posts resetMatrix and a
     * switch to the MATRIX scale type, which run on the UI thread after the load callback returns.
     */
    private void displayCurrentImage() {
        Glide.with(this)
                .load(selectedImageUris.get(currentPosition))
                .listener(new RequestListener<android.net.Uri, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                                   android.net.Uri model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        image_view.post(() -> {
                            image_view.resetMatrix(); // 重置矩阵
                            image_view.setScaleType(ImageView.ScaleType.MATRIX); // 关键：切换为矩阵模式
                        });
                        // Returning false lets Glide go on and set the drawable into the view
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, android.net.Uri model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                               boolean isFirstResource) {
                        return false;
                    }
                })
                .into(image_view);
    }

    /**
     * The whole file at the current URI is encoded and sent, not the overlay box, so a crop must
     * be confirmed first for only part of the image to be translated.
     */
    private void uploadPortrait(File file) {
        // image_url 传base64格式，type 传5
        String base64 = FileToBase64.encodeFileToBase64(file);
        getDataFromServer(EditImagesActivity_Fanyi.this, base64);
    }

    /**
     * Posts type 5 and the image data to the make endpoint. On success it parses the reply, shows
     * the returned image URL in the result view, stores it for export, and sends STYLE so the
     * handler updates the language labels.
     */
    private void getDataFromServer(Context context, String urlStr) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "5");
        params.put("image_url", urlStr);
        OkHttpManager.getInstance().postRequest(context, ai + "/new_tool/make/", new LoadCallBack<String>(context, false) {
            @Override
            protected void onSuccess(Call call, Response response, String json) {
                Gson gson = new Gson();
                // The dialog closes before parsing, so a reply that fails to parse does not leave
                // the dialog on screen.
                dialog.dismiss();
                Ai_Img_Bean_1_fanyi fanyi = gson.fromJson(json, Ai_Img_Bean_1_fanyi.class);
                // Stored before STYLE is sent, so the handler reads the style of this reply.
                fanyi_style = fanyi.getData().getStyle(); // 1中译英 2英译中
                image_view_result.setVisibility(View.VISIBLE);
                image_view.setVisibility(View.GONE);
                img_result_string = fanyi.getData().getFile_url();
                Glide.with(EditImagesActivity_Fanyi.this).load(fanyi.getData().getFile_url()).into(image_view_result);
                handler.sendEmptyMessage(STYLE);
            }

            @Override
            protected void onError(Call call, int errorCode, Exception e) {
                super.onError(call, errorCode, e);
                // Closing the dialog here too means a failed request does not leave it showing.
                dialog.dismiss();
                is_qushouxie = 0;
            }
        }, params);
    }

    /**
     * Crops the current bitmap with OpenCV by passing the overlay box through
     * convertViewRectToOpenCvRect, and returns an ARGB_8888 bitmap of that region, or null on any
     * exception.
     */
    private Bitmap cropCurrentImage() {
        try {
            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(
                    getContentResolver(),
                    selectedImageUris.get(currentPosition)
            );

            // 1. 获取原始图片尺寸
            int originalWidth = originalBitmap.getWidth();
            int originalHeight = originalBitmap.getHeight();

            // 2. 获取ImageView尺寸
            int viewWidth = image_view.getWidth();
            int viewHeight = image_view.getHeight();

            // 3. 获取裁剪框在View中的坐标
            RectF viewCropRect = cropOverlay.getCropRect();

            // 4. 转换为OpenCV坐标
            Rect openCvRect = convertViewRectToOpenCvRect(
                    viewCropRect,
                    originalWidth,
                    originalHeight,
                    viewWidth,
                    viewHeight
            );

            // 5. 裁剪图像
            Mat srcMat = new Mat();
            Utils.bitmapToMat(originalBitmap, srcMat);
            // A Mat built from a rect is a view into srcMat's pixels, so matToBitmap below copies
            // only that region.
            Mat roi = new Mat(srcMat, openCvRect);

            // 6. 转换为Bitmap
            Bitmap croppedBitmap = Bitmap.createBitmap(roi.cols(), roi.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(roi, croppedBitmap);
            return croppedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 转换View坐标到OpenCV坐标
    private Rect convertViewRectToOpenCvRect(
            RectF viewRect,
            int originalWidth,
            int originalHeight,
            int viewWidth,
            int viewHeight
    ) {
        // 计算缩放比例
        float scale;
        // Scale and centring follow how CENTER_CROP (cover) and FIT_CENTER (contain) place an
        // image; every other scale type is treated like FIT_CENTER. Example: a 2000 by 4000 image
        // in a 1000 by 1000 view gives min scale 0.25 and offsetX (1000 - 500) / 2 = 250.
        if (image_view.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            scale = Math.max((float) viewWidth / originalWidth, (float) viewHeight / originalHeight);
        } else {
            scale = Math.min((float) viewWidth / originalWidth, (float) viewHeight / originalHeight);
        }

        // 计算偏移量
        float offsetX = (viewWidth - originalWidth * scale) / 2f;
        float offsetY = (viewHeight - originalHeight * scale) / 2f;

        // 转换坐标
        int left = (int) ((viewRect.left - offsetX) / scale);
        int top = (int) ((viewRect.top - offsetY) / scale);
        int width = (int) (viewRect.width() / scale);
        int height = (int) (viewRect.height() / scale);

        // 边界检查
        left = Math.max(0, Math.min(left, originalWidth - 1));
        top = Math.max(0, Math.min(top, originalHeight - 1));
        width = Math.max(1, Math.min(width, originalWidth - left));
        height = Math.max(1, Math.min(height, originalHeight - top));

        return new Rect(left, top, width, height);
    }

    /**
     * Returns where the drawable sits inside the view, in view coordinates, for CENTER_CROP and
     * FIT_CENTER. Any other scale type gets the whole view, and a view with no drawable gets an
     * all-zero rect.
     */
    private RectF getImageViewDisplayRect(ImageView imageView) {
        RectF rect = new RectF();
        Drawable d = imageView.getDrawable();
        if (d != null) {
            int drawableWidth = d.getIntrinsicWidth();
            int drawableHeight = d.getIntrinsicHeight();

            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();

            if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                // Example for CENTER_CROP: a 1000 by 500 drawable in an 800 by 800 view gives
                // scale max(0.8, 1.6) = 1.6 and size 1600 by 800, so left is -400 and the rect
                // runs past both sides of the view.
                float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
                float scaledWidth = drawableWidth * scale;
                float scaledHeight = drawableHeight * scale;

                float left = (viewWidth - scaledWidth) / 2;
                float top = (viewHeight - scaledHeight) / 2;

                rect.set(left, top, left + scaledWidth, top + scaledHeight);
            } else if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
                float scaledWidth = drawableWidth * scale;
                float scaledHeight = drawableHeight * scale;

                float left = (viewWidth - scaledWidth) / 2;
                float top = (viewHeight - scaledHeight) / 2;

                rect.set(left, top, left + scaledWidth, top + scaledHeight);
            } else {
                rect.set(0, 0, viewWidth, viewHeight);
            }
        }
        return rect;
    }

    /**
     * Shows a 1-based position such as 2/5 and enables each arrow only when a page exists in that
     * direction; with a single image both arrows are disabled.
     */
    private void updateNavigation() {
        tvPosition.setText((currentPosition + 1) + "/" + selectedImageUris.size());

        // 更新按钮状态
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
     * Finds the largest outer contour on a background task, then on the main thread pads or
     * replaces its box, saves the image, reloads it, and shows the crop overlay with the second
     * menu. A null result, from either a missing contour or an exception, skips all of that and
     * only closes the dialog.
     */
    private void processCurrentImage() {
        // 显示加载框
        dialog.show();
        new AsyncTask<Void, Void, ProcessResult>() {
            @Override
            protected ProcessResult doInBackground(Void... params) {
                try {
                    // 加载图像
                    Uri imageUri = selectedImageUris.get(currentPosition);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            imageUri
                    );

                    Mat mat = new Mat();
                    Utils.bitmapToMat(bitmap, mat);

                    Mat edges = enhancedPreprocessing(mat); // OpenCV 预处理
                    // With no contour the task returns null, and onPostExecute then only dismisses
                    // the dialog.
                    MatOfPoint largestContour = findMaxContour(edges); // 寻找 OpenCV 最大轮廓

                    if (largestContour == null) {
                        return null;
                    }

                    // In pixels of the loaded bitmap, the same space as imgWidth and imgHeight
                    // below.
                    cropRect = Imgproc.boundingRect(largestContour); // 识别到 OpenCV 最大轮廓
                    // toBitmap only converts the Mat back to a bitmap and draws nothing, so
                    // the saved image is the unframed picture.
                    Bitmap srcBitmap = toBitmap(mat, cropRect);

                    // Width and height come from the Mat, so later mapping uses the bitmap's own
                    // pixel size instead of the view's.
                    return new ProcessResult(srcBitmap, cropRect, mat.cols(), mat.rows());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // px转dp
            private int pxToDp(int px) {
                return (int) (px / getResources().getDisplayMetrics().density);
            }

            // dp转px
            private int dpToPx(int dp) {
                // Multiplies by display density and truncates; density 2.75 turns 100 dp into 275
                // px.
                return (int) (dp * getResources().getDisplayMetrics().density);
            }

            @Override
            protected void onPostExecute(ProcessResult result) {
                if (result != null) {
                    // dp values are converted to px but compared against image pixel sizes.
                    // Example: at density 3, minSize is 300 px and paddingSpace is 750 px, so a contour
                    // under 300 px wide or tall falls back to a fixed inset.
                    int minSize = dpToPx(100);
                    int paddingSpace = dpToPx(250);

                    // 轮廓过小时使用默认边距的区域，否则在轮廓外扩边距
                    if (result.cropRect.width < minSize || result.cropRect.height < minSize) {
                        // The max keeps the third and fourth values above paddingSpace even on images
                        // smaller than twice the margin.
                        result.cropRect = new Rect(new Point(
                                paddingSpace,
                                paddingSpace), new Point(
                                Math.max(result.imgWidth - paddingSpace, paddingSpace + 1),
                                Math.max(result.imgHeight - paddingSpace, paddingSpace + 1))
                        );
                    } else {
                        // The contour box grows by paddingSpace on each side but is held at least
                        // paddingSpace inside every image edge. Example: with paddingSpace 750 on
                        // a 3000 by 4000 image, a box at x 1000 and width 800 spans x from
                        // max(250, 750) = 750 to min(2550, 2250) = 2250.
                        result.cropRect = new Rect(new Point(
                                Math.max(result.cropRect.x - paddingSpace, paddingSpace),
                                Math.max(result.cropRect.y - paddingSpace, paddingSpace)), new Point(
                                Math.min(result.cropRect.x + result.cropRect.width + paddingSpace, result.imgWidth - paddingSpace),
                                Math.min(result.cropRect.y + result.cropRect.height + paddingSpace, result.imgHeight - paddingSpace))
                        );
                    }

                    // 更新 Bitmap
                    selectedImageUris.set(currentPosition, getImageUri(result.bitmap));

                    // Reloads the saved copy into the main view. The saved bitmap is the unframed
                    // picture, so the image looks the same and only the URI in the list changes.
                    Glide.with(EditImagesActivity_Fanyi.this)
                            .load(selectedImageUris.get(currentPosition))
                            .listener(new RequestListener<android.net.Uri, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                                               android.net.Uri model,
                                                               Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                                               boolean isFromMemoryCache,
                                                               boolean isFirstResource) {
                                    // Once the new drawable is in the view, the box is recomputed
                                    // with the view's final size, over the detected content.
                                    // This replaces the box set below.
                                    image_view.post(() -> {
                                        int viewWidth = image_view.getWidth();
                                        int viewHeight = image_view.getHeight();
                                        RectF viewRect = convertOpenCvRectToViewRect(result.cropRect, result.imgWidth, result.imgHeight, viewWidth, viewHeight);
                                        cropOverlay.setCropRect(viewRect);
                                        cropOverlay.setVisibility(View.VISIBLE);
                                    });
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, android.net.Uri model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(image_view);
                    // 更新裁剪框
                    int viewWidth = image_view.getWidth();
                    int viewHeight = image_view.getHeight();
                    RectF viewRect = convertOpenCvRectToViewRect(result.cropRect, result.imgWidth, result.imgHeight, viewWidth, viewHeight);
                    cropOverlay.setCropRect(viewRect);
                    cropOverlay.setVisibility(View.VISIBLE);
                    // Showing the second menu pairs with the close and confirm handlers, which
                    // both switch back to the main menu.
                    edit_menu2.setVisibility(View.VISIBLE);
                    edit_menu.setVisibility(View.GONE);
                }
                // 关闭加载框
                dialog.dismiss();
            }
        }.execute();
    }

    // 居中缩放方法
    private RectF centerRect(RectF rect, int viewWidth, int viewHeight) {
        // Keeps the rect's size and moves its centre to the centre of the view. Example: a 200 by
        // 100 rect in a 1000 by 800 view becomes 400,350 to 600,450.
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        return new RectF(
                centerX - rect.width() / 2f,
                centerY - rect.height() / 2f,
                centerX + rect.width() / 2f,
                centerY + rect.height() / 2f
        );
    }

    // 转换OpenCV坐标到View坐标
    private RectF convertOpenCvRectToViewRect(
            Rect openCvRect,
            int originalWidth,
            int originalHeight,
            int viewWidth,
            int viewHeight
    ) {
        // Forward mapping: a pixel position times the scale, plus the centring offset. Example: a
        // 3000 by 4000 image in a 1080 by 1440 view gives min scale 0.36 and zero offsets, so
        // pixel x 750 lands at view x 270.
        float scale;
        if (image_view.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            scale = Math.max((float) viewWidth / originalWidth, (float) viewHeight / originalHeight);
        } else {
            scale = Math.min((float) viewWidth / originalWidth, (float) viewHeight / originalHeight);
        }

        float offsetX = (viewWidth - originalWidth * scale) / 2f;
        float offsetY = (viewHeight - originalHeight * scale) / 2f;

        float left = offsetX + openCvRect.x * scale;
        float top = offsetY + openCvRect.y * scale;
        float right = left + openCvRect.width * scale;
        float bottom = top + openCvRect.height * scale;

        return new RectF(left, top, right, bottom);
    }

    /**
     * Copies the whole Mat, at its full size, into a new ARGB_8888 bitmap.
     */
    private Bitmap toBitmap(Mat mat, Rect boundingRect) {
        // 将Mat转换为Bitmap显示
        Bitmap resultBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, resultBitmap);

        return resultBitmap;
    }

    // 图像预处理流程
    private Mat enhancedPreprocessing(Mat inputMat) {
        // 1. 转换为灰度图
        Mat gray = new Mat();
        // Produces a binary image in which dark strokes of the input become white (255) and
        // everything else black, ready for the contour search.
        Imgproc.cvtColor(inputMat, gray, Imgproc.COLOR_BGR2GRAY);

        // 2. 高斯模糊降噪
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);

        // 3. 自适应阈值处理
        Mat binary = new Mat();
        // Each pixel is compared with a Gaussian-weighted mean of its 11 by 11 neighbourhood minus
        // 2; with the inverted threshold, pixels darker than that become the foreground.
        Imgproc.adaptiveThreshold(
                gray, binary, 255,
                Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY_INV, 11, 2
        );

        // 4. 形态学操作（去除噪声，填充间隙）
        Mat kernel = Imgproc.getStructuringElement(
                Imgproc.MORPH_RECT,
                new Size(3, 3)
        );
        // Closing, a dilate followed by an erode, with a 3 by 3 kernel joins nearby strokes so
        // they merge into larger contours.
        Imgproc.morphologyEx(binary, binary, Imgproc.MORPH_CLOSE, kernel);

        return binary;
    }

    /**
     * Only outermost contours are found, so shapes nested inside a larger one do not compete. The
     * strict comparison keeps the first of equal areas and returns null when no contour is found
     * or every area is 0.
     */
    private MatOfPoint findMaxContour(Mat edges) {
        // 创建 OpenCV 容器
        List<MatOfPoint> contours = new ArrayList<>();

        // 寻找轮廓（使用外部轮廓）
        Imgproc.findContours(
                edges,
                contours,
                new Mat(),
                Imgproc.RETR_EXTERNAL,       // 只检测最外层轮廓
                Imgproc.CHAIN_APPROX_SIMPLE  // 压缩水平、垂直和对角线段，只保留它们的端点
        );

        // 找到面积最大的轮廓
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
     * Draws the contour's bounding box straight onto mat with a 15 px line in colour (0, 255, 0),
     * so the caller's Mat is changed, then returns a bitmap copy of the result.
     */
    private Bitmap drawContourOnImage(Mat mat, MatOfPoint maxContour) {
        // 获取边界框
        Rect boundingRect = Imgproc.boundingRect(maxContour);
        // 在原图上绘制矩形
        Imgproc.rectangle(
                mat,
                boundingRect.tl(),  // 左上角
                boundingRect.br(),  // 右下角
                new Scalar(0, 255, 0), // 绿色
                15                 // 线条粗细
        );
        // 将Mat转换为Bitmap显示
        Bitmap resultBitmap = Bitmap.createBitmap(
                mat.cols(),
                mat.rows(),
                Bitmap.Config.ARGB_8888
        );
        org.opencv.android.Utils.matToBitmap(mat, resultBitmap);
        return resultBitmap;
    }

    /**
     * Builds the file name from the bitmap's toString plus the current time in milliseconds, so
     * saving the same bitmap again still creates a new file.
     */
    private Uri getImageUri(Bitmap bitmap) {
        return saveBitmapToFile(EditImagesActivity_Fanyi.this, bitmap,
                bitmap.toString() + System.currentTimeMillis());
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a MyApp folder under the app's external
     * pictures directory, and returns a content URI for it from the package's fileprovider
     * authority. Returns null if writing fails.
     */
    private Uri saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        File directory = new File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "MyApp" // 子文件夹名称
        );
        // If the folder cannot be made, opening the stream below throws and the method returns
        // null.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // 创建文件对象
        File imageFile = new File(directory, fileName + ".jpg");
        // 写入文件
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            // try-with-resources closes the stream even when compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // 返回可公开访问的URI
        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                imageFile
        );
    }

    /**
     * Carries the worker's bitmap, the box in bitmap pixels and the bitmap size to onPostExecute,
     * which replaces cropRect with the padded box.
     */
    private static class ProcessResult {
        Bitmap bitmap;
        Rect cropRect;
        int imgWidth, imgHeight;

        ProcessResult(Bitmap bitmap, Rect cropRect, int w, int h) {
            this.bitmap = bitmap;
            this.cropRect = cropRect;
            this.imgWidth = w;
            this.imgHeight = h;
        }
    }


    /**
     * Posts the translated image URL to the png_to_pdf endpoint and opens the data string from the
     * reply with goToWeb.
     */
    private void getDataFromServerPDF(Context context, String path) {
        Map<String, String> params = new HashMap<>();
        params.put("image_url", path); // 翻译后的图片链接
        OkHttpManager.getInstance().postRequest(context, ai + "/tool/png_to_pdf/", new LoadCallBack<String>(context, true) {
            @Override
            protected void onSuccess(Call call, Response response, String json) {
                Log.e("ssss---ss", json);
                AiDefaultBean bean = new Gson().fromJson(json, AiDefaultBean.class);
                goToWeb(bean.getData());
            }

            @Override
            protected void onError(Call call, int errorCode, Exception e) {
                super.onError(call, errorCode, e);
            }
        }, params);
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the activity. STYLE sets the two language labels; GETDATA sends a stored file URL
     * to getDataFromServer.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                if (!bean.file_url.isEmpty()) {
                    getDataFromServer(EditImagesActivity_Fanyi.this, bean.file_url);
                }
            } else if (msg.what == STYLE) {
                // Only styles 1 and 2 change the labels; any other value leaves whatever text they
                // already had.
                if (fanyi_style == 1) {// 原文
                    style_stirng_one.setText("中文");
                    style_stirng_two.setText("英文"); // 翻译
                } else if (fanyi_style == 2) {
                    style_stirng_one.setText("英文");
                    style_stirng_two.setText("中文"); // 翻译
                }
            }
        }
    };

    /**
     * Opens the URL with an ACTION_VIEW intent, then shows a success toast. The toast appears only
     * after startActivity returns, so if no app can handle the URL the exception comes first and
     * no toast is shown.
     */
    public void goToWeb(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        ToastUtils.showToast(EditImagesActivity_Fanyi.this, "导出成功");
    }
}
