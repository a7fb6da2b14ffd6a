/*
 * Shows one class's detail screen. The class and school names come straight from the launching
 * intent, while the student count is fetched from the server's class list every time the screen
 * resumes. initView reads the extras, including classId, before initData wires the add button,
 * which forwards classId to AddStudentActivityNew. Because onResume reloads the count, returning
 * from that page shows the new number.
 */
package com.sybelia.model_common.activity.me;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sybelia.model_common.R;
import com.sybelia.model_common.bean.ClassManageListResultBean;
import com.sybelia.model_lib.ConstantUrl;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:班级详情（班级、学校、学生人数），可添加学生
 */
public class ClassDetailActivity extends BaseActivity {
    private TextView tv_class_name;
    private TextView tv_school_name;
    private TextView tv_stu_num;
    private Button bt_add_student;
    /**
     * Read from the "classId" extra in initView, forwarded to the add-student page, and compared
     * as text with each returned unit_class_id.
     */
    private String classId = "";

    @Override
    public int setLayoutId() {
        return R.layout.activity_class_detail;
    }

    @Override
    public void initView() {
        //沉浸状态栏
        Util.setBarColor(this, R.color.white);
        setTitle("班级详情");
        tv_class_name = findViewById(R.id.tv_class_name);
        tv_school_name = findViewById(R.id.tv_school_name);
        tv_stu_num = findViewById(R.id.tv_stu_num);
        bt_add_student = findViewById(R.id.bt_add_student);
        classId = getIntent().getStringExtra("classId");
        tv_class_name.setText(getIntent().getStringExtra("className"));
        tv_school_name.setText(getIntent().getStringExtra("schoolname"));
    }

    @Override
    public void initData() {
        bt_add_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassDetailActivity.this, AddStudentActivityNew.class);
                intent.putExtra("classId", classId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //添加学生回来后刷新人数
        getStuNum();
    }

    /**
     * 从班级列表里取本班学生人数
     */
    private void getStuNum() {
        // The request carries only the stored phone, falling back to "0". The reply is the whole
        // school-grouped class list, so this class's count has to be picked out of it below.
        Map<String, String> params = new HashMap<>();
        params.put("phone", PreferencesManager.getInstance().getString("phone", "0"));
        OkHttpManager.getInstance().postRequest(this, Base_url + ConstantUrl.class_list,
                new LoadCallBack<String>(this, false) {
                    @Override
                    protected void onSuccess(Call call, Response response, String result) {
                        ClassManageListResultBean bean = new Gson().fromJson(result, ClassManageListResultBean.class);
                        // Any response other than "ok" leaves the count text as it was.
                        if (!bean.getResponse().equals("ok")) {
                            return;
                        }
                        for (ClassManageListResultBean.SchoolBean school : bean.getData().getSchool_list()) {
                            for (ClassManageListResultBean.ClassBean unit : school.getUnits()) {
                                // unit_class_id is an int, so it is turned into text to compare
                                // with the string classId; for example, unit 12 matches classId
                                // "12". Every match sets the text, so with duplicates the last one
                                // wins, and no match leaves the field unchanged.
                                if (String.valueOf(unit.getUnit_class_id()).equals(classId)) {
                                    tv_stu_num.setText("学生人数：" + unit.getStu_num() + "人");
                                }
                            }
                        }
                    }

                    @Override
                    protected void onError(Call call, int errorType, Exception e) {
                        // A failure only shows a toast; the count keeps its last value.
                        showCenterToastCenter("网络不可用，请检查网络");
                    }
                }, params);
    }
}
