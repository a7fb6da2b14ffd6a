/*
 * Leads the user through picking an area, a school and a class, then joins that class. Area data
 * is fetched once in initData and handed to ChooseCityActivity as two parallel lists. The area
 * choice comes back as EventBus events, and ChoiceSchoolActivity answers through onActivityResult.
 * Each higher choice clears the ones below it, and resetClass disables the join button until
 * onDataReceived accepts a grade and class from BottomSheetFragment. Joining sends the school,
 * grade, class and stage ids, sets preference flags and routes to /henan/main.
 */
package com.sybelia.teacher_ai.activity.suppleInfo;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sybelia.model_lib.ConstantUrl;
import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.bean.ResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.teacher_ai.R;
import com.sybelia.teacher_ai.activity.suppleInfo.eventBean.SelectCityEeventBean;
import com.sybelia.teacher_ai.activity.suppleInfo.eventBean.SelectCountyEeventBean;
import com.sybelia.teacher_ai.activity.suppleInfo.fragment.BottomSheetDialogListener;
import com.sybelia.teacher_ai.activity.suppleInfo.fragment.BottomSheetFragment;
import com.sybelia.teacher_ai.activity.suppleInfo.fragment.DialogBean;
import com.sybelia.teacher_ai.bean.common.AreaBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @方法说明 :完善学校和班级：选地区 -> 选学校 -> 选年级班级 -> 加入班级，然后进首页
 */
public class SuppleSchoolActivity extends BaseActivity implements View.OnClickListener, BottomSheetDialogListener {
    private TextView tv_supple_city, tv_supple_school, tv_supple_class;
    private Button bt_join_class;

    /**
     * Parallel lists: listbean_right at index i holds the counties of the city at index i in
     * listbean_left.
     */
    private ArrayList<AreaBean.CityBean> listbean_left = new ArrayList<>();
    private ArrayList<ArrayList<AreaBean.CountyBean>> listbean_right = new ArrayList<>();
    private String city_name = "";
    /**
     * Empty until a county is picked; it is passed to ChoiceSchoolActivity as it is.
     */
    private String county_id = "";
    private String school_id = "";
    /**
     * Defaults to "0", which getDeptList maps to type 0, showing both stages.
     */
    private String school_type = "0";
    /**
     * onDataReceived sets this while enabling the join button, and resetClass clears it while
     * disabling the button; joinClass reads it.
     */
    private DialogBean dialogBean;

    private BottomSheetFragment bottomSheetFragment;
    /**
     * Holds the grade names for each shown stage; its list objects are handed to the fragment and
     * refilled on the next fetch.
     */
    private ArrayList<ArrayList<String>> classOptions2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> classOptions3Items = new ArrayList<>();

    @Override
    public void initView() {
        base_version_flag = false;
        setTitle("选择学校班级");
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tv_supple_city = findViewById(R.id.tv_supple_city);
        tv_supple_school = findViewById(R.id.tv_supple_school);
        tv_supple_class = findViewById(R.id.tv_supple_class);
        bt_join_class = findViewById(R.id.bt_join_class);
        tv_supple_city.setOnClickListener(this);
        tv_supple_school.setOnClickListener(this);
        tv_supple_class.setOnClickListener(this);
        bt_join_class.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getAreaList();
    }

