/*
 * Shows a launch screen that fetches a remote configuration, saves the service addresses it
 * returns into preferences, and then opens either a main screen or the login screen. initView
 * reads the saved platform id, starts the configuration request and reads the saved login flag.
 * When a token is stored, it also reports the login through addLogin. The request completes on
 * OkHttp's background thread, where the callback reads platform_id and loginState and navigates;
 * loginState is assigned just after the request is enqueued, so the callback depends on that
 * assignment finishing first. Only onFailure leaves the user on this screen, with a toast.
 */
package com.sybelia.teacher_ai.activity.welcome;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.ResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.LogUtils;
import com.sybelia.model_lib.tools.MD5Util;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.ToastUtils;
import com.sybelia.model_lib.tools.Util;
import com.sybelia.model_lib.tools.imagepicker.util.Utils;
import com.sybelia.teacher_ai.R;
import com.sybelia.teacher_ai.activity.login.LoginActivity;
import com.sybelia.teacher_ai.bean.common.SettingResultBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WelcomeActivity extends BaseActivity {
    /**
     * Holds the configuration address last built by getAppSettings.
     */
    private String url;
    private String loginState;
    private String platform_id = "";
    /**
     * Sent as the env_type query parameter of the configuration request; it is fixed at 1 in this
     * class.
     */
    private int env_type = 1;

    @Override
    public void initView() {
        Utils.translucent(this);
        // "0" is the default when no platform id has been saved, and the callback routes it the
        // same way as the two listed ids.
        platform_id = PreferencesManager.getInstance().getString("platform_ids", "0");
        getAppSettings();
        loginState = PreferencesManager.getInstance().getString("login_state", "0");
        // The login is reported only when a tbkt_token is stored; the default "0" marks that no
        // token exists.
        if (!PreferencesManager.getInstance().getString("tbkt_token", "0").equals("0")) {
            addLogin();
        }

        base_version_flag = false;
    }

    /**
     * Posts device and app details to the account add_login endpoint; both callbacks are empty, so
     * the outcome neither changes any state nor is shown to the user.
     */
    public void  addLogin(){
        Map<String, Object> params = new HashMap<>();
        params.put("user_type", PreferencesManager.getInstance().getString("user_type", "3"));
        params.put("login_type","1");
        params.put("platform","1");
        params.put("version", Util.getAndroidVersion());   //登录设备内部的版本号
        params.put("name", Util.getDeviceISN());   //登录设备的名称
        params.put("app_version", Util.getAppVersion(this));
        // Uses whatever Base_url is saved at call time; because the configuration reply arrives
        // asynchronously, this may still be a value from an earlier run or the built-in default.
        String Base_url = PreferencesManager.getInstance().getString("Base_url","https://base-api.example");
        OkHttpManager.getInstance().postRequest(this, Base_url + "/account/add_login/", new LoadCallBack<String>(this, false) {
            @Override
            protected void onError(Call call, int errno, Exception e) {

            }

            @Override
            protected void onSuccess(Call call, Response response, String result) {

            }
        }, params);
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initData() {

    }


    private void getAppSettings() {
        // The header token is the MD5 of "api_config" followed by the current date as yyyy-MM-dd
        // in the device's default time zone, so its value changes each local day.
        String config_token = MD5Util.encrypt("api_config" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        LogUtils.showLog("api_config: " + config_token);
        // A dedicated client with 10-second connect and read timeouts, built here rather than
        // taken from OkHttpManager.
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .build();

        // The query fixes user_type=3 and platform=1 and appends env_type and the app version
        // name; config_url falls back to a built-in default when none has been saved.
        url = PreferencesManager.getInstance().getString("config_url", "https://config-api.example") + "/system/config/?user_type=3&platform=1" + "&env_type=" + env_type + "&version=" + Util.getVersionName();
        //创建一个Request
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("config-token", config_token)
                .build();
        //new call
        Call call = httpClient.newCall(request);
        //请求加入调度
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The toast is posted to the UI thread because OkHttp calls onFailure on its own
                // thread; no navigation happens, so the screen stays open.
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(WelcomeActivity.this, "网络不可用，请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A response body can be read only once, so it is kept as a string and parsed
                // twice: first as ResultBean to check the status, then as SettingResultBean for
                // the data.
                String body = response.body().string();
                LogUtils.showLog("config: " + body);
                Gson gson = new Gson();
                ResultBean resultBean = null;
                try {
                    resultBean = gson.fromJson(body, ResultBean.class);
                } catch (JsonSyntaxException e) {
                    // not JSON (an error page): resultBean stays null
                }
                // Any reply other than "ok", including an empty or non-JSON body, skips the stores
                // below and navigates with the URLs saved by an earlier run.
                if (resultBean != null && "ok".equals(resultBean.getResponse())) {
                    SettingResultBean setting = gson.fromJson(body, SettingResultBean.class);
                    // view_url is written under two keys, view_url and Base_url_view_url, so
                    // readers of either key see the same address.
                    PreferencesManager.getInstance().putString("Base_url", setting.getData().getDomain().getBase());
                    PreferencesManager.getInstance().putString("view_url", setting.getData().getDomain().getView_url());
                    PreferencesManager.getInstance().putString("ai", setting.getData().getDomain().getAi());
                    PreferencesManager.getInstance().putString("Base_url_task", setting.getData().getDomain().getTask());
                    PreferencesManager.getInstance().putString("Base_url_task_vue", setting.getData().getDomain().getTask_vue());
                    PreferencesManager.getInstance().putString("Base_url_upload_file", setting.getData().getDomain().getUpload());
                    PreferencesManager.getInstance().putString("Base_url_view_url", setting.getData().getDomain().getView_url());
                    PreferencesManager.getInstance().putString("wap_url", setting.getData().getDomain().getWap_url());
                    PreferencesManager.getInstance().putString("upLoadKey", setting.getData().getUpload_key());
                    PreferencesManager.getInstance().putString("qr", setting.getData().getQr_domain());
                    PreferencesManager.getInstance().putString("servicePhone", setting.getData().getKefu());
                    if (loginState.equals("1")) {
                        // ARouter is initialised before any route is built, and the fallback
                        // branch repeats this step.
                        ARouter.init(getApplication());
                        // Ids 410000, 130000 and the unset default 0 go to /henan/main; any other
                        // saved id goes to /ws/main.
                        if (platform_id.equals("410000") || platform_id.equals("130000") || platform_id.equals("0")) {
                            ARouter.getInstance().build("/henan/main").navigation();
                        } else {
                            ARouter.getInstance().build("/ws/main").navigation();
                        }
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    try {
                        // The callback thread sleeps one second before this screen closes; the
                        // fallback branch below finishes immediately.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    if (loginState.equals("1")) {
                        ARouter.init(getApplication());
                        if (platform_id.equals("410000") || platform_id.equals("130000") || platform_id.equals("0")) {
                            ARouter.getInstance().build("/henan/main").navigation();
                        } else {
                            ARouter.getInstance().build("/ws/main").navigation();
                        }
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets dark status-bar icons: on API 30 and above through the insets controller, on API 23
        // to 29 through the legacy flag, and not at all below 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
