/*
 * Changes the account password. It reads account_id from preferences, watches both password fields
 * and enables the confirm button only when both have text. A click validates length and equality,
 * then sends the Base64 form of the new password. On an "ok" reply, it clears the stored
 * passwordBase64, sets login_state to "0", routes to "/app/login" through ARouter and finishes
 * every activity tracked by AppManager.
 */
package com.sybelia.model_common.activity.me;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sybelia.model_common.R;
import com.sybelia.model_lib.base.AppManager;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.ResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.KeyboardUtil;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_newword;
    private EditText sure_newword;
    private Button bt_confirm;
    private String newword;
    private String newword_base64;
    private String sure_newword_text;
    /**
     * Defaults to "0" when no "account_id" is stored.
     */
    private String account_id;

    @Override
    public int setLayoutId() {
        return R.layout.activity_modifypassword;
    }

    @Override
    public void initView() {
        //沉浸状态栏
        Util.setBarColor(this, R.color.white);
        account_id = PreferencesManager.getInstance().getString("account_id", "0");
        et_newword = findViewById(R.id.et_newword);
        sure_newword = findViewById(R.id.sure_newword);
        bt_confirm = findViewById(R.id.bt_confirm_password);
        setTitle("修改密码");
        bt_confirm.setOnClickListener(this);
        // Both fields get watchers that call the same check, so editing either one re-evaluates
        // the button.
        initTextChangedListener();
    }

    private void initTextChangedListener() {
        et_newword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bt_isselecter(bt_confirm, et_newword, sure_newword);
            }
        });
        sure_newword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bt_isselecter(bt_confirm, et_newword, sure_newword);
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_confirm_password) {
            newword = et_newword.getText().toString().trim();
            sure_newword_text = sure_newword.getText().toString().trim();
            // Encoded before validation, using getBytes() with the platform default charset. With
            // Base64.DEFAULT the result ends in a line break, and that string is what gets sent.
            newword_base64 = Base64.encodeToString(newword.getBytes(), Base64.DEFAULT);
            // The lower bound is checked on the new password and the upper bound on the
            // confirmation. Because the next branch requires them to match, a request only goes
            // out when both match and have length 6–16. For example, 20 and 10 characters fail on
            // the mismatch, and 20 and 20 fail the length check.
            if (newword.length() < 6 || sure_newword_text.length() > 16) {
                showCenterToastCenter("密码长度为6-16个字符");
            } else if (!newword.equals(sure_newword_text)) {
                showCenterToastCenter("两次输入密码不一致");
            } else if (!Util.isFastDoubleClick()) {
                updatePassword(account_id, newword_base64);
            }
        }
    }

    private void updatePassword(String account_id, String newword_base64) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("account_id", account_id);
        paramsMap.put("password", newword_base64);

        OkHttpManager.getInstance().postRequest(this, Base_url + "/account/edit_pwd/",
                new LoadCallBack<String>(this) {
                    @Override
                    protected void onSuccess(Call call, Response response, String loadData) throws IOException {
                        ResultBean bean = new Gson().fromJson(loadData, ResultBean.class);
                        if (bean.getResponse().equals("ok")) {
                            showCenterToastCenter(bean.getMessage());
                            // Clearing the stored password and setting login_state to "0" before
                            // navigation means the login screen starts from a logged-out state.
                            PreferencesManager.getInstance().putString("passwordBase64", "");
                            PreferencesManager.getInstance().putString("login_state", "0");
                            ARouter.getInstance().build("/app/login").navigation();
                            // Runs after the login route is requested, closing every activity
                            // AppManager tracks, including this one.
                            AppManager.getAppManager().finishAllActivity();
                        } else {
                            // Unlike the other screens, a non-"ok" reply here shows the server's
                            // message.
                            showCenterToastCenter(bean.getMessage());
                        }
                    }

                    @Override
                    protected void onError(Call call, int errorType, Exception e) {
                        showCenterToastCenter("网络不可用，请检查网络");
                    }
                }, paramsMap);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
                KeyboardUtil.hideKeyboard(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Requires both fields to be non-empty. Whitespace-only input enables the button, but is
     * trimmed to empty and then fails the length check in onClick.
     */
    public void bt_isselecter(Button bt, EditText et1, EditText et2) {
        if (!TextUtils.isEmpty(et1.getText().toString()) && !TextUtils.isEmpty(et2.getText().toString())) {
            bt.setBackgroundResource(R.drawable.ai_me_btn_yes);
            bt.setClickable(true);
            bt.setEnabled(true);
        } else {
            bt.setBackgroundResource(R.drawable.ai_me_btn_no_new);
            bt.setClickable(false);
            bt.setEnabled(false);
        }
    }
}
