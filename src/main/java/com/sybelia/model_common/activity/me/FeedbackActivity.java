/*
 * Lets the user write feedback of up to 200 characters and submit it to the suggestion endpoint. A
 * TextWatcher on the content field trims anything past 200 characters and updates the
 * remaining-count label. The same watcher then sets the submit button's state through
 * bt_isselecter. A click validates the trimmed text and calls commitData, which closes the screen
 * after an "ok" reply.
 */
package com.sybelia.model_common.activity.me;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sybelia.model_common.R;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.ResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.KeyboardUtil;
import com.sybelia.model_lib.tools.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description：反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText etContent;
    private Button btnCommit;
    private TextView tvWordNum;
    /**
     * Holds the sequence passed to beforeTextChanged. afterTextChanged measures its trimmed length
     * against the 200 limit.
     */
    private CharSequence temp;
    /**
     * Cursor selection bounds captured in afterTextChanged. They locate the text to remove when
     * the limit is exceeded.
     */
    private int editStart;
    private int editEnd;

    @Override
    public int setLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        //沉浸状态栏
        Util.setBarColor(this, R.color.white);
        etContent = findViewById(R.id.et_content);
        tvWordNum = findViewById(R.id.tv_word_num);

        btnCommit = findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the trimmed length is over 200, the excess is removed from the characters
                // just before the cursor. For example, with 205 characters and the cursor at 100,
                // delete(95, 100) takes out five characters. setText then fires this watcher again
                // with the shortened text.
                editStart = etContent.getSelectionStart();
                editEnd = etContent.getSelectionEnd();
                // Trimming means leading and trailing spaces do not count toward the limit or the
                // remaining-count label.
                String string = String.valueOf(temp).trim();
                if (string.length() > 200) {
                    showCenterToastCenter("字数不能超过200字");
                    editable.delete(editStart - (string.length() - 200), editEnd);
                    int tempSelection = editStart;
                    etContent.setText(editable);
                    etContent.setSelection(tempSelection);
                } else {
                    int i = 200 - string.length();
                    tvWordNum.setText("还可以输入" + i + "字");
                }
                bt_isselecter(btnCommit,etContent);
            }
        });
    }

    /**
     * Enables the button only when the field is non-empty. Whitespace-only text still enables it;
     * onClick then rejects it after trimming.
     */
    public void bt_isselecter(Button bt,EditText et){
        if (!TextUtils.isEmpty(et.getText().toString())) {
            bt.setBackgroundResource(R.drawable.ai_btn_feed_1_new);
            bt.setClickable(true);
            bt.setEnabled(true);
        } else {
            bt.setBackgroundResource(R.drawable.ai_me_btn_no_new);
            bt.setClickable(false);
            bt.setEnabled(false);
        }
    }

    @Override
    public void initData() {
        setTitle("建议反馈");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_commit) {
            String text = etContent.getText().toString().trim();
            // Text that is empty after trimming shows a toast and is never sent.
            if ("".equals(text)) {
                showCenterToastCenter("反馈内容不能为空");
                return;
            }
            if (!Util.isFastDoubleClick()){
                commitData(text);
            }
        }
    }

    /**
     * 提交反馈
     *
     * @param text
     */
    private void commitData(String text) {
        Map<String, String> paramsMap = new HashMap<>();
        // login_type is fixed at "2" for every submission.
        paramsMap.put("login_type", "2");
        paramsMap.put("content", text);
        OkHttpManager.getInstance().postRequest(this, Base_url + "/account/add_suggestion/",
                new LoadCallBack<String>(this) {
                    @Override
                    protected void onSuccess(Call call, Response response, String loadData) {
                        ResultBean bean = new Gson().fromJson(loadData, ResultBean.class);
                        // Only an "ok" reply closes the screen and shows the server message. Other
                        // replies leave the screen open without feedback.
                        if (bean.getResponse().equals("ok")) {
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
}
