/*
 * Builds a teacher's home screen. It inflates the layout, wires eight shortcut images and a
 * pull-to-refresh header, and starts two server requests without waiting for either. getData loads
 * the profile, stores many of its fields in PreferencesManager, and derives subject_arr and
 * uniqueList from the unit sids; showBottomSheet later reads both to set up the homework sheet.
 * getSettingData loads home extras, which may open a modal dialog and fill list_path and list_link
 * for the banner, and OnBannerClick reads list_link by position. Both requests run again on
 * pull-to-refresh, when the fragment is shown after being hidden, and in onResume when the
 * "refresh_home" flag is set.
 */
package com.sybelia.model_hn.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_hn.activity.main.WebDetailActivity;
import com.sybelia.model_hn.bean.CommitClassBean;
import com.sybelia.model_hn.fanyi.CamearActivity_Fanyi;
import com.sybelia.model_hn.shijuan.CamearActivity_ShiJuan;
import com.sybelia.model_hn.tiqu.CamearActivity_Tiqu;
import com.sybelia.model_lib.base.BaseFragment;
import com.sybelia.model_lib.bean.HomeSettingResultBean;
import com.sybelia.model_lib.bean.UserResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.LogUtils;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.ToastUtils;
import com.sybelia.model_lib.tools.Util;
import com.sybelia.model_lib.view.GlideRoundTransform;
import com.sybelia.model_lib.view.banner.Banner;
import com.sybelia.model_lib.view.banner.listener.OnBannerListener;
import com.sybelia.model_lib.view.banner.loader.ImageLoader;
import com.sybelia.model_lib.view.portrait.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the click listener for the shortcut images registered in initView and as the banner
 * listener registered in initBannerView, so onClick and OnBannerClick receive those events.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,  OnBannerListener {
    /**
     * Set only in onAttach by casting the host context, so attaching to any other activity type
     * throws ClassCastException; it is used as the refresh header's context and as the toast
     * context.
     */
    private MainHnActivity activity;
    /**
     * Passed to every LoadCallBack constructor and set to false by the first "ok" response from
     * either request, so only requests started before that response see true.
     */
    private boolean isfirst = true;
    private TextView tea_name_tv;
    private CircleImageView userImage;
    private UserResultBean userResultBean;
    private List<UserResultBean.DataBean.UnitsBean> schoolList;
    private RefreshLayout refreshLayout;
    /**
     * Subject names in order of first appearance among the profile's units; set is the guard that
     * keeps each name in it once.
     */
    private ArrayList<String> uniqueList = new ArrayList<>();
    private Set<String> set = new HashSet<>();
    /**
     * Holds the sid of every unit from the last profile response that had units; being a HashSet,
     * repeated sids count once.
     */
    private Set<Integer> subject_arr = new HashSet<>();
    private RelativeLayout center_layout;
    /**
     * Reset to true in each onCreateView; the first AI lesson-plan or AI study-plan click after
     * that gets the delayed second event, later clicks do not.
     */
    private boolean is_first_ai;
    private ImageView ai_xiejiaoan,lianxice,ai_xiexuean,ai_xieshijuan,ai_buzhizuoye,ai_jianchazuoye,ai_tiquwenzi,ai_fanyi;
    private List<HomeSettingResultBean.ClassNumBean> classNumBeans;
    /**
     * list_path and list_link are parallel by index, one entry per banner, and both are replaced
     * with new lists on every "ok" settings response.
     */
    private ArrayList<String> list_path;
    private ArrayList<String> list_link;

    /**
     * The cast happens here, before onCreateView, so activity is available when initView builds
     * the refresh header.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity=(MainHnActivity) context;
    }

    /**
     * Inflation must come before initView, because initView finds every child through view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is not declared in this class, so it is an inherited field; initView and
        // initBannerView both look up children through it.
        view=inflater.inflate(R.layout.fragment_home_new, container, false);
        is_first_ai=true;
        initView();
        return view;
    }

    /**
     * Looks up the views, attaches listeners, then starts the first load of both requests, so it
     * must run after view has been inflated.
     */
    public void initView() {
        refreshLayout=view.findViewById(R.id.refreshLayout);
        tea_name_tv = (TextView) view.findViewById(R.id.tea_name_tv);
        ai_xiejiaoan = (ImageView) view.findViewById(R.id.ai_xiejiaoan);
        lianxice = (ImageView) view.findViewById(R.id.lianxice);
        ai_xiexuean = (ImageView) view.findViewById(R.id.ai_xiexuean);
        ai_xieshijuan = (ImageView) view.findViewById(R.id.ai_xieshijuan);
        ai_buzhizuoye = (ImageView) view.findViewById(R.id.ai_buzhizuoye);
        ai_jianchazuoye = (ImageView) view.findViewById(R.id.ai_jianchazuoye);
        ai_tiquwenzi = (ImageView) view.findViewById(R.id.ai_tiquwenzi);
        ai_fanyi = (ImageView) view.findViewById(R.id.ai_fanyi);
        userImage = (CircleImageView) view.findViewById(R.id.userImage);
        center_layout = (RelativeLayout) view.findViewById(R.id.center_layout);

        ai_xiejiaoan.setOnClickListener(this);
        lianxice.setOnClickListener(this);
        ai_xiexuean.setOnClickListener(this);
        ai_xieshijuan.setOnClickListener(this);
        ai_buzhizuoye.setOnClickListener(this);
        ai_jianchazuoye.setOnClickListener(this);
        ai_tiquwenzi.setOnClickListener(this);
        ai_fanyi.setOnClickListener(this);

        // Both requests start on each pull; each callback calls finishRefresh only while
        // refreshing, so whichever response arrives first ends the spinner.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();
                // Passing false makes the settings request include is_show_modal=1.
                getSettingData(false);//调用新版教师首页接口
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setEnableLoadmore(false);//禁止上拉加载
        // The first load passes true to getSettingData, so no is_show_modal parameter is sent.
        getData();
        getSettingData(true);//调用新版教师首页接口
    }


    @Override
    public void onClick(View view) {
        // Each branch below matches one shortcut id; ids that match none are ignored.
        int id = view.getId();
        // Setting the same listener again replaces it with itself, so these calls leave click
        // handling as it was.
        ai_xiejiaoan.setOnClickListener(this);
        ai_xiexuean.setOnClickListener(this);
        ai_xieshijuan.setOnClickListener(this);
        ai_buzhizuoye.setOnClickListener(this);
        ai_jianchazuoye.setOnClickListener(this);
        ai_tiquwenzi.setOnClickListener(this);
        ai_fanyi.setOnClickListener(this);
        //ai生成教案
        if (id == R.id.ai_xiejiaoan) {
            // Posts the first event at once; the follow-up event is delayed 1300 ms only on the
            // first such click since the view was created.
            EventBus.getDefault().post("go_ai_xiejiaoan");
            if (is_first_ai) {
                // A Handler built without a Looper binds to the current thread's looper, here the
                // main thread that delivers clicks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("go_ai_xiejiaoan1");//刷新
                    }
                }, 1300);
                is_first_ai = false;
            } else {
                EventBus.getDefault().post("go_ai_xiejiaoan1");//刷新

            }
        }
        //ai生成选段
        else if (id == R.id.ai_xiexuean) {

            // Shares is_first_ai with the lesson-plan branch: after a lesson-plan click has
            // cleared it, the first study-plan click posts both events with no delay.
            EventBus.getDefault().post("go_ai_xiexuean");
            if (is_first_ai) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("go_ai_xiexuean1");//刷新
                    }
                }, 1300);
                is_first_ai = false;
            } else {
                EventBus.getDefault().post("go_ai_xiexuean1");//刷新

            }
        }
        //ai生成试卷
        else if (id == R.id.ai_xieshijuan) {

            // If the permission is missing, request_permission_camear starts a request and returns
            // false, so the screen is not opened by this click; nothing in this class opens it
            // after the grant, so the user taps again.
            if(request_permission_camear()) {
                startActivity(new Intent(getActivity(), CamearActivity_ShiJuan.class));
            }
        }
        //HK联系册
        else if (id == R.id.lianxice) {
            Intent intent=new Intent(getActivity(), WebDetailActivity.class);
            // Base_url_task_vue is not declared here; the web page opens at its workbook path.
            intent.putExtra("detail_url",Base_url_task_vue+"/workbook/index");
            startActivity(intent);
        }
        //ai布置作业
        else if (id == R.id.ai_buzhizuoye) {

            // Opens the homework sheet configured from subject_arr and uniqueList as of the last
            // profile response.
            showBottomSheet();
        }
        //ai检查作业
        else if (id == R.id.ai_jianchazuoye) {

            Intent intent=new Intent(getActivity(), WebDetailActivity.class);
            // Same web screen as the workbook entry, but on the task page with is_finish=1.
            intent.putExtra("detail_url",Base_url_task_vue+"/task?is_finish=1");
            startActivity(intent);
        }
        //OCR图片提取文字
        else if (id == R.id.ai_tiquwenzi) {
            if(request_permission_camear()) {
                startActivity(new Intent(getActivity(), CamearActivity_Tiqu.class));
            }
        }
        //图片翻译
        else if (id == R.id.ai_fanyi) {
            if(request_permission_camear()) {
                startActivity(new Intent(getActivity(), CamearActivity_Fanyi.class));
            }
        }
    }
    /**动态申请相机权限
     *
     */
    private static final int REQUEST_CAMERA_PERMISSION = 100;
    /**
     * When Android says a rationale should be shown, the request is made only after the user taps
     * "确定"; "取消" closes the dialog with no request. Otherwise the request is made at once. The
     * request goes through the host activity with code 100, so the result arrives in that
     * activity's onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        // 检查权限是否需要展示一个权限说明
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            // 弹出对话框解释权限用途，可以选择自定义对话框
            new AlertDialog.Builder(getActivity())
                    .setTitle("需要相机权限")
                    .setMessage("此功能需要访问相机，请授予权限")
                    .setPositiveButton("确定", (dialog, which) -> {
                        // 再次请求权限
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSION);
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        } else {
            // 如果不需要解释，直接请求权限
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    /**检查权限
     *
     */
    public boolean request_permission_camear(){
        // 检查是否已经有相机权限
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            // Starts the request asynchronously; the grant, if any, arrives later, so this call
            // still reports false.
            requestCameraPermission();
            return false;
        }
        else {
            // Only this branch lets a camera screen open.
            return true;
        }
    }

    /**
     * ai布置作业
     */
    public void showBottomSheet() {
        /**学生作业内容的底部弹窗
         * subject_arr=21,22,
         */
        LogUtils.showLog("-----"+subject_arr.toString());
        // A flag becomes 2 only when the subject's application sid is present without its main
        // sid; otherwise it stays 1. Example: subject_arr={22,51} gives shuxue 2, yuwen 1, yingyu
        // 1. The loop body does not depend on i, so repeating it gives the same result, and an
        // empty subject_arr leaves all three flags at 1.
        int shuxue_flag=1;//默认展示数学，如果没有数学就不展示数学的入口
        int yuwen_flag=1;//默认展示语文，如果没有语文就不展示语文的入口
        int yingyu_flag=1;//默认展示英语，如果没有英语就不展示英语的入口
        for (int i = 0; i < subject_arr.size(); i++) {
            //是否订阅了数学
            if (!subject_arr.contains(21)) {
                if (subject_arr.contains(22)){//是否订阅了数学应用
                    if (!subject_arr.contains(21)){
                        shuxue_flag=2;
                    }else {
                        shuxue_flag=1;//既有数学，又有数学应用的时候
                    }

                }
            } else {
                shuxue_flag=1;//默认展示数学，如果没有数学就不展示数学的入口
            }
            //否订阅了语文
            if (!subject_arr.contains(51)) {
                if (subject_arr.contains(52)){//是否订阅了语文应用
                    if (!subject_arr.contains(51)){
                        yuwen_flag=2;
                    }else {
                        yuwen_flag=1;//既有语文，又有语文应用的时候
                    }
                }
            }else {
                yuwen_flag=1;//默认展示语文，如果没有语文就不展示语文的入口
            }
            //否订阅了英语
            if (!subject_arr.contains(91)) {
                if (subject_arr.contains(92)){//是否订阅了英语应用
                    if (!subject_arr.contains(91)){
                        yingyu_flag=2;
                    }else {
                        yingyu_flag=1;//既有英语，又有英语应用
                    }
                }
            }else {
                yingyu_flag=1;//默认展示英语，如果没有就不展示入口
            }
        }
        // A new sheet is built on each tap, so it always receives the current flags.
        BottomSheetFragment_Ai mBottomSheetDialogFragment = new BottomSheetFragment_Ai();
        // Assigns the same list object, not a copy, so a later getData that clears and refills
        // uniqueList changes the list this sheet holds.
        mBottomSheetDialogFragment.uniqueList=uniqueList;
        mBottomSheetDialogFragment.shuxue_flag=shuxue_flag;
        mBottomSheetDialogFragment.yuwen_flag=yuwen_flag;
        mBottomSheetDialogFragment.yingyu_flag=yingyu_flag;
        //注意调用getSupportFragmentManager()方法，若需要兼容low版本的就使用getFragmentManager()
        mBottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), mBottomSheetDialogFragment.getTag());
    }
    /**
     * 获取个人信息
     */
    private void getData() {
        LogUtils.showLog("token: "+PreferencesManager.getInstance().getString("tbkt_token", "0"));
        // GET request for the profile; the result is handled in the callback, after initView has
        // returned.
        OkHttpManager.getInstance().getRequest( getContext(), Base_url + "/account/profile/", new LoadCallBack<String>(getContext(), isfirst) {
            @Override
            protected void onSuccess(Call call, Response response, String result) {
                Gson gson = new Gson();
                userResultBean = gson.fromJson(result, UserResultBean.class);
                // The initial load and the hidden-changed load also use this callback, so
                // finishRefresh is called only during an active pull-to-refresh.
                if (refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                // Only an "ok" response changes state; any other response just ends the refresh.
                if (userResultBean.getResponse().equals("ok")) {
                    isfirst = false;
                    // The numeric platform id is stored as a string by concatenating it with an
                    // empty string.
                    PreferencesManager.getInstance().putString("platform_ids", userResultBean.getData().getPlatform_id()+"");
                    //虚拟物品展示接口
                    int isShowGift = userResultBean.getData().getIs_show_gift();
                    PreferencesManager.getInstance().putInt("isShowGift", isShowGift);
                    int show_unit = userResultBean.getData().getPlatform_config().getShow_unit();
                    // All three unit settings are stored on every "ok" response, even when the
                    // profile has no units.
                    PreferencesManager.getInstance().putInt("show_unit", show_unit);//是否展示单元 0,展示单元,1，不展示单元
                    int show_unit_open = userResultBean.getData().getPlatform_config().getShow_unit_open();
                    PreferencesManager.getInstance().putInt("show_unit_open", show_unit_open);//单元开放的时候，是否带单元的条件生成 0,带单元(展示单元)1，不带单元(展示单元)
                    int show_unit_wm = userResultBean.getData().getPlatform_config().getShow_unit_wm();
                    PreferencesManager.getInstance().putInt("show_unit_wm", show_unit_wm);//单元不开放时，展示默认单元 0,展示单元,1，不展示单元
                    // With no units, the app navigates to the add-class route; subject_arr,
                    // uniqueList, the avatar and the name keep their previous values because the
                    // clearing happens only in the else branch.
                    if (userResultBean.getData().getUnits().isEmpty()){//没关联班级时，需要到添加班级页面
                        ARouter.getInstance().build("/app/addClass").withString("noClass", "noClass").navigation();
                    }else {
                        // Cleared before refilling, so each response replaces the earlier subjects
                        // instead of merging with them.
                        subject_arr.clear();
                        set.clear();
                        uniqueList.clear();
                        for (int j = 0; j <userResultBean.getData().getUnits().size(); j++) {
                            subject_arr.add(userResultBean.getData().getUnits().get(j).getSid());
                        }

                        // The callback can arrive after the fragment has detached, when
                        // getActivity returns null; the avatar load is skipped then.
                        if (getActivity()!=null) {
                            Glide.with(getActivity()).load(Util.buildGlideUrl(userResultBean.getData().getPortrait()))
                                    .dontAnimate()
                                    .placeholder(R.drawable.student_icon)
                                    //禁止淡入效果
                                    .into(userImage);
                        }
                        /**判断数组中是否有 数学，语文，英语,满足一个网页的样式
                         * 数学=21，数学应用=22
                         * 语文=51,语文应用=52
                         * 英语=91,英语应用=92
                         */
                        for (int k = 0; k < userResultBean.getData().getUnits().size(); k++) {
                            //sid=21,22
                            if (String.valueOf(userResultBean.getData().getUnits().get(k).getSid()).equals("21")||
                                    String.valueOf(userResultBean.getData().getUnits().get(k).getSid()).equals("22")){
                                // set.add returns true only for a new name, so uniqueList keeps
                                // first-appearance order. Example: sids 52, 91, 21 give
                                // ["语文","英语","数学"]; sids outside the six listed add nothing.
                                if (set.add("数学")) {
                                    uniqueList.add("数学");
                                }
                            }
                            //sid=51,52
                            else if (String.valueOf(userResultBean.getData().getUnits().get(k).getSid()).equals("51")||
                                    String.valueOf(userResultBean.getData().getUnits().get(k).getSid()).equals("52")){
                                if (set.add("语文")) {
                                    uniqueList.add("语文");
                                }
                            }
                            //sid=91,92
                            else if (String.valueOf(userResultBean.getData().getUnits().get(k).getSid()).equals("91")||
                                    String.valueOf(userResultBean.getData().getUnits().get(k).getSid()).equals("92")){
                                if (set.add("英语")) {
                                    uniqueList.add("英语");
                                }
                            }
                        }
                        Log.e("uniqueList---",uniqueList.toString());
                        // The name is shown and, along with phone, default sid and user type,
                        // stored for other screens.
                        tea_name_tv.setText(userResultBean.getData().getReal_name());
                        PreferencesManager.getInstance().putString("UserName", userResultBean.getData().getReal_name());
                        PreferencesManager.getInstance().putString("phone", userResultBean.getData().getPhone());
                        PreferencesManager.getInstance().putString("default_sid", userResultBean.getData().getSid()+"");
                        PreferencesManager.getInstance().putString("user_type", userResultBean.getData().getUser_type()+"");
                        // Each unit's name and class id is copied into a CommitClassBean, and the
                        // list is stored as JSON under "unit_ids".
                        List<CommitClassBean> list = new ArrayList<>();
                        for (int i = 0; i < userResultBean.getData().getUnits().size(); i++) {
                            CommitClassBean bean = new CommitClassBean();
                            bean.setUnit_name(userResultBean.getData().getUnits().get(i).getUnit_name());
                            bean.setUnit_class_id(userResultBean.getData().getUnits().get(i).getUnit_class_id());
                            list.add(bean);
                        }
                        PreferencesManager.getInstance().putString("unit_ids", gson.toJson(list));

                        //对学校进行去重操作
                        if (schoolList != null) {
                            // The inner index walks downward, so removing index j shifts only
                            // elements already compared; the first occurrence of each school_id is
                            // kept.
                            for (int i = 0; i < schoolList.size() - 1; i++) {
                                for (int j = schoolList.size() - 1; j > i; j--) {
                                    if (schoolList.get(i).getSchool_id() == schoolList.get(j).getSchool_id()) {
                                        schoolList.remove(j);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            protected void onError(Call call, int errorCode, Exception e) {
                // Same handling for every failure: end any active refresh and show the network
                // toast.
                if (refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                ToastUtils.showToast(activity, "网络不可用，请检查网络");
            }

        });
    }

    /**
     *
     * @param is_first 是否首次加载首页，非首次加载时传 is_show_modal=1
     */
    private void getSettingData(boolean is_first) {
        final Map<String, String> params = new HashMap<>();
        // user_id defaults to an empty string and user_type to "3" when nothing is stored.
        String user_id = PreferencesManager.getInstance().getString("user_id", "");
        params.put("user_type", PreferencesManager.getInstance().getString("user_type", "3"));
        params.put("user_id", user_id);
        params.put("is_tea_new","1");
        // Only loads after the first (pull-to-refresh, shown again, refresh flag) send
        // is_show_modal=1.
        if (!is_first) {
            params.put("is_show_modal","1");
        }
        // POST request for the home extras; its callback shares refreshLayout with the profile
        // request.
        OkHttpManager.getInstance().postRequest(getContext(), Base_url + "/system/home_extra/", new LoadCallBack<String>(getContext(), isfirst) {
            @Override
            protected void onSuccess(Call call, Response response, String result) {
                Gson gson = new Gson();
                HomeSettingResultBean resultBean = gson.fromJson(result, HomeSettingResultBean.class);
                if (refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                // Non-"ok" responses leave the banner, lists and dialog untouched.
                if (resultBean.getResponse().equals("ok")) {
                    //虚拟物品展示接口
                    int isShowGift = resultBean.getData().getShow_gift();
                    // Stored under a separate key from the profile's "isShowGift", so both values
                    // are kept.
                    PreferencesManager.getInstance().putInt("isShowGift_new", isShowGift);
                    isfirst = false;
                    list_path=new ArrayList<>();
                    list_link=new ArrayList<>();
                    // Each unit's name is followed by its task count in an orange font tag and
                    // "次", and each class group ends with "///". Example: one group holding a unit
                    // named A with 3 tasks gives A<font color="#ff6600"> 3 </font>次  ///.
                    StringBuffer stringBuffer =new StringBuffer();

                    classNumBeans = resultBean.getData().getTask_num_new();
                    for (int i = 0; i < classNumBeans.size(); i++) {
                        for (int j = 0; j <classNumBeans.get(i).getData().size() ; j++) {
                            stringBuffer.append(classNumBeans.get(i).getData().get(j).getUnit_name()+"<font color=\"#ff6600\"> "+classNumBeans.get(i).getData().get(j).getTask_count()+" </font>"+"次"+"  ");

                        }
                        stringBuffer.append("///");
                    }

                    //如果有活动，则弹出窗口
                    if (resultBean.getData().isModal_show()) {
                        // A new dialog is built every time the response sets the modal flag.
                        showActivity(getContext(), resultBean.getData().getModal());
                    }

                    //如果有广告图，显示出来
                    if (!resultBean.getData().getBanners().isEmpty()) {
                        // The banner area is shown only when the response has banners, and each
                        // image URL is kept next to its link at the same index.
                        center_layout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < resultBean.getData().getBanners().size(); i++) {
                            list_path.add(resultBean.getData().getBanners().get(i).getImage_url());
                            list_link.add(resultBean.getData().getBanners().get(i).getLink_url());
                        }
                        // Runs again on every "ok" response with banners, restarting the banner
                        // with the new list_path.
                        initBannerView();
                    } else {
                        center_layout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void onError(Call call, int errorCode, Exception e) {
                // Same error handling as the profile request.
                if (refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                ToastUtils.showToast(activity, "网络不可用，请检查网络");
            }

        }, params);
    }

    /**
     * fragment隐藏或者显示状态改变的时候调用
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Both requests run again only when the fragment becomes visible; hiding it does nothing.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
            getSettingData(false);//调用新版教师首页接口
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the layout extend under the status bar while keeping insets stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            View decorView = getActivity().getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
        }

        // The flag is cleared before loading, so one set flag causes exactly one reload.
        if (PreferencesManager.getInstance().getBoolean("refresh_home", false)) {
            PreferencesManager.getInstance().putBoolean("refresh_home", false);
            getData();
            getSettingData(false);//调用新版教师首页接口
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // 30 对应 Android 11
            // 设置状态栏字体颜色为深色
            WindowInsetsController controller = getActivity().getWindow().getInsetsController();
            if (controller != null) {
                // From API 30 the light-status-bar appearance is set through
                // WindowInsetsController.
                controller.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // setSystemUiVisibility sets the whole flag value, so on API 23 to 29 this call leaves
            // only the light-status-bar flag and replaces the layout flags set above.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    /**
     * 活动窗口
     */
    public void showActivity(Context context, HomeSettingResultBean.ModalBean activity_bean) {
        //新建一个dialog对象
        final AlertDialog dialog_activity = new AlertDialog.Builder(context, R.style.MyDialog).setCancelable(true).create();
        //让弹出窗外部不可点击
        dialog_activity.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window is set up; the window's content is then replaced
        // with the inflated layout.
        dialog_activity.show();
        Window window = dialog_activity.getWindow();
        // Centers the dialog and applies the dialog animation style.
        window.setGravity(Gravity.CENTER);//居中显示
        window.setWindowAnimations(R.style.dialog_anim_style);  //添加动画
        //加载dialog_act布局
        View inflate = View.inflate(context, R.layout.dialog_activity_pop, null);
        window.setContentView(inflate);
        ImageView iv_activity = (ImageView) inflate.findViewById(R.id.iv_activity);
        ImageView activity_close = (ImageView) inflate.findViewById(R.id.iv_close);
        activity_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_activity.dismiss();
            }
        });
        // The image loads only while the fragment still has a context.
        if (getContext() != null) {
            Glide.with(getContext()).load(Util.buildGlideUrl(activity_bean.getImage_url())).into(iv_activity);
        }
        // An empty link makes taps on the image do nothing. Otherwise the token is appended with
        // "&" when the link already has a query and "?" when it does not; for example, page?b=1
        // becomes page?b=1&tbkt_token= plus the stored token, which is "0" when none is stored.
        iv_activity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!activity_bean.getLink_url().isEmpty()) {
                dialog_activity.dismiss();
                Intent intent=new Intent(getActivity(),WebDetailActivity.class);
                        String token = PreferencesManager.getInstance().getString("tbkt_token", "0");
                String link_url=activity_bean.getLink_url();
                if (link_url.contains("?")){
                link_url+="&tbkt_token=";
                }else {
                link_url+="?tbkt_token=";
                        }

                intent.putExtra("detail_url",link_url+token);
                startActivity(intent);
                        }
                    }
                });


    }

    /**
     * The banner is looked up again on each call; style 0, interval 2500 ms and indicator gravity
     * 7 are passed as they stand.
     */
    private void initBannerView() {
        Banner banner = (Banner) view.findViewById(R.id.banner);
        // 设置样式
        banner.setBannerStyle(0);
        // 加载方式
        banner.setImageLoader(new MyLoader());
        // 加载的图片
        banner.setImages(list_path);
        // 图片切换的时间间隔
        banner.setDelayTime(2500);
        // Autoplay is on, so the banner cycles through list_path on its own.
        banner.isAutoPlay(true);
        // 设置轮播位置
        banner.setIndicatorGravity(7)
                .setOnBannerListener(this)
                .start();
    }

    @Override
    public void OnBannerClick(int position) {
        // A null or empty link at that position is ignored; other links get the token added the
        // same way as in showActivity.
        if (list_link.get(position)!=null&&!list_link.get(position).equals("")) {
            Intent intent=new Intent(getActivity(),WebDetailActivity.class);
            String token = PreferencesManager.getInstance().getString("tbkt_token", "0");
            String link_url=list_link.get(position);
            if (link_url.contains("?")){
                link_url+="&tbkt_token=";
            }else {
                link_url+="?tbkt_token=";
            }

            intent.putExtra("detail_url",link_url+token);
            startActivity(intent);
        }

    }
    // 加载方式
    class MyLoader extends ImageLoader {
        /**
         * Each path is cast to String, which holds because the banner gets its images from
         * list_path; a null context skips loading.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if (context != null) {
                // Images are loaded through Util.buildGlideUrl and drawn with GlideRoundTransform,
                // which is given 10.
                Glide.with(context).load(Util.buildGlideUrl((String) path)).transform(new GlideRoundTransform(getActivity(), 10)).into(imageView);
            }
        }
    }

}
