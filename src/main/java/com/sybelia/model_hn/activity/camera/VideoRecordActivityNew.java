/*
 * Records a clip through VideoRecorderViewNew or takes one picked from the gallery, cuts it into
 * numbered chunk files in the app's external Movies directory, and posts the chunks one at a time
 * to a block-upload endpoint. A tap on videoController starts recording 400 ms later through
 * handler, and a tap on ll_luzhiing ends or cancels it; a one-second Timer also ends it once the
 * progress ring reaches 30. Splitting runs on a worker thread and is followed by uploadVideo,
 * whose diGui sends one chunk per request and sends the next from the response callback. The
 * splitter and the uploader share the nextSplitChunk and nextUploadChunk counters. When a response
 * carries a url, the activity finishes with RESULT_OK and returns that url plus a derived
 * thumbnail url.
 */
package com.sybelia.model_hn.activity.camera;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.luck.picture.lib.entity.LocalMedia;
import com.sybelia.model_hn.R;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.tools.FileUtils;
import com.sybelia.model_lib.tools.LogUtils;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.Util;
import com.sybelia.model_lib.tools.imagepicker.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制视频activity
 */

public class VideoRecordActivityNew extends BaseActivity {

    private static final String TAG = "DBJ";
    private VideoRecorderViewNew recoderView;
    private Button ll_upload;
    private Button ll_cancel;
    private FrameLayout ll_luzhi;
    /**
     * Set to true when the tap on ll_luzhiing comes less than 2 seconds after the tap on
     * videoController; recordStart sets it back to false.
     */
    private boolean isCancel = false;
    private RelativeLayout ll_luzhiing;
    private LinearLayout finish_ln;
    private DonutProgress recorder_progress;
    /**
     * Created only in holdAnimations. recordStop, recordCancel, reload and releaseAnimations all
     * cancel it, so they assume a recording has already started.
     */
    private Timer recordTimer;
    private ImageView videoController;
    private int staue = 0;
    private ImageView xian;
    private ImageView sc_img;
    private boolean recordEndedNormally = true;
    /**
     * Absolute path of the clip to upload, set by recordSuccess or handleLocalMedia; upload and
     * reload do nothing while it is empty.
     */
    private String videoPath;
    private ImageView iv_back;
    private String message_id;
    private int type;//1录制  2上传
    private LoadingNew_view dialog;
    /**
     * Number of the next chunk file to write, starting at 1. Example: an 80,000,000-byte clip
     * gives 1.mp4 and 2.mp4 at 36,000,000 bytes each and 3.mp4 at 8,000,000, which leaves
     * nextSplitChunk at 4, so there are 3 chunks.
     */
    private int nextSplitChunk = 1;
    /**
     * Number of the next chunk diGui sends, starting at 1; it is set back to 1 after the final
     * response or a failure.
     */
    private int nextUploadChunk = 1;
    private String videoOnline = "";
    /**
     * The app's external Movies directory, reassigned by both splitters and by diGui; the failure
     * cleanup in diGui reads it to find the chunk files to delete.
     */
    private File directory;

    /**
     * Wall-clock milliseconds of the tap that starts recording and of the tap that stops it;
     * ll_luzhiing's listener compares the two.
     */
    public long timeDown;
    public long timeUp;

    @Override
    public int setLayoutId() {
        return R.layout.activity_record_new;
    }

