/*
 * Looks up a student by phone number and passes the matches on to SeleStudentActivity. The confirm
 * button's look and enabled state follow whether the phone field holds any text. A tap on the
 * button runs getData, which POSTs user_type "1" and the phone to the user list endpoint. On an
 * "ok" reply with at least one match, it forwards the list and the classId received from the
 * launching Intent.
 */
package com.sybelia.model_common.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.sybelia.model_common.R;
import com.sybelia.model_common.bean.RoleBean;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * <p>Description:添加学生</p>
 **/
public class AddStudentActivityNew extends BaseActivity {
    private RelativeLayout iv_top_back;
    private EditText et_phone;
    private Button bt_supple;
    /**
     * Holds the phone number of the latest search and is overwritten on each request.
     */
    String phone="";
    /**
     * Taken from the launching Intent's "classId" extra and passed on unchanged. It is not checked
     * here, so a missing extra is forwarded as null.
     */
    private String classId = "";

    @Override
    public int setLayoutId() {
        return R.layout.activity_add_student_new;
    }

    @Override
    public void initView() {
        //沉浸状态栏
        Util.setBarColor(this, R.color.white);
        et_phone = (EditText) findViewById(R.id.et_phone);

        iv_top_back = (RelativeLayout) findViewById(R.id.iv_top_back);
        iv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_supple = findViewById(R.id.bt_supple);
        classId = getIntent().getStringExtra("classId");

    }

    @Override
    public void initData() {
        // A tap only starts a request when Util.isFastDoubleClick returns false, so a quick second
        // tap is ignored.
        bt_supple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()){
                    getData();
                }
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                    bt_supple.setBackgroundResource(R.drawable.ai_me_btn_yes);
                    bt_supple.setText("确定");
                    bt_supple.setTextSize(15);
                    bt_supple.setTextColor(Color.WHITE);
                    bt_supple.setClickable(true);
                    bt_supple.setEnabled(true);
                } else {
                    bt_supple.setBackgroundResource(R.drawable.ai_no_btn_add_stu);
                    bt_supple.setText("确定");
                    bt_supple.setTextSize(15);
                    bt_supple.setTextColor(Color.WHITE);
                    bt_supple.setClickable(false);
                    bt_supple.setEnabled(false);
                }
            }
        });
    }

    /**
     * Reads the phone field at call time, so the query uses whatever text is there when the button
     * is tapped.
     */
    private void getData() {
        phone=et_phone.getText().toString();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_type", "1");
        paramsMap.put("phone", phone);

        OkHttpManager.getInstance().postRequest(this, Base_url + "/user/list/",
                new LoadCallBack<String>(this) {
                    @Override
                    protected void onSuccess(Call call, Response response, String loadData) {
                        RoleBean bean = new Gson().fromJson(loadData, RoleBean.class);
                        // The list is only read after an "ok" response. Any other response value
                        // ends the callback with no message.
                        if (bean.getResponse().equals("ok")){
                            if (bean.getData().size()==0){
                                showCenterToastCenter("暂未找到该学生");
                                return;
                            }
                            Intent intent = new Intent(AddStudentActivityNew.this, SeleStudentActivity.class);
                            // The list from RoleBean is cast to Serializable so it can travel as
                            // an Intent extra. SeleStudentActivity reads it back under the key
                            // "userlist".
                            intent.putExtra("userlist", (Serializable) bean.getData());
                            intent.putExtra("classId", classId);
                            startActivity(intent);
                        }
                    }

                    @Override
                    protected void onError(Call call, int errorType, Exception e) {
                        showCenterToastCenter("网络不可用，请检查网络");
                    }
                }, paramsMap);
    }

}
