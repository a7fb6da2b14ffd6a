/*
 * Hosts a bottom-navigation shell that swaps tab fragments inside one container, and drives an
 * in-app update flow from version check through dialog, APK download, install-permission handoff
 * and install. Tab taps, EventBus string events and the back key all go through resetToDefaultIcon
 * and switchContent, which hide the fragment held in the static currentFragment and show or add
 * the target. Update state is split between fields and preferences: last_apk_path names the
 * downloaded file, while the install_initiated and install_success flags, written by installApk,
 * onActivityResult and the package-added receiver, decide at startup whether a saved APK is
 * installed again. init must run before any navigation, because it binds bottomNavigationItemView
 * and the fragment manager that the other methods use.
 */
package com.sybelia.model_hn.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.sybelia.model_hn.R;
import com.sybelia.model_hn.fragment.ClassManagerFragment;
import com.sybelia.model_hn.fragment.HomeFragment;
import com.sybelia.model_hn.fragment.LessonPlanFragment;
import com.sybelia.model_hn.fragment.MeFragment;
import com.sybelia.model_hn.fragment.ShopFragment;
import com.sybelia.model_lib.UmInitConfig;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.VersionResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.LogUtils;
import com.sybelia.model_lib.tools.NotificationHelper;
import com.sybelia.model_lib.tools.PermissionPopUtil;
import com.sybelia.model_lib.tools.PermissionUtil;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.ToastUtils;
import com.sybelia.model_lib.tools.Util;
import com.sybelia.model_lib.tools.permission.PermissionEvent;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMShareAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHnActivity extends BaseActivity {

    /**
     * Media type for the JSON body that updateClient_id posts.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    FrameLayout content;
    HomeFragment home;
    ClassManagerFragment classManagerFragment;
    LessonPlanFragment lessonPlanFragment;
    MeFragment my;

    /**
     * Static so the static removeNeedFragment can reach it. It is only assigned in init, so
     * removeNeedFragment needs init to have run first.
     */
    static FragmentManager manager;
    /**
     * Static nav bar, bound in init. Every listener, event handler and back-key branch below reads
     * it, so it must be set before any of them run.
     */
    private static BottomNavigationViewEx bottomNavigationItemView;

    /**
     * Fragment that is on screen now. switchContent hides it before showing the next one, and
     * removeNeedFragment picks which fragments to drop by its type.
     */
    private static Fragment currentFragment;
    /**
     * Only replace uses this. switchContent opens its own local transaction.
     */
    FragmentTransaction transaction;

    /**
     * Lets onResume run the automatic version check only once per instance. onResume clears it on
     * first use, and onPause clears it as well.
     */
    private boolean version_flag = true;
    private ProgressDialog progressDialog;
    // 通知助手
    private NotificationHelper notificationHelper;
    private int oldProgress = 0;
    /**
     * Last version result that reported an update. onResume uses it to restart the install after
     * the user returns from the install-permission screen. It is not saved in instance state, so
     * after the activity is recreated it is null and that resume-install step is skipped.
     */
    private VersionResultBean currentVersionBean;
    /**
     * Set in onActivityResult when install permission was granted, and consumed once by onResume.
     * It is kept in instance state so it survives recreation.
     */
    private boolean needInstallOnResume = false;
    /**
     * Path used by installApk. It is set by checkExistingApkAndInstall,
     * checkInstallPermissionAfterReturn or the download task before installApk runs.
     */
    private String apkFilePath; // 保存安装包路径
    /**
     * Posts the delayed version check and install steps onto the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程Handler

    //记录底部导航Item
    private int index_bottom_positon = 1;
    //记录实际底部导航位置
    private int index_bottom_positon_close = 1;
    /**
     * Tab selection handler. Each branch records the position, shows or hides the bar, creates its
     * fragment lazily, turns its icon blue and switches content. Home, class and me set both
     * position fields (1, 3, 4). Lesson plan sets only the "close" field to 2, so
     * index_bottom_positon still names the tab to return to when the bar comes back.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int itemId = item.getItemId();
            // Greys every icon first so that only the item set below stays blue.
            resetToDefaultIcon();

            // 处理选中项
            if (itemId == R.id.bottom_home) {
                index_bottom_positon = 1;
                index_bottom_positon_close = 1;
                bottomNavigationItemView.setVisibility(View.VISIBLE);
                // The fragment is created once and then reused, so switchContent can hide and show
                // it again and keep its state.
                if (home == null) {
                    home = new HomeFragment();
                }
                item.setIcon(R.drawable.tab_home_blue);
                switchContent(home, "home");

            } else if (itemId == R.id.bottom_class) {
                index_bottom_positon = 3;
                index_bottom_positon_close = 3;
                bottomNavigationItemView.setVisibility(View.VISIBLE);
                if (classManagerFragment == null) {
                    classManagerFragment = new ClassManagerFragment();
                }
                item.setIcon(R.drawable.tab_class_blue);
                switchContent(classManagerFragment, "classManagerFragment");

            } else if (itemId == R.id.bottom_lesson_plan) {
                // 备课页面隐藏底部导航栏
                index_bottom_positon_close = 2;
                // The bar comes back through the "ys_show_bottom_bar" event or the back key, which
                // both return to the tab in index_bottom_positon.
                bottomNavigationItemView.setVisibility(View.GONE);
                if (lessonPlanFragment == null) {
                    lessonPlanFragment = new LessonPlanFragment();
                }
                item.setIcon(R.drawable.tab_kj_blue);
                switchContent(lessonPlanFragment, "lessonPlan");

            } else if (itemId == R.id.bottom_me) {
                index_bottom_positon = 4;
                index_bottom_positon_close = 4;
                bottomNavigationItemView.setVisibility(View.VISIBLE);
                if (my == null) {
                    my = new MeFragment();
                }
                item.setIcon(R.drawable.tab_my_blue);
                switchContent(my, "me");

            }

            // Returning true lets the bar mark the tapped item as selected.
            return true;
        }
    };


    @Override
    public int setLayoutId() {
        return R.layout.activity_main_hn;
    }

    @Override
    public void initView() {
        base_version_flag = false;
        //设置透明状态栏
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //注册订阅事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 注册安装完成广播接收器
        installedReceiver = new BootReceiver();
        // ACTION_PACKAGE_ADDED broadcasts carry a "package:" data URI. The filter therefore needs
        // the package data scheme, or it would never match.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered for the life of this activity and unregistered in onDestroy.
        registerReceiver(installedReceiver, filter);
        //初始化首页底部导航与内容
        init();
        // 初始化通知助手
        notificationHelper = new NotificationHelper(this);

        //初始化各种SDK
        initSDK();

        // 检查是否需要处理更新
        boolean installInitiated = PreferencesManager.getInstance().getBoolean(PREF_INSTALL_INITIATED, false);
        // Example: after the receiver sees this app reinstalled, success is true and initiated is
        // false, so the saved APK is checked again. If initiated is true and success is false, an
        // install was launched but never confirmed, and no automatic install is tried.
        boolean installSuccess = PreferencesManager.getInstance().getBoolean(PREF_INSTALL_SUCCESS, false);
        // 安装未启动或已安装成功时，检查现有安装包
        if (!installInitiated || installSuccess) {
            // This only acts on Android O and later, when a saved file over 1 MiB exists and
            // install permission is already held.
            checkInstallPermissionAfterReturn();
        }
    }

    /**
     * Sets up the analytics, QQ and crash-report libraries. Any exception is logged and swallowed
     * so that a library failure does not stop startup.
     */
    public void initSDK() {
        try {
            //初始化友盟
            new UmInitConfig().UMinit(getApplicationContext());
            //配置QQ
            Tencent.setIsPermissionGranted(true);
            //设置bugly用户id
            String userid = PreferencesManager.getInstance().getString("user_id", "");
            String user_phone = PreferencesManager.getInstance().getString("teacher_phone", "");
            // Crash reports get the user id and the teacher phone joined by two spaces. Missing
            // values become empty strings, so the id can be just the separator.
            CrashReport.setUserId(userid + "  " + user_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file named by the last_apk_path preference, not by apkFilePath. An empty path or
     * a missing file does nothing. Callers clear the preference themselves afterwards.
     */
    private void deleteApkFile() {
        String apkPath = PreferencesManager.getInstance().getString("last_apk_path", "");
        if (!apkPath.isEmpty()) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                boolean deleted = apkFile.delete();
                LogUtils.showLog("安装包删除" + (deleted ? "成功" : "失败"));
            }
        }
    }

    //开启一个绑定clientid的线程
    public void Band_getui() {
        // Runs the device bind on a plain background thread after a 3-second wait. The HTTP call
        // itself is then queued asynchronously by OkHttp.
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // If the thread is interrupted during the wait, the bind is skipped and the
                    // exception is only printed.
                    sleep(3000);
                    //更新用户设备ID
                    updateClient_id(Base_url + "/account/bind_device/");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    // 设置推送的clientID
    private void updateClient_id(String url) throws JSONException {

        // A new client with 60-second connect and read timeouts is built for each call. It is not
        // shared with OkHttpManager.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(60, TimeUnit.SECONDS)//设置读取超时时间
                .build();

        JSONObject jsonObj = new JSONObject();   //创建空json对象
        // The body looks like {"device_type_id":2,"client_id":"<stored clientid>"}. A missing
        // client id is sent as an empty string.
        jsonObj.put("device_type_id", 2);  //存放数据
        jsonObj.put("client_id", PreferencesManager.getInstance().getString("clientid", ""));
        // 以上、拼接自己需要的json格式数据

        RequestBody body = RequestBody.create(JSON, String.valueOf(jsonObj));
        String token = PreferencesManager.getInstance().getString("tbkt_token", "");
        // Authenticates with the stored token in the "tbkt-token" header. An empty token is still
        // sent.
        Request request = new Request.Builder().url(url).addHeader("tbkt-token", token)
                .post(body)
                .build();
        Call call = client.newCall(request);
        // Both callbacks run on an OkHttp worker thread, not on the UI thread. They only log, and
        // they touch no views.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                LogUtils.showLog("绑定个推失败");
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body can be read only once. Failed HTTP statuses also land here and are
                // logged as success.
                String responseBody = response.body().string();
                LogUtils.showLog("绑定个推成功：" + responseBody);
            }
        });
    }

    @Override
    public void initData() {
        //登录状态
        PreferencesManager.getInstance().putString("login_state", "1");
    }

    // 切换Fragment
    public void switchContent(Fragment vis, String tag) {

        // Switching to the fragment already shown skips the transaction. The status-bar setup
        // below still runs either way.
        if (currentFragment != vis) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (vis.isAdded()) {
                // Hide and show keep the fragment alive with its state. A fragment not yet added
                // is added once under the given tag.
                transaction.hide(currentFragment).show(vis).commit();
            } else {
                transaction.hide(currentFragment).add(R.id.framelayout, vis, tag).commit();
            }
            currentFragment = vis;
        }

        // Android 5.0及以上全透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Transparent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        Util.setFullScreenLayout(this);


    }

    //恢复默认图标
    private void resetToDefaultIcon() {
        // Menu items can be missing because init removes the class item when show_unit is 0, so
        // each lookup is checked for null.
        int[] mIds = new int[]{
                R.id.bottom_home, R.id.bottom_class, R.id.bottom_lesson_plan, R.id.bottom_me
        };
        for (int id : mIds) {
            MenuItem item = bottomNavigationItemView.getMenu().findItem(id);
            if (item != null) { // null检查
                if (id == R.id.bottom_home) {
                    item.setIcon(R.drawable.tab_home_gray);
                } else if (id == R.id.bottom_class) {
                    item.setIcon(R.drawable.tab_class_gray);
                } else if (id == R.id.bottom_lesson_plan) {
                    item.setIcon(R.drawable.tab_kj_gray);
                } else if (id == R.id.bottom_me) {
                    item.setIcon(R.drawable.tab_my_gray);
                }
            }
        }
    }

    /**
     * 初始化
     */
    private void init() {
        bottomNavigationItemView = findViewById(R.id.bottom_nav);
        // show_unit defaults to 1. Only an explicit 0 removes the class tab.
        if (PreferencesManager.getInstance().getInt("show_unit", 1) == 0) {
            bottomNavigationItemView.getMenu().removeItem(R.id.bottom_class);
        }
        //底部logo原色显示
        bottomNavigationItemView.setItemIconTintList(null);
        //去除默认动画
        bottomNavigationItemView.enableAnimation(false);
        //禁用动画效果，使图标和标题都正常显示
        bottomNavigationItemView.enableShiftingMode(false);
        //禁用shift效果
        bottomNavigationItemView.enableItemShiftingMode(false);
        bottomNavigationItemView.setTextSize(10);
        bottomNavigationItemView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        content = findViewById(R.id.framelayout);
        manager = getSupportFragmentManager();
        MenuItem item = bottomNavigationItemView.getMenu().findItem(R.id.bottom_home);
        if (item != null) {
            item.setIcon(R.drawable.tab_home_blue);
        }
        // The first fragment is added with replace, without hiding anything, because nothing is on
        // screen yet. It is tagged "first" rather than "home".
        home = new HomeFragment();
        // Android 5.0及以上全透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Transparent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        Util.setFullScreenLayout(this);
        replace(home, "first");

    }


    /**
     * Adds the fragment on top of whatever is in the container and records it as current. Despite
     * the name, it removes nothing.
     */
    private void replace(Fragment vis, String tag) {
        transaction = manager.beginTransaction();
        transaction.add(R.id.framelayout, vis, tag);
        currentFragment = vis;
        transaction.commit();
    }

    /**
     * @description 移除当前页面以外的Fragment
     */
    public static void removeNeedFragment() {
        FragmentTransaction transaction;
        // Reads the manager's fragment list once, before any of the removals are committed.
        List<Fragment> fragments = manager.getFragments();
        if (currentFragment instanceof HomeFragment) {
            for (int x = 0; x <= fragments.size() - 1; x++) {
                Fragment fragment = fragments.get(x);
                if ((fragment instanceof ClassManagerFragment) || (fragment instanceof LessonPlanFragment) || (fragment instanceof ShopFragment) || (fragment instanceof MeFragment)) {
                    transaction = manager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }
        } else if (currentFragment instanceof ClassManagerFragment) {
            for (int x = 0; x <= fragments.size() - 1; x++) {
                Fragment fragment = fragments.get(x);
                if ((fragment instanceof HomeFragment) || (fragment instanceof LessonPlanFragment) || (fragment instanceof ShopFragment) || (fragment instanceof MeFragment)) {
                    transaction = manager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }
        } else if (currentFragment instanceof LessonPlanFragment) {
            for (int x = 0; x <= fragments.size() - 1; x++) {
                Fragment fragment = fragments.get(x);
                if ((fragment instanceof HomeFragment) || (fragment instanceof ClassManagerFragment) || (fragment instanceof ShopFragment) || (fragment instanceof MeFragment)) {
                    transaction = manager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }
        } else if (currentFragment instanceof ShopFragment) {
            for (int x = 0; x <= fragments.size() - 1; x++) {
                Fragment fragment = fragments.get(x);
                if ((fragment instanceof HomeFragment) || (fragment instanceof LessonPlanFragment) || (fragment instanceof ClassManagerFragment) || (fragment instanceof MeFragment)) {
                    transaction = manager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }
        } else if (currentFragment instanceof MeFragment) {
            for (int x = 0; x <= fragments.size() - 1; x++) {
                Fragment fragment = fragments.get(x);
                if ((fragment instanceof HomeFragment) || (fragment instanceof LessonPlanFragment) || (fragment instanceof ShopFragment) || (fragment instanceof ClassManagerFragment)) {
                    transaction = manager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast. Zero means the first press always
     * shows the toast.
     */
    private long firstTime = 0L;


    // 权限审核结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PermissionEvent event) {
        if (event.getEventId() == 0) {
            //拍照和相册的权限由我的页面 my 请求，结果交回给它
            switch (event.getPermission()) {
                case "CONTACTS":
                    contactsPer = true;

                    break;
                case "CAMERA":
                    //父fragment关闭权限弹窗,执行子fragment的拍照方法
                    my.gotoCamera();
                    break;
                case "RW":
                    my.gotoPhoto();
                    break;
            }
        } else {
            switch (event.getPermission()) {
                case "CONTACTS":
                    break;
                case "CAMERA":
                    PermissionPopUtil.showCameraPermissionDialog(this);
                    break;
                case "RW":
                    PermissionPopUtil.showStoragePermissionDialog(this);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event2(String event) {
        //第一步：根据key来区分
        if (event.equals("ys_show_bottom_bar")) {//显示底部菜单栏
            // 切换Fragment
            bottomNavigationItemView.setVisibility(View.VISIBLE);
            // Position 2 never lands here, since the lesson-plan branch of the listener does not
            // overwrite index_bottom_positon.
            if (index_bottom_positon == 4) {
                if (meItem_me == null) {
                    meItem_me = bottomNavigationItemView.getMenu().findItem(R.id.bottom_me);
                }
                resetToDefaultIcon();
                meItem_me.setIcon(R.drawable.tab_my_blue);
                if (my == null) {
                    my = new MeFragment();
                }
                switchContent(my, "me");
                bottomNavigationItemView.setSelectedItemId(R.id.bottom_me);
            } else if (index_bottom_positon == 1) {
                if (meItem_home == null) {
                    meItem_home = bottomNavigationItemView.getMenu().findItem(R.id.bottom_home);
                }
                resetToDefaultIcon();
                meItem_home.setIcon(R.drawable.tab_home_blue);
                if (home == null) {
                    home = new HomeFragment();
                }
                switchContent(home, "home");
                bottomNavigationItemView.setSelectedItemId(R.id.bottom_home);
            } else if (index_bottom_positon == 3) {
                if (meItem_class == null) {
                    meItem_class = bottomNavigationItemView.getMenu().findItem(R.id.bottom_class);
                }
                resetToDefaultIcon();
                meItem_class.setIcon(R.drawable.tab_class_blue);
                if (classManagerFragment == null) {
                    classManagerFragment = new ClassManagerFragment();
                }
                // The "class" tag here differs from the listener's "classManagerFragment". It only
                // matters for a fragment added for the first time.
                switchContent(classManagerFragment, "class");
                bottomNavigationItemView.setSelectedItemId(R.id.bottom_class);
            }

        } else if (event.equals("go_ai_xiejiaoan")) {//跳到AI备课
            // 切换Fragment
            if (meItem_lessonPlanFragment == null) {
                meItem_lessonPlanFragment = bottomNavigationItemView.getMenu().findItem(R.id.bottom_lesson_plan);
            }
            resetToDefaultIcon();
            meItem_lessonPlanFragment.setIcon(R.drawable.tab_kj_blue);
            if (lessonPlanFragment == null) {
                lessonPlanFragment = new LessonPlanFragment();
                // The start URL is set only when the fragment is first created. If it already
                // exists, it keeps whatever page it has.
                lessonPlanFragment.detail_url = "/ai?is_finish=1&platform=1&form_index=1";
            }
            switchContent(lessonPlanFragment, "lesson");
            bottomNavigationItemView.setSelectedItemId(R.id.bottom_lesson_plan);
        } else if (event.equals("go_ai_xiexuean")) {//跳到AI备课
            // 切换Fragment
            if (meItem_lessonPlanFragment == null) {
                meItem_lessonPlanFragment = bottomNavigationItemView.getMenu().findItem(R.id.bottom_lesson_plan);
            }
            resetToDefaultIcon();
            meItem_lessonPlanFragment.setIcon(R.drawable.tab_kj_blue);
            if (lessonPlanFragment == null) {
                lessonPlanFragment = new LessonPlanFragment();
                lessonPlanFragment.detail_url = "/ai?is_finish=1&platform=1&form_index=1";
            }
            switchContent(lessonPlanFragment, "lesson");
            bottomNavigationItemView.setSelectedItemId(R.id.bottom_lesson_plan);
        } else if (event.equals("checkVersion")) {
            checkUpdateManually();
        }
    }

    /**
     * Menu items are looked up lazily on first use and then cached for the handlers below.
     */
    private MenuItem meItem_home;
    private MenuItem meItem_class;
    private MenuItem meItem_lessonPlanFragment;//备课
    private MenuItem meItem_me;
    private boolean contactsPer = false;

    /**
     * "RW" asks for read-storage permission. "CAMERA" asks at runtime on Android M and later.
     * Below M it checks whether the camera can be opened: it shows a dialog if not, and otherwise
     * calls the me fragment's camera action directly. Any other value does nothing.
     */
    public void per(String permission) {
        if (permission.equals("RW")) {
            requestMyPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "RW");
        } else if (permission.equals("CAMERA")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestMyPermission(Manifest.permission.CAMERA, "CAMERA");
            } else {
                if (!PermissionUtil.cameraIsCanUse()) {
                    PermissionPopUtil.showCameraPermissionDialog(this);
                } else {
                    my.gotoCamera();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press records the current time under "currtime", even one that ends up
        // exiting.
        PreferencesManager.getInstance().putLong("currtime", System.currentTimeMillis());
        long secondTime = System.currentTimeMillis();
        // Example: firstTime is 0 and a press comes at 10,000 ms. The gap is over 2000, so the
        // toast shows and firstTime becomes 10,000. A press at 11,500 ms has a gap of 1,500, so
        // the app exits.
        if (secondTime - firstTime > 2000) {
            LogUtils.showLog("当前页面----" + index_bottom_positon_close);
            // On the lesson-plan page (position 2), back returns to the previous tab instead of
            // arming the exit. firstTime is left unchanged in that case.
            if (index_bottom_positon_close != 2) {
                showShortToast("再按一次退出程序");
                firstTime = secondTime;
                return;
            } else {//当备课页面时，按返回键，不是直接退出，切回之前的页面
                if (index_bottom_positon == 4) {
                    if (meItem_me == null) {
                        meItem_me = bottomNavigationItemView.getMenu().findItem(R.id.bottom_me);
                    }
                    resetToDefaultIcon();
                    meItem_me.setIcon(R.drawable.tab_my_blue);
                    if (my == null) {
                        my = new MeFragment();
                    }
                    switchContent(my, "me");
                    bottomNavigationItemView.setSelectedItemId(R.id.bottom_me);
                } else if (index_bottom_positon == 1) {
                    if (meItem_home == null) {
                        meItem_home = bottomNavigationItemView.getMenu().findItem(R.id.bottom_home);
                    }
                    resetToDefaultIcon();
                    meItem_home.setIcon(R.drawable.tab_home_blue);
                    if (home == null) {
                        home = new HomeFragment();
                    }
                    switchContent(home, "home");
                    bottomNavigationItemView.setSelectedItemId(R.id.bottom_home);
                } else if (index_bottom_positon == 3) {
                    if (meItem_class == null) {
                        meItem_class = bottomNavigationItemView.getMenu().findItem(R.id.bottom_class);
                    }
                    resetToDefaultIcon();
                    meItem_class.setIcon(R.drawable.tab_class_blue);
                    if (classManagerFragment == null) {
                        classManagerFragment = new ClassManagerFragment();
                    }
                    switchContent(classManagerFragment, "class");
                    bottomNavigationItemView.setSelectedItemId(R.id.bottom_class);
                }
                return;
            }
        } else {
            // Finishes this activity and every activity tracked by appManager, then ends the
            // process.
            finish();
            appManager.finishAllActivity();
            System.exit(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        version_flag = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the automatic check once per instance, 1.5 s after resume. Flag 1 stays silent when
        // the app is already up to date.
        if (version_flag) {
            version_flag = false;
            // 延迟弹出版本更新窗口
            mainHandler.postDelayed(() -> checkVersion(1), 1500);
        }
        if (needInstallOnResume) {
            needInstallOnResume = false;
            // The 500 ms delay lets the activity settle after returning from the settings screen.
            // It then reuses the last version result to install or download again.
            mainHandler.postDelayed(() -> {
                if (currentVersionBean != null) {
                    checkExistingApkAndInstall(currentVersionBean);
                }
            }, 500);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 恢复返回后是否需要安装的标记
        if (savedInstanceState != null) {
            // Only this flag is restored. currentVersionBean and apkFilePath start empty after
            // recreation.
            needInstallOnResume = savedInstanceState.getBoolean("needInstallOnResume", false);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("needInstallOnResume", needInstallOnResume);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Matches the registerReceiver call in initView.
        unregisterReceiver(installedReceiver);
    }

    /**
     * Flag 1 is the automatic check and flag 2 the manual one. The only difference is that flag 2
     * shows a toast when no update is available. The request sends the app's version code with
     * platform 1 and type 3.
     */
    public void checkVersion(int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("api", Util.getVersionCode() + "");
        params.put("platform", "1");
        params.put("type", "3");
        OkHttpManager.getInstance().postRequest(MainHnActivity.this, Base_url + "/system/version_check/", new LoadCallBack<String>(MainHnActivity.this) {
            @Override
            protected void onSuccess(Call call, Response response, String t) {
                VersionResultBean versionResultBean = new Gson().fromJson(t, VersionResultBean.class);
                // Any response other than "ok" is ignored: no dialog, no toast, no preference
                // change.
                if (versionResultBean.getResponse().equals("ok")) {
                    // is_update 1 means a normal update and 2 a forced one, matching the verme
                    // check in showVersionDialog. Any other value counts as up to date.
                    if (versionResultBean.getData().getIs_update() == 1 || versionResultBean.getData().getIs_update() == 2) {

                        currentVersionBean = versionResultBean;
                        // 调用弹窗方法
                        showVersionDialog(MainHnActivity.this, versionResultBean, versionResultBean.getData().getIs_update());
                        // 设置标记
                        PreferencesManager.getInstance().putBoolean("check_version", true);
                        PreferencesManager.getInstance().putBoolean("is_check_version", true);


                    } else {
                        if (flag == 2) {
                            ToastUtils.showToast(MainHnActivity.this, "当前已是最新版本");
                        }
                        PreferencesManager.getInstance().putBoolean("check_version", false);
                        PreferencesManager.getInstance().putBoolean("is_check_version", false);
                    }
                }
            }

            @Override
            protected void onError(Call call, int errorNum, Exception e) {
                // This network error toast shows for both automatic and manual checks.
                showCenterToastCenter("网络不可用，请检查网络");
            }

        }, params);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showVersionDialog(Context mContext, VersionResultBean versionResultBean, int verme) {
        // The dialog is built non-cancelable for both update types. The forced branch below only
        // hides the close controls.
        AlertDialog versionDialog = new AlertDialog.Builder(mContext, R.style.MyDialog)
                .setCancelable(false)
                .create();
        versionDialog.show();


        // The window exists only after show(). Setting the content view afterwards replaces the
        // default AlertDialog layout with the custom one.
        Window window = versionDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        @SuppressLint("InflateParams")
        View inflate = View.inflate(mContext, R.layout.dialog_version_new, null);
        window.setContentView(inflate);

        versionDialog.setCanceledOnTouchOutside(false);
        TextView tv_content = inflate.findViewById(R.id.tv_content);
        TextView cancel = inflate.findViewById(R.id.cancel);
        TextView ok = inflate.findViewById(R.id.ok);
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        // These two views come from the library module's resources, not from this app's.
        ImageView cancel_detail = inflate.findViewById(com.sybelia.model_lib.R.id.back_update);
        TextView tv_version = inflate.findViewById(com.sybelia.model_lib.R.id.tv_version);

        //更新内容可滚动
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        tv_version.setText("最新版本：" + versionResultBean.getData().getNew_version());
        //更新类型  1：普通，2：强制
        if (verme == 2) {
            versionDialog.setCanceledOnTouchOutside(false);
            versionDialog.setCancelable(false);
            //这是强制更新，去除取消与关闭按钮
            cancel.setVisibility(View.GONE);
            cancel_detail.setVisibility(View.GONE);
        }

        tv_title.setText(versionResultBean.getData().getTitle());
        // Turns the literal two-character sequence backslash-n from the server into real line
        // breaks. For example, "a\\nb" becomes two lines.
        tv_content.setText((versionResultBean.getData().getContent()).replace("\\n", "\n"));

        //返回
        cancel_detail.setOnClickListener(v -> {
            deleteApkFile();
            PreferencesManager.getInstance().putString("last_apk_path", "");
            PreferencesManager.getInstance().putLong("currtime", System.currentTimeMillis());
            PreferencesManager.getInstance().putBoolean("is_check_version", false);
            versionDialog.dismiss();
        });
        //取消按钮
        cancel.setOnClickListener(v -> {
            deleteApkFile();
            PreferencesManager.getInstance().putString("last_apk_path", "");
            PreferencesManager.getInstance().putLong("currtime", System.currentTimeMillis());
            PreferencesManager.getInstance().putBoolean("is_check_version", false);
            versionDialog.dismiss();
        });
        //确定按钮
        ok.setOnClickListener(v -> {
            // A normal update closes the dialog. A forced one leaves it on screen while the
            // download and install run.
            if (verme == 1) {
                versionDialog.dismiss();
            }
            PreferencesManager.getInstance().putLong("currtime", System.currentTimeMillis());
            // The saved path is cleared just before checkExistingApkAndInstall reads it, so this
            // button always leads to a fresh download.
            deleteApkFile();
            PreferencesManager.getInstance().putString("last_apk_path", "");
            checkExistingApkAndInstall(versionResultBean);
        });
    }

    /**
     * Reuses a saved APK only if its path is non-empty, the file exists and it is larger than 1
     * MiB (1,048,576 bytes). Example: a 500 KB partial file fails the size test and triggers a new
     * download.
     */
    private void checkExistingApkAndInstall(VersionResultBean versionResultBean) {
        if (versionResultBean == null) {
            ToastUtils.showToast(this, "版本信息异常");
            return;
        }

        // 检查是否有已下载的安装包
        String savedApkPath = PreferencesManager.getInstance().getString("last_apk_path", "");
        File apkFile = new File(savedApkPath);

        if (!savedApkPath.isEmpty() && apkFile.exists() && apkFile.length() > 1024 * 1024) {
            // 设置安装包路径
            apkFilePath = savedApkPath;
            installApk(); // 直接安装
        } else {
            // 没有安装包，开始下载
            startDownload(versionResultBean);
        }
    }

    /**
     * The download runs in an AsyncTask. Completion installs the file through onPostExecute.
     */
    private void startDownload(VersionResultBean versionResultBean) {
        // 执行下载任务
        new DownloadApkTask().execute(versionResultBean.getData().getDownload_url());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the unknown-sources settings screen are handled only here and are not
        // passed to super. Below Android O the result is ignored.
        if (requestCode == REQUEST_INSTALL_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Permission granted: the install is deferred to onResume through
                // needInstallOnResume, and the flags record that an install is under way.
                if (getPackageManager().canRequestPackageInstalls()) {
                    needInstallOnResume = true; // 标记返回后执行安装
                    PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, true);
                    PreferencesManager.getInstance().putBoolean(PREF_INSTALL_SUCCESS, false);
                } else {
                    ToastUtils.showToast(this, "需要安装权限才能更新应用");
                    needInstallOnResume = false;
                    PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, false);
                    deleteApkFile();
                    PreferencesManager.getInstance().putString("last_apk_path", "");
                }
            }
            return; // 处理完安装权限结果后直接返回
        }
        try {
            // 安全处理分享回调
            if (data != null) {
                // Share results are forwarded only when an intent came back.
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            }
            // super receives a null intent whenever there is no intent or no data URI in it.
            if (data == null || (data.getData() == null)) {
                // 如果没有数据，传递 null
                super.onActivityResult(requestCode, resultCode, null);
            } else {
                // 存在有效的数据，正常传递
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // 捕获异常，避免崩溃
            LogUtils.showLog("处理Activity结果异常: " + e.getMessage());
        }
    }

    /**
     * Silent startup retry: it installs an existing saved APK of over 1 MiB after a 300 ms delay,
     * but only on Android O and later with install permission already granted. It never prompts.
     */
    private void checkInstallPermissionAfterReturn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 检查是否需要安装
            String apkPath = PreferencesManager.getInstance().getString("last_apk_path", "");
            if (!apkPath.isEmpty() && getPackageManager().canRequestPackageInstalls()) {
                File apkFile = new File(apkPath);
                if (apkFile.exists() && apkFile.length() > 1024 * 1024) {
                    // 设置安装包路径
                    apkFilePath = apkPath;

                    // 添加延迟，确保Activity稳定
                    mainHandler.postDelayed(this::installApk, 300);
                }
            }
        }
    }

    /**
     * Preference keys for the install state that is shared by installApk, onActivityResult, the
     * receiver and initView.
     */
    private static final String PREF_INSTALL_INITIATED = "install_initiated";
    private static final String PREF_INSTALL_SUCCESS = "install_success";

    /**
     * Reacts to package-added broadcasts. Only a broadcast for this app's own package counts as a
     * finished update: it marks success, clears initiated and removes the APK.
     */
    public class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getSchemeSpecificPart turns "package:<name>" into "<name>", which is compared with
            // this app's package name.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    && getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                // 应用安装成功
                PreferencesManager.getInstance().putBoolean(PREF_INSTALL_SUCCESS, true);
                PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, false);

                // 删除安装包文件
                deleteApkFile();
                // 清除存储的路径
                PreferencesManager.getInstance().putString("last_apk_path", "");
            }

        }
    }

    private BroadcastReceiver installedReceiver;
    /**
     * Request code for the unknown-sources settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_INSTALL_PERMISSION = 1001;

    // 安装APK的方法
    private void installApk() {
        // 检查Activity状态
        if (isFinishing() || isDestroyed()) {
            LogUtils.showLog("Activity已销毁，无法执行安装");
            PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, true);
            PreferencesManager.getInstance().putBoolean(PREF_INSTALL_SUCCESS, false);
            deleteApkFile();
            PreferencesManager.getInstance().putString("last_apk_path", "");
            return;
        }

        // apkFilePath must already be set by the caller.
        File apkFile = new File(apkFilePath);
        if (!apkFile.exists()) {
            ToastUtils.showToast(this, "安装包不存在");
            deleteApkFile();
            PreferencesManager.getInstance().putString("last_apk_path", "");
            PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, false);
            PreferencesManager.getInstance().putBoolean(PREF_INSTALL_SUCCESS, false);
            return;
        }

        long fileSize = apkFile.length();
        // Files under 1 MiB are treated as damaged, using the same threshold as the reuse checks
        // elsewhere.
        if (fileSize < 1024 * 1024) {
            ToastUtils.showToast(this, "安装包损坏，请重新下载");
            deleteApkFile();
            PreferencesManager.getInstance().putString("last_apk_path", "");
            PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, false);
            PreferencesManager.getInstance().putBoolean(PREF_INSTALL_SUCCESS, false);
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }

            // 检查安装权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Without install permission, this opens the per-app unknown-sources screen and
                // stops. The APK and its path are kept so that onActivityResult and onResume can
                // install it later.
                if (!getPackageManager().canRequestPackageInstalls()) {
                    // 没有权限，直接引导授权，不重试安装
                    startActivityForResult(
                            new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                    .setData(Uri.parse("package:" + getPackageName())),
                            REQUEST_INSTALL_PERMISSION);
                    return;
                }
            }

            // 权限检查通过后再尝试安装
            if (intent.resolveActivity(getPackageManager()) != null) {
                PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, true);
                PreferencesManager.getInstance().putBoolean(PREF_INSTALL_SUCCESS, false);
                startActivity(intent);
            } else {
                // No installer can handle the intent, so the file is removed and both flags are
                // cleared.
                ToastUtils.showToast(this, "没有找到可安装应用的程序");
                PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, false);
                PreferencesManager.getInstance().putBoolean(PREF_INSTALL_SUCCESS, false);
                deleteApkFile();
                PreferencesManager.getInstance().putString("last_apk_path", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.showLog("安装异常: " + e.getMessage());
            ToastUtils.showToast(this, "安装失败: " + e.getMessage());
            // Any exception leaves initiated true and success false, so startup does not retry
            // with a broken file. The APK and its path are removed.
            PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, true);
            PreferencesManager.getInstance().putBoolean(PREF_INSTALL_SUCCESS, false);
            deleteApkFile();
            PreferencesManager.getInstance().putString("last_apk_path", "");
        }
    }

    /**
     * Clears the install flags and any saved APK first, so the check always starts clean. Flag 2
     * then shows a toast when already up to date.
     */
    public void checkUpdateManually() {
        PreferencesManager.getInstance().putBoolean(PREF_INSTALL_INITIATED, false);
        PreferencesManager.getInstance().putBoolean(PREF_INSTALL_SUCCESS, false);
        // 删除可能损坏的安装包
        deleteApkFile();
        PreferencesManager.getInstance().putString("last_apk_path", "");

        checkVersion(2);

    }

    // 下载安装包任务
    class DownloadApkTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainHnActivity.this);
            progressDialog.setTitle("正在更新,请稍后...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();

                // 使用应用私有目录
                File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // The fixed file name in the app's external files Downloads directory means each
                // download overwrites the previous one.
                File apkFile = new File(downloadDir, "zxez_tea.apk");
                apkFilePath = apkFile.getAbsolutePath();

                // 将路径保存到PreferencesManager
                PreferencesManager.getInstance().putString("last_apk_path", apkFilePath);

                try (InputStream input = new BufferedInputStream(connection.getInputStream());
                     OutputStream output = new FileOutputStream(apkFile)) {

                    // Copies 1 KiB at a time and publishes progress after each read.
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Example: 5,242,880 of 10,485,760 bytes gives 50. Because total is a
                        // long, total * 100 does not overflow for files over about 21 MB.
                        int progress = (int) (total * 100 / fileLength);
                        publishProgress(progress);

                        output.write(data, 0, count);
                    }
                }
                // Both streams are closed by try-with-resources before true is returned.
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Values are percentages 0 to 100, matching the ProgressDialog default maximum of 100.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed on both paths, before the install or the cleanup.
            progressDialog.dismiss();
            if (result) {
                installApk();
            } else {
                ToastUtils.showToast(MainHnActivity.this, "下载失败");
                // 下载失败也删除可能存在的部分下载文件
                deleteApkFile();
                PreferencesManager.getInstance().putString("last_apk_path", "");
            }
        }
    }

}