    /**
     * 地区列表：左边地市，右边各地市的区县
     */
    private void getAreaList() {
        OkHttpManager.getInstance().postRequest(this, Base_url + ConstantUrl.area_list, new LoadCallBack<String>(this, false) {
            @Override
            protected void onSuccess(Call call, Response response, String result) {
                AreaBean areaBean = new Gson().fromJson(result, AreaBean.class);
                // On "ok" both lists are rebuilt from scratch, keeping their indexes aligned.
                if (areaBean.getResponse().equals("ok")) {
                    listbean_left.clear();
                    listbean_right.clear();
                    for (AreaBean.CityBean city : areaBean.getData()) {
                        ArrayList<AreaBean.CountyBean> counties = new ArrayList<>();
                        for (AreaBean.CountyBean county : city.getCounty_list()) {
                            // Each county is stamped with its city's name, so a county picked on
                            // its own still carries the city.
                            county.setCity_name(city.getCity_name());
                            counties.add(county);
                        }
                        listbean_left.add(city);
                        listbean_right.add(counties);
                    }
                } else {
                    showCenterToastCenter(areaBean.getMessage());
                }
            }
        }, new HashMap<String, String>());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_supple_city) {
            // A tap before the area reply arrives does nothing.
            if (listbean_left.isEmpty()) {
                return;
            }
            Intent intent = new Intent(this, ChooseCityActivity.class);
            intent.putExtra("listbean_left", listbean_left);
            intent.putExtra("listbean_right", listbean_right);
            startActivity(intent);
        } else if (id == R.id.tv_supple_school) {
            Intent intent = new Intent(this, ChoiceSchoolActivity.class);
            intent.putExtra("county_id", county_id);
            // The result is matched on result code 2 only; request code 1 is not checked.
            startActivityForResult(intent, 1);
        } else if (id == R.id.tv_supple_class) {
            // The grades and classes are fetched again on every tap, for the current school_id.
            getDeptList();
        } else if (id == R.id.bt_join_class) {
            joinClass();
        }
    }

    //选中地市：只改显示的名字
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityEvent(SelectCityEeventBean bean) {
        city_name = bean.getCity_name();
    }

    //选中区县：换了地区，学校和班级要重选
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountyEvent(SelectCountyEeventBean bean) {
        city_name = bean.getCity_name();
        county_id = bean.getCounty_id();
        // The label shows the city and county separated by a space.
        tv_supple_city.setText(city_name + " " + bean.getCounty_name());
        school_id = "";
        tv_supple_school.setText("");
        resetClass();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChoiceSchoolActivity answers a picked school with result code 2.
        if (resultCode == 2 && data != null) {
            school_id = data.getStringExtra("schoolId");
            // A missing extra leaves school_type null, which getDeptList treats as type 0.
            school_type = data.getStringExtra("schooltype");
            tv_supple_school.setText(data.getStringExtra("schoolName"));
            // A new school makes the earlier class choice invalid.
            resetClass();
        }
    }

    private void resetClass() {
        dialogBean = null;
        tv_supple_class.setText("");
        bt_join_class.setBackgroundResource(R.drawable.ai_me_btn_no);
        bt_join_class.setEnabled(false);
    }

    /**
     * 学校的学段、年级和班级数，填好选择框的数据后弹出
     */
    private void getDeptList() {
        Map<String, String> map = new HashMap<>();
        map.put("school_id", school_id);
        OkHttpManager.getInstance().postRequest(this, Base_url + ConstantUrl.deptList, new LoadCallBack<String>(this, true) {
            @Override
            protected void onSuccess(Call call, Response response, String result) {
                DeptBean deptBean = new Gson().fromJson(result, DeptBean.class);
                if (!deptBean.response.equals("ok")) {
                    showCenterToastCenter(deptBean.message);
                    return;
                }
                // 0 全部展示  1 小学   2 初中 (BottomSheetFragment): index 0 holds the first shown stage.
                int type = "1".equals(school_type) ? 1 : "2".equals(school_type) ? 2 : 0;
                classOptions2Items.clear();
                // Type 1 keeps only stage 1's grades and type 2 only stage 2's; type 0 keeps both,
                // stage 1 at index 0. For school_type "2" the list is just gradeNames(2).
                if (type != 2) {
                    classOptions2Items.add(deptBean.data.gradeNames(1));
                }
                if (type != 1) {
                    classOptions2Items.add(deptBean.data.gradeNames(2));
                }
                // One class list serves every grade, so classOptions3Items holds a single entry.
                ArrayList<ArrayList<String>> classList = new ArrayList<>();
                classList.add(deptBean.data.classes);
                classOptions3Items.clear();
                classOptions3Items.add(classList);

                // A new fragment is built for each fetch and shares the activity's option lists by
                // reference.
                bottomSheetFragment = new BottomSheetFragment();
                bottomSheetFragment.classOptions2Items = classOptions2Items;
                bottomSheetFragment.classOptions3Items = classOptions3Items;
                bottomSheetFragment.type = type;
                bottomSheetFragment.show(getSupportFragmentManager(), "BottomSheetFragment");
            }
        }, map);
    }

    //选择框确定后回传的年级、班级、学段
    @Override
    public void onDataReceived(DialogBean data) {
        // A 0 in either id means nothing was picked, and the current choice stays as it was.
        if (data.getGrade_id() == 0 || data.getClass_id() == 0) {
            showCenterToastCenter("请选择年级和班级");
            return;
        }
        dialogBean = data;
        // For grade 7 and class 3 the label reads "七年级3班".
        tv_supple_class.setText(gradeName(data.getGrade_id()) + data.getClass_id() + "班");
        bt_join_class.setBackgroundResource(R.drawable.ai_me_btn_yes);
        bt_join_class.setEnabled(true);
    }

    private String gradeName(int grade_id) {
        String[] names = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
        // grade_id counts from 1, so grade 1 maps to names[0].
        return names[grade_id - 1] + "年级";
    }

    /**
     * 加入班级，成功后让首页和班级页刷新，并进首页
     */
    private void joinClass() {
        Map<String, String> map = new HashMap<>();
        map.put("school_id", school_id);
        // The ids are sent as decimal strings.
        map.put("grade_id", dialogBean.getGrade_id() + "");
        map.put("class_id", dialogBean.getClass_id() + "");
        map.put("dept_id", dialogBean.getDeptId() + "");
        OkHttpManager.getInstance().postRequest(this, Base_url + ConstantUrl.join_class, new LoadCallBack<String>(this, true) {
            @Override
            protected void onSuccess(Call call, Response response, String result) {
                ResultBean resultBean = new Gson().fromJson(result, ResultBean.class);
                if (resultBean.getResponse().equals("ok")) {
                    // Home and class screens pick up these flags; "login_state" "1" is stored with
                    // them.
                    PreferencesManager.getInstance().putBoolean("refresh_home", true);
                    PreferencesManager.getInstance().putBoolean("class_refresh_success", true);
                    PreferencesManager.getInstance().putString("login_state", "1");
                    ARouter.getInstance().build("/henan/main").navigation();
                    // Finishing after navigating takes this screen off the back stack.
                    finish();
                } else {
                    showCenterToastCenter(resultBean.getMessage());
                }
            }
        }, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_supple_school;
    }

    /**
     * Reply of ConstantUrl.deptList: the school's stages with their grade names, and its classes ("1班"...).
     */
    static class DeptBean {
        /**
         * Gson fills these fields by their names in the reply.
         */
        String response;
        String message;
        Data data;

        static class Data {
            ArrayList<String> classes;
            List<Dept> depts;

            /**
             * Joins the grades of every dept whose dept_id matches, and returns an empty list when
             * none matches. With depts [{1, [一年级]}, {2, [七年级]}], gradeNames(2) gives [七年级].
             */
            ArrayList<String> gradeNames(int dept_id) {
                ArrayList<String> names = new ArrayList<>();
                for (Dept dept : depts) {
                    if (dept.dept_id == dept_id) {
                        names.addAll(dept.grades);
                    }
                }
                return names;
            }
        }

        static class Dept {
            /**
             * Matched against the stage numbers 1 and 2 that getDeptList passes to gradeNames.
             */
            int dept_id;
            List<String> grades;
        }
    }
}