    @Override
    public void initView() {
        Utils.translucent(this);
        // Keeps the display on while the user records or waits for the upload.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Defaults to 0 when the extra is absent; only type 2 changes behaviour here, in initData.
        type = getIntent().getIntExtra("type", 0);
        message_id = getIntent().getStringExtra("message_id");
        finish_ln = (LinearLayout) findViewById(R.id.finish_ln);
        recoderView = (VideoRecorderViewNew) findViewById(R.id.recoder);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoController = (ImageView) findViewById(R.id.videoController);
        recorder_progress = (DonutProgress) findViewById(R.id.recorder_progress);
        xian = (ImageView) findViewById(R.id.xian);
        sc_img = (ImageView) findViewById(R.id.sc_img);
        ll_luzhiing = (RelativeLayout) findViewById(R.id.ll_luzhiing);
        ll_cancel = (Button) findViewById(R.id.ll_cancel);
        ll_luzhi = (FrameLayout) findViewById(R.id.ll_luzhi);
        ll_upload = (Button) findViewById(R.id.ll_upload);
        ll_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
                // Disabled once an upload starts so a second tap cannot start another split and
                // upload over the same shared counters; recordSuccess enables it again for a new
                // clip.
                ll_upload.setEnabled(false);
            }
        });
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        // Sizes the recorder view to the full screen in pixels, width from index 0 and height from
        // index 1 of getDisplayMetrics.
        ViewGroup.LayoutParams lp = recoderView.getLayoutParams();
        lp.width = getDisplayMetrics()[0];
        lp.height = getDisplayMetrics()[1];
        recoderView.setLayoutParams(lp);
        videoController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    // Message 1 makes handler call startRecord after 400 ms, and timeDown records
                    // the tap for the 2-second check in ll_luzhiing's listener.
                    handler.sendEmptyMessageDelayed(1, 400);
                    timeDown = System.currentTimeMillis();
                    iv_back.setVisibility(View.GONE);
                }
            }
        });
        ll_luzhiing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeUp = System.currentTimeMillis();
                //2秒内松开则取消录制
                if (timeUp - timeDown < 2000) {
                    // Drops a pending message 1 as well. If the tap comes 300 ms after timeDown,
                    // startRecord never runs and cancelRecord is called. At 1,500 ms the recording
                    // that started at 400 ms is cancelled. At 2,500 ms endRecord keeps it.
                    handler.removeCallbacksAndMessages(null);
                    isCancel = true;
                }
                if (isCancel) {
                    recoderView.cancelRecord();
                } else {
                    recoderView.endRecord();
                }
                releaseAnimations();
            }
        });
        sc_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从相册选择
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*"); //选择视频
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);//启用多选
                // Request code 188 is matched in onActivityResult, which uploads the chosen video.
                startActivityForResult(Intent.createChooser(intent, "选择图片（最多+1+ 张）"), 188);
            }
        });
        recoderView.setRecorderListener(new VideoRecorderViewNew.RecorderListener() {
            @Override
            public void recordSuccess(File file) {
                // On success the capture controls are hidden and finish_ln, the panel with the
                // upload and cancel buttons, is shown. Upload is enabled again because an earlier
                // tap may have disabled it.
                if (file != null && file.getAbsolutePath() != null) {
                    videoPath = file.getAbsolutePath();
                    ll_luzhi.setVisibility(View.GONE);
                    ll_luzhiing.setVisibility(View.GONE);
                    finish_ln.setVisibility(View.VISIBLE);
                    xian.setVisibility(View.GONE);
                    iv_back.setVisibility(View.GONE);
                    ll_upload.setEnabled(true);
                }
            }

            @Override
            public void videoStart() {

            }

            @Override
            public void videoStop() {

            }

            @Override
            public void recordStop() {
                // recordEndedNormally tells releaseAnimations whether the recording ended normally
                // (true) or was cancelled (false). Only after a cancel does it show ll_luzhi again.
                recordEndedNormally = true;
                iv_back.setVisibility(View.VISIBLE);
                recordTimer.cancel();
                recorder_progress.setProgress(0);
                recorder_progress.setMax(0);
            }

            @Override
            public void recordCancel() {
                recordEndedNormally = false;
                iv_back.setVisibility(View.VISIBLE);
                recordTimer.cancel();
                recorder_progress.setProgress(0);
                recorder_progress.setMax(0);
            }

            @Override
            public void recordStart() {
                // holdAnimations, called here, creates recordTimer and sets the 30-step progress
                // ring that ends the clip.
                isCancel = false;
                pressAnimations();
                holdAnimations();
            }

            @Override
            public void recording(int time, int power) {
            }

        });
    }

    @Override
    public void initData() {
        dialog = new LoadingNew_view(this, R.style.CustomDialog);
        // For type 2 the gallery picker opens at once, and its result reaches upload_xiangce
        // through onActivityResult.
        if (type == 2) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*"); //选择视频
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);//启用多选
            startActivityForResult(Intent.createChooser(intent, "选择图片（最多+1+ 张）"), 188);
        }
    }

    /**
     * 重新录制
     */
    public void reload() {
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            // Deletes the recorded clip and returns to the capture controls. It also stops the
            // progress timer and the recorder view's player so a new recording can start.
            file.delete();
            ll_luzhi.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.VISIBLE);
            finish_ln.setVisibility(View.GONE);
            xian.setVisibility(View.VISIBLE);
            recordTimer.cancel();
            recorder_progress.setProgress(0);
            recorder_progress.setMax(0);
            recoderView.destoryMediaPlayer();
        }
    }

    /**
     * 上传视频
     */
    public void upload() {
        // splitVideo and uploadVideo run in order on one worker thread, so no chunk is sent until
        // splitting has returned. If splitting throws, nextSplitChunk drops back to 1, and diGui
        // finds 1 > 0 and sends nothing.
        if (!TextUtils.isEmpty(videoPath)) {
            dialog.show();
            // Splitting reads and writes the whole clip, so it runs off the main thread.
            new Thread(() -> {
                splitVideo(videoPath);
                uploadVideo();
            }).start();
        }
    }


    /**
     * 相册视频上传
     */
    public void upload_xiangce(Uri uri) {
        // Unlike upload, this has no empty check; the uri comes straight from the picker result.
        dialog.show();
        new Thread(() -> {
            splitVideo_xiangce(uri);
            uploadVideo();
        }).start();
    }

    /**
     * 将相册中选择的视频切片
     */
    public void splitVideo_xiangce(Uri uri) {
        // Each call writes one chunk of at most 36,000,000 bytes to <nextSplitChunk>.mp4 in the app's Movies
        // directory, then recurses for the next one. The seek offset (nextSplitChunk - 1) * split is int
        // arithmetic, so it stays in range only up to nextSplitChunk = 60, since 60 × 36,000,000 =
        // 2,160,000,000 exceeds 2,147,483,647.
        int split = 36000000; //int最大为2147483647，分割不要太大！
        byte[] buffer = new byte[split];
        int len = 0;
        // Each recursive call reopens the uri and copies the whole video again into a new
        // timestamp-named file, then reads only the chunk at the current offset from that copy.
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            // 从相册选择视频之后复制到应用私有目录下
            File videoFile = copyToPrivateStorage(is);
            RandomAccessFile in = new RandomAccessFile(videoFile, "rw");
            //先移动游标
            if (nextSplitChunk == 1) {
                in.seek(0);
            } else {
                in.seek((nextSplitChunk - 1) * split);
            }
            //进行读取和保存数据
            len = in.read(buffer);
            // A read of -1 means the offset is past the end of the file, which ends the recursion.
            // At that point nextSplitChunk is one past the last chunk written, so
            // nextSplitChunk - 1 is the chunk count.
            if (len == -1) {
                LogUtils.showLog("切片结束");
                in.close();
                return;//读出来的数据为空，退出递归
            }
            File file = null;
            directory = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (directory != null) {
                file = new File(directory, nextSplitChunk + ".mp4");
            }
            LogUtils.showLog("创建:" + nextSplitChunk + ".mp4");
            FileOutputStream out = new FileOutputStream(file);
            // Only len bytes are written, so the last chunk holds just the remaining bytes and
            // carries no leftover buffer content.
            out.write(buffer, 0, len);//读取长度，避免存在多余数据过大
            in.close();
            out.close();
            nextSplitChunk++;
            splitVideo_xiangce(uri);//每分割出一块，就递归调用本身，直到读出数据为空
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is sent after a failed copy or split, and the loading dialog closes.
            nextSplitChunk = 1;
            runOnUiThread(dialog::dismiss);
        }
    }

    /**
     * 把外部 InputStream (uri 打开的) 写入应用私有的 Movies 目录
     */
    private File copyToPrivateStorage(InputStream is) throws IOException {
        // The copy is named after the current time in milliseconds, so each call makes a new file.
        // Data moves in 6,000-byte reads until read returns -1. The caller's try-with-resources
        // closes the input stream.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File outFile = new File(dir, System.currentTimeMillis() + ".mp4");
        try (FileOutputStream fos = new FileOutputStream(outFile)) {
            byte[] buf = new byte[6000];
            int len;
            while ((len = is.read(buf)) != -1) fos.write(buf, 0, len);
        }
        return outFile;
    }

    /**
     * Same chunking as splitVideo_xiangce, but it reads straight from a file path. It runs
     * synchronously on its caller's thread (upload starts it off the main thread), allocates a
     * new 36,000,000-byte buffer on every recursive call, and leaves the count of chunks as
     * nextSplitChunk - 1 for diGui.
     */
    public void splitVideo(String path) {
        int split = 36000000; //int最大为2147483647，分割不要太大！
        byte[] buffer = new byte[split];
        int len = 0;
        try {
            RandomAccessFile in = new RandomAccessFile(path, "rw");
            //先移动游标
            if (nextSplitChunk == 1) {
                in.seek(0);
            } else {
                in.seek((nextSplitChunk - 1) * split);
            }
            //进行读取和保存数据
            len = in.read(buffer);
            // For a file of exactly 72,000,000 bytes, the seek for chunk 3 lands at the end, read
            // returns -1, and nextSplitChunk stays 3, which means 2 chunks.
            if (len == -1) {
                LogUtils.showLog("切片结束");
                in.close();
                return;//读出来的数据为空，退出递归
            }
            File file = null;
            directory = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (directory != null) {
                file = new File(directory, nextSplitChunk + ".mp4");
            }
            LogUtils.showLog("创建:" + nextSplitChunk + ".mp4");
            FileOutputStream out = new FileOutputStream(file);
            out.write(buffer, 0, len);//读取长度，避免存在多余数据过大
            in.close();
            out.close();
            nextSplitChunk++;
            splitVideo(path);//每分割出一块，就递归调用本身，直到读出数据为空
        } catch (Exception e) {
            // Any exception resets only nextSplitChunk and closes the dialog, so the uploadVideo
            // call that follows on the same thread returns without sending.
            e.printStackTrace();
            nextSplitChunk = 1;
            runOnUiThread(dialog::dismiss);
        }
    }

    /**
     * Rebuilt on every uploadVideo call with connect, read and write timeouts of 1000 seconds
     * each.
     */
    OkHttpClient mOkHttpClient;

    private void uploadVideo() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(1000, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(1000, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        // Starts the chunk chain at nextUploadChunk, which is 1 for a fresh upload.
        diGui();
    }

    /**
     * 逐块上传切片，每块上传成功后递归上传下一块
     */
    private void diGui() {
        // nextSplitChunk and nextUploadChunk are shared fields. nextSplitChunk - 1 is the number
        // of chunks on disk and nextUploadChunk is the next chunk to send. Once nextUploadChunk
        // passes nextSplitChunk - 1, every chunk has been sent.
        if (nextUploadChunk > nextSplitChunk - 1) {
            return;
        }
        // Falls back to "0" when no user_id is stored.
        String user_id = PreferencesManager.getInstance().getString("user_id", "0");
        directory = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Sends the chunk file whose number is nextUploadChunk, for example 2.mp4; fileName and
        // the data part's filename carry that same name.
        final File file = new File(directory, nextUploadChunk + ".mp4");
        LogUtils.showLog("上传文件j=" + nextUploadChunk + "------上传文件i=" + nextSplitChunk);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        RequestBody body = RequestBody.create(MediaType.parse("video/MP4"), file);
        String filename_key = file.getName();
        builder.addFormDataPart("type", "1");
        // The file's lastModified time is joined with user_id into a single string, and the same
        // field name is sent on every chunk. total and index let the server place this chunk among
        // nextSplitChunk - 1 parts.
        builder.addFormDataPart("lastModified", String.valueOf(file.lastModified()) + user_id);
        builder.addFormDataPart("total", String.valueOf(nextSplitChunk - 1));
        builder.addFormDataPart("index", String.valueOf(nextUploadChunk));
        builder.addFormDataPart("fileName", filename_key);
        builder.addFormDataPart("data", filename_key, body);
        // The endpoint is Base_url_upload_file followed by /block_upload/, and the request is
        // tagged with this activity.
        String url = Base_url_upload_file + "/block_upload/";
        Request request = new Request.Builder().url(url).post(builder.build()).tag(this)
                .build();
        // enqueue runs the call asynchronously; both callbacks arrive off the main thread, which
        // is why dialog and view work is wrapped in runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.showLog("上传失败");
                        dialog.dismiss();
                        // k starts at 0, but chunks are numbered from 1, so the exists check skips
                        // the missing 0.mp4. Deleting every chunk and resetting nextSplitChunk and
                        // nextUploadChunk to 1 means the next attempt splits again from the start.
                        for (int k = 0; k < nextSplitChunk; k++) {
                            File file = new File(directory, k + ".mp4");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        nextSplitChunk = 1;
                        nextUploadChunk = 1;
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // nextUploadChunk is advanced on the OkHttp callback thread before the body is parsed. The
                // UI-thread runnable below then calls diGui with the new nextUploadChunk.
                nextUploadChunk = nextUploadChunk + 1;
                // Reads the whole body as a string. A body that is not a JSON object throws
                // JSONException and is handled below as a failure.
                String result = response.body().string();
                LogUtils.showLog("result" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.showLog("上传：" + TextUtils.isEmpty(jsonObject.optString("url")));
                            // A response with an empty or missing url is treated as an
                            // acknowledgement of this chunk: the sent chunk is deleted and diGui
                            // sends the next one or returns when none are left.
                            if (TextUtils.isEmpty(jsonObject.optString("url"))) {
                                file.delete();
                                LogUtils.showLog("文件上传完成，删除");
                                diGui();
                            } else {
                                // A non-empty url is treated as the end of the upload: the last
                                // chunk is deleted, the counters return to 1 for any later upload,
                                // and the activity returns the result.
                                videoOnline = jsonObject.optString("url");
                                file.delete();
                                LogUtils.showLog("线上视频地址   " + videoOnline);
                                // Takes the text before the first '.' and appends _small.png; for
                                // example, a url of a/b.mp4 gives a/b_small.png.
                                String small_url = videoOnline.split("\\.")[0] + "_small.png";
                                LogUtils.showLog("线上视频第一帧    " + small_url);
                                nextSplitChunk = 1;
                                nextUploadChunk = 1;
                                recoderView.destoryMediaPlayer();
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("videoOnline", videoOnline);
                                intent.putExtra("small_image", small_url);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error goes through the same path as a network failure, which deletes
                    // the chunks and resets both counters.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * 一按的动画，开始
     * （一按的动画属性太多，不好调试，代码写死吧）
     */
    public void pressAnimations() {
        // Grows videoController to 1.5 times its size around its centre while fading it out over
        // 200 ms; setFillAfter keeps the enlarged, invisible end state after the animation.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation animationScale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(200);
        AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 0.0f);
        animationAlpha.setDuration(200);
        animationSet.addAnimation(animationScale);
        animationSet.addAnimation(animationAlpha);
        animationSet.setFillAfter(true);
        videoController.startAnimation(animationSet);
    }

    /**
     * 一个松开进度条，停止的消失动画
     */
    public void releaseAnimations() {
        // Runs the reverse of pressAnimations, from 1.5 times size and invisible back to normal
        // size and opaque, again over 200 ms.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation animationScale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(200);
        AlphaAnimation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
        animationAlpha.setDuration(200);
        animationSet.addAnimation(animationScale);
        animationSet.addAnimation(animationAlpha);
        animationSet.setFillAfter(true);
        if (recordEndedNormally) {
        } else {
            ll_luzhi.setVisibility(View.VISIBLE);
        }
        // Hides the recording panel and stops and clears the progress ring whether the recording
        // ended or was cancelled.
        ll_luzhiing.setVisibility(View.GONE);
        recordTimer.cancel();
        recorder_progress.setProgress(0);
        recorder_progress.setMax(0);
        videoController.startAnimation(animationSet);

    }

    /**
     * 一个按进度条的按效果
     */

    public void holdAnimations() {
        // Runs the same shrink-and-fade-in as releaseAnimations and swaps the capture panel for
        // the recording panel.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation animationScale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(200);
        AlphaAnimation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
        animationAlpha.setDuration(200);
        animationSet.addAnimation(animationScale);
        animationSet.addAnimation(animationAlpha);
        animationSet.setFillAfter(true);
        videoController.startAnimation(animationSet);
        ll_luzhi.setVisibility(View.GONE);
        ll_luzhiing.setVisibility(View.VISIBLE);
        // The ring counts 30 steps; the Timer fires once at once and then every 1000 ms on a
        // daemon thread, and each tick adds one step on the UI thread.
        recorder_progress.setMax(30);
        recorder_progress.setProgress(0);
        recordTimer = new Timer(true);
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recorder_progress.setProgress(recorder_progress.getProgress() + 1);
                        // The first tick makes progress 1, so the thirtieth tick, about 29 seconds
                        // in, reaches 30 and calls endRecord.
                        if (Math.abs(recorder_progress.getProgress() - 30) < 1) {
                            recoderView.endRecord();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 返回屏幕的宽高
     * width==[0]  height==[1]
     */
    public int[] getDisplayMetrics() {
        // Reads the default display's metrics and returns width in pixels at index 0 and height at
        // index 1.
        int[] screenSize = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenSize[0] = dm.widthPixels;
        screenSize[1] = dm.heightPixels;
        return screenSize;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks guard against onDestroy running before initView or before any recording has
        // created the timer.
        if (recoderView != null) {
            recoderView.destoryMediaPlayer();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
        }
    }

    /**
     * What 1 starts recording; videoController's listener posts it with a 400 ms delay, and
     * ll_luzhiing's listener removes it on an early tap.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                recoderView.startRecord();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and empty results are ignored, so no upload starts.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 188:
                    //拿出data的值
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        //解析用户选择的第一个文件的路径
                        FileUtils.getRealFilePathFromUri(this, clipData.getItemAt(0).getUri());
                        // Only the first selected item is uploaded: the screen returns one video, and
                        // the nextSplitChunk and nextUploadChunk counters and the chunk file names
                        // serve one upload at a time.
                        upload_xiangce(clipData.getItemAt(0).getUri());
                    } else {
                        upload_xiangce(data.getData());
                    }
                    break;
            }
        }
    }

    /**
     * 根据Uri获取真实路径path
     *
     * @param contentUri 相当于content://media/external/images/media/139469
     * @return 实际路径如：/storage/emulated/0/DCIM/Camera/IMG_20180711_095139.jpg
     */
    public String getRealPathFromUri(Uri contentUri) {
        // On Lollipop and later, any uri is queried for the DATA column. On older versions only
        // content uris are queried, file uris return their path, and other schemes return null. An
        // empty cursor also leaves null.
        if (contentUri == null) {
            return null;
        }
        String path = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, projection, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, projection, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            path = contentUri.getPath();
        }
        return path;
    }

    /**
     * Accepts a gallery item only when its path is non-empty and its duration is within the
     * allowed range; it then uploads it directly, bypassing the recorder.
     */
    private void handleLocalMedia(LocalMedia media) {
        if (TextUtils.isEmpty(media.getPath())) {
            return;
        }
        if ("".equals(media.getPath())) {
            LogUtils.showLog("文件可能不存在了~");
            return;
        }
        // The accepted range is above 2,000 ms and up to 30,000 ms: 2,000 is rejected, 2,001 and
        // 30,000 pass, and 30,001 is rejected.
        if (media.getDuration() > 30 * 1000) {
            showCenterToastCenter("请选择30秒以内的视频");
            return;
        }
        if (media.getDuration() <= 2 * 1000) {
            showCenterToastCenter("请选择大于2秒钟的视频");
            return;
        }
        // Setting videoPath first is required, because upload does nothing while it is empty.
        videoPath = media.getPath();
        upload();
    }
}
