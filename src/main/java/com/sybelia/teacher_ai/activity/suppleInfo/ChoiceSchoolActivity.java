/*
 * Shows the schools for one county and returns the one the user taps to the screen that opened it.
 * initData reads the county id from the launching intent and POSTs it; on an "ok" reply a new
 * SchoolAdapter is built and attached to the list. Typing in the search box clears any earlier
 * pick, stores the query in the adapter's static sousuo_string and runs the adapter's filter.
 * Tapping a row sends back the name, id and type with result code 2 and closes the screen. Two
 * String messages on EventBus hide or show the list and its result label.
 */
package com.sybelia.teacher_ai.activity.suppleInfo;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.Util;
import com.sybelia.teacher_ai.R;
import com.sybelia.teacher_ai.adapter.SchoolAdapter;
import com.sybelia.teacher_ai.bean.common.SchoolBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @方法说明 :选择学校
 */


public class ChoiceSchoolActivity extends BaseActivity {
    private EditText et_search;
    private ListView lv_school;
    private TextView ai_cancel, ai_jieguo_text;
    private ImageView iv_clear;
    //直接获取到该页面的布局
    private LinearLayout choic_school;
    private RelativeLayout edit_rl;
    private TextView tv_noschool;

    /**
     * Defaults to "" and is replaced only by a non-empty "county_id" extra, so a missing extra
     * still sends the request with an empty county id.
     */
    private String CountyId = "";
    private String school_name = "";
    private String school_type;
    /**
     * Stays null until the first successful response, which is why the text listener checks it
     * before every use.
     */
    private SchoolAdapter schoolAdapter = null;
    private String school_id;

    /**
     * Holds the data list from the latest successful response; the same list is handed to the
     * adapter.
     */
    private List<SchoolBean.DataBean> schools;

    @Override
    public void initView() {
        Util.setBarColor(this, R.color.white);
        base_version_flag = false;
        // EventBus throws if the same subscriber is registered twice, so registration happens only
        // when it has not happened yet.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        et_search = (EditText) findViewById(R.id.et_search);
        lv_school = (ListView) findViewById(R.id.lv_school);
        ai_cancel = (TextView) findViewById(R.id.ai_cancel);
        ai_jieguo_text = (TextView) findViewById(R.id.ai_jieguo_text);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        tv_noschool = (TextView) findViewById(R.id.tv_noschool);
        choic_school = (LinearLayout) findViewById(R.id.choic_school);
        edit_rl = (RelativeLayout) findViewById(R.id.edit_rl);
        //取消按钮
        ai_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //清除查询学校的文字
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which hides this icon and resets the
                // selection.
                et_search.setText("");
            }
        });

        //输入框文本监听
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //对空输入框和非空输入框进行分别处理
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches drop the current pick (adapter index -1, empty name, id "0"); they
                // differ only in whether the clear icon is shown. Any edit therefore cancels an
                // earlier selection.
                if ("".equals(s.toString())) {
                    iv_clear.setVisibility(View.INVISIBLE);
                    if (schoolAdapter != null) schoolAdapter.index(-1);
                    school_name = "";
                    school_id = "0";
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                    if (schoolAdapter != null) schoolAdapter.index(-1);
                    school_name = "";
                    school_id = "0";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is stored in a static field before filtering so the adapter can read
                // it; because it is static it outlives this screen and is reset in onDestroy.
                SchoolAdapter.sousuo_string = s.toString();
                // Filtering is skipped while the school list has not loaded yet.
                if (schoolAdapter != null) schoolAdapter.getFilter().filter(s.toString());
            }
        });
        //选择学校监听
        lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked selected and redrawn before the values are read from
                // schoolAdapter.list at the same position.
                schoolAdapter.index(position);
                schoolAdapter.notifyDataSetChanged();
                school_name = schoolAdapter.list.get(position).getSchool_name();
                school_id = String.valueOf(schoolAdapter.list.get(position).getSchool_id());
                school_type = String.valueOf(schoolAdapter.list.get(position).getSchool_type());
                Intent intent = new Intent();
                intent.putExtra("schoolName", school_name);
                intent.putExtra("schoolId", school_id);
                intent.putExtra("schooltype", school_type);
                // The caller must check for result code 2 and read the extras "schoolName",
                // "schoolId" and "schooltype".
                setResult(2, intent);
                // The keyboard is hidden before finish so it does not stay open over the returning
                // screen.
                Util.hideKeyBoard(choic_school, ChoiceSchoolActivity.this);
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String resultstring) {
        // Every String posted on EventBus reaches this method; only these two exact values change
        // anything, and all others are ignored.
        if (resultstring.equals("school_hind_listview")) {
            lv_school.setVisibility(View.GONE);
            ai_jieguo_text.setVisibility(View.GONE);
        } else if (resultstring.equals("school_open_listview")) {
            lv_school.setVisibility(View.VISIBLE);
            ai_jieguo_text.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void initData() {
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("county_id"))) {
                CountyId = getIntent().getStringExtra("county_id");
            }
        }
        // The request is sent once per initData call, after CountyId has been set from the intent.
        searchSchool();
    }

    /**
     * @方法说明 :根据位置信息搜索学校
     */
    private void searchSchool() {
        // The request body has a single field, county_id.
        Map<String, String> map = new HashMap<>();
        map.put("county_id", CountyId);
        OkHttpManager.getInstance().postRequest(this, Base_url + "/unit/area/school_list/", new LoadCallBack<String>(this, true) {
            @Override
            protected void onSuccess(Call call, Response response, String result) {
                Gson gson = new Gson();
                SchoolBean schoolBean = gson.fromJson(result, SchoolBean.class);
                // Only an "ok" reply with non-null data builds an adapter; any other reply leaves
                // the list empty and schoolAdapter unchanged.
                if (schoolBean.getResponse().equals("ok")) {
                    if (schoolBean.getData() != null) {//学校列表
                        schools = schoolBean.getData();
                        // A new adapter is made on every successful load, which also drops any
                        // earlier selection index.
                        schoolAdapter = new SchoolAdapter(ChoiceSchoolActivity.this);
                        schoolAdapter.list = schools;
                        //为ListView列表绑定数据源
                        lv_school.setAdapter(schoolAdapter);
                    }
                }
            }
        }, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static query so the next time the adapter is used it does not start with this
        // screen's leftover search text.
        SchoolAdapter.sousuo_string = "";
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_choice_school;
    }
}
