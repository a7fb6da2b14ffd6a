/*
 * Shows a pull-to-refresh list of the teacher's classes grouped by school, loaded from a
 * class_list endpoint keyed by the stored phone number. getData fetches the list into
 * schoolBeanList, and initContentView rebuilds every school and class row from it. Rows open
 * ClassDetailActivity or start a share. The share path runs MakeQr, which asks the server for a
 * share payload, hands it to ShareUtil and, for image shares, reports the share through
 * update_date. shareUtil and school_id_erweima carry state from the tap to the network callback,
 * and onDestroyView clears shareUtil so late callbacks stop.
 */
package com.sybelia.model_hn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sybelia.model_common.activity.me.ClassDetailActivity;
import com.sybelia.model_common.bean.ClassManageListResultBean;
import com.sybelia.model_common.bean.MakeCodeBean;
import com.sybelia.model_common.share.ShareUtil;
import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_lib.base.BaseFragment;
import com.sybelia.model_lib.bean.ResultBean;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.LogUtils;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.ToastUtils;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ClassManagerFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach, so the fragment throws ClassCastException if attached
     * anywhere but MainHnActivity; the network callbacks use it to get back onto the UI thread.
     */
    private MainHnActivity activity;
    private RelativeLayout add_class_img;
    private RefreshLayout refreshLayout;
    /**
     * Latest school list from a successful response; initContentView reads it and assumes it is
     * non-null.
     */
    private List<ClassManageListResultBean.SchoolBean> schoolBeanList;
    private LinearLayout layoutNoData;
    private LinearLayout layoutSchoolContent;
    /**
     * Passed to LoadCallBack; it is true only until the first successful load, so later refreshes
     * pass false.
     */
    private boolean isfirst = true;
    /**
     * Set when a share button is tapped and nulled in onDestroyView; MakeQr's UI callback checks
     * it before sharing.
     */
    private ShareUtil shareUtil;
    /**
     * School id of the most recently tapped share button, read later by MakeQr's response handler;
     * a second tap before the response arrives replaces it.
     */
    private String school_id_erweima;
    private String schoolname;
    /**
     * Total number of classes across all schools, recomputed on each rebuild and sent to every
     * detail screen.
     */
    private int classNum;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainHnActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_classmanager, container, false);
        // Registers the host activity, not this fragment, with EventBus; the isRegistered check
        // stops a second registration when the view is recreated.
        if (!EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().register(activity);
        }
        layoutNoData = (LinearLayout) view.findViewById(R.id.layout_no_data);
        add_class_img = (RelativeLayout) view.findViewById(R.id.add_class_img);
        add_class_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigates by ARouter path with a fixed classManage extra instead of an explicit
                // Intent.
                ARouter.getInstance().build("/app/addClass").withString("classManage","班级").navigation();
            }
        });
        layoutSchoolContent = (LinearLayout) view.findViewById(R.id.layout_school_content);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh);
        // A pull gesture reruns the same request as the first load; loading more is turned off
        // because the whole list arrives in one response.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setEnableLoadmore(false);
        // Starts the first load as soon as the view exists, while isfirst is still true.
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads a one-shot flag; clearing it before the reload means one set of the flag causes
        // exactly one extra fetch.
        boolean refresh_success = PreferencesManager.getInstance().getBoolean("class_refresh_success",false);
        if(refresh_success){
            PreferencesManager.getInstance().putBoolean("class_refresh_success",false);
            // The reload runs 500 ms later on the main thread via a Handler on this thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            },500);
        }
    }

    /**
     * 获取班级列表
     */
    private void getData() {
        // Uses "0" as the phone when none is stored, so the request is still sent.
        String phone = PreferencesManager.getInstance().getString("phone","0");
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        OkHttpManager.getInstance().postRequest(getActivity(), Base_url + "/unit/region/class_list/", new LoadCallBack<String>(getActivity(), isfirst) {
            @Override
            protected void onSuccess(Call call, Response response, String result) {
                // Stops the refresh header only if a pull started this load; the first load does
                // not run through the refresh header.
                if(refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                isfirst = false;
                // Parses the body with Gson; only a response field equal to "ok" updates the list,
                // other values leave the current rows as they are.
                ClassManageListResultBean listResultBean = new Gson().fromJson(result, ClassManageListResultBean.class);
                if (listResultBean.getResponse().equals("ok")) {
                    schoolBeanList = listResultBean.getData().getSchool_list();
                    // An empty school list shows the no-data layout; initContentView still runs
                    // and clears the old rows.
                    if (schoolBeanList.size() == 0) {
                        layoutNoData.setVisibility(View.VISIBLE);
                        layoutSchoolContent.setVisibility(View.GONE);
                    }else{
                        layoutNoData.setVisibility(View.GONE);
                        layoutSchoolContent.setVisibility(View.VISIBLE);
                    }
                    initContentView();
                }
            }

            @Override
            protected void onError(Call call, int errorCode, Exception e) {
                // Ends a pull refresh on failure too, so the header does not keep spinning, then
                // shows a network toast.
                if(refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                showCenterToastCenter("网络不可用，请检查网络");
            }
        }, params);
    }

    /**
     * Rebuilds all rows from schoolBeanList; removeAllViews first keeps a refresh from appending a
     * second copy of every school.
     */
    private void initContentView() {
        classNum = 0;
        layoutSchoolContent.removeAllViews();
        //获取班级数
        for (int i=0;i<schoolBeanList.size();i++){
            for (int j=0;j<schoolBeanList.get(i).getUnits().size();j++){
                classNum++;
            }
        }
        // For each school, inflates one header block and then adds one class row per unit into its
        // layoutContent.
        for (int i = 0; i < schoolBeanList.size(); i++) {
            final List<ClassManageListResultBean.ClassBean> dataBeans = schoolBeanList.get(i).getUnits();
            final SchoolLayoutItemView schoolLayoutItemView = new SchoolLayoutItemView();
            // Inflated without a parent, so the layout params set at the end of the loop give the
            // row its margins.
            View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_class_manage_list_item, null);
            schoolLayoutItemView.layoutContent = (LinearLayout) layoutView.findViewById(R.id.layout_content);
            schoolLayoutItemView.mText = (TextView) layoutView.findViewById(R.id.tv_school);
            schoolLayoutItemView.mText.setText(schoolBeanList.get(i).getSchool_name());
            for (int j = 0; j < dataBeans.size(); j++) {
                final ClassLayoutItemView classLayoutItemView = new ClassLayoutItemView();
                View layoutView_class = LayoutInflater.from(getActivity()).inflate(R.layout.layout_class_mangage_class_item, null);
                classLayoutItemView.class_ln = (LinearLayout) layoutView_class.findViewById(R.id.class_ln);
                classLayoutItemView.class_iv_right = (RelativeLayout) layoutView_class.findViewById(R.id.class_iv_right);
                classLayoutItemView.tvName = (TextView) layoutView_class.findViewById(R.id.tv_class_name);
                classLayoutItemView.layoutSub = (TextView) layoutView_class.findViewById(R.id.layout_sub);
                classLayoutItemView.share_image = (LinearLayout) layoutView_class.findViewById(R.id.share_image);
                // Share button visibility comes from the show_unit_wm preference, default 1: 0
                // hides it but keeps its space (INVISIBLE), 1 shows it, and any other value leaves
                // the layout's own visibility.
                int show = PreferencesManager.getInstance().getInt("show_unit_wm",1);
                if(show == 0){
                    classLayoutItemView.share_image.setVisibility(View.INVISIBLE);
                }else if(show == 1){
                    classLayoutItemView.share_image.setVisibility(View.VISIBLE);
                }
                final String className = dataBeans.get(j).getUnit_name();
                classLayoutItemView.tvName.setText(className);
                // Picks the subject label from sid: 21–24 give 数学, 51–54 语文, 91–94 英语, 11 or 14
                // 书法, 12 or 15 编程, 13 or 16 模型; any other sid leaves the label with the layout's
                // text.
                if (dataBeans.get(j).getSid() > 20 && dataBeans.get(j).getSid() < 25) {
                    classLayoutItemView.layoutSub.setText("数学");
                } else if (dataBeans.get(j).getSid() > 50 && dataBeans.get(j).getSid() < 55) {
                    classLayoutItemView.layoutSub.setText("语文");
                } else if (dataBeans.get(j).getSid() > 90 && dataBeans.get(j).getSid() < 95) {
                    classLayoutItemView.layoutSub.setText("英语");
                } else if (dataBeans.get(j).getSid() == 11 || dataBeans.get(j).getSid() == 14) {
                    classLayoutItemView.layoutSub.setText("书法");
                } else if (dataBeans.get(j).getSid() == 12 || dataBeans.get(j).getSid() == 15) {
                    classLayoutItemView.layoutSub.setText("编程");
                } else if (dataBeans.get(j).getSid() == 13 || dataBeans.get(j).getSid() == 16) {
                    classLayoutItemView.layoutSub.setText("模型");
                }
                // Values are copied into final locals per iteration, so each row's listeners carry
                // that row's own ids, not the last loop values.
                final String classId = String.valueOf(dataBeans.get(j).getUnit_class_id());
                final String sid = String.valueOf(dataBeans.get(j).getSid());
                final String schoolId = String.valueOf(schoolBeanList.get(i).getSchool_id());
                PreferencesManager.getInstance().putString("school_id_erweima","1");
                // grade id goes into the detail intent with the other ids, all as strings.
                final String gradeId = String.valueOf(dataBeans.get(j).getGrade_id());
                classLayoutItemView.class_ln.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the school name from the header TextView at tap time, trimmed, and
                        // keeps it in the schoolname field.
                        schoolname = schoolLayoutItemView.mText.getText().toString().trim();
                        Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                        intent.putExtra("className", className);
                        intent.putExtra("classId", classId);
                        intent.putExtra("schoolId", schoolId);
                        intent.putExtra("gradeId", gradeId);
                        intent.putExtra("sid", sid);
                        intent.putExtra("classNum",classNum);
                        intent.putExtra("schoolname",schoolname);
                        startActivity(intent);
                    }
                });
                // The right-hand arrow opens the same detail screen with the same extras as
                // tapping the row body.
                classLayoutItemView.class_iv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        schoolname = schoolLayoutItemView.mText.getText().toString().trim();
                        Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                        intent.putExtra("className", className);
                        intent.putExtra("classId", classId);
                        intent.putExtra("schoolId", schoolId);
                        intent.putExtra("gradeId", gradeId);
                        intent.putExtra("sid", sid);
                        intent.putExtra("classNum",classNum);
                        intent.putExtra("schoolname",schoolname);
                        startActivity(intent);
                    }
                });

                classLayoutItemView.share_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Gets the ShareUtil singleton and binds it to the current activity before
                        // the request, so the response handler can share straight away.
                        shareUtil = ShareUtil.getInstance();
                        shareUtil.setContext(getActivity(),null);
                        // Stores the tapped row's school in the field because MakeQr only takes
                        // class and subject ids; its response handler reads the field.
                        school_id_erweima = schoolId;
                        MakeQr(classId,sid);
                    }
                });

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so these offsets are not scaled by screen density.
                layoutParams.setMargins(24, 38, 24, 0);
                layoutView_class.setLayoutParams(layoutParams);
                schoolLayoutItemView.layoutContent.addView(layoutView_class);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(24, 50, 24, 0);
            layoutView.setLayoutParams(layoutParams);
            layoutSchoolContent.addView(layoutView);
        }
    }

    /**
     * Posts unit_id and subject_id with the stored tbkt-token header (default "0") on a new
     * OkHttpClient; the callbacks run on an OkHttp background thread, so every UI step goes
     * through runOnUiThread.
     */
    private void MakeQr(final String classId, final String sid) {
        OkHttpClient okHttpClient = new OkHttpClient();
        String mUrl = Base_url + "/unit/region/teacher/share/link";
        LogUtils.showLog(mUrl);
        FormBody formBody = new FormBody.Builder()
                .add("unit_id",classId)
                .add("subject_id",sid)
                .build();
        Request request = new Request.Builder()
                .url(mUrl)
                .addHeader("tbkt-token",PreferencesManager.getInstance().getString("tbkt_token","0"))
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity,"网络不可用，请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it; the same text is parsed twice,
                // first as a generic ResultBean and then as MakeCodeBean.
                final String str_result = response.body().string();
                LogUtils.showLog(str_result);
                Gson gson = new Gson();
                final ResultBean resultBean = gson.fromJson(str_result, ResultBean.class);
                // Either parse can carry a non-"ok" response; each case shows its own message as a
                // toast.
                if (resultBean.getResponse().equals("ok")) {
                    final MakeCodeBean makeCodeBean = gson.fromJson(str_result, MakeCodeBean.class);
                    if (makeCodeBean.getResponse().equals("ok")) {
                        // Only the first data entry is used. Type "1" shares an image and then
                        // reports the share, type "2" shares a web link with title and content,
                        // and any other type does nothing.
                        if (makeCodeBean.getData() != null && !makeCodeBean.getData().isEmpty()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread after the fragment may have changed
                                    // state. After its view is destroyed shareUtil is null and the
                                    // share is dropped.
                                    if (shareUtil == null) {
                                        return;
                                    }
                                    if (makeCodeBean.getData().get(0).getType().equals("1")) {
                                        shareUtil.setValue(classId, school_id_erweima, makeCodeBean.getData().get(0).getActive_id(), sid, "班级列表");
                                        shareUtil.ShareImage(makeCodeBean.getData().get(0).getCode_img());
                                        // Reported only for image shares, using the school id
                                        // stored at tap time.
                                        update_date(school_id_erweima,sid);
                                    } else if (makeCodeBean.getData().get(0).getType().equals("2")) {
                                        shareUtil.setValue(classId, school_id_erweima, makeCodeBean.getData().get(0).getActive_id(), sid, "班级列表");
                                        shareUtil.ShareWeb(makeCodeBean.getData().get(0).getUrl(),
                                                makeCodeBean.getData().get(0).getContent(),
                                                makeCodeBean.getData().get(0).getTitle());
                                    }
                                }
                            });
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,makeCodeBean.getMessage(),Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,resultBean.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    /**
     * Sends school_id and subject_id to the share endpoint with the same token header; the result
     * is not used.
     */
    private void update_date(String school_id_erweima, String sid) {
        OkHttpClient okHttpClient = new OkHttpClient();
        String mUrl = Base_url + "/unit/region/teacher/share";
        FormBody formBody = new FormBody.Builder()
                .add("school_id",school_id_erweima)
                .add("subject_id",sid)
                .build();
        Request request = new Request.Builder()
                .url(mUrl)
                .addHeader("tbkt-token",PreferencesManager.getInstance().getString("tbkt_token","0"))
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closes the response so its connection is released, since the body is never read.
                response.close();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the UMeng share SDK, which receives its share results
        // through this callback.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onDestroyView() {
        // Clearing shareUtil here makes any MakeQr response that arrives later return before
        // sharing.
        super.onDestroyView();
        if(shareUtil!=null){
            shareUtil = null;
        }
    }

    /**
     * Holds the header TextView and the container that receives the class rows of one school;
     * listeners read the school name from it.
     */
    class SchoolLayoutItemView {
        TextView mText;
        LinearLayout layoutContent;
    }

    /**
     * Holds the views of one class row so the listeners of that row can reach them.
     */
    private class ClassLayoutItemView {
        private LinearLayout class_ln;
        private TextView tvName;
        private TextView layoutSub;
        private RelativeLayout class_iv_right;
        private LinearLayout share_image;
    }
}
