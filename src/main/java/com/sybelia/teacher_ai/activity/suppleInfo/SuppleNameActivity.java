/*
 * Lets a newly registered user enter a real name and save it to the server. A text watcher strips
 * every character outside the CJK ideograph range U+4E00 to U+9FA5, and another check keeps the
 * button enabled only while text is present. On click, names of 2 to 5 characters are POSTed with
 * the user id from preferences. On an "ok" reply the user goes either to school selection or to
 * the home route, based on the "type" extra.
 */
package com.sybelia.teacher_ai.activity.suppleInfo;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.ResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.KeyboardUtil;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.teacher_ai.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @方法说明 :新注册用户，在未完善真实姓名的情况下，进行完善
 */
public class SuppleNameActivity extends BaseActivity implements View.OnClickListener {

    EditText et_name;
    Button bt_supple;
    private String user_id;

    /**
     * Trimmed text at the moment of the click; it is also the value sent as real_name.
     */
    String newName;
    /**
     * Set from the "type" extra, which SuppleInfoActivity passes as "noClass" or "ok".
     */
    private String type = "";

    @Override
    public void initView() {
        base_version_flag = false;
        et_name = findViewById(R.id.et_name);
        bt_supple = findViewById(R.id.bt_supple);
        setTitle("完善姓名信息");
        // Falls back to "0" when no user id is stored in preferences.
        user_id = PreferencesManager.getInstance().getString("user_id", "0");
        bt_supple.setOnClickListener(this);
        initTextChanged();
        // Read after the listeners are attached; it is used only inside the network callback, so
        // the order does not matter for the first keystroke.
        type = getIntent().getStringExtra("type");

    }

    /**
     * 监听器
     */
    private void initTextChanged() {
        et_name.addTextChangedListener(new TextWatcher() {
            String str;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field, not just the changed range, so text that is pasted in is
                // filtered all at once.
                str = et_name.getText().toString();
                String filterStr = stringFilter1(str);
                // setText runs only when the filter removed something, which stops the loop.
                // Example: "ab张三" becomes "张三"; setText fires this method again, the filter
                // returns "张三" unchanged, and no further setText happens.
                if (!str.equals(filterStr)) {
                    et_name.setText(filterStr);
                    //光标移动到最后面
                    et_name.setSelection(filterStr.length());
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including the one caused by the filtering setText, so the
                // button state always matches the filtered text.
                if (!TextUtils.isEmpty(et_name.getText().toString())) {
                    bt_supple.setBackgroundResource(R.drawable.ai_me_btn_yes);
                    bt_supple.setClickable(true);
                    bt_supple.setEnabled(true);
                } else {
                    bt_supple.setBackgroundResource(R.drawable.ai_me_btn_no);
                    bt_supple.setClickable(false);
                    bt_supple.setEnabled(false);
                }
            }
        });
    }


    //仅保存输入的汉字
    public static String stringFilter1(String str) throws PatternSyntaxException {
        // The negated class matches any single character outside the range, including spaces,
        // digits and Latin letters; replaceAll removes them all.
        String regEx = "[^\u4e00-\u9fa5]"; // 范围内的字不过滤
        Pattern p = Pattern.compile(regEx); // 正则表达式
        Matcher m = p.matcher(str);
        // 直接替换符合正则表达式的字符串
        return m.replaceAll("").trim();

    }


    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_supple) {
            newName = et_name.getText().toString().trim();
            // Length is counted in Java chars; each character in the kept range is one char. For
            // example, "张" (1) gets the length message and "张三丰" (3) is sent.
            if (newName.length() >= 2 && newName.length() <= 5) {
                //修改姓名
                updateName(user_id, newName);
            } else {
                // The empty message is still kept even though the watcher disables the button
                // while the field is empty.
                if (newName.isEmpty()) {
                    showCenterToastCenter("姓名不能为空");
                } else {
                    showCenterToastCenter("姓名长度为2-5个字");
                }
            }
        }
    }

    private void updateName(String user_id, String real_name) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("real_name", real_name);
        // The body has two fields, user_id and real_name; the reply is parsed as ResultBean in
        // onSuccess.
        OkHttpManager.getInstance().postRequest(this, Base_url + "/user/edit_user/", new LoadCallBack<String>(this) {
            @Override
            protected void onSuccess(Call call, Response response, String result) {


                //修改成功后，没有班级跳学校选择页面，否则跳首页
                Gson gson = new Gson();
                ResultBean resultBean = gson.fromJson(result, ResultBean.class);
                // Any reply other than "ok" does nothing here, and onError only shows a toast, so a
                // failed update leaves the user on this screen.
                if (resultBean.getResponse().equals("ok")) {
                    //如果type==noClass,说明注册时没有选择班级，跳学校选择页面
                    if (type.equals("noClass")) {
                        // This screen is not finished, so it stays on the back stack under the
                        // school screen.
                        Intent intent = new Intent(SuppleNameActivity.this, SuppleSchoolActivity.class);
                        startActivity(intent);
                    } else {
                    //已有班级信息，直接去首页
                        PreferencesManager.getInstance().putString("login_state", "1");
                        // The login state is stored before navigating to "/henan/main" through
                        // ARouter.
                        ARouter.getInstance().build("/henan/main").navigation();
                    }
                }
            }


            @Override
            protected void onError(Call call, int error_type, Exception e) {
                // Any error type shows the same network message.
                showCenterToastCenter("网络不可用，请检查网络");
            }
        }, map);
    }

    //隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked; the event is always passed on below, so views
        // still receive the tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            //判断点击位置是否需要隐藏键盘
            if (KeyboardUtil.isShouldHideKeyboard(v,ev)){
                // The token of the focused view is passed so the keyboard opened for that field is
                // closed.
                KeyboardUtil.hideKeyboard(this,v.getWindowToken());

            }

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_supplename;
    }
}
