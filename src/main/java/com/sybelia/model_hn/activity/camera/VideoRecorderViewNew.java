/*
 * Records video from the camera that Camera.open gives (the first back-facing one) into an MP4 in
 * the app's external Movies directory, then loops the recording on the same surface. The surface
 * callbacks open the preview when the surface appears and tear everything down when it goes.
 * startRecord hands the camera to MediaRecorder and starts a one-second tick that reports elapsed
 * seconds and microphone amplitude. endRecord and cancelRecord stop it through stopRecorder, which
 * relocks the camera. The preview and playback take turns on the surface: playVideo frees the
 * camera, and destoryMediaPlayer reopens it while the surface exists.
 */
package com.sybelia.model_hn.activity.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sybelia.model_lib.tools.LogUtils;

import java.io.File;
import java.util.List;

/**
 * 视频录制控件：相机预览、MediaRecorder 录制，录完后在同一个 SurfaceView 里循环播放录好的视频
 */
public class VideoRecorderViewNew extends SurfaceView implements SurfaceHolder.Callback {

    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private File recordFile;
    /**
     * True from a successful MediaRecorder.start until stopRecorder. It turns repeated start, end
     * and cancel calls into no-ops and lets tick stop itself.
     */
    private boolean recording = false;
    /**
     * Tells destoryMediaPlayer whether a surface exists to reopen the preview on.
     */
    private boolean surfaceReady = false;
    private int recordTime = 0;
    private RecorderListener recorderListener;
    /**
     * Bound to the main looper, so tick and the listener callbacks it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public VideoRecorderViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        getHolder().setKeepScreenOn(true);
    }

    public void setRecorderListener(RecorderListener recorderListener) {
        this.recorderListener = recorderListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Opens the preview only when no player holds the surface.
        if (mediaPlayer == null) {
            initCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so that destoryMediaPlayer below does not reopen the camera on a surface
        // that is going away.
        surfaceReady = false;
        if (recording) {
            cancelRecord();
        }
        destoryMediaPlayer();
        freeCamera();
    }

    /**
     * 打开后置摄像头并开始预览
     */
    private void initCamera() {
        // Returns early when the camera is already open, so the several callers share one camera.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Turns the preview by 90 degrees for portrait. The recording gets the same turn
            // through setOrientationHint.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous video focus is used only where the device lists it; otherwise the
            // parameters are left as they are.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.showLog("相机打开失败 " + e);
            // On any failure the half-opened camera is released and camera stays null, which
            // startRecord checks.
            freeCamera();
        }
    }

    private void freeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 开始录制，文件写到应用私有的 Movies 目录
     */
    public void startRecord() {
        if (recording) {
            return;
        }
        // Stops playback of an earlier clip first; destoryMediaPlayer then reopens the preview
        // through initCamera.
        destoryMediaPlayer();
        initCamera();
        if (camera == null) {
            return;
        }
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        recordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            // unlock lets MediaRecorder take the camera. The setters that follow keep
            // MediaRecorder's required order: sources, output format, encoders and video settings,
            // output file, prepare, start.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            mediaRecorder.setVideoFrameRate(30);
            // 2 * 1024 * 1024 = 2,097,152 bits per second.
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // Any setup failure releases the recorder, relocks the camera and deletes the file.
            // recording stays false and no listener is told.
            LogUtils.showLog("录制失败 " + e);
            releaseRecorder();
            recordFile.delete();
            return;
        }
        recording = true;
        recordTime = 0;
        if (recorderListener != null) {
            recorderListener.recordStart();
        }
        handler.postDelayed(tick, 1000);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick already queued when recording was cleared stops here without rescheduling.
            if (!recording) {
                return;
            }
            recordTime++;
            if (recorderListener != null) {
                // getMaxAmplitude gives the peak since its previous call, so each value covers
                // about the last second.
                recorderListener.recording(recordTime, mediaRecorder.getMaxAmplitude());
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 停止录制，交出录好的文件并播放
     */
    public void endRecord() {
        if (!recording) {
            return;
        }
        boolean ok = stopRecorder();
        // recordStop fires on both outcomes, before the file is either handed over or deleted.
        if (recorderListener != null) {
            recorderListener.recordStop();
        }
        if (!ok) {
            recordFile.delete();
            return;
        }
        if (recorderListener != null) {
            recorderListener.recordSuccess(recordFile);
        }
        playVideo(recordFile);
    }

    /**
     * 取消录制，删除录了一半的文件
     */
    public void cancelRecord() {
        if (!recording) {
            return;
        }
        stopRecorder();
        recordFile.delete();
        if (recorderListener != null) {
            recorderListener.recordCancel();
        }
    }

    private boolean stopRecorder() {
        // Cleared, and the tick removed, before stop, so no tick reads a stopped recorder.
        recording = false;
        handler.removeCallbacks(tick);
        boolean ok = true;
        try {
            // MediaRecorder.stop throws RuntimeException when no valid data was recorded, and the
            // file is then unusable.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制时间太短时没有数据
            ok = false;
        }
        releaseRecorder();
        return ok;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            // Takes the camera back from MediaRecorder so the app can preview with it or release
            // it again.
            camera.lock();
        }
    }

    /**
     * 在预览的位置循环播放录好的视频
     */
    private void playVideo(File file) {
        // The camera is freed so the player alone draws on the holder.
        freeCamera();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setDisplay(getHolder());
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (recorderListener != null) {
                recorderListener.videoStart();
            }
        } catch (Exception e) {
            LogUtils.showLog("视频播放失败 " + e);
            // After a failure the camera stays closed until startRecord or a new surface reopens
            // it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 停止播放并回到相机预览
     */
    public void destoryMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        if (recorderListener != null) {
            recorderListener.videoStop();
        }
        // The preview comes back only while the surface exists.
        if (surfaceReady) {
            initCamera();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels an unfinished recording, deleting its file, before the camera is freed.
        if (recording) {
            cancelRecord();
        }
        freeCamera();
    }

    /**
     * Callback order: recordStart, then recording every second; on stop, recordStop, then
     * recordSuccess and videoStart if the file is good; recordCancel after a cancel; videoStop
     * when playback ends.
     */
    public interface RecorderListener {
        void recordSuccess(File file);

        void videoStart();

        void videoStop();

        void recordStop();

        void recordCancel();

        void recordStart();

        void recording(int time, int power);
    }
}
