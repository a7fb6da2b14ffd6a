/*
 * Lets the user pick one student from the candidates in the "userlist" extra and join that student
 * to the class given by "classId". initView must run before initData, which builds one row per
 * candidate and keeps the rows so select can restyle them. Confirming posts the student's user_id
 * with the class id. On an "ok" reply it sets the class_refresh_success preference and closes the
 * screen.
 */
package com.sybelia.model_common.activity.me;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sybelia.model_common.R;
import com.sybelia.model_common.bean.RoleBean;
import com.sybelia.model_lib.ConstantUrl;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.ResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:选择按手机号查到的学生，加入班级
 */
public class SeleStudentActivity extends BaseActivity {
    private LinearLayout layout_student_list;
    private Button bt_sure;
    /**
     * Candidates taken from the intent; index i here is also row i in rows and in
     * layout_student_list.
     */
    private List<RoleBean.DataBean> userlist;
    private String classId = "";
    /**
     * Index into userlist of the chosen row; -1 means none is chosen, and the confirm handler
     * checks for that before joining.
     */
    private int selected = -1;
    /**
     * Row views in userlist order, kept so select can reset the background of every other row.
     */
    private final List<View> rows = new ArrayList<>();

    @Override
    public int setLayoutId() {
        return R.layout.activity_sele_student;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initView() {
        //沉浸状态栏
        Util.setBarColor(this, R.color.white);
        setTitle("选择学生");
        layout_student_list = findViewById(R.id.layout_student_list);
        bt_sure = findViewById(R.id.bt_sure);
        userlist = (List<RoleBean.DataBean>) getIntent().getSerializableExtra("userlist");
        classId = getIntent().getStringExtra("classId");
    }

    @Override
    public void initData() {
        for (int i = 0; i < userlist.size(); i++) {
            // Copied into a final local so each click listener captures its own index.
            final int position = i;
            // Inflating with attachToRoot false keeps the item layout's params and returns the row
            // itself, so it can be stored in rows before addView.
            View row = LayoutInflater.from(this).inflate(R.layout.item_sele_student, layout_student_list, false);
            ((TextView) row.findViewById(R.id.tv_stu_name)).setText(userlist.get(i).getReal_name());
            ((TextView) row.findViewById(R.id.tv_stu_phone)).setText(userlist.get(i).getPhone());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            rows.add(row);
            layout_student_list.addView(row);
        }
        // Stays disabled until select runs; the handler's selected >= 0 check still guards the
        // join on its own.
        bt_sure.setEnabled(false);
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected >= 0 && !Util.isFastDoubleClick()) {
                    joinClass(userlist.get(selected));
                }
            }
        });
    }

    /**
     * Marks position as chosen. The tapped row gets the selected background and every other row
     * the normal one, so at most one row is highlighted. The confirm button then gets its active
     * background and is enabled. Tapping the same row again changes nothing.
     */
    private void select(int position) {
        selected = position;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setBackgroundResource(i == position ? R.drawable.ai_stu_item_selected : R.drawable.ai_stu_item_normal);
        }
        bt_sure.setBackgroundResource(R.drawable.ai_me_btn_yes);
        bt_sure.setEnabled(true);
    }

    /**
     * 把选中的学生加入班级
     */
    private void joinClass(RoleBean.DataBean student) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", student.getUser_id());
        paramsMap.put("unit_class_id", classId);
        OkHttpManager.getInstance().postRequest(this, Base_url + ConstantUrl.stu_join_class,
                new LoadCallBack<String>(this) {
                    @Override
                    protected void onSuccess(Call call, Response response, String loadData) {
                        // The server message is toasted whether the join succeeds or is refused;
                        // only an "ok" response closes the page.
                        ResultBean bean = new Gson().fromJson(loadData, ResultBean.class);
                        showCenterToastCenter(bean.getMessage());
                        if (bean.getResponse().equals("ok")) {
                            //班级列表回来时刷新
                            PreferencesManager.getInstance().putBoolean("class_refresh_success", true);
                            finish();
                        }
                    }

                    @Override
                    protected void onError(Call call, int errorType, Exception e) {
                        showCenterToastCenter("网络不可用，请检查网络");
                    }
                }, paramsMap);
    }
}
