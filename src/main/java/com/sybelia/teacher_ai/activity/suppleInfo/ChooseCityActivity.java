/*
 * Two-pane picker with cities on the left and the counties of the chosen city on the right. Both
 * lists come from serialized intent extras. The first city's counties are shown at start. A city
 * click rebuilds the right pane. A county click posts SelectCountyEeventBean from RightAdapter,
 * and this screen also subscribes to that event and finishes when it arrives.
 */
package com.sybelia.teacher_ai.activity.suppleInfo;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybelia.model_lib.base.BaseActivity;
import com.sybelia.model_lib.tools.Util;
import com.sybelia.teacher_ai.R;
import com.sybelia.teacher_ai.activity.suppleInfo.eventBean.SelectCountyEeventBean;
import com.sybelia.teacher_ai.bean.common.AreaBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView leftRecyclerView, rightRecyclerView;
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;
    private List<RightItem> rightItems = new ArrayList<>();
    private ArrayList<AreaBean.CityBean> leftItems = new ArrayList<>();
    private ArrayList<ArrayList<AreaBean.CountyBean>> rightDataMap = new ArrayList<>();


    @Override
    public void initView() {
        Util.setBarColor(this, R.color.white);
        setTitle("请选择地市");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        // Unchecked casts: the extras must be serialized ArrayLists of CityBean and of county
        // lists, or a ClassCastException is thrown here.
        leftItems = (ArrayList<AreaBean.CityBean>) intent.getSerializableExtra("listbean_left");
        rightDataMap = (ArrayList<ArrayList<AreaBean.CountyBean>>) intent.getSerializableExtra("listbean_right");


        leftRecyclerView = findViewById(R.id.leftRecyclerView);
        rightRecyclerView = findViewById(R.id.rightRecyclerView);

        // LeftAdapter calls this after posting its own city event, so the right pane is rebuilt
        // with the tapped city's county list.
        leftAdapter = new LeftAdapter(leftItems, new LeftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AreaBean.CityBean city) {

                updateRightItems(city.getCounty_list());
            }
        });

        leftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        leftRecyclerView.setAdapter(leftAdapter);
        // 默认显示第一个左侧项的右侧项
        updateRightItems(leftItems.get(0).getCounty_list());

    }

    /**
     * A null county list leaves the previous right adapter and its rows on screen. The cast needs
     * the list to be an ArrayList instance. A fresh RightAdapter each time resets the county
     * selection to none.
     */
    private void updateRightItems(List<AreaBean.CountyBean> counties) {
        if (counties != null) {
            rightAdapter = new RightAdapter((ArrayList<AreaBean.CountyBean>) counties);
            rightRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            rightRecyclerView.setAdapter(rightAdapter);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)   //必须加在订阅的方法上
    public void onUserEvent(SelectCountyEeventBean selectCountyEeventBean) {
        // The county choice itself ends this screen; other subscribers to the same event receive
        // it as well.
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_choose_city_ai;
    }

    @Override
    public void onClick(View v) {

    }
}
