/*
 * Runs VideoRecordActivityNew against a StubServer that is started before each test and stopped
 * after it. setUp copies the server's preferences into PreferencesManager and stores the token
 * that seedTeacher returns, along with user id 6. The pick path (type 2) and the record path (type
 * 1) both end in assertReturned, which waits for the screen to finish and compares the result's
 * urls with the server's stored files. Uploads pass through chunk files named 1.mp4, 2.mp4 and so
 * on in the movies directory, and the tests expect them gone after a failure as well as after
 * success. splitVideo is also tested alone on a file of known size.
 */
package com.sybelia.model_hn.camera;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.camera.DonutProgress;
import com.sybelia.model_hn.activity.camera.VideoRecordActivityNew;
import com.sybelia.model_hn.activity.camera.VideoRecorderViewNew;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.stub.StubServer;
import com.sybelia.support.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A clip recorded or picked in VideoRecordActivityNew, uploaded in chunks. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityNewTest {
    /**
     * The chunk size splitVideo uses: a clip of CHUNK + 5000 bytes becomes 1.mp4 with CHUNK bytes
     * and 2.mp4 with 5000.
     */
    private static final int CHUNK = 36000000;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        PreferencesManager pm = PreferencesManager.getInstance();
        server.appPreferences().forEach(pm::putString);
        pm.putString("tbkt_token", server.seedTeacher("13900000006", "王老师", true));
        pm.putString("user_id", "6");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As its caller starts it: for a result, with type 1 (record) or 2 (pick). */
    private static VideoRecordActivityNew start(int type) {
        // The "type" extra selects recording (1) or picking (2), just as the calling screen sets
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivityNew.class)
                .putExtra("type", type);
        return Robolectric.buildActivity(VideoRecordActivityNew.class, intent).setup().get();
    }

    private static File movies(Activity activity) {
        return activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    /** The answer the caller gets: the clip's url on the server and its first-frame picture. */
    private void assertReturned(VideoRecordActivityNew activity, byte[] clip) {
        // The upload ends with the screen finishing, so that is what is waited for, up to 30 s.
        Waits.until(activity::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String url = result.getStringExtra("videoOnline");
        // The bytes stored at the returned url must equal the whole clip, which proves that the
        // chunks were joined in order.
        assertArrayEquals(clip, server.file(url));
        String small = result.getStringExtra("small_image");
        // The first-frame url is the clip url with its extension replaced, for example ".../v.mp4"
        // becomes ".../v_small.png".
        assertEquals(url.substring(0, url.lastIndexOf('.')) + "_small.png", small);
        byte[] png = server.file(small);
        // 0x89 followed by 'P' opens the PNG signature.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
    }

    @Test
    public void pickedClipIsUploadedChunkByChunkAndCanBeTriedAgainAfterAFailure() throws Exception {
        VideoRecordActivityNew activity = start(2);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // 188 is the request code the result is matched on; the chooser wraps the real GET_CONTENT
        // intent in EXTRA_INTENT.
        assertEquals(188, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        // One chunk plus 5000 bytes forces exactly two chunks; the fixed seed keeps the content
        // the same on every run.
        byte[] clip = new byte[CHUNK + 5000];
        new Random(6).nextBytes(clip);
        Uri uri = Uri.parse("content://media/external/video/media/42");
        // The supplier makes a new stream for each open, so each retry can read the clip from its
        // start.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(clip));
        File first = new File(movies(activity), "1.mp4");
        File second = new File(movies(activity), "2.mp4");

        // The network fails: the chunks are removed and the loading dialog closes.
        server.setBlockUploadFailing(true);
        // With block uploads failing, the returned pick starts the split and the upload.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Waiting until the short last chunk is full shows the split is done; after that, the
        // first chunk must hold exactly CHUNK bytes.
        written(second, 5000);
        assertEquals(CHUNK, first.length());
        // The dialog still shows, because the failure has not yet been handled on the main looper.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Waits.until(() -> !first.exists() && !second.exists(), 30000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed upload keeps the screen open so the user can try again.
        assertFalse(activity.isFinishing());

        // An error page instead of an answer: the same.
        server.setBlockUploadFailing(false);
        // Now the route answers with an HTML page instead of a failure; this must be handled like
        // a network error.
        server.breakRoute("/block_upload/", "<html>502 Bad Gateway</html>");
        // The album button starts the chooser again.
        activity.findViewById(R.id.sc_img).performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing() && !first.exists() && !second.exists(), 30000);
        assertFalse(activity.isFinishing());
        // The route is repaired so the last attempt succeeds.
        server.repairRoute("/block_upload/");

        // The user picks the clip again from the album button, and another one with it; the first
        // one goes through.
        activity.findViewById(R.id.sc_img).performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(188, chooser.requestCode);
        Uri other = Uri.parse("content://media/external/video/media/43");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(other, () -> new ByteArrayInputStream(new byte[1000]));
        // Two clips come back; assertReturned compares the upload with the first clip only.
        ClipData two = ClipData.newRawUri("clips", uri);
        two.addItem(new ClipData.Item(other));
        Intent picked = new Intent();
        picked.setClipData(two);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertReturned(activity, clip);
        // After a successful upload the chunk files are removed as well.
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    @Test
    public void recordingCountsToTheCapAndTheClipIsOfferedForUpload() throws Exception {
        VideoRecordActivityNew activity = start(1);
        // Type 1 records, so no chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        View controller = activity.findViewById(R.id.videoController);
        View recordButtons = activity.findViewById(R.id.ll_luzhi);
        View recordingBar = activity.findViewById(R.id.ll_luzhiing);
        View finishButtons = activity.findViewById(R.id.finish_ln);
        DonutProgress ring = activity.findViewById(R.id.recorder_progress);
        VideoRecorderViewNew recorder = activity.findViewById(R.id.recoder);

        // Press and stop within 2 s: the recording is discarded and the record button is back.
        controller.performClick();
        // Letting the main looper run for 400 ms lets the press take effect before the recording
        // bar is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, recordingBar.getVisibility());
        // The recorder's output file is filled here, so the test can show that stopping early
        // deletes it.
        File discarded = deviceRecords(recorder, new byte[1000]);
        recordingBar.performClick();
        assertFalse(discarded.exists());
        assertEquals(View.VISIBLE, recordButtons.getVisibility());
        assertEquals(View.GONE, recordingBar.getVisibility());
        // A discarded recording also resets the ring to zero.
        assertEquals(0, ring.getProgress());

        // Record again: the ring counts the seconds and the recording ends by itself at 30.
        Thread.sleep(600);
        // A second recording is started after a real pause of 600 ms.
        controller.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        byte[] clip = new byte[300000];
        new Random(1).nextBytes(clip);
        File recorded = deviceRecords(recorder, clip);
        // The ring shows elapsed seconds, so reaching 2 shows that it counts while the recording
        // bar stays up.
        Waits.until(() -> ring.getProgress() >= 2, 5000);
        assertEquals(View.VISIBLE, recordingBar.getVisibility());
        // The 40 s limit leaves room past the 30 s cap, where recording stops by itself and the
        // finish buttons appear.
        Waits.until(() -> finishButtons.getVisibility() == View.VISIBLE, 40000);
        assertEquals(View.GONE, recordingBar.getVisibility());
        assertEquals(View.GONE, recordButtons.getVisibility());
        assertTrue(recorded.exists());

        // The recorded clip is offered for upload.
        View upload = activity.findViewById(R.id.ll_upload);
        // The upload button must be enabled once the recording ends by itself.
        assertTrue(upload.isEnabled());
        upload.performClick();
        assertReturned(activity, clip);
    }

    /** Waits, without running the main looper where a failed upload deletes chunks, for a chunk. */
    private static void written(File chunk, long length) throws InterruptedException {
        // The loop checks the length every 10 ms and fails once 30 s pass; it waits for the exact
        // length, so a partly written chunk does not end the wait.
        for (long end = System.currentTimeMillis() + 30000; chunk.length() != length; Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    /** What the device's recorder writes to the file the view gave it. */
    private static File deviceRecords(VideoRecorderViewNew recorder, byte[] bytes) throws IOException {
        // The view keeps its recorder in a private field; its shadow reports the output path the
        // view set on it.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "mediaRecorder");
        File out = new File(shadowOf(mediaRecorder).getOutputPath());
        Files.write(out.toPath(), bytes);
        return out;
    }

    /** splitVideo: chunks of 36,000,000 bytes named 1.mp4, 2.mp4, ... the last one shorter. */
    @Test
    public void clipIsSplitIntoChunksOfAtMostOneChunkSize() throws Exception {
        VideoRecordActivityNew activity = start(1);
        File dir = movies(activity);
        byte[] tail = {1, 2, 3};
        File source = new File(dir, "source.mp4");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // Two full chunks of zeros followed by three marked bytes: 1.mp4 and 2.mp4 must be
            // full, 3.mp4 must hold only the tail, and no 4.mp4 may be made.
            out.write(new byte[2 * CHUNK]);
            out.write(tail);
        }
        activity.splitVideo(source.getAbsolutePath());
        assertEquals(CHUNK, new File(dir, "1.mp4").length());
        assertEquals(CHUNK, new File(dir, "2.mp4").length());
        assertArrayEquals(tail, Files.readAllBytes(new File(dir, "3.mp4").toPath()));
        assertFalse(new File(dir, "4.mp4").exists());
    }
}
