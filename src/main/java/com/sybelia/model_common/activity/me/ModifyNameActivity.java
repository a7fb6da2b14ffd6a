/*
 * Lets the user change their real name, restricted to 2–5 characters accepted by Util.isChinese.
 * initView reads user_id from preferences and the old name from the Intent, then hooks a watcher
 * that enables the confirm button only when the field has text. initData installs the input
 * filters. A click validates the length and calls updateName. On an "ok" reply, updateName saves
 * the new name and a "flags_tea" flag to preferences and closes the screen.
 */
package com.sybelia.model_common.activity.me;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sybelia.model_common.R;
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
 * Description:修改名字
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
    EditText et_setname;//名字
    Button bt_confirm;
    private String newName;
    /**
     * Read from the "name" Intent extra but not used elsewhere in this class.
     */
    private String oldName;
    /**
     * Defaults to "" when no "user_id" is stored, and that value is then sent as-is.
     */
    private String user_id;

    @Override
    public int setLayoutId() {
        return R.layout.activity_modifyname;
    }

    @Override
    public void initView() {
        //沉浸状态栏
        Util.setBarColor(this, R.color.white);
        user_id = PreferencesManager.getInstance().getString("user_id", "");
        bt_confirm = findViewById(R.id.bt_confirm1);
        et_setname = findViewById(R.id.et_setname);
        bt_confirm.setOnClickListener(this);
        setTitle("修改姓名");
        oldName = getIntent().getStringExtra("name");
        initTextChangedListener();
    }

    private void initTextChangedListener() {
        et_setname.addTextChangedListener(new TextWatcher() {
            String text;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bt_isselecter(bt_confirm, et_setname);
            }
        });
    }

    @Override
    public void initData() {
        // Filters run in array order: this filter first, then LengthFilter(5). If Util.isChinese
        // is false for even one character in the inserted range, the whole insertion is dropped,
        // not just that character. So pasting text that mixes accepted and rejected characters
        // adds nothing.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Util.isChinese(source.charAt(i))) {
                        // 返回""，表示不匹配任何字符串
                        return "";
                    }
                }
                // 返回null代表匹配所有字符串
                return null;
            }
        };
        // LengthFilter(5) caps the field at five characters, so the upper bound in onClick is only
        // reached if text arrives some other way.
        et_setname.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(5)});
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_confirm1) {
            newName = et_setname.getText().toString().trim();
            // Empty input gets its own message; any other length outside 2–5 gets the range
            // message. For example, a trimmed "张" (length 1) shows "姓名长度为2-5个字" and sends nothing.
            if (newName.length() < 2 || newName.length() > 5) {
                if ("".equals(newName)) {
                    showCenterToastCenter("姓名不能为空");
                } else {
                    showCenterToastCenter("姓名长度为2-5个字");
                }
            } else if (!Util.isFastDoubleClick()) {
                updateName(newName, user_id);
            }
        }
    }

    private void updateName(final String newName, String userId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", userId);
        paramsMap.put("real_name", newName);

        OkHttpManager.getInstance().postRequest(this, Base_url + "/user/edit_user/",
                new LoadCallBack<String>(this) {
                    @Override
                    protected void onSuccess(Call call, Response response, String loadData) throws IOException {
                        ResultBean bean = new Gson().fromJson(loadData, ResultBean.class);
                        if (bean.getResponse().equals("ok")) {
                            // Both preference writes happen before finish, so the next screen that
                            // reads them sees the new name and the "flags_tea" flag set to true.
                            PreferencesManager.getInstance().putString("UserName", newName);
                            PreferencesManager.getInstance().putBoolean("flags_tea",true);
                            finish();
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
     * Enables the confirm button only when the name field is non-empty.
     */
    public void bt_isselecter(Button bt, EditText et) {
        if (!TextUtils.isEmpty(et.getText().toString())) {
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
