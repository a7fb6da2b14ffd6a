/*
 * Common setup for screens. onCreate registers the activity with AppManager, copies the service
 * addresses from preferences and inflates base_activity with the subclass layout inside
 * base_content. It then calls initView and then initData, which can already use the addresses and
 * views. Permission answers go out as EventBus PermissionEvents keyed by a caller's tag. The
 * version check runs in the background and only ever leads to a dialog.
 */
package com.sybelia.model_lib.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sybelia.model_lib.ConstantUrl;
import com.sybelia.model_lib.R;
import com.sybelia.model_lib.bean.VersionResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.Util;
import com.sybelia.model_lib.tools.permission.PermissionEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of every screen: lays out setLayoutId() beneath an optional title bar (shown by
 * setTitle), reads the service addresses WelcomeActivity stored, then runs initView and initData.
 * Unless a screen cleared base_version_flag in initView/initData, it then asks the server for a
 * newer version and shows showVersionDialog when there is one.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * These address fields hold an empty string when the preference is missing. They are set
     * before initView, so subclasses can build URLs there.
     */
    protected String Base_url;
    protected String wap;
    protected String ai;
    protected String view_url;
    protected String Base_url_upload_file;
    protected String Base_url_task_vue;
    /** true: the base checks for a new version after initData; screens with their own check clear it. */
    protected boolean base_version_flag = true;
    protected AppManager appManager;
    private final Map<Integer, String> permissionTags = new HashMap<>();
    /**
     * Request codes start at 0x100 (256) and go up by one per request, each mapped to its caller's
     * tag.
     */
    private int nextPermissionRequest = 0x100;

    public abstract int setLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = AppManager.getAppManager();
        appManager.addActivity(this);
        PreferencesManager pm = PreferencesManager.getInstance();
        Base_url = pm.getString("Base_url", "");
        wap = pm.getString("wap_url", "");
        ai = pm.getString("ai", "");
        view_url = pm.getString("view_url", "");
        Base_url_upload_file = pm.getString("Base_url_upload_file", "");
        Base_url_task_vue = pm.getString("Base_url_task_vue", "");
        setContentView(R.layout.base_activity);
        // The back button goes through onBackPressed, so subclass overrides such as WebView
        // history apply to it too.
        findViewById(R.id.base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // attachToRoot true puts the subclass layout inside base_content, so findViewById works
        // for its views from initView on.
        LayoutInflater.from(this).inflate(setLayoutId(), (ViewGroup) findViewById(R.id.base_content), true);
        initView();
        initData();
        // Read only after initData, so clearing the flag in either hook skips the check.
        if (base_version_flag) {
            checkVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appManager != null) {
            appManager.removeActivity(this);
        }
    }

    /** Shows the base title bar with this title and a back button. */
    public void setTitle(String title) {
        // super.setTitle also sets the activity title. The bar is shown on every call, even with
        // an empty title.
        super.setTitle(title);
        findViewById(R.id.base_title_bar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.base_title)).setText(title);
    }

    public void showCenterToastCenter(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Asks for one permission; the answer is posted as a PermissionEvent carrying tag. */
    public void requestMyPermission(String permission, String tag) {
        // Already granted: the event goes out at once with result 0, and no system prompt is
        // shown.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new PermissionEvent(0, tag));
            return;
        }
        // For example, the first request uses 256 and the next 257; each tag waits in the map for
        // its answer.
        int requestCode = nextPermissionRequest++;
        permissionTags.put(requestCode, tag);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // remove makes each code answered once. A code not in the map gives null and posts
        // nothing.
        String tag = permissionTags.remove(requestCode);
        if (tag != null) {
            // Empty grantResults count as denied, giving result 1.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            EventBus.getDefault().post(new PermissionEvent(granted ? 0 : 1, tag));
        }
    }

    private void checkVersion() {
        Map<String, String> params = new HashMap<>();
        // Sends the installed version code, with platform fixed at 1 and type at 3.
        params.put("api", Util.getVersionCode() + "");
        params.put("platform", "1");
        params.put("type", "3");
        OkHttpManager.getInstance().postRequest(this, Base_url + ConstantUrl.version_check, new LoadCallBack<String>(this, false) {
            @Override
            protected void onSuccess(Call call, Response response, String result) {
                VersionResultBean bean = new Gson().fromJson(result, VersionResultBean.class);
                // Only is_update 1 or 2 leads to a dialog, and that value is passed on as verme;
                // any other value shows nothing.
                if ("ok".equals(bean.getResponse())
                        && (bean.getData().getIs_update() == 1 || bean.getData().getIs_update() == 2)) {
                    showVersionDialog(BaseActivity.this, bean, bean.getData().getIs_update());
                }
            }

            @Override
            protected void onError(Call call, int errorCode, Exception e) {
                // a background check: no toast
            }
        }, params);
    }

    /** New-version dialog; verme 2 is a forced update that cannot be put off. */
    public void showVersionDialog(final Context context, final VersionResultBean versionResultBean, int verme) {
        final VersionResultBean.DataBean data = versionResultBean.getData();
        // Literal backslash-n pairs in the content become real line breaks. With verme 2, back and
        // outside taps cannot dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(data.getTitle())
                .setMessage(data.getContent().replace("\\n", "\n"))
                .setCancelable(verme != 2)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens download_url through Util.goWeb.
                        Util.goWeb(context, data.getDownload_url());
                    }
                });
        // A forced update gets no "later" button, so the update button is the only choice.
        if (verme != 2) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
