package com.sybelia.teacher_ai.activity.password;

import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.teacher_ai.R;

/**
 * 找回密码. Only LoginActivity.toPass() names this screen, and nothing calls it.
 */
public class FindPasswordActivity extends BaseActivity {

    @Override
    public int setLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    public void initView() {
        setTitle("找回密码");
    }

    @Override
    public void initData() {

    }
}
