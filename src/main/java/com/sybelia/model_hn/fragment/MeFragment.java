/*
 * Builds the profile tab: it fetches the account profile on view creation, on every resume and on
 * pull-to-refresh, shows name, version and portrait, and caches profile fields in
 * PreferencesManager for other screens. Taps are dispatched by view id in one onClick. The
 * customer-service and portrait popups go through a Handler 100 ms later, and the shop entry first
 * asks for an SMS code in a dialog. A new portrait flows camera or gallery → ClipImageActivity →
 * onActivityResult → raw file upload → profile edit request. A version check can show an update
 * dialog and download the APK, with a blocking progress HUD when the update is forced and a
 * notification otherwise, then open the installer; EventBus string messages either rebuild the
 * view or log out.
 */
package com.sybelia.model_hn.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_hn.activity.main.WebDetailActivity;
import com.sybelia.model_hn.bean.CommitClassBean;
import com.sybelia.model_hn.bean.VerifyCodeBean;
import com.sybelia.model_hn.view.VerificationCodeViewNew;
import com.sybelia.model_lib.base.BaseFragment;
import com.sybelia.model_lib.bean.ResultBean;
import com.sybelia.model_lib.bean.UpLoadResultBean;
import com.sybelia.model_lib.bean.UpLoadResultBeanObject;
import com.sybelia.model_lib.bean.UserResultBean;
import com.sybelia.model_lib.bean.VersionResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.FileUtils;
import com.sybelia.model_lib.tools.LogUtils;
import com.sybelia.model_lib.tools.NotificationHelper;
import com.sybelia.model_lib.tools.PermissionPopUtil;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.ToastUtils;
import com.sybelia.model_lib.tools.Util;
import com.sybelia.model_lib.tools.imagepicker.util.ProviderUtil;
import com.sybelia.model_lib.tools.update.DownLoadObserver;
import com.sybelia.model_lib.tools.update.DownloadInfo;
import com.sybelia.model_lib.tools.update.DownloadManager;
import com.sybelia.model_lib.view.BarView;
import com.sybelia.model_lib.view.Loading_view;
import com.sybelia.model_lib.view.portrait.CircleImageView;
import com.sybelia.model_lib.view.portrait.ClipImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener itself, so every clickable view wired in initView shares one
 * onClick that branches on the view id.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach; window dimming, toasts, finishing on logout and URI grants
     * all go through it.
     */
    private MainHnActivity activity;
    private TextView tvUserName;
    private CircleImageView userImage;
    private Chronometer chronometer;
    private TextView layout_shop;
    private File downloadFile;
    /**
     * Progress HUD for a forced update; progress creates it only when flag is 2, and xiazaiAPK
     * touches it only in that case.
     */
    KProgressHUD hud;
    private TextView tvVersion;
    /**
     * Shop verification dialog, kept in a field so showShopDialog can refuse to stack a second one
     * and verifyCode can dismiss it after a successful check.
     */
    private AlertDialog dialog;
    private TextView tvGetCode;
    private TextView ver_code;
    private TextView tip;
    /**
     * Phone number with its middle digits replaced by asterisks, built in showShopDialog from the
     * raw number in phone.
     */
    private String maskNumber;
    private String phone;
    /**
     * Latest content of the code input, written by its text listeners and read by the ok button
     * check and by verifyCode.
     */
    private String code;
    private RefreshLayout refreshLayout;
    private final int REQUEST_INSTALL = 10006;
    /**
     * Passed to LoadCallBack as its second argument for the profile request; it stays true until
     * the first profile response whose response field is "ok".
     */
    private boolean isfirst = true;
    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    private final int TAKE_PHOTO_REQUEST_CODE = 1;
    private final String IMAGE_TYPE = "image/*";
    private NotificationHelper notificationHelper;
    private Notification notification;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private final int NotificationID = 1;
    /**
     * Last download percentage pushed to the notification, so updateProgress runs only when the
     * whole percent changes.
     */
    private int oldProgress = 0;
    private AlertDialog mAlertDialog;
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private Uri imageUri;
    /**
     * Seconds left before the SMS code can be requested again; doCountdown sets 60 and each
     * chronometer tick lowers it by one.
     */
    private int countdownNum = 0;
    private File tempFile;
    /**
     * What values for the handler below: LXKF shows the service popup and XGTX shows the portrait
     * picker.
     */
    private static final int LXKF = 104;//在线客服
    private static final int XGTX = 10500;//修改头像
    private static final int OPENXC = 103;//开启相册
    private static final int REQUEST_MEDIA_PERMISSIONS = 1001; // 权限请求码
    /**
     * The API 33 granular media permissions; checkAndRequestPermissions requests only those not
     * yet granted.
     */
    private static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to MainHnActivity; any other host throws
        // ClassCastException here.
        activity = (MainHnActivity) context;
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @SuppressWarnings({"unused", "all"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each view lifetime registers exactly
        // once even when the view is recreated.
        EventBus.getDefault().register(this);
        view = inflater.inflate(R.layout.fragment_me, container, false);
        // Lets the layout draw under the status bar while keeping a stable inset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        initView();
        return view;
    }

    @SuppressWarnings({"unused", "all"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(String msg) {
        // "show_gift" reruns initView, which rebinds every view and fetches the profile again;
        // "ys_close_app" runs the same logout as the quit dialog's confirm button.
        if (msg.equals("show_gift")) {
            initView();
        } else if (msg.equals("ys_close_app")) {
            PreferencesManager.getInstance().putString("login_state", "0");
            ARouter.getInstance().build("/app/login").navigation();
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // Above API 29 the portrait directory sits in the app-specific external files directory,
        // otherwise under the external storage root; the timestamp suffix gives a new directory
        // each time initView runs. initHeadIconFile, called from onResume, builds its files from
        // this path, so it depends on initView having run first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            HEAD_ICON_DIC = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/revoeye/" + System.currentTimeMillis();
        } else {
            HEAD_ICON_DIC = Environment.getExternalStorageDirectory().getPath() + "/revoeye/" + System.currentTimeMillis();
        }
        userImage = view.findViewById(R.id.userImage);
        tvUserName = view.findViewById(R.id.tv_user_name);
        tvVersion = view.findViewById(R.id.tv_version);
        TextView changeNameView = view.findViewById(R.id.layout_change_name);
        TextView changePasswordView = view.findViewById(R.id.layout_change_password);
        LinearLayout feedbackLayout = view.findViewById(R.id.layout_feedback);
        LinearLayout checkVersionLayout = view.findViewById(R.id.layout_check_version);
        RelativeLayout settingLayout = view.findViewById(R.id.setting);
        LinearLayout serviceLayout = view.findViewById(R.id.layout_service);
        layout_shop = view.findViewById(R.id.layout_shop);
        refreshLayout = view.findViewById(R.id.refresh);
        // Same view as tvVersion; the text set here is shown until a successful profile response
        // replaces it with the value from Util.getAppVersion.
        ver_code = view.findViewById(R.id.tv_version);
        ver_code.setText("当前版本号：" + Util.getVersionName());
        userImage.setOnClickListener(this);
        changeNameView.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        layout_shop.setOnClickListener(this);
        //开始倒计时
        chronometer = view.findViewById(R.id.chronometer);
        // Chronometer ticks about once a second while started, and each tick drives the SMS resend
        // countdown; nothing ticks until doCountdown starts it.
        chronometer.setOnChronometerTickListener(chronometer -> countDownTime());

        // Pull-to-refresh only refetches the profile; both success and error callbacks end the
        // refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getData();
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        // Load-more is turned off, so the layout only supports pull-down refresh.
        refreshLayout.setEnableLoadmore(false);

        // First fetch; onResume also calls getData, so on first display two profile requests are
        // sent.
        getData();
        // Created here and used later by progress and xiazaiAPK for the notification-bar download
        // progress.
        notificationHelper = new NotificationHelper(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The same layout flags are reapplied to the activity's decor view on every resume.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Rebuilds the camera output file under HEAD_ICON_DIC before any camera launch can use it.
        initHeadIconFile();
        // Shows the cached name at once; the profile request started below overwrites it when it
        // answers.
        String username = PreferencesManager.getInstance().getString("UserName","");
        tvUserName.setText(username);
        getData();
    }

    /**
     * GETs the account profile. When the response field is "ok", it updates the views and stores
     * the platform id, the display flags, name, phone, school id, user type and the deduplicated
     * unit list in PreferencesManager; any other response leaves the UI and stored values
     * unchanged apart from ending the refresh.
     */
    private void getData() {
        OkHttpManager.getInstance().getRequest(getContext(), Base_url + "/account/profile/",
                new LoadCallBack<String>(getContext(), isfirst) {
                    @Override
                    protected void onSuccess(Call call, Response response, String result) {
                        Gson gson = new Gson();
                        UserResultBean userResultBean = gson.fromJson(result, UserResultBean.class);
                        // The refresh spinner is stopped before the response is checked, so it
                        // also stops for a non-ok answer.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        if (userResultBean.getResponse().equals("ok")) {
                            isfirst = false;
                            // Concatenating with "" turns the numeric platform id into the string
                            // that putString needs.
                            PreferencesManager.getInstance().putString("platform_ids",""+userResultBean.getData().getPlatform_id());
                            int show_gift = userResultBean.getData().getPlatform_config().getShow_gift();
                            PreferencesManager.getInstance().putInt("isShowGift", show_gift);
                            int show_unit = userResultBean.getData().getPlatform_config().getShow_unit();
                            PreferencesManager.getInstance().putInt("show_unit", show_unit);
                            int show_unit_open = userResultBean.getData().getPlatform_config().getShow_unit_open();
                            PreferencesManager.getInstance().putInt("show_unit_open", show_unit_open);
                            int show_unit_wm = userResultBean.getData().getPlatform_config().getShow_unit_wm();
                            PreferencesManager.getInstance().putInt("show_unit_wm", show_unit_wm);
                            tvUserName.setVisibility(View.VISIBLE);
                            tvVersion.setVisibility(View.VISIBLE);
                            String version = Util.getAppVersion(getContext());
                            tvVersion.setText("当前版本号" + version);
                            tvUserName.setText(userResultBean.getData().getReal_name());
                            // Skips the portrait load when the fragment is no longer attached,
                            // since the response can arrive after it has been detached.
                            if (getContext()!=null){
                                Glide.with(getContext()).load(Util.buildGlideUrl(userResultBean.getData().getPortrait())).dontAnimate()
                                        .placeholder(R.drawable.my_photo_default).into(userImage);
                            }
                            PreferencesManager.getInstance().putString("UserName", userResultBean.getData().getReal_name());//教师姓名
                            PreferencesManager.getInstance().putString("phone", userResultBean.getData().getPhone());
                            PreferencesManager.getInstance().putString("default_sid", "" + userResultBean.getData().getSid());
                            PreferencesManager.getInstance().putString("user_type", "" + userResultBean.getData().getUser_type());
                            ///unit_ids存储教师登陆年级和班级
                            List<CommitClassBean> list = new ArrayList<>();
                            // Builds one entry per unit; list.contains drops a unit only if
                            // CommitClassBean.equals treats it as equal to one already kept.
                            for (int i = 0; i < userResultBean.getData().getUnits().size(); i++) {
                                CommitClassBean commitClassBean = new CommitClassBean();
                                commitClassBean.setUnit_name(userResultBean.getData().getUnits().get(i).getUnit_name());
                                commitClassBean.setUnit_class_id(userResultBean.getData().getUnits().get(i).getUnit_class_id());
                                if (!list.contains(commitClassBean)) {
                                    list.add(commitClassBean);
                                }
                            }
                            // Stored as a JSON array string, so an empty unit list is saved as
                            // "[]".
                            PreferencesManager.getInstance().putString("unit_ids", gson.toJson(list));
                            // A teacher with no units is routed to the add-class screen straight
                            // after the profile loads.
                            if (userResultBean.getData().getUnits().size() == 0) {
                                ARouter.getInstance().build("/app/addClass").navigation();
                            }

                        }
                    }

                    @Override
                    protected void onError(Call call, int statusCode, Exception e) {
                        // Network or server failure still ends the refresh animation before the
                        // toast.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        ToastUtils.showToast(activity, "网络不可用，请检查网络");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each clickable view registered in initView is matched here by id; an unmatched id does
        // nothing.
        int id = v.getId();
        if (id == R.id.layout_change_name) {
            //修改姓名
            ARouter.getInstance().build("/common/modifyName").navigation();
        } else if (id == R.id.layout_change_password) {
            ARouter.getInstance().build("/common/modifyPassword").navigation();
        } else if (id == R.id.layout_feedback) {
            //意见反馈
            ARouter.getInstance().build("/common/feedback").navigation();
        } else if (id == R.id.layout_check_version) {
            //检查版本
            EventBus.getDefault().post("checkVersion");
        } else if (id == R.id.layout_service) {
            // A rapid second tap is ignored; otherwise removeNeedFragment runs and the service
            // popup is shown 100 ms later through the LXKF message.
            if (!Util.isFastDoubleClick()) {
                MainHnActivity.removeNeedFragment();
                handler.sendEmptyMessageDelayed(LXKF, 100);
            }

        } else if (id == R.id.userImage) {
            // The media-permission check runs on every tap, ahead of the double-click guard; the
            // picker popup itself comes 100 ms later through the XGTX message.
            checkAndRequestPermissions();
            if (!Util.isFastDoubleClick()) {
                requestMyPermission(new String[]{Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA});
                handler.sendEmptyMessageDelayed(XGTX, 100);
            }
        } else if (id == R.id.setting) {
            Intent intent = new Intent(getActivity(), WebDetailActivity.class);
            // Settings open in the in-app web page, with the path and query appended to wap.
            intent.putExtra("detail_url", wap + "/zxez/security_info/setting/?platform=3&type=1");
            startActivity(intent);
        } else if (id == R.id.layout_shop) {
            if (!Util.isFastDoubleClick()) {
                // The shop is entered only through the SMS verification dialog, guarded against
                // double taps.
                showShopDialog(getActivity());
            }
        }
    }




    // 检查权限并请求
    private void checkAndRequestPermissions() {
        // Collects only the permissions still missing, so the system prompt never asks again for
        // ones already granted.
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : MEDIA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        // 请求未授予的权限
        if (!permissionsToRequest.isEmpty()) {
            // The request is made through the host activity, so its result is delivered to the
            // activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    getActivity(),
                    permissionsToRequest.toArray(new String[0]),
                    REQUEST_MEDIA_PERMISSIONS
            );
        } else {
            // 已有所有权限
            Log.e("权限---","已全部授权");
        }
    }

    private void accessMediaFiles(){

    }

    /**
     * Asks the server to send an SMS code of type 4; any success callback starts the 60-second
     * cooldown without reading the response body.
     */
    private void getMessageCode() {
        Map<String, String> map = new HashMap<>();
        map.put("code_type", "4");
        OkHttpManager.getInstance().postRequest(getActivity(), Base_url + "/sms/send_code/",
                new LoadCallBack<String>(getActivity(), false) {
                    @Override
                    protected void onSuccess(Call call, Response response, String result) {
                        //发送验证码成功
                        doCountdown();
                    }

                    @Override
                    protected void onError(Call call, int statusCode, Exception e) {
                        showCenterToastCenter("网络不可用，请检查网络");

                    }
                }, map);
    }

    /**
     * Posts the entered code with type 4. When the response is "ok" it stops the countdown, opens
     * the shop gift page and closes the dialog; otherwise the tip line shows that the code is
     * wrong.
     */
    private void verifyCode() {
        Map<String, String> map = new HashMap<>();
        map.put("code_type", "4");
        map.put("code", code);
        OkHttpManager.getInstance().postRequest(getActivity(), Base_url + "/sms/verify_code/",
                new LoadCallBack<String>(getActivity(), false) {
                    @Override
                    protected void onSuccess(Call call, Response response, String result) {
                        Gson gson = new Gson();
                        VerifyCodeBean verifyCodeBean = gson.fromJson(result, VerifyCodeBean.class);
                        if (verifyCodeBean.getResponse().equals("ok")) {
                            // Stopping the chronometer ends the ticks, so countDownTime no longer
                            // updates the button of a dialog that is about to close.
                            chronometer.stop();
                            Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                            intent.putExtra("detail_url", Base_url_shop + "/gift");
                            startActivity(intent);
                            dialog.dismiss();
                        } else {
                            tip.setText("验证码输入不正确");
                        }
                    }

                    @Override
                    protected void onError(Call call, int statusCode, Exception e) {
                        showCenterToastCenter("网络不可用，请检查网络");

                    }
                }, map);
    }

    /**
     * Returns at once if the dialog is already showing, so repeated taps never stack dialogs. Each
     * call otherwise builds a fresh dialog and rebinds tvGetCode and tip to its views.
     */
    public void showShopDialog(Context context) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }
        // Not cancelable, so the back key cannot close it; only the cancel button or a successful
        // verification dismisses it.
        dialog = new AlertDialog.Builder(context, R.style.MyDialog).setCancelable(false).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View view = View.inflate(context, R.layout.dialog_shop, null);
        // Content is set on the window after show(), because AlertDialog installs its own layout
        // when first shown and would replace anything set earlier.
        window.setContentView(view);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it finds no text input in its own layout;
        // clearing it lets the soft keyboard open for the code view.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvGetCode = view.findViewById(R.id.get_code);
        tip = view.findViewById(R.id.tip);
        VerificationCodeViewNew code = view.findViewById(R.id.code);
        Button cancel = view.findViewById(R.id.cancel);
        Button ok = view.findViewById(R.id.ok);
        // Reads "teacher_phone", which is a different key from the "phone" value stored by
        // getData.
        phone = PreferencesManager.getInstance().getString("teacher_phone", "");
        // 号码过短时无法打码，原样显示
        maskNumber = phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
        tvTitle.setText("您的手机号为" + maskNumber + "，请获取并输入验证码，验证成功后方可进入“服务”");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        //设置输入监听事件
        code.setOnCodeFinishListener(new VerificationCodeViewNew.OnCodeFinishListener() {
            @Override
            public void onTextChange(View view, String content) {
                LogUtils.showLog("content==" + content);
                // The field is overwritten on every change, so the ok button always checks the
                // latest, possibly partial, input.
                MeFragment.this.code = content;
            }

            @Override
            public void onComplete(View view, String content) {
                MeFragment.this.code = content;
            }
        });
        ok.setOnClickListener(v -> {
            // Empty or missing input asks for a code, fewer than six characters is rejected
            // locally, and only six or more characters reach the server.
            if (MeFragment.this.code == null || MeFragment.this.code.isEmpty()) {
                tip.setText("请输入验证码");
            } else if (MeFragment.this.code.length() < 6) {
                tip.setText("验证码输入不正确");
            } else {
                verifyCode();
            }
        });
        tvGetCode.setOnClickListener(v -> {
            // Each tap sends a new code request; the button stays enabled until a success response
            // calls doCountdown.
            getMessageCode();
        });

    }

    /**
     * Starts the resend cooldown. With countdownNum at 60 the first tick shows "60秒后可再次点击", each
     * later tick shows one less, and on the tick after 1 is shown the count is 0 and resetSendBtn
     * restores the button.
     */
    private void doCountdown() {
        countdownNum = 60;
        tvGetCode.setEnabled(false);
        tvGetCode.setFocusable(false);
        chronometer.start();
    }

    private void countDownTime() {
        // Reaching zero restores the button and stops the chronometer, so no further ticks arrive.
        if (countdownNum <= 0) {
            resetSendBtn();
            return;
        }
        String time = countdownNum + "秒后可再次点击";
        tvGetCode.setText(time);
        tvGetCode.setTextColor(getResources().getColor(R.color.reset_color));
        // Decremented after display, so the label runs from 60 down to 1.
        countdownNum--;
    }

    /**
     * Restores the resend label and colour, re-enables the button and stops the chronometer that
     * drives the countdown.
     */
    private void resetSendBtn() {
        tvGetCode.setText("重新获取验证码");
        tvGetCode.setTextColor(getResources().getColor(R.color.themeColor));
        tvGetCode.setEnabled(true);
        chronometer.stop();
    }

    /**
     * Shows the bottom popup for choosing camera or gallery and dims the activity window to half
     * opacity until the popup is dismissed.
     */
    private void uploadHeadImage() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_popupwindow, null);
        TextView btn_camera = view.findViewById(R.id.btn_camera);
        TextView btn_photo = view.findViewById(R.id.btn_photo);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置动画
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);//设置进入和退出的动画效果
        //设置可点击外部
        popupWindow.setOutsideTouchable(true);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me, null);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // The same params object is changed to dim the window and changed back in the dismiss
        // listener, which restores full opacity however the popup closes.
        final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        //当弹出popupWindow时，背景半透明
        params.alpha = 0.5f;
        activity.getWindow().setAttributes(params);
        //设置pop关闭监听，用于改变背景透明度
        popupWindow.setOnDismissListener(() -> {
            params.alpha = 1f;
            activity.getWindow().setAttributes(params);
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开照相机
                popupWindow.dismiss();
                //请求权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and above the camera opens only with CAMERA already granted;
                    // otherwise a request with code 320 is made, and onRequestPermissionsResult
                    // opens the camera once it is granted.
                    boolean cameraGranted = ContextCompat.checkSelfPermission(activity, PERMISSIONS_CAMERA[0]) == PackageManager.PERMISSION_GRANTED;
                    if (cameraGranted) openCamera();
                    else {
                        startRequestPermission();
                    }
                } else openCamera();
            }
        });
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开相册
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The media permission request is made and the gallery is opened immediately
                    // afterwards, without waiting for the permission answer.
                    checkAndRequestPermissions();
                    choosePhoto();
                }else choosePhoto();
                popupWindow.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                params.alpha = 1f;
                popupWindow.dismiss();
            }
        });
    }

    private void startRequestPermission() {
        // Fragment.requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult, where code 320 maps to openCamera.
        requestPermissions(PERMISSIONS_CAMERA, 320);
    }

    /**
     * Opens a chooser over the gallery pick intent; the choice comes back to onActivityResult with
     * request code REQUEST_PICK.
     */
    public void gotoPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    public void gotoCamera() {
        // Writes the photo to a timestamped .jpg in an "image" folder at the external storage
        // root, creating the folder through FileUtils.checkDirPath.
        tempFile = new File(FileUtils.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        LogUtils.showLog(tempFile.getPath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getContext(), ProviderUtil.getFileProviderName(Objects.requireNonNull(getContext())), tempFile);
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings({"unused", "all"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes activity results by request code: a camera shot goes to cropping, the crop result
        // is shown and uploaded, and a gallery pick goes to cropping. Any other code, or a result
        // that is not RESULT_OK, does nothing.
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (headIconFile.getAbsolutePath() != null) {
                        // Cropping reads the photo through a file URI to headIconFile, the same
                        // file openCamera gave the camera as its output.
                        clipPhotoBySelf(Uri.fromFile(headIconFile));
                    }
                }
                break;
            case CLIP_PHOTO_BY_SELF_REQUEST_CODE:
                //返回的截图路径（接前面）
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // A crop result without a data URI ends handling, and nothing is uploaded.
                    if (uri == null) {
                        return;
                    }
                    //拿到真实地址
                    String filePath = FileUtils.getRealFilePathFromUri(getContext(), uri);

                    //保存到本地
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);

                    // The bitmap is shown at once; the server copy only takes effect after
                    // uploadPortrait and updatePortraitUrl succeed.
                    userImage.setImageBitmap(bitmap);
                    uploadPortrait(new File(filePath));
                }
                break;
            case CHOOSE_PHOTO_REQUEST_CODE:
                //返回的截图路径
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        clipPhotoBySelf(uri);
                    }
                }
                break;
        }
    }

    /**
     * Request codes 0, 1 and 3 share the onActivityResult switch with the other codes in this
     * class, so each must stay distinct from the others.
     */
    private final int CLIP_PHOTO_BY_SELF_REQUEST_CODE = 3;
    private final int CHOOSE_PHOTO_REQUEST_CODE = 0;

    /**
     * 调用剪切图片
     */
    protected void clipPhotoBySelf(Uri uriData) {
        // Without a source URI there is nothing to crop, so no activity is started.
        if (uriData == null)
            return;
        Intent intent = new Intent();
        intent.setClass(getActivity(), ClipImageActivity.class);
        intent.putExtra("type", "1");
        // Grants the crop activity read access to the URI, which may be a content URI from the
        // gallery.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(uriData);
        startActivityForResult(intent, CLIP_PHOTO_BY_SELF_REQUEST_CODE);
    }

    //客服电话
    private void customerService() {
        // Reads the service number from PreferencesManager, falling back to a fixed default when
        // none is stored.
        String phone = PreferencesManager.getInstance().getString("servicePhone", "00000000");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_service, null);
        TextView btn_call = view.findViewById(R.id.btn_call_phone);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置动画
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);//设置进入和退出的动画效果
        //设置可点击外部
        popupWindow.setOutsideTouchable(true);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_me, null);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // The button label shows the number that a tap will pass to the dialer.
        btn_call.setText("拨打" + phone);
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨打客服电话
                callPhone(phone);
                popupWindow.dismiss();
            }
        });

        // Dims the window to half opacity while the popup is visible; the dismiss listener
        // restores full opacity.
        final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        //当弹出popupWindow时，背景半透明
        params.alpha = 0.5f;
        activity.getWindow().setAttributes(params);

        //设置pop关闭监听，用于改变背景透明度
        popupWindow.setOnDismissListener(() -> {
            params.alpha = 1f;
            activity.getWindow().setAttributes(params);
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                popupWindow.dismiss();
            }
        });
    }

    private void callPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so it needs no CALL_PHONE
        // permission and the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Cancelable confirm dialog; confirming clears "login_state", routes to the login screen and
     * finishes the host activity, the same steps as the "ys_close_app" event.
     */
    public void showQuitDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).setCancelable(true).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View view = View.inflate(context, R.layout.dialog_quit, null);
        window.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvCancel = view.findViewById(R.id.cancel);
        TextView tvOk = view.findViewById(R.id.ok);
        tvTitle.setText("提示");
        tvContent.setText("确定退出登录吗？");
        tvCancel.setText("取消");
        tvOk.setText("确定");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PreferencesManager.getInstance().putString("login_state", "0");
                ARouter.getInstance().build("/app/login").navigation();
                activity.finish();
            }
        });
    }

    /**
     * Uploads the cropped portrait as the raw request body to the upload endpoint, with the stored
     * upload key in the query string. OkHttp runs the callbacks on a background thread, so dialog
     * and toast work is posted to the UI thread, and a successful upload continues into
     * updatePortraitUrl with the returned file URL.
     */
    private void uploadPortrait(File uploadFile) {
        final Loading_view dialog = new Loading_view(getContext(), com.sybelia.model_lib.R.style.CustomDialog);
        dialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        String upLoadKey = PreferencesManager.getInstance().getString("upLoadKey", "");
        String url = Base_url_upload_file + "/swf_upload/?upcheck=" + upLoadKey + "&upType=portrait";
        //构建请求体
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile);
        //构建请求
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtils.showLog("头像上传失败");
                        ToastUtils.showToast(activity, "网络不可用，请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the callback thread because string() performs I/O
                // and the body can only be consumed once; only the parsed result is handed to the
                // UI thread.
                final UpLoadResultBean upLoadResultBean = UpLoadResultBeanObject.getUpLoadResultBean(response.body().string());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        //修改头像地址
                        updatePortraitUrl(upLoadResultBean.file_url);
                        LogUtils.showLog("头像上传成功");
                    }
                });
            }
        });
    }

    /**
     * Saves the uploaded portrait URL on the user profile; an "ok" response shows the server's
     * message, other responses show nothing.
     */
    private void updatePortraitUrl(String portraitUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("portrait", portraitUrl);
        OkHttpManager.getInstance().postRequest(getContext(), Base_url + "/user/edit_user/",
                new LoadCallBack<String>(getContext(), false) {
                    @Override
                    protected void onSuccess(Call call, Response response, String result) {
                        Gson gson = new Gson();
                        ResultBean resultBean = gson.fromJson(result, ResultBean.class);
                        if (resultBean.getResponse().equals("ok")) {
                            ToastUtils.showToast(activity, resultBean.getMessage());
                        }
                    }

                    @Override
                    protected void onError(Call call, int statusCode, Exception e) {
                        ToastUtils.showToast(activity, "网络不可用，请检查网络");
                    }
                }, map);
    }

    /**
     * Sends the app's version code as "api" with fixed platform and type values. An is_update of 1
     * or 2 shows the update dialog and sets both version flags true; any other value shows a toast
     * saying the app is up to date and sets both flags false.
     */
    private void checkVersion(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("api", "" + Util.getVersionCode()); //版本号
        params.put("platform", "1");
        params.put("type", "3");
        OkHttpManager.getInstance().postRequest(getActivity(), Base_url + "/system/version_check/",
                new LoadCallBack<String>(getActivity(), false) {
                    @Override
                    protected void onSuccess(Call call, Response response, String result) {
                        Gson gson = new Gson();
                        VersionResultBean versionResultBean = gson.fromJson(result, VersionResultBean.class);
                        Log.e("------", versionResultBean.toString());
                        if (versionResultBean.getResponse().equals("ok")) {
                            if (versionResultBean.getData().getIs_update() == 1 || versionResultBean.getData().getIs_update() == 2) {
                                //版本升级
                                showVersionDialog(getActivity(), versionResultBean, versionResultBean.getData().getIs_update());
                                PreferencesManager.getInstance().putBoolean("check_version", true);
                                PreferencesManager.getInstance().putBoolean("is_check_version", true);
                            } else {
                                //当前已是最新版本
                                Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
                                PreferencesManager.getInstance().putBoolean("check_version", false);
                                PreferencesManager.getInstance().putBoolean("is_check_version", false);
                            }

                        }
                    }

                    @Override
                    protected void onError(Call call, int statusCode, Exception e) {
                        ToastUtils.showToast(activity, "网络不可用，请检查网络");
                    }
                }, params);

    }

    /**
     * 版本升级弹窗
     *
     * @param checkVersonBean
     * @param flag            1--不强制更新，2--强制更新
     */
    @SuppressLint("SetTextI18n")
    public void showVersionDialog(Context context, VersionResultBean checkVersonBean, int flag) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).setCancelable(false).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View view = View.inflate(context, R.layout.dialog_version_new, null);
        window.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);


        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView ok = view.findViewById(R.id.ok);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView back_update = view.findViewById(com.sybelia.model_lib.R.id.back_update);
        TextView tv_version = view.findViewById(com.sybelia.model_lib.R.id.tv_version);
        // Long release notes scroll inside the TextView instead of stretching the dialog.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_version.setText("最新版本：" + checkVersonBean.getData().getNew_version());
        if (flag == 2) {
            //强制更新
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            cancel.setVisibility(View.GONE);
            back_update.setVisibility(View.GONE);
        }
        tvTitle.setText(checkVersonBean.getData().getTitle());
        // The server text carries a literal backslash followed by n; for example "a\\nb" becomes
        // "a", a line break, then "b".
        tvContent.setText(checkVersonBean.getData().getContent().replace("\\n", "\n"));
        // Closing by the back icon or the cancel button stores the current time in "currtime" and
        // clears "is_check_version" before dismissing.
        back_update.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               PreferencesManager.getInstance().putLong("currtime", System.currentTimeMillis());
                                               PreferencesManager.getInstance().putBoolean("is_check_version", false);
                                               dialog.dismiss();
                                           }
                                       }
        );
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesManager.getInstance().putLong("currtime", System.currentTimeMillis());
                PreferencesManager.getInstance().putBoolean("is_check_version", false);
                dialog.dismiss();

            }
        });
        // Starts the download and records "currtime"; only the optional update shows the
        // background-download toast, since the forced one shows a blocking HUD instead.
        ok.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                progress(checkVersonBean, flag);
                PreferencesManager.getInstance().putLong("currtime", System.currentTimeMillis());
                if (flag != 2) {
                    showCenterToastCenter("已为您开启后台下载，请查看通知栏进度。");

                }
            }
        });

    }

    /**
     * Picks the progress display before the download starts: flag 2 shows a non-cancellable HUD
     * with a BarView and a maximum of 100, any other flag shows the notification. hud keeps its
     * previous value when flag is not 2.
     */
    private void progress(VersionResultBean checkVersonBean, int flag) {
        if (flag == 2) {
            //弹窗下载
            BarView barView = new BarView(getActivity());
            hud = KProgressHUD.create(activity)
                    .setCustomView(barView)
                    .setLabel("正在下载")
                    .setCancellable(false)
                    .setMaxProgress(100)
                    .show();
        } else {
            //通知栏下载
            notificationHelper.showNotification();
        }
        xiazaiAPK(checkVersonBean, hud, flag);
    }

    /*
    打开APK程序代码

    @param file
     */
    private void openFile(File file) {
        // From API 24 the APK is shared through a FileProvider content URI with a read grant;
        // earlier versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(getActivity(), ProviderUtil.getFileProviderName(Objects.requireNonNull(getActivity())), file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    /*
        下载apk包
     */
    private void xiazaiAPK(VersionResultBean checkVersonBean, KProgressHUD hud, int flag) {
        // Downloads the APK from the URL in the version response and reports progress either to
        // the HUD or to the notification, depending on flag.
        DownloadManager.getInstance().download(checkVersonBean.getData().getDownload_url(), new DownLoadObserver() {
            @Override
            public void onNext(DownloadInfo downloadInfo1) {
                super.onNext(downloadInfo1);
                // Percent is rounded up: 1,500 of 4,000 bytes gives 37.5 and shows 38. A total of
                // zero makes the double division NaN or infinity, which the int cast turns into 0
                // or Integer.MAX_VALUE.
                double percent = (double) downloadInfo1.getProgress() / downloadInfo1.getTotal() * 100.0;
                int progress = (int) Math.ceil(percent);
                if (flag == 2) {
                    hud.setProgress(progress);
                } else {
                    // Only a change in the whole percent updates the notification, which limits
                    // updates to about one per percent.
                    if (progress != oldProgress) {
                        notificationHelper.updateProgress(progress);
                    }
                    oldProgress = progress;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed download removes the notification and clears "is_check_version".
                super.onError(e);
                if (notificationHelper != null) {
                    notificationHelper.cancel();
                }
                PreferencesManager.getInstance().putBoolean("is_check_version", false);
            }

            @SuppressLint("HandlerLeak")
            @Override
            public void onComplete() {
                // With a finished download, waits one second, then dismisses the HUD for a forced
                // update, cancels the notification, clears "is_check_version" and opens the
                // installer on the downloaded file.
                if (downloadInfo != null) {
                    downloadFile = downloadInfo.getFile();
                    new Handler() {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            super.handleMessage(msg);
                            if (flag == 2) {
                                hud.dismiss();
                            }
                            if (notificationHelper != null) {
                                notificationHelper.cancel();
                            }
                            PreferencesManager.getInstance().putBoolean("is_check_version", false);
                            openFile(downloadInfo.getFile());
                        }
                    }.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, as happens when the request is interrupted, leaves
        // allGranted true.
        if (requestCode == REQUEST_MEDIA_PERMISSIONS) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                accessMediaFiles();
            } else {
                Toast.makeText(getActivity(), "权限被拒绝，无法使用相册", Toast.LENGTH_SHORT).show();
            }
        }

        /*修改头像*/
        if (requestCode == 320) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                PermissionPopUtil.showCameraPermissionDialog(getActivity());
            }
        } else if (requestCode == 321) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else {
                PermissionPopUtil.showStoragePermissionDialog(getActivity());
            }
        }
        // The base class still gets every result after this class's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set by initHeadIconFile to headIcon.jpg inside HEAD_ICON_DIC; openCamera hands it to the
     * camera as output and onActivityResult crops it.
     */
    private File headIconFile = null;
    //拍照文件的名字
    private String headFileNameStr = "headIcon.jpg";
    //裁剪后的图片文件的名字
    private String clipFileNameStr = "clipIcon.jpg";
    /**
     * clipIcon.jpg in the same directory, built by initHeadIconFile next to headIconFile.
     */
    private File headClipFile = null;

    //头像图片的文件目录
    public static String HEAD_ICON_DIC = "";
    /**
     * Bound to the looper of the thread that constructs the fragment; it receives the delayed LXKF
     * and XGTX messages sent from onClick and shows the matching popup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LXKF://在线客服
                    customerService();
                    break;
                case XGTX://修改头像
                    uploadHeadImage();
                    break;
            }
        }
    };

    //打开相机
    public void openCamera() {
        // Does nothing unless external storage is mounted; headIconFile must already have been set
        // by initHeadIconFile, which runs in onResume.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 获取拍照后图片的Uri  imageUri 也是原图的Uri(全局变量)
            // 判断手机当前版本号
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // 从文件中创建uri
                imageUri = Uri.fromFile(headIconFile);
            } else {
                // 7.0 调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider
                imageUri = FileProvider.getUriForFile(getContext(), ProviderUtil.getFileProviderName(Objects.requireNonNull(getContext())), headIconFile);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 设置拍照后图片写入uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The result returns with TAKE_PHOTO_REQUEST_CODE, and onActivityResult then crops
            // headIconFile.
            startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * 打开相册
     */
    public void choosePhoto() {
        // Like openCamera, nothing happens unless external storage is mounted; the picked image
        // returns with CHOOSE_PHOTO_REQUEST_CODE and is then sent to cropping.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            // 调用系统相册
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_TYPE);
            startActivityForResult(intent, CHOOSE_PHOTO_REQUEST_CODE);
        }
    }


    /**
     * First uses headIconFile as the directory object to create HEAD_ICON_DIC, then reassigns it
     * to the photo file inside that directory. Because HEAD_ICON_DIC gains a new timestamp in each
     * initView, each new view uses a fresh directory.
     */
    private void initHeadIconFile() {
        // 1.创建拍照存图片的文件夹
        headIconFile = new File(HEAD_ICON_DIC);
        // 如果目录不存在则创建目录
        if (!headIconFile.exists()) {
            headIconFile.mkdirs();
        }
        //拍照存图片名：name
        headIconFile = new File(HEAD_ICON_DIC, headFileNameStr);
        //  创建裁剪图片的文件
        headClipFile = new File(HEAD_ICON_DIC, clipFileNameStr);
    }

}
