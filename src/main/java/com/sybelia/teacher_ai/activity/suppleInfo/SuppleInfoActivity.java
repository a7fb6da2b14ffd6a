/*
 * Starting screen for completing a new user's profile. initData reads the login result from the
 * "loginBean" extra. The button sends the user to the name screen when the real name is empty, or
 * to the school screen when the name is set but the units list is empty. When the name is set and
 * units exist, the button does nothing.
 */
package com.sybelia.teacher_ai.activity.suppleInfo;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.UserResultBean;
import com.sybelia.teacher_ai.R;

public class SuppleInfoActivity extends BaseActivity {


    Button bt_supple_info;
    /**
     * Read in initData and used only when the button is pressed; the data must contain a real name
     * and a units list.
     */
    private UserResultBean userResultBean;

    @Override
    public void initView() {
        base_version_flag = false;
        bt_supple_info = findViewById(R.id.bt_supple_info);
        setTitle("完善信息");
        // Only attaches the click listener; the method name is not the View.OnClickListener
        // callback.
        onClick();
    }

    @Override
    public void initData() {
        userResultBean = (UserResultBean) getIntent().getSerializableExtra("loginBean");
    }

    //跳转页面
    public void onClick() {
        bt_supple_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳完善姓名页面
                if (userResultBean.getData().getReal_name().equals("")) {
                    Intent intent = new Intent(SuppleInfoActivity.this, SuppleNameActivity.class);
                    //如果班级是空的，说明注册的时候没选班级，所以需要加个判断条件让SuppleNameActivity页面知道完善完姓名以后要跳转到哪里
                    if (userResultBean.getData().getUnits().size() == 0) {
                        // SuppleNameActivity compares against the exact string "noClass" to decide
                        // where to go after saving the name.
                        intent.putExtra("type", "noClass");
                    } else {
                        // Any value other than "noClass" sends the name screen to the home route
                        // after saving.
                        intent.putExtra("type", "ok");
                    }
                    startActivity(intent);
                    //跳完善学校页面
                } else if (userResultBean.getData().getUnits().size() == 0) {
                    // A user who already has a name but no units skips the name step and goes
                    // straight to choosing a school.
                    Intent intent = new Intent(SuppleInfoActivity.this, SuppleSchoolActivity.class);
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_suppleinfo;
    }
}
