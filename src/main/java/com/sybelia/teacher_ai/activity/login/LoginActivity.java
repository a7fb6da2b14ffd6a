/*
 * Runs a login screen that signs in with a phone number and an SMS code. Before an SMS is sent,
 * the number is checked with the server. A dialog then shows a downloaded image, and the answer
 * typed for it goes with the send request. A successful send starts a countdown on the send
 * button, driven by a Chronometer. Login posts only when the agreement is accepted and no lockout
 * is active; failures are counted toward a lockout stored in PreferencesManager, and a success
 * stores ids and a token, records the login, then loads the profile whose platform id and
 * completeness pick the next screen.
 */
package com.sybelia.teacher_ai.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sybelia.model_lib.base.AppManager;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.ResultBean;
import com.sybelia.model_lib.bean.UserResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.KeyboardUtil;
import com.sybelia.model_lib.tools.LogUtils;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.Util;
import com.sybelia.model_lib.tools.imagepicker.util.Utils;
import com.sybelia.teacher_ai.R;
import com.sybelia.teacher_ai.activity.password.FindPasswordActivity;
import com.sybelia.teacher_ai.activity.password.ImgYanzhengmaBean;
import com.sybelia.teacher_ai.activity.suppleInfo.SuppleInfoActivity;
import com.sybelia.teacher_ai.bean.common.LoginBean;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseActivity{

    private EditText phone, pasw;
    private Button login;
    private RelativeLayout ai_xieyi_rl;
    private TextView version_tv,btnGetCode;
    private ImageView iv_clear_phone,iv_clear_pasw;
    private Chronometer chronometer;
    /**
     * Seconds left on the send button. doCountdown sets it to 60 and each Chronometer tick counts
     * it down until 0 resets the button.
     */
    private int countdownNum = 0;
    /**
     * accountTxt and codeTxt hold the trimmed inputs of the latest login attempt; phoneBase64 is
     * the encoded number posted with it and later saved.
     */
    private String accountTxt, codeTxt, phoneBase64, passwordBase64,tbkt_token, platform;
    private ImageView imageview_yanzhengma, close_image,ai_xieyi_radio;
    private EditText ed_yanzhengma;
    private Button yanzhengma_button_ok;
    private TextView change_yanzhengma_button;
    /**
     * URL of the image now shown in the dialog. It is set on the UI thread together with the
     * bitmap, so the URL sent with the SMS request matches the image the user read.
     */
    private String yanzhengma_img;
    /**
     * Kept so that a second showYanzhengmaDialog call while this dialog is showing does not stack
     * another one.
     */
    private AlertDialog dialog;
    private CheckBox checkbox;
    private TextView ai_xieyi;
    /**
     * Whether the agreement row is ticked. login_logic will not post without it and opens the
     * privacy dialog instead; initView resets it to false and the privacy dialog's accept button
     * sets it to true.
     */
    private boolean agreementChecked;
    /**
     * Taken from the first data entry of a successful login and saved as strings by
     * SaveData2Local.
     */
    private int account_id, user_id;
    /**
     * Failures in the current 10-minute window. It lives only as long as this activity instance,
     * while the window start, the lock flag and the lock time are kept in preferences.
     */
    private int loginFailureNum = 0;
    /**
     * Time of the last back press that showed the exit hint. Because it starts at 1, the first
     * press always differs by more than 2000 ms and only shows the hint.
     */
    private long firstTime = 1;

    @Override
    public int setLayoutId() {
        return R.layout.activity_login_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate is called only on API 21 and above; Utils.translucent runs after it on
        // every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onCreate(savedInstanceState);
        }
        Utils.translucent(this);
    }

    @Override
    public void initView() {
        base_version_flag = false;
        agreementChecked = false;
        phone = (EditText) findViewById(R.id.login_account);
        ai_xieyi = findViewById(R.id.ai_xieyi);
        ai_xieyi_radio = findViewById(R.id.ai_xieyi_radio);
        pasw = (EditText) findViewById(R.id.login_pasw);

        ai_xieyi_rl = findViewById(R.id.ai_xieyi_rl);
        // Tapping the row flips agreementChecked and swaps the tick image. The image is picked
        // from the old value, so ai_quan marks the unticked state and ai_quaun2 the ticked one,
        // the same image the privacy dialog's accept button sets.
        ai_xieyi_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreementChecked){
                    ai_xieyi_radio.setImageResource(R.drawable.ai_quan);
                } else {
                    ai_xieyi_radio.setImageResource(R.drawable.ai_quaun2);
                }
                agreementChecked = !agreementChecked;
            }
        });

        version_tv = findViewById(R.id.version_tv);
        version_tv.setText("当前版本号："+Util.getAppVersion(this));
        checkbox = findViewById(R.id.checkbox);
        btnGetCode = findViewById(R.id.btn_get_code);
        chronometer = findViewById(R.id.chronometer);
        // The send button starts enabled and in the theme colour; doCountdown disables it and
        // resetSendBtn restores this same state.
        btnGetCode.setClickable(true);
        btnGetCode.setEnabled(true);
        btnGetCode.setTextColor(getResources().getColor(R.color.themeColor));
        login = (Button) findViewById(R.id. login_btn);
        iv_clear_pasw = (ImageView) findViewById(R.id. iv_clear_pasw);
        iv_clear_phone = (ImageView) findViewById(R.id. iv_clear_phone);
        // The Chronometer serves only as a one-second tick source and its own text is not read.
        // Each tick advances countDownTime and then hides the phone clear icon.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                countDownTime();
                iv_clear_phone.setVisibility(View.GONE);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_logic();
            }
        });
        // 输入框变化监听
        initTextChanged();

        // Resets the session keys to "0" each time the views are built, before the saved number is
        // read back. phoneBase64 is not among those keys, so the last logged-in number survives
        // for the prefill below.
        clearLocalData();

        String phoneBase64 = PreferencesManager.getInstance().getString("phoneBase64", "");
        String passwordBase64 = PreferencesManager.getInstance().getString("passwordBase64", "");

        // An empty stored value means there was no earlier successful login. Otherwise the decoded
        // number goes into the field, and since initTextChanged has already run, this setText
        // fires the watcher, which shows the clear icon and updates the login button.
        if (!phoneBase64.equals("")) {

            String phone2Show = new String(Base64.decode(phoneBase64,
                    Base64.DEFAULT));
            phone.setText(phone2Show);

        }

        // The spans colour indexes 3 to 8 and 10 to 15 (the end is exclusive). In
        // 我同意《用户协议》、《隐私政策》, index 3 is the first 《 and 8 its 》, 9 is 、, and 10 to 15 cover 《隐私政策》.
        SpannableString spannableString = new SpannableString("我同意《用户协议》、《隐私政策》");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#535eff")), 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#535eff")), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ai_xieyi.setText(spannableString);
        ai_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        // Picks the page by testing the view's whole text, not the tapped part. 《用户协议》 is tested
        // first, so it wins when both titles are present; the timestamp query makes each URL
        // distinct.
        ai_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                String s = textView.getText().toString();
                if (s.contains("《用户协议》")){
                    Util.goWeb(LoginActivity.this, wap + "/security_info/user_agreement/?v=" + System.currentTimeMillis());
                } else if (s.contains("《隐私政策》")){
                    Util.goWeb(LoginActivity.this, wap + "/security_info/privacy/?v=" + System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 倒计时结束按钮重置
     * */
    private void resetSendBtn() {
        // Restores the idle state that initView sets, and stops the Chronometer so no more ticks
        // arrive until doCountdown starts it again.
        btnGetCode.setText("获取验证码");
        iv_clear_phone.setVisibility(View.VISIBLE);
        btnGetCode.setTextColor(getResources().getColor(R.color.themeColor));
        btnGetCode.setEnabled(true);
        phone.setClickable(true);
        chronometer.stop();
    }

    /**
     * 倒计时每秒更新
     * */
    private void countDownTime(){
        // Reaching 0 ends the countdown. Starting from 60, the button reads 60s, 59s and so on
        // down to 1s, and the next tick finds 0 and resets it, because the value is shown before
        // it is decremented.
        if(countdownNum <= 0){
            resetSendBtn();
            iv_clear_phone.setVisibility(View.VISIBLE);
            return;
        }
        btnGetCode.setText(countdownNum + "s");
        phone.setClickable(false);
        btnGetCode.setTextColor(getResources().getColor(R.color.themeColor));
        countdownNum--;
    }

    private void initTextChanged(){
        // Each watcher shows its field's clear icon only while the field has text. After every
        // edit it reruns bt_isselecter, so the login button follows both fields together.
        pasw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    iv_clear_pasw.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_pasw.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                bt_isselecter(login,phone,pasw);
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    iv_clear_phone.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_phone.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                bt_isselecter(login,phone,pasw);
            }
        });

        // Clearing through setText("") also fires the watcher, which hides the icon again and
        // disables the login button.
        iv_clear_pasw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pasw.setText("");
            }
        });
        iv_clear_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone.setText("");
            }
        });
    }
    /**
     * Reads both fields, validates them and, when allowed, posts the code login; a success then
     * runs SaveData2Local, addLogin and getLoginData in that order. The phone is stored as
     * teacher_phone before any check, so even a rejected attempt overwrites it.
     */
    public void login_logic() {
        // 收起键盘
        Util.hideKeyBoard((LinearLayout) findViewById(R.id.activity_login), this);
        accountTxt = phone.getText().toString().trim();
        codeTxt = pasw.getText().toString().trim();

        PreferencesManager.getInstance().putString("teacher_phone",accountTxt);

        // 检查登录信息有效性

        String result = "请检查";

        // Checks run in order: a phone under 11 characters, then a code under 6, then the
        // agreement, and only the first failing check is reported. Longer phones pass here, while
        // getPhoneRule needs exactly 11.
        if (accountTxt.length() < 11) {
            result = "手机号输入不正确";
            showCenterToastCenter(result);

        } else {

            if (codeTxt.length() < 6) {
                result = "验证码不正确";
                showCenterToastCenter(result);
            } else {

                if (agreementChecked) {//勾选勾了才能登录

                    //如果登录错误已达3次，计时结束后
                    //解除错误计数
                    boolean loginLocked = PreferencesManager.getInstance().getString("login", "0").equals("1");
                    // A lockout lasts 120000 ms from FailureTime. For example, a lock set 74.4 s
                    // ago leaves 45600 ms, which is 45 s plus a 600 ms remainder above 500, so the
                    // toast says 46; a remainder of exactly 500 rounds down.
                    if (loginLocked) {
                        Long failureTime = PreferencesManager.getInstance().getLong("FailureTime", 1000L);
                        Long thisTime = System.currentTimeMillis();
                        if (thisTime - failureTime < 120000L) {
                            Long msecGap = (120000L - (thisTime - failureTime));
                            int secGap = (int) (msecGap / 1000);
                            if (msecGap % 1000 > 500) {
                                secGap++;
                            }
                            showCenterToastCenter(secGap + "秒后请重试！");
                            return;
                        } else {
                            // Once the 2 minutes have passed, the counter and lock flag are
                            // cleared and setNewFirstFailureTime is raised. The next failure then
                            // opens a new window at its own time instead of using the old stored
                            // start.
                            loginFailureNum = 0;
                            PreferencesManager.getInstance().putString("login", "0");
                            PreferencesManager.getInstance().putBoolean("setNewFirstFailureTime", true);
                        }

                    }

                    // Only the phone is Base64-encoded; the code goes as typed. code_type 4
                    // matches the type used when getMessageCode requested the SMS.
                    phoneBase64 = android.util.Base64.encodeToString(accountTxt.getBytes(), android.util.Base64.DEFAULT);

                    Map<String, String> params = new HashMap<>();
                    params.put("user_type", PreferencesManager.getInstance().getString("user_type", "3"));
                    params.put("phone", phoneBase64);
                    params.put("code", codeTxt);
                    params.put("app_version", Util.getAppVersion(this));
                    params.put("code_type", "4");
                    OkHttpManager.getInstance().postRequest(this, Base_url + "/account/code/login/", new LoadCallBack<String>(this, false) {
                        @Override
                        protected void onSuccess(Call call, Response response, String s) {
                            LoginBean loginBean = new Gson().fromJson(s, LoginBean.class);
                            LogUtils.showLog("用户信息----" + loginBean.toString());
                            // On ok, only the first data entry is used. Any other response shows
                            // the server message and is counted as a failure.
                            if (loginBean.getResponse().equals("ok")) {
                                account_id = loginBean.getData().get(0).getAccount_id();
                                user_id = loginBean.getData().get(0).getUser_id();
                                tbkt_token = loginBean.getData().get(0).getTbkt_token();
                                SaveData2Local(phoneBase64, passwordBase64, account_id + "", user_id + "", tbkt_token);
                                addLogin();
                                getLoginData();
                            } else {
                                showCenterToastCenter(new Gson().fromJson(s, ResultBean.class).getMessage());
                                Long thisTime = System.currentTimeMillis();
                                Long firstFailureTime;
                                // The window start is now when a new window is flagged; otherwise
                                // it is the stored firstFailureTime, which defaults to now when
                                // absent, giving a difference of 0 so the failure counts.
                                boolean setNewFirstFailureTime = PreferencesManager.getInstance().getBoolean("setNewFirstFailureTime", false);
                                if (setNewFirstFailureTime) {
                                    firstFailureTime = System.currentTimeMillis();
                                } else {
                                    firstFailureTime = PreferencesManager.getInstance().getLong("firstFailureTime", System.currentTimeMillis());
                                }
                                // Failures within 600000 ms (10 minutes) of the window start are
                                // counted. The first records the start and clears the flag; the
                                // third records FailureTime and sets login to "1", which stops any
                                // attempt in the next 2 minutes before it posts.
                                if (thisTime - firstFailureTime < 600000) {
                                    loginFailureNum++;
                                    if (loginFailureNum == 1) {
                                        PreferencesManager.getInstance().putLong("firstFailureTime", thisTime);
                                        PreferencesManager.getInstance().putBoolean("setNewFirstFailureTime", false);
                                    } else if (loginFailureNum == 3) {
                                        PreferencesManager.getInstance().putLong("FailureTime", thisTime);
                                        PreferencesManager.getInstance().putString("login", "1");
                                    }

                                } else {
                                    // The window has run out: this failure is the first of a new one.
                                    loginFailureNum = 1;
                                    PreferencesManager.getInstance().putLong("firstFailureTime", thisTime);
                                }
                            }
                        }

                        @Override
                        protected void onError(Call call, int errorType, Exception e) {
                            // Transport errors only show a toast and are not counted as login
                            // failures.
                            showCenterToastCenter("网络不可用，请检查网络");
                        }
                    }, params);


                } else {
                    // The privacy dialog's accept button sets agreementChecked but does not
                    // resubmit, so the user taps login again.
                    showDialog();
                }

            }
        }

    }

    /**
     * 获取用户登录信息
     */
    private void getLoginData() {
        // Logs only whether the token differs from the "0" that clearLocalData writes, not the
        // token itself.
        LogUtils.showLog("token set: " + !"0".equals(PreferencesManager.getInstance().getString("tbkt_token", "0")));
        OkHttpManager.getInstance().getRequest(this, Base_url + "/account/profile/",
                new LoadCallBack<String>(this, true) {
                    @Override
                    protected void onSuccess(Call call, Response response, String s) {

                        UserResultBean userBean = new Gson().fromJson(s, UserResultBean.class);//使用gson封装json

                        // A response other than ok does nothing here: no message and no
                        // navigation.
                        if (userBean.getResponse().equals("ok")) {
                            // Platform ids other than 410000, 130000 and 0 cache fewer config
                            // flags and go straight to /ws/main with no check of profile
                            // completeness; the three listed ids take the else branch.
                            if (!userBean.getData().getPlatform_id().equals("410000")&&!userBean.getData().getPlatform_id().equals("130000")&&!userBean.getData().getPlatform_id().equals("0")) {
                                int isShowGift = userBean.getData().getPlatform_config().getShow_gift();
                                PreferencesManager.getInstance().putInt("isShowGift", isShowGift);

                                int show_jxgt = userBean.getData().getPlatform_config().getShow_jxgt();
                                PreferencesManager.getInstance().putInt("show_jxgt", show_jxgt);

                                PreferencesManager.getInstance().putString("user_type", "" + userBean.getData().getUser_type());

                                PreferencesManager.getInstance().putString("login_state", "1");//登录标志位：1表示用户已登陆
                                ARouter.getInstance().build("/ws/main").navigation();
                                finish();
                            } else {
                                // For the three listed ids, more platform_config flags, the
                                // default sid and the platform id are also cached in preferences
                                // for later screens.
                                int isShowGift = userBean.getData().getPlatform_config().getShow_gift();
                                PreferencesManager.getInstance().putInt("isShowGift", isShowGift);

                                int show_jxgt = userBean.getData().getPlatform_config().getShow_jxgt();
                                PreferencesManager.getInstance().putInt("show_jxgt", show_jxgt);

                                int show_unit = userBean.getData().getPlatform_config().getShow_unit();
                                PreferencesManager.getInstance().putInt("show_unit", show_unit);

                                int show_unit_open = userBean.getData().getPlatform_config().getShow_unit_open();
                                PreferencesManager.getInstance().putInt("show_unit_open", show_unit_open);

                                int show_unit_wm = userBean.getData().getPlatform_config().getShow_unit_wm();
                                PreferencesManager.getInstance().putInt("show_unit_wm", show_unit_wm);

                                PreferencesManager.getInstance().putString("default_sid", "" + userBean.getData().getSid());

                                PreferencesManager.getInstance().putString("platform_ids", "" + userBean.getData().getPlatform_id());    //托管平台标识

                                PreferencesManager.getInstance().putString("user_type", "" + userBean.getData().getUser_type());
                                // An empty real name or an empty unit list opens
                                // SuppleInfoActivity with the profile as an extra. This activity
                                // stays open and login_state is not set to "1" on this path.
                                if (userBean.getData().getReal_name().equals("") || userBean.getData().getUnits().size() == 0) {
                                    Intent intent = new Intent(LoginActivity.this, SuppleInfoActivity.class);
                                    intent.putExtra("loginBean", userBean);
                                    startActivity(intent);
                                } else {

                                    // This test repeats the one that chose the outer branch, so it
                                    // holds whenever it is reached; login_state is set to "1"
                                    // before the route to /henan/main.
                                    if (userBean.getData().getPlatform_id().equals("410000")||userBean.getData().getPlatform_id().equals("130000")||userBean.getData().getPlatform_id().equals("0")) {
                                        PreferencesManager.getInstance().putString("login_state", "1");//登录标志位：1表示用户已登陆
                                        ARouter.getInstance().build("/henan/main").navigation();
                                        finish();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void onError(Call call, int errorType, Exception e) {
                        showCenterToastCenter("网络不可用，请检查网络");
                    }
                });

    }

    /**
     * 用户登录,保存数据
     */
    private void SaveData2Local(String phoneBase64, String passwordBase64, String account_id, String user_id, String tbkt_token) {
        // Writes a successful login's values into the keys that clearLocalData resets; phoneBase64
        // also feeds the number prefill in initView.
        PreferencesManager.getInstance().putString("platform", platform);
        PreferencesManager.getInstance().putString("phoneBase64", phoneBase64);
        PreferencesManager.getInstance().putString("passwordBase64", passwordBase64);
        PreferencesManager.getInstance().putString("account_id", account_id);
        PreferencesManager.getInstance().putString("user_id", user_id);
        PreferencesManager.getInstance().putString("tbkt_token", tbkt_token);
    }

    /**
     * 清除本地缓存
     */
    private void clearLocalData() {

        // Each key is set to "0" rather than removed; getLoginData's log line compares tbkt_token
        // against this "0".
        PreferencesManager.getInstance().putString("platform", "0");

        PreferencesManager.getInstance().putString("account_id", "0");
        PreferencesManager.getInstance().putString("user_id", "0");
        PreferencesManager.getInstance().putString("tbkt_token", "0");

        PreferencesManager.getInstance().putString("login_state", "0");
        PreferencesManager.getInstance().putString("UserName", "0");
        PreferencesManager.getInstance().putString("phone", "0");

    }

    @Override
    public void initData() {

        // first_make defaults to true, so on a first run the privacy dialog opens here. Its accept
        // button stores false, and later runs call ARouter.init instead.
        if (PreferencesManager.getInstance().getBoolean ("first_make",true)){
            showDialog();
        }else {
            ARouter.init(getApplication());
        }
        // This tap only checks that the field is not empty; getPhoneRule applies the length and
        // server checks.
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(phone.getText().toString()) ){
                    getPhoneRule(LoginActivity.this);
                }else {
                    showCenterToastCenter("请输入手机号");
                }

            }
        });
    }
    public void getPhoneRule(Context context) {
        String phoneNumber = phone.getText().toString().trim();
        // The number must be exactly 11 characters before /sms/verify_phone/ is asked about it
        // with code_type 0. Only an ok reply opens the image dialog; any other reply shows the
        // server message.
        if (phoneNumber.length() != 11) {
            showCenterToastCenter("手机号输入不正确");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("phone", phoneNumber);
            params.put("code_type", "0");
            params.put("user_type", "3");
            OkHttpManager.getInstance().postRequest(this, Base_url + "/sms/verify_phone/", new LoadCallBack<String>(this, false) {
                @Override
                protected void onSuccess(Call call, Response response, String s) {
                    ResultBean bean = new Gson().fromJson(s, ResultBean.class);
                    if (bean.getResponse().equals("ok")) {
                        showYanzhengmaDialog(LoginActivity.this);
                    } else {
                        showCenterToastCenter(bean.getMessage());
                    }
                }

                @Override
                protected void onError(Call call, int errorType, Exception e) {
                    showCenterToastCenter("网络不可用，请检查网络");
                }
            },params);
        }

    }


    public void showYanzhengmaDialog(Context context) {
        // A new image is requested on every call, even when the dialog is already showing and the
        // method returns below, so a repeat call just refreshes the image.
        getTuPianCode();
        if (dialog != null) { // 避免多次相互覆盖
            if (dialog.isShowing()) {
                return;
            }
        }
        // Not cancelable, so only the close icon or a successful send in getMessageCode dismisses
        // it.
        dialog = new AlertDialog.Builder(context).setCancelable(false).create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        View view = View.inflate(context, R.layout.dialog_yanzhengma_new, null);
        // The window content is replaced with the custom layout after show(). Clearing
        // FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the edit text in that layout.
        window.setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        imageview_yanzhengma = (ImageView) view.findViewById(R.id.imageview_yanzhengma);
        close_image = (ImageView) view.findViewById(R.id.close_image);

        close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        change_yanzhengma_button = (TextView) view.findViewById(R.id.change_yanzhengma_button);
        change_yanzhengma_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTuPianCode();
            }
        });
        yanzhengma_button_ok = (Button) view.findViewById(R.id.yanzhengma_button_ok);
        yanzhengma_button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty phone is refused first, then taps that Util.isFastDoubleClick flags are
                // dropped before getMessageCode is called.
                if (phone.getText().toString().trim().equals("")) {
                    showCenterToastCenter("手机号不能为空");
                    return;
                }
                if (Util.isFastDoubleClick()) {
                    return;
                }
                getMessageCode();
            }
        });
        ed_yanzhengma = (EditText) view.findViewById(R.id.ed_yanzhengma);
        ed_yanzhengma.setFocusableInTouchMode(true);
        ed_yanzhengma.requestFocus();
    }
    /**
     *获取验证码的图片验证码
     * */
    private void getTuPianCode() {
        // The reply carries an image URL in data. The bitmap is downloaded on a new thread because
        // Android forbids network I/O on the main thread, and runOnUiThread posts the view update
        // back.
        OkHttpManager.getInstance().getRequest(LoginActivity.this, Base_url + "/sms/get_img_code/", new LoadCallBack<String>(this, false) {
            @Override
            protected void onSuccess(Call call, Response response, String s) {
                ImgYanzhengmaBean imgYanzhengmaBean = new Gson().fromJson(s, ImgYanzhengmaBean.class);
                final String img = imgYanzhengmaBean.getData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        URL url = null;
                        try {
                            url = new URL(img);
                            // decodeStream returns null for data it cannot decode, which clears
                            // the image view. I/O failures are only printed and leave the previous
                            // image and its URL in place.
                            InputStream in = url.openStream();
                            final Bitmap finalBitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    yanzhengma_img = img;
                                    imageview_yanzhengma.setImageBitmap(finalBitmap);
                                }
                            });
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            protected void onError(Call call, int errorType, Exception e) {
                showCenterToastCenter("网络不可用，请检查网络");
            }
        });
    }
    /**
     * 发送手机验证码
     * */
    private void getMessageCode() {
        String phoneNumber = phone.getText().toString().trim();
        // 收起键盘
        Util.hideKeyBoard((LinearLayout) findViewById(R.id.activity_login), LoginActivity.this);
        // Numbers under 11 characters are refused. img_url and img_code pair the typed answer with
        // the image the server issued, and code_type 4 matches the login request.
        if (phoneNumber.length() < 11) {
            showCenterToastCenter("手机号长度为11位数字");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("code_type", "4");
        params.put("place_id", "2");
        params.put("img_url", yanzhengma_img);
        params.put("img_code", ed_yanzhengma.getText().toString());
        OkHttpManager.getInstance().postRequest(LoginActivity.this, Base_url + "/sms/send_code/", new LoadCallBack<String>(this, false) {
            @Override
            protected void onSuccess(Call call, Response response, String s) {
                Log.e("jieguo000-----",s);
                ResultBean bean = new Gson().fromJson(s, ResultBean.class);
                Log.e("898989898", response.toString());
                // On ok, the countdown starts and the dialog closes. Otherwise the typed answer is
                // cleared and a new image is requested, and the server message is not shown.
                if (bean.getResponse().equals("ok")) {
                    doCountdown();
                    dialog.dismiss();
                } else {
                    ed_yanzhengma.getText().clear();
                    getTuPianCode();
                }
            }

            @Override
            protected void onError(Call call, int errorType, Exception e) {
                showCenterToastCenter("网络不可用，请检查网络");
            }
        },params);
    }

    /**
     *获取验证码倒计时
     * */
    private void doCountdown() {
        // Disabling the button keeps a second send from starting during the 60 seconds;
        // Chronometer ticks drive countDownTime from here until it reaches 0.
        countdownNum = 60;
        btnGetCode.setEnabled(false);
        btnGetCode.setFocusable(false);
        chronometer.start();
    }
    /**
     * 用户协议
     * */
    public void setUserPolicy(SpannableStringBuilder ssb, int start, int end,String type) {
        // type picks the page: policy opens the user agreement, private the privacy page and child
        // the children's privacy page. Any other value makes the tap do nothing.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                if (type.equals("policy")){
                    Util.goWeb(LoginActivity.this, wap + "/security_info/user_agreement/?v=" + System.currentTimeMillis());
                }else if (type.equals("private")){
                    Util.goWeb(LoginActivity.this, wap + "/security_info/privacy/?v=" + System.currentTimeMillis());
                }else if (type.equals("child")){
                    Util.goWeb(LoginActivity.this, wap + "/security_info/children_privacy/?v=" + System.currentTimeMillis());
                }
            }
        }, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This UnderlineSpan only sets the colour, and the ClickableSpan turns its own underline
        // off, so the range is drawn as coloured text with no underline.
        ssb.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#535eff"));
            }
        }, start,end,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Opens FindPasswordActivity without finishing this screen, so back returns here.
     */
    public void toPass() {
        startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
    }

    //定义个双击退出应用的方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press, or one more than 2000 ms after the last hint, shows the hint and consumes
        // the event. A press within 2000 ms finishes every activity AppManager holds and ends the
        // process; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long curTime = System.currentTimeMillis();
            long delTime = curTime - firstTime;
            //小于2000毫秒就触发双击事件
            if (delTime > 2000) {
                showCenterToastCenter("再按一次退出程序");
                //记录本次按下的时间
                firstTime = curTime;
                return true;
            } else {
                //销毁所缓存的Activity，结束程序
                AppManager.getAppManager().finishAllActivity();
                System.exit(0);

            }
        }
        return super.onKeyDown(keyCode, event);
    }
    //添加登陆记录
    public void addLogin(){
        // Records the login with device details. Both callbacks are empty, and getLoginData is
        // called right after without waiting, so this request's result does not affect the flow.
        Map<String,String> map = new HashMap<>();
        map.put("user_type", PreferencesManager.getInstance().getString("user_type", "3"));
        map.put("login_type","1");
        map.put("platform","1");
        map.put("version", Util.getAndroidVersion());
        map.put("name",Util.getDeviceISN());
        map.put("app_version",Util.getAppVersion(this));
        OkHttpManager.getInstance().postRequest(this, Base_url + "/account/add_login/", new LoadCallBack<String>(LoginActivity.this,false) {
            @Override
            protected void onSuccess(Call call, Response response, String s) {
            }

            @Override
            protected void onError(Call call, int errorType, Exception e) {
            }
        }, map);
    }

    // 隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined. The event is always passed on to super, so taps still
        // reach the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
                KeyboardUtil.hideKeyboard(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据输入内容切换登录按钮状态
     * */
    public void bt_isselecter(Button btn, EditText phone, EditText pasw) {
        // The button gets the active background and is enabled only when both fields are
        // non-empty. Whitespace counts as text here, while login_logic trims before checking
        // lengths.
        if (TextUtils.isEmpty(phone.getText().toString()) || TextUtils.isEmpty(pasw.getText().toString())) {
            btn.setBackground(getResources().getDrawable(R.drawable.ai_login_button));
            btn.setClickable(false);
            btn.setEnabled(false);
        } else {
            btn.setBackground(getResources().getDrawable(R.drawable.ai_login_button_2));
            btn.setClickable(true);
            btn.setEnabled(true);
        }
    }

    /**
     * 隐私协议弹窗
     */
    public void showDialog() {
        // Not cancelable and not closed by outside taps, so only cancel or accept dismisses it.
        // Each call builds a new dialog.
        final AlertDialog privacyDialog = new AlertDialog.Builder(this,R.style.MyDialog).setCancelable(false).create();
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
        Window window = privacyDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View view = View.inflate(this, R.layout.dialog_privacy_agreement, null);
        window.setContentView(view);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        ImageView ok = (ImageView) view.findViewById(R.id.ok);
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        String contentStr = "进行登录前，请阅读并同意《用户协议》、《隐私政策》和《儿童用户隐 私政策》";
        SpannableStringBuilder ssbContent2 = new SpannableStringBuilder(contentStr);
        // Span ranges in contentStr, with the end exclusive. 12 to 18 is 《用户协议》. Searching 《 from
        // 13 finds 19, and 》 from 19 finds 24, so 19 to 25 is 《隐私政策》. 26 to 37 runs from the third
        // 《 to the end, including the space in that title, so the fixed numbers must change if the
        // text does.
        int startIndex =contentStr.indexOf("《",13);//从开始位置13找《
        int endIndex = contentStr.indexOf("》",19);  //从结束位置19找对应的》
        int startIndex2 = 26;
        int endIndex2 = 37;
        setUserPolicy(ssbContent2, 12, 18, "policy");//第一部分用户协议
        setUserPolicy(ssbContent2, startIndex2, endIndex2, "child");//第二部分对应的是儿童协议
        setUserPolicy(ssbContent2, startIndex, endIndex+1, "private");//+1 使范围包含结尾的》
        // LinkMovementMethod replaces the scrolling method set above; it still scrolls and also
        // lets the ClickableSpans receive taps, while the transparent highlight hides the tap
        // highlight.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setHighlightColor(getResources().getColor(R.color.transparent));
        tv_content.setText(ssbContent2);
        // Cancel only closes the dialog. The agreement stays unticked and first_make stays true,
        // so initData opens the dialog again on the next launch.
        cancel.setOnClickListener(v -> privacyDialog.dismiss());
        // Accept ticks the agreement, stores show_dialog and first_make, and only then starts
        // CrashReport, so crash reporting begins after acceptance.
        ok.setOnClickListener(v -> {
            agreementChecked = true;
            ai_xieyi_radio.setImageResource(R.drawable.ai_quaun2);
            PreferencesManager.getInstance().putString("show_dialog", "1");
            privacyDialog.dismiss();
            PreferencesManager.getInstance().putBoolean("first_make",false);
            CrashReport.initCrashReport(getApplicationContext(), "CrashReport", false);
        });
    }
}
