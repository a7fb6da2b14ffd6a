/*
 * Tests the update dialog against a stub server that reports version 1.1.0 with code 2. The forced
 * case builds MainHnActivity step by step so that resume can be timed, moves the clock past the
 * delayed check, and checks that the dialog cannot be put off. It then follows the download to a
 * request for the install-unknown-apps setting, grants it, registers a package installer and
 * resumes the screen so the install intent starts. The optional case checks from the Me page,
 * first getting the up-to-date toast, then a dialog whose cancel button dismisses it and stores
 * is_check_version as false.
 */
package com.sybelia.model_hn.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.support.Waits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update dialog on start and from Me, the download and the install request. */
public class UpdateTest extends MainScreenTest {

    @Test
    public void forcedUpdateOnStartDownloadsThePackageAndAsksToInstallIt() throws Exception {
        signIn("王老师", true);
        server.setLatestVersion(2, "1.1.0", true);
        // the check waits 1.5 s after the first resume, without holding the screen up
        ARouter.getInstance().build("/henan/main").navigation();
        // Create, start and postCreate run here, so the resume below is timed on its own.
        ActivityController<MainHnActivity> screen = Robolectric.buildActivity(MainHnActivity.class, nextStarted())
                .create().start().postCreate(null);
        controllers.add(screen);
        long began = System.nanoTime();
        screen.resume().visible();
        // Under one second, 1_000_000_000 ns, shows that resume does not block for the 1.5 s delay
        // of the check.
        assertTrue(System.nanoTime() - began < 1_000_000_000L);
        MainHnActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The update dialog is found by its version text.
        Dialog dialog = HomeTest.dialogWith(R.id.tv_version);
        View box = dialog.getWindow().getDecorView();
        assertEquals("最新版本：1.1.0", ((TextView) box.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("发现新版本1.1.0", ((TextView) box.findViewById(R.id.tv_title)).getText().toString());
        // forced: nothing puts it off
        assertEquals(View.GONE, box.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.back_update).getVisibility());
        // The dialog also cannot be cancelled with back.
        assertFalse(shadowOf(dialog).isCancelable());

        click(box, R.id.ok);
        // downloaded, then the app asks for the right to install packages
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] ask = new ShadowActivity.IntentForResult[1];
        // Intents started for a result are drained until the install-unknown-apps one appears; any
        // others are skipped.
        Waits.until(() -> (ask[0] = shadow.getNextStartedActivityForResult()) != null
                && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(ask[0].intent.getAction()));
        // The request names this app's package as a package URI.
        assertEquals("package:com.sybelia.teacher", ask[0].intent.getDataString());
        File apk = new File(PreferencesManager.getInstance().getString("last_apk_path", ""));
        // The path the app stores under last_apk_path must hold exactly the bytes the server
        // serves for teacher_2.apk.
        assertArrayEquals(server.file(server.baseUrl() + "/download/teacher_2.apk"), Files.readAllBytes(apk.toPath()));

        // granted: back in the app the package installer is opened on it
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // An activity filtering for the APK MIME type is registered, so the view intent for the
        // package has somewhere to resolve.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, filter);
        // The settings screen returns RESULT_OK, and the app then resumes as it would on coming
        // back from settings.
        shadow.receiveResult(ask[0].intent, Activity.RESULT_OK, null);
        pauseAndResume(activity);
        // The install intent starts through posted work, so the clock is moved 500 ms on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content URI from the app's file provider, not as a file
        // path.
        assertEquals("com.sybelia.teacher.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void checkFromMeSaysLatestOrOffersAnUpdateThatCanBePutOff() {
        signIn("王老师", true);
        View me = MeTest.openMe(start());
        click(me, R.id.layout_check_version);
        // With no newer version on the server, the check only shows the up-to-date toast.
        Waits.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        server.setLatestVersion(2, "1.1.0", false);
        click(me, R.id.layout_check_version);
        Dialog dialog = HomeTest.dialogWith(R.id.tv_version);
        View box = dialog.getWindow().getDecorView();
        // A non-forced update offers back_update to put it off.
        assertEquals(View.VISIBLE, box.findViewById(R.id.back_update).getVisibility());
        click(box, R.id.cancel);
        assertFalse(dialog.isShowing());
        // The default of true passed to getBoolean means false here proves cancel wrote the flag.
        assertFalse(PreferencesManager.getInstance().getBoolean("is_check_version", true));
    }
}
